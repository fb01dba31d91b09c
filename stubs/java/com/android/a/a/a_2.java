/*
 * Plain stand-in for the store's in-app billing service (a billing service, not rebuilt here).
 * a_3.a(binder) hands out one in-process store that answers unpaid: no products priced, no
 * purchases owned, and every buy refused. Only a test's own call to a_3.setApproving(true) makes
 * it approve buys; an approved buy is owned until consumed, and its buy intent carries the result
 * the store's purchase screen would return.
 */
package com.android.a.a;

import android.app.ActivityThread;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public interface a_2 {

    int OK = 0;
    int BILLING_UNAVAILABLE = 3;
    int ITEM_NOT_OWNED = 8;

    /** Product details for the "ITEM_ID_LIST" of skus. */
    Bundle a(int apiVersion, String packageName, String type, Bundle skus) throws RemoteException;

    /** A buy intent for sku, tagged with developerPayload. */
    Bundle a(int apiVersion, String packageName, String sku, String type, String developerPayload) throws RemoteException;

    /** Consumes the purchase with this token. */
    int b(int apiVersion, String packageName, String purchaseToken) throws RemoteException;

    /** The purchases owned and not yet consumed. */
    Bundle a(int apiVersion, String packageName, String type, String continuationToken) throws RemoteException;

    class a_3 implements a_2 {

        private static final a_3 store = new a_3();
        private static volatile boolean approving = false;
        /** Owned, unconsumed purchases: token to sku and purchase data. */
        private final Map<String, String[]> owned = new LinkedHashMap<>();

        public static a_2 a(IBinder binder) {
            return store;
        }

        public static void setApproving(boolean approve) {
            approving = approve;
        }

        @Override
        public Bundle a(int apiVersion, String packageName, String type, Bundle skus) {
            Bundle result = new Bundle();
            result.putInt("RESPONSE_CODE", OK);
            result.putStringArrayList("DETAILS_LIST", new ArrayList<String>());
            return result;
        }

        @Override
        public synchronized Bundle a(int apiVersion, String packageName, String sku, String type, String developerPayload) {
            Bundle result = new Bundle();
            if (!approving) {
                result.putInt("RESPONSE_CODE", BILLING_UNAVAILABLE);
                return result;
            }
            String token = UUID.randomUUID().toString();
            JSONObject purchase = new JSONObject();
            try {
                purchase.put("orderId", "stand-in." + token)
                        .put("packageName", packageName)
                        .put("productId", sku)
                        .put("purchaseTime", System.currentTimeMillis())
                        .put("purchaseState", 0)
                        .put("developerPayload", developerPayload)
                        .put("purchaseToken", token);
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
            owned.put(token, new String[]{sku, purchase.toString()});

            Intent screenResult = new Intent("com.android.vending.billing.PURCHASE");
            screenResult.putExtra("RESPONSE_CODE", OK);
            screenResult.putExtra("INAPP_PURCHASE_DATA", purchase.toString());
            // The signature is empty here; the real service signs the purchase data.
            screenResult.putExtra("INAPP_DATA_SIGNATURE", "");
            result.putInt("RESPONSE_CODE", OK);
            result.putParcelable("BUY_INTENT", PendingIntent.getActivity(
                    ActivityThread.currentApplication(), token.hashCode(), screenResult, PendingIntent.FLAG_IMMUTABLE));
            return result;
        }

        @Override
        public synchronized int b(int apiVersion, String packageName, String purchaseToken) {
            return owned.remove(purchaseToken) != null ? OK : ITEM_NOT_OWNED;
        }

        @Override
        public synchronized Bundle a(int apiVersion, String packageName, String type, String continuationToken) {
            ArrayList<String> skus = new ArrayList<>();
            ArrayList<String> data = new ArrayList<>();
            ArrayList<String> signatures = new ArrayList<>();
            for (String[] purchase : owned.values()) {
                skus.add(purchase[0]);
                data.add(purchase[1]);
                signatures.add("");
            }
            Bundle result = new Bundle();
            result.putInt("RESPONSE_CODE", OK);
            result.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
            result.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
            result.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
            return result;
        }
    }
}
