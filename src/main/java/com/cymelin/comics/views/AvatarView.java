/*
 * Fills an avatar image and an initials text, both found inside a parent view, for a Person. It
 * uses the avatar URL first, then the Facebook graph picture for facebookId, then a bundled
 * drawable named by avatarFileName with the initials drawn over it, and otherwise a plain
 * separator colour. bindViews must run before setPerson, and the size passed to bindViews sets
 * both the bitmap dimensions and the text size.
 */
package com.cymelin.comics.views;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cymelin.comics.AppManager;
import com.cymelin.comics.R;
import com.cymelin.comics.api.ApiClient;
import com.cymelin.comics.session.DeviceInfo;
import com.cymelin.comics.session.Person;
import com.cymelin.comics.utils.ResultCallback;
import com.cymelin.comics.utils.RoundedBitmapDrawable;

public class AvatarView
{
    private ImageView avatarImage;
    private TextView avatarText;
    private Person person;
    /**
     * Stays 0 until bindViews runs. Bitmap.createScaledBitmap rejects a zero width or height, so
     * bindViews must come first.
     */
    private int avatarSize = 0;

    public void bindViews(ViewGroup parent, int avatar_size)
    {
        avatarImage = (ImageView)parent.findViewById(R.id.avatar_image_view);
        avatarText = (TextView)parent.findViewById(R.id.avatar_text);
        avatarSize = avatar_size;
    }

    public void setPerson(Person p)
    {
        person = p;
        String avatarUrl = "";
        // An empty string means the value is absent; the fields are read without null checks, so
        // they must not be null.
        if(!p.avatar.url.isEmpty())
        {
            avatarUrl = p.avatar.url;
        }
        else if(!p.facebookId.isEmpty())
        {
            // The picture is asked for 480 px tall, and on arrival it is scaled down to avatarSize
            // anyway.
            avatarUrl = "https://graph.facebook.com/v2.4/" + person.facebookId + "/picture?height=480";
        }

        if(!avatarUrl.isEmpty())
        {
            // The separator colour shows while the remote image loads. Initials are hidden for
            // remote pictures.
            avatarImage.setBackgroundResource(R.color.separator);
            avatarText.setVisibility(View.GONE);
            ApiClient.getInstance().loadImage(avatarUrl, new ResultCallback<Bitmap>() {
                @Override
                public void onResult(Bitmap result) {
                    // A load that returns after the view was bound to someone else is dropped.
                    if (person != p) {
                        return;
                    }
                    // The bitmap is squeezed to an avatarSize-by-avatarSize square without
                    // filtering, so pictures that are not square are distorted rather than
                    // cropped.
                    Bitmap scaled_bitmap = Bitmap.createScaledBitmap(result, avatarSize, avatarSize, false);
                    Drawable image_back = new RoundedBitmapDrawable(scaled_bitmap, avatarSize, 0);
                    avatarImage.setBackground(image_back);
                }
            });
        }
        else if(!p.avatarFileName.isEmpty())
        {
            Resources res = AppManager.getAppContext().getResources();
            // The drawable is looked up by name at runtime, so avatarFileName must name a drawable
            // in this app package.
            int avatarResource = res.getIdentifier("drawable/" + p.avatarFileName, null, DeviceInfo.getPackageName2());
            Bitmap avatar_bitmap = BitmapFactory.decodeResource(res, avatarResource);
            avatar_bitmap = Bitmap.createScaledBitmap(avatar_bitmap, avatarSize, avatarSize, false);
            Drawable image_back = new RoundedBitmapDrawable(avatar_bitmap, avatarSize, 0);
            avatarImage.setBackground(image_back);
            avatarText.setVisibility(View.VISIBLE);
            avatarText.setText(p.getInitials());
            // avatarSize is a pixel size, but 15% of it is used as the text size in sp; for
            // example, 100 gives 15 sp.
            avatarText.setTextSize(TypedValue.COMPLEX_UNIT_SP, (float) (avatarSize*0.15));
        }
        else
        {
            avatarImage.setBackgroundResource(R.color.separator);
            avatarText.setVisibility(View.GONE);
        }
    }
}
