/*
 * Stand-in for the in-app billing helper of the Play Store (not rebuilt here: there is no store).
 * It answers unpaid: the price query fails and a purchase fails with the Purchase of the asked SKU.
 * Only a test's own call to addProduct gives it products with prices and lets their purchase go
 * through. Every answer arrives later on the main thread, as from the store.
 */
package com.android.util;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IabHelper {
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    public static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase purchase);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    private final Handler mainThread = new Handler(Looper.getMainLooper());
    private final Map<String, String> prices = new HashMap<String, String>();
    private final Map<String, Purchase> owned = new HashMap<String, Purchase>();
    private boolean disposed = false;

    public IabHelper(Context context, String base64PublicKey) {
    }

    /** Test hook: the store sells this SKU at this price. */
    public void addProduct(String sku, String price) {
        prices.put(sku, price);
    }

    /**
     * Always answers success without binding to any billing service, whereas the library's helper
     * binds to it first and reports failure when it is missing.
     */
    public void startSetup(final OnIabSetupFinishedListener listener) {
        answer(new Runnable() {
            public void run() {
                listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
            }
        });
    }

    public void queryInventoryAsync(boolean querySkuDetails, final List<String> skus,
            final QueryInventoryFinishedListener listener) {
        answer(new Runnable() {
            public void run() {
                Inventory inventory = new Inventory();
                for (String sku : skus) {
                    // One SKU without a price fails the whole query here, whereas the library's
                    // helper simply leaves unknown SKUs out of the inventory.
                    if (!prices.containsKey(sku)) {
                        listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                                "Store unavailable"), null);
                        return;
                    }
                    inventory.addSkuDetails(new SkuDetails(sku, prices.get(sku)));
                }
                listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."), inventory);
            }
        });
    }

    public void launchPurchaseFlow(Activity activity, final String sku, int requestCode,
            final OnIabPurchaseFinishedListener listener, final String payload) {
        answer(new Runnable() {
            public void run() {
                Purchase purchase = new Purchase(sku, payload);
                if (prices.containsKey(sku)) {
                    owned.put(sku, purchase);
                    listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), purchase);
                } else {
                    listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                            "Store unavailable"), purchase);
                }
            }
        });
    }

    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
        answer(new Runnable() {
            public void run() {
                boolean wasOwned = owned.remove(purchase.getSku()) != null;
                listener.onConsumeFinished(purchase, wasOwned
                        ? new IabResult(BILLING_RESPONSE_RESULT_OK, "Successful consume of sku " + purchase.getSku())
                        : new IabResult(BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED, "Item not owned"));
            }
        });
    }

    /**
     * Empty here: the stub keeps no in-progress flag, while the library's helper refuses a second
     * asynchronous call until this is called.
     */
    public void flagEndAsync() {
    }

    public void dispose() {
        disposed = true;
    }

    private void answer(final Runnable r) {
        mainThread.post(new Runnable() {
            public void run() {
                // After dispose the answer is dropped with a log line; the library's helper
                // instead throws IllegalStateException when used once disposed.
                if (disposed)
                    Log.d("IabHelper", "disposed: no answer");
                else
                    r.run();
            }
        });
    }
}
