// Stand-in for Google Play Billing's QueryPurchaseHistoryParams.
package com.android.billingclient.api;

public class QueryPurchaseHistoryParams {

    private final String productType;

    private QueryPurchaseHistoryParams(String productType) {
        this.productType = productType;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    String getProductType() {
        return productType;
    }

    public static class Builder {

        private String productType;

        public Builder setProductType(String productType) {
            this.productType = productType;
            return this;
        }

        /**
         * A null type is kept; Play Billing's build() throws instead.
         */
        public QueryPurchaseHistoryParams build() {
            return new QueryPurchaseHistoryParams(productType);
        }
    }
}
