// Stand-in for Google Play in-app billing's helper (no Play store here): setup succeeds, and a
// purchase answers unpaid unless a test's own call has set the helper to pay. A paid purchase is
// owned until it is consumed, and the inventory lists what is owned.
package com.fenlalor.wtw2.g_billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public class IabHelper {
    static boolean pays = false;
    static final List<Purchase> owned = new ArrayList<Purchase>();

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase purchase);
    }

    /** For tests only: whether purchases from now on are paid. */
    public static void setPays(boolean paying) {
        pays = paying;
    }

    public IabHelper(Context context, String base64PublicKey) {
    }

    public void enableDebugLogging(boolean enable) {
    }

    public void startSetup(OnIabSetupFinishedListener listener) {
        listener.onIabSetupFinished(new IabResult(true, "Setup successful."));
    }

    public void queryInventoryAsync(QueryInventoryFinishedListener listener) {
        listener.onQueryInventoryFinished(new IabResult(true, "Inventory refreshed."),
                new Inventory(new ArrayList<Purchase>(owned)));
    }

    public void launchPurchaseFlow(Activity activity, String sku, int requestCode, OnIabPurchaseFinishedListener listener) {
        if (!pays) {
            listener.onIabPurchaseFinished(new IabResult(false, "User canceled."), null);
            return;
        }
        Purchase purchase = new Purchase(sku);
        owned.add(purchase);
        listener.onIabPurchaseFinished(new IabResult(true, "Success"), purchase);
    }

    public void consume(Purchase purchase) throws IabException {
        if (!owned.remove(purchase)) {
            throw new IabException("Item not owned: " + purchase.getSku());
        }
    }

    /** The stand-in starts no purchase activity, so no result is its own. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }
}
