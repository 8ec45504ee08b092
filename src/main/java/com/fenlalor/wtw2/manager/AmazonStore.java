/*
 * Store implementation for Amazon in-app purchasing. Construction registers an observer with
 * PurchasingManager, buy() sends a purchase request, and the observer's onPurchaseResponse credits
 * the item, plays the purchase sound and tracks the sale. It uses the same inherited static
 * instance field as the other Store subclasses.
 */
package com.fenlalor.wtw2.manager;

import android.app.Activity;
import android.content.Context;

import com.amazon.inapp.purchasing.BasePurchasingObserver;
import com.amazon.inapp.purchasing.PurchaseResponse;
import com.amazon.inapp.purchasing.PurchasingManager;
import com.fenlalor.wtw2.model.Item;
import com.fenlalor.wtw2.model.Store;
import com.fenlalor.wtw2.transport.Tracker;

public class AmazonStore extends Store {

    AmazonPurchasingObserver mPurchaseObserver;

    public static AmazonStore getInstance(Context context) {
        if (instance == null) {
            instance = new AmazonStore(context.getApplicationContext());
        }
        return (AmazonStore) instance;
    }

    public AmazonStore(Context context) {
        super(context);

        init();
    }

    public void init() {
        // The observer has to be registered before any purchase request, or the responses would
        // have no receiver.
        mPurchaseObserver = new AmazonPurchasingObserver(context);
        PurchasingManager.registerObserver(mPurchaseObserver);

    }


    @Override
    public boolean buy(Item item, Activity activity) {
        // The SKU is the package name, a dot and the item's store id. For example, package
        // com.fenlalor.wtw2 and store id coins100 give com.fenlalor.wtw2.coins100. It always
        // returns true because the outcome arrives asynchronously in the observer.
        PurchasingManager.initiatePurchaseRequest(context.getPackageName() + "." + item.getStoreId());
        return true;
    }


    private class AmazonPurchasingObserver extends BasePurchasingObserver {

        public AmazonPurchasingObserver(final Context context) {
            super(context);
        }

        @Override
        public void onPurchaseResponse(final PurchaseResponse purchaseResponse) {
            System.out.println("onPurchaseResponse" + purchaseResponse);
            // ALREADY_ENTITLED is credited the same way as a new purchase.
            if (purchaseResponse.getPurchaseRequestStatus() == PurchaseResponse.PurchaseRequestStatus.SUCCESSFUL || purchaseResponse.getPurchaseRequestStatus() == PurchaseResponse.PurchaseRequestStatus.ALREADY_ENTITLED) {
                Item item = AmazonStore.this.idToItem(purchaseResponse.getReceipt().getSku());
                itemBought(item, 1);
                SoundManager.playPurchaseSound();
                Tracker.trackPurchase(item, 0);
            }
        }
    }

}
