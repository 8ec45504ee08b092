/*
 * Connects the shared Store model to Google Play in-app billing through IabHelper. The constructor
 * starts asynchronous setup, and the setup callback records in the inherited isBillingSupported
 * field whether billing is supported. It then queries owned purchases, and each one found is
 * consumed before its item is credited. buy() launches the purchase flow only after setup has
 * reported support. The hosting activity must pass its results to onActivityResult so IabHelper
 * can finish the flow, which ends in mPurchaseFinishedListener.
 */
package com.fenlalor.wtw2.g_billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.fenlalor.wtw2.manager.SoundManager;
import com.fenlalor.wtw2.model.Item;
import com.fenlalor.wtw2.model.Store;
import com.fenlalor.wtw2.transport.Tracker;

public class GInAppStoreV3 extends Store {

    static final String TAG = "WTW_in-app";

    /**
     * Request code given to launchPurchaseFlow, so the purchase result can be matched when it
     * comes back through onActivityResult.
     */
    static final int RC_REQUEST = 10001;

    IabHelper mHelper;

    /**
     * The instance field is static and inherited from Store. The application context is used so
     * the singleton never holds an Activity.
     */
    public static GInAppStoreV3 getInstance(Context context) {
        if (instance == null) {
            instance = new GInAppStoreV3(context.getApplicationContext());
        }
        return (GInAppStoreV3) instance;
    }

    public GInAppStoreV3(Context context) {
        super(context);

        String base64EncodedPublicKey = "YOUR_BASE64_PUBLIC_KEY";

        mHelper = new IabHelper(context, base64EncodedPublicKey);
        mHelper.enableDebugLogging(false);

        // Start setup. The specified listener will be called once setup completes.
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {
                Log.d(TAG, "Setup finished.");

                // A failed setup leaves buy() returning false for the rest of this instance's
                // life.
                if (!result.isSuccess()) {
                    // there was a problem
                    isBillingSupported = BillingSupported.NO;
                } else {

                    isBillingSupported = BillingSupported.YES;


                }

                // query for purchased items
                queryPurchases();
            }
        });

    }


    /**
     * Picks up purchases that are still owned, for example when the app stopped between buying and
     * consuming. Consuming comes before crediting, so if consume throws, itemBought is skipped and
     * the purchase stays owned for a later query. The catch handles the helper refusing to start
     * the query, which can happen when this runs after a failed setup.
     */
    void queryPurchases() {
        try {
            mHelper.queryInventoryAsync(new IabHelper.QueryInventoryFinishedListener() {
                @Override
                public void onQueryInventoryFinished(IabResult result, Inventory inv) {
                    // inv is null when the query failed, and then nothing is credited.
                    if (inv != null) {
                        for (Purchase p : inv.getAllPurchases()) {
                            try {
                                mHelper.consume(p);
                                Item item = idToItem(p.getSku());
                                itemBought(item, 1);
                                Tracker.trackPurchase(item, 0);
                            } catch (IabException e) {
                                Log.e("WhatsTheWord", e.getMessage(), e);
                            }
                        }
                    }
                }
            });
        } catch (IllegalStateException e) {
            Log.e("WhatsTheWord", e.getMessage(), e);
        }
    }


    /**
     * Receives the end of every flow started by buy(). On success it consumes first, so the same
     * SKU can be bought again, and it credits one unit only after consume returns.
     */
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            Log.d(TAG, "Purchase finished: " + result + ", purchase: " + purchase);

            if (result.isFailure()) {
                Log.e(TAG, "Error purchasing: " + result);
            } else {

                try {
                    mHelper.consume(purchase);

                    Item item = idToItem(purchase.getSku());
                    // A SKU with no matching Item is still consumed, but it grants nothing and
                    // plays no sound.
                    if (item != null) {
                        itemBought(item, 1);
                        Tracker.trackPurchase(item, 0);
                        Log.d(TAG, "Purchase successful.");
                        SoundManager.playPurchaseSound();

                    }
                } catch (IabException e) {
                    Log.e("WhatsTheWord", e.getMessage(), e);
                }

            }

        }
    };

    /**
     * Returns true when IabHelper handled the result. The activity should skip its own handling in
     * that case.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return mHelper.handleActivityResult(requestCode, resultCode, data);
    }


    /**
     * Returns false while setup is still pending or has failed. A true result only means the flow
     * was launched; crediting happens later in the listener.
     */
    public boolean buy(Item item, Activity activity) {
        if (isBillingSupported != BillingSupported.YES) {
            return false;
        } else {
            mHelper.launchPurchaseFlow(activity, item.getStoreId(), RC_REQUEST,
                    mPurchaseFinishedListener);

            return true;
        }
    }

}
