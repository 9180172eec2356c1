// Stand-in for Google Play Billing's Purchase. Only tests create one (see BillingClient.addTestPurchase);
// the order id and the acknowledged flag are read from the purchase JSON, as the store writes them there.
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collections;
import java.util.List;

public class Purchase {

    public interface PurchaseState {
        int PURCHASED = 1;
        int PENDING = 2;
    }

    private final String productId;
    private final String purchaseToken;
    private final int purchaseState;
    private final String originalJson;
    private boolean acknowledged;

    /**
     * Takes id, token and state as arguments and never throws; Play Billing parses them from the
     * JSON and throws JSONException on bad input.
     */
    public Purchase(String productId, String purchaseToken, int purchaseState, String originalJson) {
        this.productId = productId;
        this.purchaseToken = purchaseToken;
        this.purchaseState = purchaseState;
        this.originalJson = originalJson;
        this.acknowledged = json().optBoolean("acknowledged");
    }

    private JSONObject json() {
        try {
            return new JSONObject(originalJson);
        } catch (JSONException | NullPointerException e) {
            return new JSONObject();
        }
    }

    public List<String> getProducts() {
        return Collections.singletonList(productId);
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public int getPurchaseState() {
        return purchaseState;
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getOrderId() {
        JSONObject json = json();
        return json.has("orderId") ? json.optString("orderId") : null;
    }

    public boolean isAcknowledged() {
        return acknowledged;
    }

    void acknowledge() {
        acknowledged = true;
    }
}
