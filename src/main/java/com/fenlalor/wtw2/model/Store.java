/*
 * Base for a billing back end. Subclasses implement buy and may set isBillingSupported, mHandler
 * and the shared static instance. This class credits purchases to the user's preferences and maps
 * store ids back to the configured coin packs.
 */
package com.fenlalor.wtw2.model;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import com.fenlalor.wtw2.manager.UserPreferences;

public abstract class Store {
    protected static Store instance;
    protected Handler mHandler;
    public enum BillingSupported {
        YES, NO, UNKNOWN
    }
    /**
     * Stays UNKNOWN until a subclass sets it; isAvailable reports it as is.
     */
    protected BillingSupported isBillingSupported = BillingSupported.UNKNOWN;
    protected Context context;


    public Store(Context context) {
        this.context = context;
    }

    public abstract boolean buy(Item item, Activity context);
    public BillingSupported isAvailable() {
        return isBillingSupported;
    }

    public boolean itemBought(Item item, int quantity) {
        // Adds the item's coin amount once, not multiplied by quantity, and turns ads off after
        // any purchase.
        UserPreferences.getInstance(context).addCoins(item.getAmount());
        UserPreferences.getInstance(context).setHideAds(true);
        return true;
    }

    public boolean itemReturned(Item item, int quantity) {
        return true;
    }

    protected Item idToItem(String id) {
        // Looks the id up in the settings held by UserPreferences, so bare and package-prefixed
        // ids both find the pack; an unknown id gives null.
        return UserPreferences.getInstance(context)
                .getSettings()
                .findItemByStoreId(id, context.getPackageName());
    }

}
