/*
 * Holds one coin pack: store id, coin amount and price text. It is built directly or from a JSON
 * object, and written back under the same "item_id", "price" and "value" keys, so toJsonObject
 * output parses again through the JSON constructor.
 */
package com.fenlalor.wtw2.model;

import org.json.JSONException;
import org.json.JSONObject;

public class Item {
    String storeId;
    int amount;
    String price;

    public Item(String storeId, int amount, String price) {
        this.storeId = storeId;
        this.amount = amount;
        this.price = price;
    }

    public Item(JSONObject source) throws JSONException {
        storeId = source.getString("item_id");
        price = source.getString("price");
        amount = source.getInt("value");
    }

    public JSONObject toJsonObject() throws JSONException {
        JSONObject o = new JSONObject();
        o.put("item_id", storeId);
        o.put("price", price);
        o.put("value", amount);
        return o;
    }

    public String getPrice() {
        return price;
    }

    public int getAmount() {
        return amount;
    }

    public String getStoreId() {
        return storeId;
    }

    @Override
    public boolean equals(Object o) {
        // Equal only when amount, price and store id all match; a null price or store id on this
        // item throws NullPointerException.
        return o instanceof Item ?
                amount == ((Item) o).amount &&
                        price.equals(((Item) o).price) &&
                        storeId.equals(((Item) o).storeId) : false;
    }
}
