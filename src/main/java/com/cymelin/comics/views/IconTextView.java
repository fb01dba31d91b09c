/*
 * Wraps an existing container that holds an icon image and a text view, both identified by fixed
 * ids. It finds the child views on each call instead of caching them, so the container may be
 * reused as long as those ids stay inside it.
 */
package com.cymelin.comics.views;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cymelin.comics.R;

public class IconTextView
{
    private ViewGroup container;

    public IconTextView(ViewGroup layout)
    {
        container = layout;
    }

    public ViewGroup getContainer()
    {
        return container;
    }

    /**
     * drawable is a resource id, not a Drawable object.
     */
    public void setIcon(int drawable)
    {
        ImageView image = (ImageView)container.findViewById(R.id.icon_text_view_image);
        image.setImageResource(drawable);
    }

    public void setClickListener(View.OnClickListener listener)
    {
        // The listener goes on the whole container, so taps anywhere in it count.
        container.setOnClickListener(listener);
    }

    public void setText(String text)
    {
        TextView t = (TextView)container.findViewById(R.id.icon_text_view_text);
        t.setText(text);
    }
}
