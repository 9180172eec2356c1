// Stand-in for Google Play Billing's PurchaseHistoryRecord.
package com.android.billingclient.api;

public class PurchaseHistoryRecord {

    private final String originalJson;

    PurchaseHistoryRecord(String originalJson) {
        this.originalJson = originalJson;
    }
}
