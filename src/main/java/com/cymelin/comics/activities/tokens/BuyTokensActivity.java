/*
 * Shows a window at 80% of the screen width that lists one TokenPackageView for each configured
 * in-app purchase, plus an optional first-purchase bonus line. Taps on a package arrive as local
 * broadcasts, and the touched product is handed to the shared billing object. A
 * "TokenBalanceUpdated" broadcast closes the window. One receiver is registered for both actions
 * in onCreate and removed once in onDestroy. Results that billing receives through
 * onActivityResult are passed back to it so the purchase flow can finish.
 */
package com.cymelin.comics.activities.tokens;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cymelin.comics.AppManager;
import com.cymelin.comics.R;
import com.cymelin.comics.activities.BaseActivity;
import com.cymelin.comics.session.Product;

public class BuyTokensActivity extends BaseActivity
{
    /**
     * One receiver serves both registered actions and chooses its branch by comparing the action
     * string.
     */
    private BroadcastReceiver tokenReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if(action.equals("TokenPackageTouched"))
            {
                Product token_package = (Product)intent.getSerializableExtra("TokenPackage");
                // A package view whose product was never set sends a null extra, and that tap does
                // nothing here.
                if(token_package != null)
                {
                    AppManager.getInstance().billing.buyProduct(token_package, BuyTokensActivity.this);
                }
            }
            else if(action.equals("TokenBalanceUpdated"))
            {
                // Every balance update closes the window, whether or not the purchase was started
                // from it.
                finish();
            }
        }
    };

    /**
     * Builds the package list rather than a listener: it appends one view per configured product,
     * in config order, and then places the bonus text.
     */
    private void createDrawerOpenListener()
    {
        LinearLayout main_layout = (LinearLayout)findViewById(R.id.buy_tokens_main_layout);
        for(Product token_package : AppManager.getInstance().config.inAppPurchases)
        {
            TokenPackageView tokens_view = new TokenPackageView(this);
            tokens_view.setTokenPackage(token_package);
            main_layout.addView(tokens_view);
        }

        TextView bonus_view = (TextView)findViewById(R.id.tokens_purchase_bonus);
        if(AppManager.getInstance().config.purchaseBonusTokens > 0)
        {
            bonus_view.setVisibility(View.VISIBLE);
            // Removing and re-adding the bonus text moves it to the end of the layout, below the
            // package views just appended; when the bonus is zero or less, the text keeps the
            // position and visibility the layout gives it.
            main_layout.removeView(bonus_view);
            main_layout.addView(bonus_view);
            bonus_view.setText("First time purchase gets " +
                    AppManager.getInstance().config.purchaseBonusTokens +
                    " extra tokens!");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // The call is forwarded to billing without calling super, so billing must handle every
        // request code this activity gets back.
        AppManager.getInstance().billing.onActivityResult2(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // A window feature has to be requested before setContentView, so this line must stay above
        // it.
        supportRequestWindowFeature(1);
        setContentView(R.layout.activity_tokens);

        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        int width = displayMetrics.widthPixels;
        // The window is 80% of the screen width, truncated to an int; for example, 1080 px gives
        // 864 px. The height wraps the content.
        getWindow().setLayout((int) (width*0.8),ViewGroup.LayoutParams.WRAP_CONTENT);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // The package views are built before the receiver is registered, so no tap can arrive
        // before the views exist.
        createDrawerOpenListener();

        // The same receiver is registered under two filters, and the single unregisterReceiver in
        // onDestroy removes both registrations.
        LocalBroadcastManager.getInstance(this).registerReceiver(tokenReceiver,
                new IntentFilter("TokenPackageTouched"));

        LocalBroadcastManager.getInstance(this).registerReceiver(tokenReceiver,
                new IntentFilter("TokenBalanceUpdated"));
    }

    @Override
    protected void onDestroy()
    {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(tokenReceiver);
        super.onDestroy();
    }
}
