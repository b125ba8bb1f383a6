/*
 * Reads a product ID and a display price from one details JSON. Missing keys give empty strings,
 * and malformed JSON throws from the constructor.
 */
package com.fenmenia.CrazyBird.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A product's details as the store lists them; the price is localized and formatted.
 */
public class SkuDetails {
    private final String mSku;
    private final String mPrice;

    public SkuDetails(String jsonSkuDetails) throws JSONException {
        JSONObject json = new JSONObject(jsonSkuDetails);
        mSku = json.optString("productId");
        mPrice = json.optString("price");
    }

    public String getSku() {
        return mSku;
    }

    public String getPrice() {
        return mPrice;
    }
}
