/*
 * Highlights one of a fixed number of line views inside a parent. The lines are found by resource
 * ids named "nav_line0", "nav_line1" and so on. selectLine gives the chosen index the focus colour
 * and a thicker height, and resets every other line to the separator colour and size.
 */
package com.cymelin.comics.views;

import android.content.res.Resources;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.cymelin.comics.R;
import com.cymelin.comics.session.DeviceInfo;

import java.util.ArrayList;

public class NavLineIndicator
{
    private int lineCount = 0;
    private ArrayList<View> lines = new ArrayList<>();

    public NavLineIndicator(ViewGroup parent, int line_count)
    {
        lineCount = line_count;

        Resources resources = parent.getResources();
        String packageName = DeviceInfo.getPackageName2();

        for(int i=0; i < line_count; i++)
        {
            // Ids are resolved by name at runtime; for example, a line_count of 3 looks up
            // nav_line0 to nav_line2. Each of them must exist under the parent.
            int line_id = resources.getIdentifier("nav_line"+i, "id", packageName);
            View nav_line = parent.findViewById(line_id);
            lines.add(nav_line);
        }
    }

    /**
     * line_id is a list index, not a resource id. An index outside 0 to lineCount-1, such as -1,
     * leaves every line unselected.
     */
    public void selectLine(int line_id)
    {
        for(int i=0; i<lineCount; i++)
        {
            View nav_line = lines.get(i);
            // The cast requires each line to sit directly inside a LinearLayout.
            LinearLayout.LayoutParams param = (LinearLayout.LayoutParams)nav_line.getLayoutParams();
            param.height = nav_line.getResources().getDimensionPixelSize(R.dimen.separator_size);

            int colorId = R.color.separator;
            if(i == line_id)
            {
                colorId = R.color.cymelinBlue;
                param.height = nav_line.getResources().getDimensionPixelSize(R.dimen.separator_size_focus);
            }

            int color = ContextCompat.getColor(nav_line.getContext(), colorId);
            nav_line.setBackgroundColor(color);
            // Setting the params again applies the changed height to the layout.
            nav_line.setLayoutParams(param);
        }
    }
}
