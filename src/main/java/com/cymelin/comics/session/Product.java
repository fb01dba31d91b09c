/*
 * Describes a purchasable token pack parsed from the app config, plus per-purchase state held on a
 * copy. fromJson fills the ids, quantity, description and deal fields; price and uuid keep their
 * defaults there. copyForActivity makes the per-purchase copy bound to a BuyTokensActivity, and
 * detachActivity drops that reference.
 */
package com.cymelin.comics.session;

import com.cymelin.comics.activities.tokens.BuyTokensActivity;

import java.io.Serializable;
import java.util.UUID;

import org.json.JSONObject;

import com.cymelin.comics.utils.JsonUtils;

public class Product implements Serializable {

    public String id = "";
    public String productId = "";
    public int quantity = 0;
    public String description = "";
    public boolean bestDeal = false;
    public String oldTokenAmount = "";
    public String price = "$0.00";
    public String uuid = "";

    public JSONObject extras;
    public String pendingRequest;
    public BuyTokensActivity activity;

    public static Product fromJson(JSONObject jsonObject) {
        Product result = new Product();

        result.productId = JsonUtils.getString(jsonObject, "product_id", "");
        result.id = JsonUtils.getString(jsonObject, "id", "");

        JSONObject d = JsonUtils.getJsonObject(jsonObject, "token_package");
        if (d != null) {
            result.quantity = JsonUtils.getInt(d, "quantity");
            // Token Pack is passed as the fallback here; without a token_package object the
            // description stays empty.
            result.description = JsonUtils.getString(d, "description", "Token Pack");
        }

        result.bestDeal = JsonUtils.getBoolean(jsonObject, "best_deal");
        result.oldTokenAmount = JsonUtils.getString(jsonObject, "old_token_amount", "");

        return result;
    }


    /**
     * Copies only the identity and display fields. bestDeal, oldTokenAmount, extras and
     * pendingRequest start fresh, and a new random UUID tags this purchase.
     */
    public Product copyForActivity(BuyTokensActivity activity) {
        Product result = new Product();
        result.id = this.id;
        result.productId = this.productId;
        result.quantity = this.quantity;
        result.description = this.description;
        result.price = this.price;
        result.uuid = UUID.randomUUID().toString();
        result.activity = activity;
        return result;
    }

    public boolean hasOldTokenAmount() {
        return !oldTokenAmount.isEmpty();
    }

    public void detachActivity() {
        activity = null;
    }
}
