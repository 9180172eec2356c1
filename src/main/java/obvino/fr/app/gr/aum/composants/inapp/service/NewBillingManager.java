/*
 * Drives Google Play Billing purchases and purchase checks, and records the outcomes in a Parse
 * stage configuration and in Parse order logs. Each initializeBilling call ends any earlier
 * connection, builds a fresh BillingClient with this object as the purchase listener, and once
 * setup succeeds dispatches on a request string: launch a subscription or one-time purchase,
 * re-check subscriptions, re-check one-time purchases, or only connect. Finished purchase flows
 * arrive in onPurchasesUpdated. Coin packs are logged and consumed, which credits coins, and other
 * products are acknowledged and written to appConfig. The counters numberToCheck and
 * numberAsyncCheck are shared by the check path and the consume and pending handling to decide
 * when the connection can be closed.
 */
package obvino.fr.app.gr.aum.composants.inapp.service;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchaseHistoryParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.firebase.crashlytics.buildtools.reloc.com.google.common.collect.ImmutableList;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import obvino.fr.app.gr.aum.R;
import obvino.fr.app.gr.aum.api.AppConfAPI;
import obvino.fr.app.gr.aum.api.UserAPI;
import obvino.fr.app.gr.aum.composants.InitialActivity;
import obvino.fr.app.gr.aum.utils.MessageUiUtils;

import timber.log.Timber;

public class NewBillingManager implements PurchasesUpdatedListener {


    /**
     * Null until initializeBilling runs. It is replaced on every initializeBilling call, so each
     * callback uses whichever client is current when it fires.
     */
    private BillingClient billingClient;
    /**
     * Counts consume responses and pending purchases handled by this instance. It is only ever
     * incremented, starting from zero for each new manager.
     */
    private int numberAsyncCheck = 0;
    /**
     * Target for numberAsyncCheck. checkInapp sets it to the number of owned purchases, and
     * onPurchasesUpdated sets it to 1 for a single coin purchase.
     */
    private int numberToCheck = 0;


    /**
     * Acts only while the client is connected or connecting, so calling it before initialization
     * or twice in a row does nothing.
     */
    public void endConnectionBillingClient(){
        if(billingClient != null &&
                (
                        billingClient.getConnectionState() == BillingClient.ConnectionState.CONNECTED
                                || billingClient.getConnectionState() == BillingClient.ConnectionState.CONNECTING)
        ){
            Timber.i("test billing end connection");
            billingClient.endConnection();
        }
    }

    /**
     * Decides from a stage's appConfig what billing action to take. An event stage ignores the
     * trial date and calls setStageFree only when neither purchase flag is set. A non-event stage
     * with no StartTrial starts a trial at the current time. With a trial date and IsFree false,
     * it calls setStageFree when nothing is purchased, or re-checks the Play subscription when
     * IsPurchasedIap is set. With IsFree true, it does nothing.
     */
    public static void CheckTrial(ParseObject stage){
        // appConfig must be present on the stage, because it is read before the event branch even
        // though event stages never use the date.
        Date startTrial = stage.getParseObject("appConfig").getDate("StartTrial");
        Date currentDate = Calendar.getInstance().getTime();
        // Never changes, so both setStageFree calls below pass false.
        Boolean stageIsFree = false;
        if(stage.getBoolean("IsEvent")){
            if(!stage.getParseObject("appConfig").getBoolean("IsPurchasedIap") && !stage.getParseObject("appConfig").getBoolean("IsPurchasedShop")){
                AppConfAPI.setStageFree(stageIsFree, stage);
            }
        }else{
            if (startTrial == null) {
                AppConfAPI.startFreeTrial(currentDate, stage);
            } else {
                if (!stage.getParseObject("appConfig").getBoolean("IsFree")) {
                    if (!stage.getParseObject("appConfig").getBoolean("IsPurchasedIap") && !stage.getParseObject("appConfig").getBoolean("IsPurchasedShop")) {
                        AppConfAPI.setStageFree(stageIsFree, stage);
                    }else if(stage.getParseObject("appConfig").getBoolean("IsPurchasedIap")){
                        // Uses a separate manager with its own client and counters. The request
                        // string must match the spelling tested in initializeBilling exactly.
                        new NewBillingManager().initializeBilling(InitialActivity.sActivity, "checkSubscrption", null);
                    }
                }
            }
        }
    }

