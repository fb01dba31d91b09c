/*
 * Image view for one comic page, scaled to the full screen width. setPanel records the page,
 * requests its image from ApiClient and sizes the view so the height keeps the image's aspect
 * ratio. clear resets the view to a shared empty page when the recycler reuses it. The first page
 * gets a top margin equal to the nav bar height.
 */
package com.cymelin.comics.activities.chapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.cymelin.comics.R;
import com.cymelin.comics.api.ApiClient;
import com.cymelin.comics.session.Page;
import com.cymelin.comics.utils.DisplayUtils;
import com.cymelin.comics.utils.ResultCallback;

public class PanelView extends ImageView {

    /**
     * Shared placeholder Page held by every cleared view.
     */
    private static Page emptyPanel = new Page();

    /**
     * Screen metrics are cached once from the first view's context and shared by all views.
     */
    private static DisplayMetrics screenMetrics;

    /**
     * Each view has one layout params object, which is changed and reapplied for each new page.
     */
    private LinearLayout.LayoutParams layoutParams;

    private int panelHeight;
    private float scale;

    private Page panel = emptyPanel;
    private boolean isFirstPanel = false;

    public PanelView(Context context) {
        super(context);

        if (screenMetrics == null) {
            screenMetrics = DisplayUtils.getDisplayMetrics(context);
        }

        layoutParams = new LinearLayout.LayoutParams(screenMetrics.widthPixels, 0);
    }

    public void clear() {
        panel = emptyPanel;
        setImageBitmap(null);
    }

    public void setIsFirstPanel(boolean first) {
        this.isFirstPanel = first;
    }

    public void setPanel(Page p) {
        // When the ids match, both the image load and the resizing are skipped.
        if (!panel.id.equals(p.id)) {
            panel = p;
            ApiClient.getInstance().loadImage(p.image.url, new ResultCallback<Bitmap>() {
                @Override
                public void onResult(Bitmap result) {
                    // A load that returns after the view was cleared or rebound is dropped.
                    if (panel == p) {
                        setImageBitmap(result);
                    }
                }
            });

            // Example: a 1080 pixel wide screen and a 720 by 1440 image give a scale of 1.5 and a
            // height of 2160.
            scale = (float) screenMetrics.widthPixels / p.image.width;
            panelHeight = (int) (p.image.height * scale);

            layoutParams.height = panelHeight;

            if (isFirstPanel) {
                // The margin keeps the first page below the nav bar.
                int topMargin = getResources().getDimensionPixelSize(R.dimen.nav_bar_height);
                layoutParams.setMargins(0, topMargin, 0, 0);
            } else {
                layoutParams.setMargins(0, 0, 0, 0);
            }

            setLayoutParams(layoutParams);
        }
    }
}
