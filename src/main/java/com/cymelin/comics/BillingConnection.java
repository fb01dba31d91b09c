/*
 * Runs the in-app purchase flow against the billing service passed to onServiceConnected, doing
 * each remote call in an AsyncTask off the main thread. After connection, configured product ids
 * are looked up to fill in prices, and then owned but unconsumed purchases are found and consumed.
 * buyProduct queues a copy of the product tied to the buying activity and launches the buy intent
 * with request code 1618. onActivityResult2 matches the returned developer payload to that copy's
 * uuid and consumes it. Each successful consume is followed by server validation of the stored
 * receipt.
 */
package com.cymelin.comics;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import com.cymelin.comics.activities.tokens.BuyTokensActivity;
import com.cymelin.comics.api.ApiClient;
import com.cymelin.comics.session.DeviceInfo;
import com.cymelin.comics.session.Product;
import com.cymelin.comics.utils.JsonUtils;

import java.util.ArrayList;

import org.json.JSONObject;

public class BillingConnection implements ServiceConnection {

    private static final byte[] keyBytes = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};

    public boolean enabled = true;
    public boolean busy = false;
    private com.google.android.vending.licensing.c_2 licenseChecker;
    private com.android.a.a.a_2 billingService;
    /**
     * Holds copies waiting for a purchase result, and an entry leaves only when its result is
     * matched. dispose nulls the list, so buyProduct and onActivityResult2 must not run after
     * dispose.
     */
    private ArrayList<Product> pendingPurchases = new ArrayList<Product>();

    /**
     * Detaches every pending copy from its activity before dropping the list, and licenseChecker
     * is touched only when it is set.
     */
    public void dispose() {
        if (this.licenseChecker != null) {
            this.licenseChecker.a();
        }
        for (Product product : this.pendingPurchases) {
            product.detachActivity();
        }
        this.pendingPurchases = null;
    }

    public void onActivityResult2(int requestCode, int resultCode, Intent data) {
        // Only results for request code 1618, the code BuyProductTask launches with, are handled,
        // and all others are ignored.
        if (requestCode == 1618) {
            // A missing RESPONSE_CODE extra defaults to 0 and counts as success.
            int responseCode = data.getIntExtra("RESPONSE_CODE", 0);
            String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
            if (responseCode == 0) {
                if (purchaseData != null) {
                    JSONObject purchase = JsonUtils.parse(purchaseData);
                    // The payload is the uuid that BuyProductTask passed when it requested the buy
                    // intent, which ties this result back to its pending copy.
                    String uuid = JsonUtils.getString(purchase, "developerPayload");

                    for (Product product : pendingPurchases) {
                        if (product.uuid.equals(uuid)) {
                            product.extras = new JSONObject();
                            // The whole purchase JSON is kept under receipt for validatePurchase,
                            // and purchaseToken is kept for the consume call.
                            JsonUtils.put(product.extras, "receipt", purchase);
                            product.pendingRequest = JsonUtils.getString(purchase, "purchaseToken");

                            // Consume the product
                            BillingConnection.ConsumeProductTask consumeTask = new BillingConnection.ConsumeProductTask();
                            consumeTask.execute(product);

                            // Breaking right after the removal stops the enhanced for loop from
                            // touching the modified list again.
                            pendingPurchases.remove(product);
                            break;
                        }
                    }
                } else {
                    timber.log.Timber.d("***", "onActivityResult: refund?");
                }
            } else if (resultCode == 0) {
                // cancelled
                timber.log.Timber.d("***", "onActivityResult() cancelled");
            } else {
                timber.log.Timber.d("***", "onActivityResult() unknown resultCode " + resultCode);
            }
        }
    }

    /**
     * The copy bound to this activity is queued before the task starts, so it is already present
     * when the result comes back.
     */
    public void buyProduct(Product product, BuyTokensActivity buyTokensActivity) {
        Product newProduct = product.copyForActivity(buyTokensActivity);
        this.pendingPurchases.add(newProduct);
        new BuyProductTask().execute(newProduct);
    }

    public void checkUnconsumed() {
        new CheckUnconsumedTask().execute();
    }

    @Override
    public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        // Every task dereferences this field, so tasks need a connection to be in place; product
        // lookup starts as soon as it is.
        this.billingService = com.android.a.a.a_2.a_3.a(iBinder);
        new LookupProductsTask().execute();
    }

    @Override
    public void onServiceDisconnected(ComponentName componentName) {
        this.billingService = null;
    }

    private class LookupProductsTask extends AsyncTask<Void, Void, Void> {

        protected Void lookupProducts(Void... params) {
            // Works on the shared config list in place, so prices written here are seen by every
            // holder of that list.
            ArrayList<Product> products = AppManager.getInstance().config.inAppPurchases;
            int RESPONSE_CODE = 0;
            ArrayList<String> dataList = new ArrayList<String>();
            for (Product product : products) {
                dataList.add(product.productId);
            }

            Bundle bundle = new Bundle();
            bundle.putStringArrayList("ITEM_ID_LIST", dataList);
            Bundle skuDetails = null;
            try {
                // A RemoteException leaves skuDetails null, and the task then ends without
                // changing any price.
                skuDetails = BillingConnection.this.billingService.a(3, DeviceInfo.getPackageName2(), "inapp", bundle);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            if (skuDetails != null) {
                RESPONSE_CODE = skuDetails.getInt("RESPONSE_CODE");
                if (RESPONSE_CODE == 0) {
                    ArrayList<String> responseList = skuDetails.getStringArrayList("DETAILS_LIST");
                    for (String thisResponse : responseList) {
                        JSONObject object = JsonUtils.parse(thisResponse);
                        String productId = JsonUtils.getString(object, "productId");
                        String price = JsonUtils.getString(object, "price");
                        timber.log.Timber.d("PRODUCT: " + productId + " " + price);
                        for (Product product : products) {
                            // Only the first configured product with a matching id gets the price,
                            // and ids with no match are just logged.
                            if (product.productId.equals(productId)) {
                                product.price = price;
                                break;
                            }
                        }
                    }
                    // The unconsumed check starts only after a successful lookup, so a failed
                    // lookup skips it.
                    BillingConnection.this.checkUnconsumed();
                } else {
                    timber.log.Timber.d("LookupProductsTask got response code " + RESPONSE_CODE);
                }
            }
            return null;
        }

        @Override
        protected Void doInBackground(Void... params) {
            return lookupProducts(params);
        }

    }

    private class BuyProductTask extends AsyncTask<Product, Void, Void> {

        protected Void buy(Product... products) {
            int RESPONSE_CODE = 0;

            // Only the first product argument is used.
            Product product = products[0];

            Bundle buyIntentBundle = null;
            try {
                // The product's uuid goes into the request as the payload that comes back as
                // developerPayload in onActivityResult2.
                buyIntentBundle = BillingConnection.this.billingService.a(3, DeviceInfo.getPackageName2(), product.productId, "inapp", product.uuid);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            if (buyIntentBundle != null) {
                RESPONSE_CODE = buyIntentBundle.getInt("RESPONSE_CODE");
                if (RESPONSE_CODE == 0) {
                    PendingIntent pendingIntent = (PendingIntent) buyIntentBundle.getParcelable("BUY_INTENT");
                    try {
                        // The purchase result is delivered to product.activity with request code
                        // 1618.
                        product.activity.startIntentSenderForResult(pendingIntent.getIntentSender(), 1618, new Intent(), Integer.valueOf(0), Integer.valueOf(0), Integer.valueOf(0));
                    } catch (IntentSender.SendIntentException e) {
                        e.printStackTrace();
                    }
                } else {
                    timber.log.Timber.d("BuyProductTask got response code " + RESPONSE_CODE);
                }
            }
            return null;
        }

        @Override
        protected Void doInBackground(Product... products) {
            return buy(products);
        }

    }

    private class ConsumeProductTask extends AsyncTask<Product, Void, Void> {

        protected Void consume(Product... products) {
            Product product = products[0];
            try {
                // Consumption uses the purchase token saved in pendingRequest.
                BillingConnection.this.billingService.b(3, DeviceInfo.getPackageName2(), product.pendingRequest);
                timber.log.Timber.d("Consumed product " + product.productId);

            } catch (RemoteException e) {
                e.printStackTrace();
                // A failed consume returns before validation, so the server is not told of this
                // purchase.
                return null;
            }
            ApiClient.getInstance().validatePurchase(product.extras);
            return null;
        }

        @Override
        protected Void doInBackground(Product... products) {
            return consume(products);
        }

    }

    private class CheckUnconsumedTask extends AsyncTask<Void, Void, ArrayList<Product>> {

        protected ArrayList<Product> findUnconsumed(Void... voids) {
            int RESPONSE_CODE = 0;
            ArrayList<Product> unconsumedProducts = new ArrayList<Product>();
            Bundle activeIntentData = null;
            try {
                activeIntentData = BillingConnection.this.billingService.a(3, DeviceInfo.getPackageName2(), "inapp", (String) null);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            if (activeIntentData != null) {
                RESPONSE_CODE = activeIntentData.getInt("RESPONSE_CODE");
                if (RESPONSE_CODE == 0) {
                    // Item ids and purchase data come back as parallel lists, which are read by
                    // the same index j.
                    ArrayList<String> itemIds = activeIntentData.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
                    ArrayList<String> purchaseDataList = activeIntentData.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                    for (int j = 0; j < purchaseDataList.size(); j++) {
                        String purchaseData = purchaseDataList.get(j);
                        if (purchaseData == null) {
                            timber.log.Timber.d("CheckUnconsumedTask got null purchaseData");
                        } else {
                            String itemId = itemIds.get(j);
                            timber.log.Timber.d("Found unconsumed product: " + itemId);
                            ArrayList<Product> products = AppManager.getInstance().config.inAppPurchases;
                            for (Product steProduct : products) {
                                // The inner loop does not break, so every configured product with
                                // this id yields its own copy, each with no activity attached.
                                if (steProduct.productId.equals(itemId)) {
                                    JSONObject receipt = JsonUtils.parse(purchaseData);
                                    Product newProduct = steProduct.copyForActivity(null);
                                    newProduct.extras = new JSONObject();
                                    JsonUtils.put(newProduct.extras, "receipt", receipt);
                                    // Uses the same receipt and token layout that
                                    // onActivityResult2 builds, so ConsumeProductTask treats both
                                    // kinds alike.
                                    newProduct.pendingRequest = JsonUtils.getString(receipt, "purchaseToken");

                                    unconsumedProducts.add(newProduct);
                                }
                            }
                        }
                    }
                } else {
                    timber.log.Timber.d("***", "CheckUnconsumedTask got response code " + RESPONSE_CODE);
                }
            }
            return unconsumedProducts;
        }

        protected void consumeAll(ArrayList<Product> unconsumedProducts) {
            for (Product product : unconsumedProducts) {
                new BillingConnection.ConsumeProductTask().execute(product);
            }
        }

        @Override
        protected ArrayList<Product> doInBackground(Void... voids) {
            return findUnconsumed(voids);
        }

        @Override
        protected void onPostExecute(ArrayList<Product> unconsumedProducts) {
            consumeAll(unconsumedProducts);
        }

    }

}
