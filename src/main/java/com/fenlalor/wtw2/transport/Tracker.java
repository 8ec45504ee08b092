package com.fenlalor.wtw2.transport;

import android.util.Log;

import com.fenlalor.wtw2.core.Const;
import com.fenlalor.wtw2.model.Item;

/**
 * Purchase tracking. No analytics service is joined, so purchases go to the log.
 */
public class Tracker {
    public static void trackPurchase(Item item, int value) {
        Log.i(Const.TAG, "purchase " + item.getStoreId() + " (" + item.getAmount() + " coins, " + item.getPrice() + ")");
    }
}
