// Stand-in for Google Play Billing's BillingClient: answers unpaid. Only a test's own call to
// addTestPurchase makes a purchase exist; a purchase flow buys nothing: it ends cancelled, unless
// such a purchase of the product it shows waits to be acknowledged, which it then reports.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BillingClient {

    public interface BillingResponseCode {
        int OK = 0;
        int USER_CANCELED = 1;
    }

    public interface ConnectionState {
        int DISCONNECTED = 0;
        int CONNECTING = 1;
        int CONNECTED = 2;
        int CLOSED = 3;
    }

    public interface ProductType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    private static final List<Purchase> inAppPurchases = Collections.synchronizedList(new ArrayList<>());
    private static final List<Purchase> subsPurchases = Collections.synchronizedList(new ArrayList<>());

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private int connectionState = ConnectionState.DISCONNECTED;

    private BillingClient(PurchasesUpdatedListener purchasesUpdatedListener) {
        this.purchasesUpdatedListener = purchasesUpdatedListener;
    }

    /** For tests only: makes a purchase of the given product type ("inapp" or "subs") owned. */
    public static void addTestPurchase(String productType, Purchase purchase) {
        purchases(productType).add(purchase);
    }

    private static List<Purchase> purchases(String productType) {
        return ProductType.SUBS.equals(productType) ? subsPurchases : inAppPurchases;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public int getConnectionState() {
        return connectionState;
    }

    public void startConnection(BillingClientStateListener listener) {
        connectionState = ConnectionState.CONNECTING;
        // Setup always reports OK on a later main-thread turn; Play Billing binds to the Play
        // Store service, and that can fail or disconnect.
        mainHandler.post(() -> {
            connectionState = ConnectionState.CONNECTED;
            listener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK));
        });
    }

    public void endConnection() {
        connectionState = ConnectionState.CLOSED;
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener listener) {
        List<ProductDetails> details = new ArrayList<>();
        for (QueryProductDetailsParams.Product product : params.getProductList()) {
            // Every requested product gets details, known or not; Play Billing returns only
            // products set up in the Play Console.
            details.add(new ProductDetails(product.getProductId(), product.getProductType()));
        }
        mainHandler.post(() -> listener.onProductDetailsResponse(new BillingResult(BillingResponseCode.OK), details));
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener listener) {
        List<Purchase> owned = new ArrayList<>(purchases(params.getProductType()));
        mainHandler.post(() -> listener.onQueryPurchasesResponse(new BillingResult(BillingResponseCode.OK), owned));
    }

    public void queryPurchaseHistoryAsync(QueryPurchaseHistoryParams params, PurchaseHistoryResponseListener listener) {
        List<PurchaseHistoryRecord> records = new ArrayList<>();
        for (Purchase purchase : new ArrayList<>(purchases(params.getProductType()))) {
            records.add(new PurchaseHistoryRecord(purchase.getOriginalJson()));
        }
        mainHandler.post(() -> listener.onPurchaseHistoryResponse(new BillingResult(BillingResponseCode.OK), records));
    }

    /**
     * Opens no purchase screen: the flow reports the unacknowledged purchases that a test set for
     * the products it shows, or else that the user cancelled it.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        List<Purchase> bought = new ArrayList<>();
        for (BillingFlowParams.ProductDetailsParams product : params.productDetailsParamsList) {
            for (Purchase purchase : new ArrayList<>(purchases(product.productDetails.productType))) {
                if (!purchase.isAcknowledged() && purchase.getProducts().contains(product.productDetails.productId)) {
                    bought.add(purchase);
                }
            }
        }
        mainHandler.post(() -> purchasesUpdatedListener.onPurchasesUpdated(bought.isEmpty()
                ? new BillingResult(BillingResponseCode.USER_CANCELED) : new BillingResult(BillingResponseCode.OK), bought.isEmpty() ? null : bought));
        // Returns OK without opening any screen; Play Billing shows the Play Store purchase
        // dialog.
        return new BillingResult(BillingResponseCode.OK);
    }

    /** A consumed purchase is no longer owned. */
    public void consumeAsync(ConsumeParams params, ConsumeResponseListener listener) {
        String token = params.getPurchaseToken();
        synchronized (inAppPurchases) {
            inAppPurchases.removeIf(purchase -> purchase.getPurchaseToken().equals(token));
        }
        mainHandler.post(() -> listener.onConsumeResponse(new BillingResult(BillingResponseCode.OK), token));
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener) {
        for (List<Purchase> list : List.of(inAppPurchases, subsPurchases)) {
            synchronized (list) {
                for (Purchase purchase : list) {
                    if (purchase.getPurchaseToken().equals(params.getPurchaseToken())) {
                        purchase.acknowledge();
                    }
                }
            }
        }
        mainHandler.post(() -> listener.onAcknowledgePurchaseResponse(new BillingResult(BillingResponseCode.OK)));
    }

    public static class Builder {

        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        /**
         * Builds with or without a listener or enablePendingPurchases(); Play Billing's build()
         * throws when either is missing.
         */
        public BillingClient build() {
            return new BillingClient(listener);
        }
    }
}
