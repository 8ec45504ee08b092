// Stand-in for Google Play in-app billing's helper (no Play store here): the owned purchases.
package com.fenlalor.wtw2.g_billing;

import java.util.List;

public class Inventory {
    final List<Purchase> purchases;

    Inventory(List<Purchase> purchases) {
        this.purchases = purchases;
    }

    public List<Purchase> getAllPurchases() {
        return purchases;
    }
}
