// Stand-in for Amazon In-App Purchasing (no Amazon store here): every purchase request is answered
// FAILED, from the main thread's queue, unless a test's own call has set another status.
package com.amazon.inapp.purchasing;

import android.os.Handler;
import android.os.Looper;

public class PurchasingManager {
    static BasePurchasingObserver observer;
    static int requests;
    static PurchaseResponse.PurchaseRequestStatus answer = PurchaseResponse.PurchaseRequestStatus.FAILED;

    /** For tests only: the status that the next purchase requests get. */
    public static void setAnswer(PurchaseResponse.PurchaseRequestStatus status) {
        answer = status;
    }

    public static void registerObserver(BasePurchasingObserver purchasingObserver) {
        observer = purchasingObserver;
    }

    public static String initiatePurchaseRequest(final String sku) {
        final String requestId = Integer.toString(++requests);
        final PurchaseResponse.PurchaseRequestStatus status = answer;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                boolean paid = status == PurchaseResponse.PurchaseRequestStatus.SUCCESSFUL
                        || status == PurchaseResponse.PurchaseRequestStatus.ALREADY_ENTITLED;
                observer.onPurchaseResponse(new PurchaseResponse(requestId, status, paid ? new Receipt(sku) : null));
            }
        });
        return requestId;
    }
}
