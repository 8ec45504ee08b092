// Stand-in for Amazon In-App Purchasing (no Amazon store here): what a purchase bought.
package com.amazon.inapp.purchasing;

public class Receipt {
    final String sku;

    Receipt(String sku) {
        this.sku = sku;
    }

    public String getSku() {
        return sku;
    }
}
