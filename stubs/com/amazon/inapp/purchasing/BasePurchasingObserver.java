// Stand-in for Amazon In-App Purchasing (no Amazon store here): the observer that hears answers.
package com.amazon.inapp.purchasing;

import android.content.Context;

public abstract class BasePurchasingObserver {
    protected final Context context;

    public BasePurchasingObserver(Context context) {
        this.context = context;
    }

    public void onPurchaseResponse(PurchaseResponse purchaseResponse) {
    }
}
