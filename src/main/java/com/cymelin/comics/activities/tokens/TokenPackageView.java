/*
 * One tappable row in the token shop. It inflates its layout into itself, fills that layout from a
 * Product, and on touch-down broadcasts the product locally as "TokenPackageTouched" for the
 * hosting activity. Packages with an old token amount show that amount struck through, and
 * best-deal packages get an orange rounded box and a bold "best" label. setTokenPackage must run
 * before the row is touched, or the broadcast carries a null product.
 */
package com.cymelin.comics.activities.tokens;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cymelin.comics.R;
import com.cymelin.comics.session.Product;

public class TokenPackageView extends LinearLayout implements View.OnTouchListener
{
    private Product tokenPackage;

    public TokenPackageView(Context context)
    {
        super(context);
        setOrientation(LinearLayout.HORIZONTAL);
        LayoutInflater inflater = LayoutInflater.from(context);
        // Passing true attaches the inflated children directly to this LinearLayout, which is why
        // the later findViewById calls on this view find them.
        inflater.inflate(R.layout.view_tokens, this, true);

        int view_height = (int)getResources().getDimension(R.dimen.tokens_view_height);
        // Each row spans the full width at a fixed height from dimens, with equal top and bottom
        // margins.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, view_height);
        int view_margin = (int)getResources().getDimension(R.dimen.tokens_view_margin);
        params.setMargins(0, view_margin, 0, view_margin);
        setLayoutParams(params);

        // A weight sum of 1 makes the children's layout weights fractions of the row width.
        setWeightSum(1);
        setGravity(Gravity.CENTER_HORIZONTAL);
        setOnTouchListener(this);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event)
    {
        // Only ACTION_DOWN sends the broadcast. Returning true consumes the down event, so the
        // later events of that gesture still come here but fall through to false.
        if(v == this && event.getAction() == MotionEvent.ACTION_DOWN)
        {
            Intent tokenTouchIntent = new Intent("TokenPackageTouched");
            tokenTouchIntent.putExtra("TokenPackage", tokenPackage);
            LocalBroadcastManager.getInstance(getContext()).sendBroadcast(tokenTouchIntent);
            return true;
        }
        return false;
    }

    public void setTokenPackage(Product token_package)
    {
        tokenPackage = token_package;

        TextView tokens_view = (TextView)findViewById(R.id.tokens_view_tokens);
        // Appending "" turns the quantity into a String; TextView.setText(int) would instead look
        // the number up as a string resource id.
        tokens_view.setText(tokenPackage.quantity + "");
        tokens_view.setTypeface(null, Typeface.BOLD);

        TextView price_view = (TextView)findViewById(R.id.tokens_view_price);
        price_view.setText(tokenPackage.price);

        // These branches only show or restyle views and never undo that, so each row is meant to
        // be bound to a single package.
        if(tokenPackage.hasOldTokenAmount())
        {
            TextView old_tokens_view = (TextView)findViewById(R.id.tokens_view_old_tokens);
            old_tokens_view.setVisibility(View.VISIBLE);
            old_tokens_view.setText("" + tokenPackage.oldTokenAmount);
            old_tokens_view.setPaintFlags(old_tokens_view.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        }

        if(tokenPackage.bestDeal)
        {
            RelativeLayout box_layout = (RelativeLayout)findViewById(R.id.tokens_view_box);
            Drawable bgShape = getResources().getDrawable(R.drawable.rounded_orange_bg);
            // setBackground exists from API 16. The strict > test sends API 16 itself down the
            // older setBackgroundDrawable path, which also works there.
            if(android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.JELLY_BEAN)
            {
                box_layout.setBackground(bgShape);
            }
            else
            {
                box_layout.setBackgroundDrawable(bgShape);
            }

            TextView tokens_label_view = (TextView)findViewById(R.id.tokens_view_label);
            tokens_label_view.setText(R.string.tokens_units_best);
            tokens_label_view.setTypeface(null, Typeface.BOLD);
        }
    }
}
