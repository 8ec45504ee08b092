// Stand-in for Google Play in-app billing's helper (no Play store here): one purchase of a SKU.
package com.fenlalor.wtw2.g_billing;

public class Purchase {
    final String sku;

    public Purchase(String sku) {
        this.sku = sku;
    }

    public String getSku() {
        return sku;
    }

    @Override
    public String toString() {
        return "Purchase(" + sku + ")";
    }
}