    /**
     * Ends the connection after any acknowledgement response, whatever its result code, so a
     * successful subscription handling closes the client here.
     */
    AcknowledgePurchaseResponseListener acknowledgePurchaseResponseListener = new AcknowledgePurchaseResponseListener() {
        @Override
        public void onAcknowledgePurchaseResponse(@NonNull BillingResult billingResult) {
            Timber.i("test billing acknoledge listener");
            endConnectionBillingClient();
        }
    };

    /**
     * Kept so popUpPending can build its dialog after an asynchronous purchase callback.
     */
    private Activity mactivity = null;

    /**
     * The id is read only for the two purchase requests. A request string that matches no branch
     * connects and then does nothing, like initBilling.
     */
    public void initializeBilling(Activity activity, String request, String id) {
        mactivity = activity;
        Timber.i("test billing initializeBilling");
        // Must run before the next line overwrites billingClient, otherwise the previous client
        // could no longer be reached to close it.
        endConnectionBillingClient();
        // enablePendingPurchases lets purchases in the PENDING state be delivered, and those reach
        // the PENDING branch of checkStatutPurchase.
        billingClient = BillingClient.newBuilder(activity).setListener(this).enablePendingPurchases().build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
                // If setup fails, no request is dispatched and the client is left in whatever
                // state the library reports.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {

                    if (request.equals("purchaseSubscription")) {
                        getIapDetail(id, activity, BillingClient.ProductType.SUBS);
                    } else if (request.equals("purchaseInApp")) {
                        getIapDetail(id, activity, BillingClient.ProductType.INAPP);
                    } else if (request.equals("checkSubscrption")) {
                        checkSubscritpion();
                    } else if (request.equals("checkInApp")) {
                        checkInapp();
                    } else if (request.equals("initBilling")) {
                        // nothing to do
                    }
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
            }
        });
    }

    /**
     * Consuming lets a coin pack be bought again. Coins are credited only when the consume result
     * is OK, but the counter is bumped first, so a failed consume still counts toward closing the
     * connection.
     */
    private void consumeInApp(Purchase purchase) {
        ConsumeParams consumeParams = ConsumeParams.newBuilder()
                .setPurchaseToken(purchase.getPurchaseToken())
                .build();
        ConsumeResponseListener listener = new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(@NonNull BillingResult billingResult, @NonNull String purchaseToken) {
                incrementAndCheckOk();
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    new UserAPI().creditCoinsToUser(purchase);
                }
            }
        };
        billingClient.consumeAsync(consumeParams, listener);
    }

    /**
     * Each owned one-time purchase counts once when its consume response arrives or when it is
     * found pending. For example, with two purchased packs, the second consume response brings
     * numberAsyncCheck to 2 and closes the connection. Purchases in any other state are never
     * counted.
     */
    private void checkInapp() {
        QueryPurchasesParams queryPurchasesParams = QueryPurchasesParams.newBuilder()
                .setProductType(BillingClient.ProductType.INAPP)
                .build();
        billingClient.queryPurchasesAsync(queryPurchasesParams, new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(@NonNull BillingResult billingResult, @NonNull List<Purchase> list) {
                if (list != null && list.size() != 0) {
                    numberToCheck = list.size();
                    for (int i = 0; i < list.size(); i++) {
                        // Passing true suppresses the pending dialog, because this path runs in
                        // the background rather than right after a purchase.
                        checkStatutPurchase(list.get(i), true);
                    }
                }else{
                    Timber.i("test billing checkInapp");
                    endConnectionBillingClient();
                }
            }
        });
    }

    /**
     * If an active subscription exists, only the first one is passed to handlePurchase. Otherwise
     * purchase history is queried, and each OK answer counts as a failed check in
     * CtCheckIapFailed. For example, a counter of 2 becomes 3 and is saved, while a counter of 5
     * calls setStageFree with true and stays at 5.
     */
    private void checkSubscritpion() {
        QueryPurchasesParams queryPurchasesParams = QueryPurchasesParams.newBuilder()
                .setProductType(BillingClient.ProductType.SUBS)
                .build();
        billingClient.queryPurchasesAsync(queryPurchasesParams, new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(@NonNull BillingResult billingResult, @NonNull List<Purchase> list) {
                if (list != null && list.size() != 0) {
                    handlePurchase(list.get(0));
                } else {

                    billingClient.queryPurchaseHistoryAsync(QueryPurchaseHistoryParams.newBuilder()
                            .setProductType(BillingClient.ProductType.SUBS)
                            .build(), new PurchaseHistoryResponseListener() {
                        @Override
                        public void onPurchaseHistoryResponse(@NonNull BillingResult billingResult, @Nullable List<PurchaseHistoryRecord> list) {

                            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && list != null) {
                                // Compares the number's text form against "5", so the limit is
                                // reached only when the stored value prints exactly as 5.
                                if (InitialActivity.appManaged.getParseObject("appConfig").getNumber("CtCheckIapFailed").toString().equals("5")) {
                                    AppConfAPI.setStageFree(true, InitialActivity.appManaged);
                                } else {
                                    InitialActivity.appManaged.getParseObject("appConfig").increment("CtCheckIapFailed");
                                    InitialActivity.appManaged.saveInBackground();
                                }
                                // The connection is closed only on this OK path. Other history
                                // results leave it open.
                                billingClient.endConnection();
                            }
                        }
                    });
                }
            }

        });
    }

    /**
     * True only while connected, so it is false during CONNECTING just after initializeBilling.
     */
    public boolean checkIfInit() {
        return billingClient != null && billingClient.getConnectionState() == BillingClient.ConnectionState.CONNECTED;
    }

    /**
     * Queries details for a single product and uses the first result. The "subs" and "inapp"
     * strings are the values of BillingClient.ProductType.SUBS and INAPP, so the type passed from
     * initializeBilling selects the flow. A null type or an empty result does nothing.
     */
    public void getIapDetail(String idIap, Activity activity, final String billingProductType) {
        if (billingProductType != null) {
            ImmutableList<QueryProductDetailsParams.Product> productList = ImmutableList.of(QueryProductDetailsParams.Product
                    .newBuilder()
                    .setProductId(idIap)
                    .setProductType(billingProductType)
                    .build());

            QueryProductDetailsParams queryProductDetailsParams = QueryProductDetailsParams.newBuilder()
                    .setProductList(productList)
                    .build();

            billingClient.queryProductDetailsAsync(
                    queryProductDetailsParams,
                    new ProductDetailsResponseListener() {
                        @Override
                        public void onProductDetailsResponse(@NonNull BillingResult billingResult,
                                                             @NonNull List<ProductDetails> productDetailsList) {
                            if (productDetailsList != null && productDetailsList.size() != 0) {
                                ProductDetails product = productDetailsList.get(0);
                                if (billingProductType != null && billingProductType.equals("subs")) {
                                    purchaseSubs(product, activity);
                                } else if (billingProductType != null && billingProductType.equals("inapp")) {
                                    purchaseINAPP(product, activity);
                                }
                            }
                        }
                    });
        }
    }

    /**
     * Launches the purchase sheet. The outcome is not handled here but delivered later to
     * onPurchasesUpdated.
     */
    private void purchaseINAPP(ProductDetails product, Activity activity) {
        ImmutableList productDetailsParamsList = ImmutableList.of(BillingFlowParams.ProductDetailsParams.newBuilder()
                .setProductDetails(product)
                .build());
        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(productDetailsParamsList)
                .build();
        BillingResult billingResult = billingClient.launchBillingFlow(activity, billingFlowParams);
        int responseCode = billingResult.getResponseCode();
    }

    /**
     * Buys with the first offer of the subscription. If the user already owns a subscription, the
     * first one found is replaced using its token, charging the prorated price immediately.
     * Otherwise a plain new purchase flow is started.
     */
    private void purchaseSubs(ProductDetails product, Activity activity) {
        // Requires at least one subscription offer for the product.
        String offerToken = product.getSubscriptionOfferDetails().get(0).getOfferToken();
        ImmutableList productDetailsParamsList =
                ImmutableList.of(
                        // retrieve a value for "productDetails" by calling queryProductDetailsAsync()
                        BillingFlowParams.ProductDetailsParams.newBuilder()
                                .setProductDetails(product)
                                // For One-time product, "setOfferToken" method shouldn't be called.
                                // For subscriptions, to get an offer token, call ProductDetails.getSubscriptionOfferDetails()
                                // for a list of offers that are available to the user
                                .setOfferToken(offerToken)
                                .build()
                );
        billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.SUBS).build(), new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(@NonNull BillingResult billingResult, @NonNull List<Purchase> list) {
                if (list != null && list.size() != 0) {
                    BillingFlowParams.SubscriptionUpdateParams subscriptionUpdateParams = BillingFlowParams.SubscriptionUpdateParams
                            .newBuilder()
                            .setOldPurchaseToken(list.get(0).getPurchaseToken())
                            .setReplaceProrationMode(BillingFlowParams.ProrationMode.IMMEDIATE_AND_CHARGE_PRORATED_PRICE)
                            .build();
                    BillingFlowParams updateFlowParams = BillingFlowParams.newBuilder()
                            .setSubscriptionUpdateParams(subscriptionUpdateParams)
                            .setProductDetailsParamsList(productDetailsParamsList)
                            .build();
                    BillingResult billingResult1 = billingClient.launchBillingFlow(activity, updateFlowParams);
                    int responseCode = billingResult1.getResponseCode();
                } else {
                    BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                            .setProductDetailsParamsList(productDetailsParamsList)
                            .build();
                    BillingResult billingResult1 = billingClient.launchBillingFlow(activity, billingFlowParams);
                    int responseCode = billingResult1.getResponseCode();
                }
            }
        });
    }

    /**
     * Identifies a coin pack by comparing the first product id of the purchase against the four
     * pack ids. Any other id is treated as a subscription by onPurchasesUpdated.
     */
    private boolean isInApp(Purchase purch) {
        if(purch.getProducts().get(0) != null){
            String IAPId = purch.getProducts().get(0);
            if (IAPId != null && (IAPId.equals("fr.obvino.sb.packsbcoins_a")
                    || IAPId.equals("fr.obvino.sb.packsbcoins_b")
                    || IAPId.equals("fr.obvino.sb.packsbcoins_c")
                    || IAPId.equals("fr.obvino.sb.packsbcoins_d"))) {
                return true;
            }
        }
        return false;
    }

    /**
     * PURCHASED is consumed, and PENDING is counted and, after a live purchase, announced to the
     * user. Any other state is neither counted nor handled.
     */
    private void checkStatutPurchase(Purchase purchase, boolean fromCheck) {
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            consumeInApp(purchase);
        } else if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
            incrementAndCheckOk();
            if(fromCheck == false){
                popUpPending();
            }
        }
    }

    /**
     * Uses an equality test, so the connection closes only when the count lands exactly on
     * numberToCheck.
     */
    private void incrementAndCheckOk(){
        numberAsyncCheck += 1;
        if (numberAsyncCheck == numberToCheck) {
            Timber.i("test billing incrementAndCheckOk");
            endConnectionBillingClient();
        }
    }

    /**
     * Only the first purchase in the list is handled. For a coin pack, the user's totalCoins is
     * captured before crediting, so the log records the balance before the order. Setting
     * numberToCheck to 1 lets that single consume or pending result close the connection.
     */
    @Override
    public void onPurchasesUpdated(@NonNull BillingResult billingResult, @Nullable List<Purchase> list) {
        if (billingResult != null && billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            if (list != null && list.size() != 0) {
                boolean isIAPs = isInApp(list.get(0));
                if (isIAPs) {
                    Number totalCoins = 0;
                    if(ParseUser.getCurrentUser() != null && ParseUser.getCurrentUser().getNumber("totalCoins") != null){
                        totalCoins = ParseUser.getCurrentUser().getNumber("totalCoins");
                    }
                    numberToCheck = 1;
                    saveLogsOrder(list.get(0), totalCoins);
                    checkStatutPurchase(list.get(0), false);
                } else {
                    if (InitialActivity.appManaged != null) {
                        // The fetch runs in the background, and the put below does not wait for
                        // it.
                        InitialActivity.appManaged.getParseObject("appConfig").fetchIfNeededInBackground();
                    }
                    if (InitialActivity.appManaged != null) {
                        // Always stores OK here, since the outer check already requires an OK
                        // result.
                        InitialActivity.appManaged.getParseObject("appConfig").put("GoogleBillingResponseCode", billingResult.getResponseCode());
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            if (list.size() != 0) {
                                handlePurchase(list.get(0));
                                // Passes the first product id of the purchase to the app
                                // configuration.
                                AppConfAPI.setIapConf(list.get(0).getProducts().get(0));
                            }
                        }
                    }
                }
            }
        }else{
            Timber.i("test billing onPurchasesUpdated end");
        }
    }

    /**
     * Writes the raw purchase JSON into appConfig without saving it here. An unacknowledged
     * purchase is acknowledged, and the listener then ends the connection. An already acknowledged
     * purchase triggers no acknowledgement, so the connection stays open.
     */
    void handlePurchase(Purchase purchase) {
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            if(InitialActivity.appManaged != null && InitialActivity.appManaged.getParseObject("appConfig") != null && purchase != null && purchase.getOriginalJson() != null){
                InitialActivity.appManaged.getParseObject("appConfig").put("subscriptionGoogleInformation", purchase.getOriginalJson());
            }
            if (!purchase.isAcknowledged()) {
                AcknowledgePurchaseParams acknowledgePurchaseParams =
                        AcknowledgePurchaseParams.newBuilder()
                                .setPurchaseToken(purchase.getPurchaseToken())
                                .build();
                billingClient.acknowledgePurchase(acknowledgePurchaseParams, acknowledgePurchaseResponseListener);
            }
        }
    }

    /**
     * Depends on mactivity having been set by initializeBilling on this same instance.
     */
    private void popUpPending(){
        MessageUiUtils messageUiUtils = new MessageUiUtils();
        String title = null;
        String content = "Thank you for your purchase, your payment is pending and you will be credited with your SB coins as soon as the payment is validated.";
        String positiveBtnText = "Ok";
        messageUiUtils.displayInformativePopUp(new MaterialAlertDialogBuilder(mactivity, R.style.myMaterialDialog), title, content, positiveBtnText );
    }

    /**
     * Logs a coin order at most once per Play order id. The log is saved only when the lookup
     * finds no existing record with that order id, which Parse reports as a null result. Nothing
     * is logged without a current user or a managed stage.
     */
    private void saveLogsOrder(Purchase purchase, Number totalCoins) {
        if(purchase != null && ParseUser.getCurrentUser() != null && InitialActivity.appManaged != null){
            ParseObject orderCoinsLogs = new ParseObject("InAppOrderLogs");
            orderCoinsLogs.put("googleOrderId", purchase.getOrderId());
            orderCoinsLogs.put("googleOrderJSON", purchase.getOriginalJson());
            orderCoinsLogs.put("productId", purchase.getProducts().get(0));
            orderCoinsLogs.put("fromUser", ParseUser.getCurrentUser());
            orderCoinsLogs.put("fromStage", InitialActivity.appManaged);
            orderCoinsLogs.put("nameForTimeline", InitialActivity.appManaged.getString("NameForTimeline"));
            orderCoinsLogs.put("totalCoinsBeforeOrder", totalCoins);
            ParseQuery<ParseObject>query = ParseQuery.getQuery("InAppOrderLogs");
            query.whereEqualTo("googleOrderId", purchase.getOrderId());
            query.getFirstInBackground(new GetCallback<ParseObject>() {
                @Override
                public void done(ParseObject orderLogs, ParseException e) {
                    if(orderLogs == null){
                        orderCoinsLogs.saveInBackground();
                    }
                }
            });
        }
    }
}
