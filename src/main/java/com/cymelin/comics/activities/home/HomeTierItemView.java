/*
 * Shows one cover image and opens its target when clicked. setHomeTierItem records the item and
 * starts an asynchronous image load, whose result is applied only if the view still holds the same
 * item; clear drops both the item and the bitmap. A click opens a SeriesActivity for a series link
 * and a new HomeActivity sub-page otherwise, passing the item as "HomeTierItem".
 */
package com.cymelin.comics.activities.home;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.cymelin.comics.AppManager;
import com.cymelin.comics.activities.series.SeriesActivity;
import com.cymelin.comics.api.ApiClient;
import com.cymelin.comics.session.ComponentItem;
import com.cymelin.comics.utils.ResultCallback;

public class HomeTierItemView extends ImageView {

    /**
     * An empty item until the view is bound; clear sets it to null.
     */
    private ComponentItem tierItem = new ComponentItem();

    public HomeTierItemView(Context context) {
        super(context);

        setScaleType(ImageView.ScaleType.CENTER_CROP);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(@SuppressWarnings("unused") View view) {
                // A click acts only while AppManager is not restarting, and it sets that flag
                // before launching, so further clicks are ignored while the flag stays set.
                if (!AppManager.isRestarting()) {
                    AppManager.setRestarting();
                    if (tierItem.hasSeriesLink()) {
                        Intent sic = new Intent(getContext(), SeriesActivity.class);
                        sic.putExtra("HomeTierItem", tierItem);
                        getContext().startActivity(sic);
                    } else {
                        // HomeController.start reads this extra and treats an item with a page
                        // link as a sub-page.
                        Intent hic = new Intent(getContext(), HomeActivity.class);
                        hic.putExtra("HomeTierItem", tierItem);
                        getContext().startActivity(hic);
                    }
                }
            }
        });
    }

    public void clear() {
        tierItem = null;
        setImageBitmap(null);
    }

    public ComponentItem getHomeTierItem() {
        return tierItem;
    }

    public void setHomeTierItem(ComponentItem item) {
        tierItem = item;

        // The image loads asynchronously; a late result for a view that was cleared or bound
        // again is dropped.
        ApiClient.getInstance().loadImage(item.image.url, new ResultCallback<Bitmap>() {

            @Override
            public void onResult(Bitmap result) {
                // Identity comparison: rebinding to another item or clearing changes tierItem, so
                // the bitmap for an earlier item is not shown.
                if (tierItem == item) {
                    setImageBitmap(result);
                }
            }

        });

        ApiClient.getInstance().getImageLoader();
    }
}
