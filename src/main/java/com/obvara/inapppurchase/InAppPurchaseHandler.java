/*
 * Connects the native game layer to the Android Play Billing library for one-time in-app products.
 * Native code calls the triple-underscore methods on the object registered in init. Those methods
 * load product details, start a purchase or re-query owned purchases. Every outcome goes back to
 * native code as a named JSON message posted on the GL thread. Each billing call is wrapped in a
 * runnable and handed to executeServiceRequest, which runs it at once when connected or queues it
 * until setup reports OK. Purchases from the purchase flow and from queries both pass through
 * handlePurchase, are reported once per order id and are then consumed.
 */
package com.obvara.inapppurchase;

import android.app.Activity;
import android.util.Base64;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.easyndk.classes.AndroidNDKHelper;
import com.obvara.analytics.ModuleAnalytics;
import com.obvara.common.LogWrapper;
import com.obvara.common.ModuleCommon;
import com.obvara.configurationstorage.ModuleConfigurationStorage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as both the purchases-updated listener given to the billing client and the purchase-query
 * callback, so both routes end in handlePurchase.
 */
public class InAppPurchaseHandler implements PurchasesResponseListener,
        PurchasesUpdatedListener {
    /**
     * Taken from ModuleCommon._context in init. It is used both to post work to the UI thread and
     * to launch the billing flow.
     */
    private Activity mActivity = null;
    //Constants
    private static final String TAG = InAppPurchaseHandler.class.getSimpleName();
    /**
     * Name of the configuration entry that init reads to obtain the public key string used for
     * signature checks.
     */
    public static final String Base64EncodedPublicKey = "Base64EncodedPublicKey";
    /**
     * Product ids from the last ___initIAP___ call; each call clears and refills the list.
     */
    private final List<String> mSkuList = new ArrayList<String>();
    /**
     * Product id of the most recent purchase request; fail and cancel callbacks report this id,
     * including for purchases that arrive later from a query.
     */
    private String mActiveSku = "";
    /**
     * Replaced only by a successful, non-empty details response; ___purchaseProduct___ searches
     * it, so product details must have loaded before a purchase can find its entry.
     */
    private List<SkuDetails> mSkuDetailsList;
    private String mBase64EncodedPublicKey;

    /**
     * Created on the first consumeAsync call and used to skip requests whose params are already in
     * the set.
     */
    private Set<ConsumeParams> mProductToBeConsumed;
    private BillingClient mBillingClient = null;
    /**
     * Changed only by the connection listener; it decides whether a request runs now or waits in
     * mRunnablesList.
     */
    private boolean mIsServiceConnected = false;
    /**
     * Requests waiting for a connection; they run in insertion order and are cleared after setup
     * reports OK.
     */
    private List<Runnable> mRunnablesList;

    /**
     * InAppPurchaseHandler singleton instance
     */
    static InAppPurchaseHandler mHandler;

    /**
     * The null check makes repeated calls harmless, so only one instance registers as NDK receiver
     * and builds a billing client.
     */
    static public void initialize() {
        if(mHandler == null) {
            //Constructor
            mHandler = new InAppPurchaseHandler();
            mHandler.init();
        }
    }

    static public void start() {
    }

    static public void resume() {

    }

    static public void pause() {

    }

    static public void destroy() {
        // The connection is ended only when the client reports ready, but the singleton is dropped
        // in every case, so the next initialize builds a fresh instance.
        if(null != mHandler && mHandler.mBillingClient != null && mHandler.mBillingClient.isReady()) {
            mHandler.mBillingClient.endConnection();
            mHandler.mBillingClient = null;
            mHandler.mIsServiceConnected = false;
            ModuleAnalytics.setCrashlyticsCustomKey("InAppPurchaseHandler::mBillingClient", "destroyed");
        }
        mHandler = null;
    }

    /**
     * Ensures that we run in service connection by connecting first or run immediately
     *
     * @param runnable
     */
    private void executeServiceRequest(Runnable runnable) {
        // While disconnected, every call queues its runnable and asks for a new connection. If
        // setup never reports OK, the queued runnables stay in the list.
        if (mIsServiceConnected) {
            // Run it straight away
            runnable.run();
        } else {
            // Queue it to run later once we connect
            mRunnablesList.add(runnable);
            // (Re)connect
            startServiceConnection();
        }
    }


    private void handlePurchase(Purchase purchase) {
        int state = purchase.getPurchaseState();
        // Only PURCHASED is acted on; a pending purchase is ignored here and is picked up by a
        // later query once its state changes.
        if(state == Purchase.PurchaseState.PURCHASED) {
            // Only purchases with a valid signature are reported and consumed.
            if (!verifyValidSignature(purchase.getOriginalJson(), purchase.getSignature())) {
                Log.i(TAG, "Got a purchase: " + purchase + "; but signature is bad. Skipping...");
                // The failure is reported under mActiveSku, not under the purchase's own product
                // id.
                sendFailCallback(mActiveSku,"error");
                return;
            }
            reportAndConsumePurchase(purchase);
        }
    }

    private void reportAndConsumePurchase(Purchase purchase) {
        String orderId = purchase.getOrderId();
        // The order id is a key in the persistent Cocos2dx bool store. The first time an order
        // appears, the success message is posted and the flag is saved; a repeat gets an "already
        // done" failure instead. Either path ends in a consume request.
        if(!Cocos2dxHelper.getBoolForKey(orderId, false)) {
            // Only the first product id of the purchase is reported.
            String productId = purchase.getSkus().get(0);
            Map<String, Object> json = new HashMap<>();
            json.put("purchasedID", productId);
            JSONObject jsonObject = new JSONObject(json);
            String signature = purchase.getSignature();
            String receipt = purchase.getOriginalJson();
            // Base64.DEFAULT wraps long output with line breaks, so "receipt" differs from a
            // single-line encoding; "dataReceipt" carries the raw JSON.
            String encodedReceipt = new String(Base64.encode(receipt.getBytes(), Base64.DEFAULT));
            try {
                Map<String, Object> receiptInfoDict = new HashMap<>();
                receiptInfoDict.put("store", "google_play");
                receiptInfoDict.put("receipt", encodedReceipt);
                receiptInfoDict.put("dataReceipt", receipt);
                receiptInfoDict.put("signature", signature);
                jsonObject.put("receiptInfo", new JSONObject(receiptInfoDict));
            }
            catch (JSONException e) {
                // On a JSONException the success message is still sent, just without receiptInfo.
                LogWrapper.d(TAG, "onIabPurchaseFinished: signature exception");
            }
            SendMessageWithParametersInGLThread("onSuccess", jsonObject);

            // Flushing writes the flag out at once, so after a restart the same order gets the
            // "already done" branch instead of a second success.
            Cocos2dxHelper.setBoolForKey(orderId, true);
            Cocos2dxHelper.flush();
        }
        else {
            sendFailCallback(mActiveSku, "already done");
        }
        // Consuming makes the product purchasable again; duplicate tokens are filtered in
        // consumeAsync.
        consumeAsync(ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build());
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, @Nullable List<Purchase> purchases) {
        if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            for(Purchase purchase : purchases) {
                handlePurchase(purchase);
            }
        } else if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
            // Handle an error caused by a user cancelling the purchase flow.
            Log.i(TAG,"onPurchasesUpdated() - user cancelled the purchase flow - skipping");
            sendCancelCallback(mActiveSku,"skip");
        } else if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
            // An already-owned item is still unconsumed, so querying routes it through
            // handlePurchase and consumption, which lets it be bought again.
            queryPurchases();
        } else {
            Log.w(TAG,"onPurchasesUpdated() got unknown resultCode: " + billingResult.getResponseCode());
            // Handle any other error codes.
            sendFailCallback(mActiveSku,"error");
        }
    }

    private void queryPurchases() {
        // Covers only INAPP products. Results arrive in onQueryPurchasesResponse on the singleton
        // passed as listener.
        mBillingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP, mHandler);
    }

    @Override
    public void onQueryPurchasesResponse(@NonNull BillingResult billingResult, @NonNull List<Purchase> list) {
        // A null client means destroy already ran; the native side then gets a query failure
        // carrying the response code.
        if (mBillingClient == null ||
                billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            Log.w(TAG, "Billing client was null or result code (" + billingResult.getResponseCode()
                    + ") was bad - quitting");
            sendQueryPurchaseFailCallback("QueryPurchase fail response code:" + billingResult.getResponseCode());
            return;
        }

        Log.d(TAG, "Query purchases was successful.");

        // An empty result is also reported to native code as a query failure with the message "No
        // pending purchase".
        if (list.size() > 0) {
            for(Purchase purchase : list) {
                Log.d(TAG,"Pending Purchase:" + purchase.getSkus().get(0));
                handlePurchase(purchase);
            }
        } else {
            sendQueryPurchaseFailCallback("No pending purchase");
        }
    }

    public void SendMessageWithParametersInGLThread(final String name, final JSONObject params) {
        // The message is delivered later, when the GL thread runs this runnable, not during this
        // call.
        ModuleCommon._context.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                AndroidNDKHelper.SendMessageWithParameters(name, params);
            }
        });
    }

    public void ___initIAP___(JSONObject pParam) throws JSONException {
        // build the list of product ids whose details are queried from the store
        mSkuList.clear();
        // mSkuList is already cleared at this point, so a missing "products" array leaves the list
        // empty and throws JSONException to the caller.
        JSONArray productIds = pParam.getJSONArray("products");
        for (int index = 0; index < productIds.length(); index++) {
            String productId = productIds.getString(index);
            mSkuList.add(productId);
        }
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Exceptions from the details query are swallowed here, so native code gets no
                // failure message for them.
                try {
                    querySkuDetailsAsync(mSkuList);
                } catch (Exception e) {
                }
            }
        });
    }


    public void ___purchaseProduct___(JSONObject pParam) throws JSONException {
        String strProductID = pParam.getString("productID");
        // Stored before the flow starts because every later callback for this purchase reads
        // mActiveSku.
        mHandler.mActiveSku = strProductID;
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    Runnable startPurchaseFlowRequest = new Runnable() {
                        @Override
                        public void run() {
                            SkuDetails activeSkuDetails = null;
                            //Find Sku Details
                            for(SkuDetails skuDetail : mSkuDetailsList) {
                                // mActiveSku is read when the runnable runs, so a queued request
                                // launches whatever product was requested last.
                                if(skuDetail.getSku().equals(mHandler.mActiveSku)) {
                                    activeSkuDetails = skuDetail;
                                    break;
                                }
                            }
                            // When connected, this runnable runs inside the enclosing try, so the
                            // exception becomes an "error" failure callback.
                            if (activeSkuDetails == null ) {
                                throw new NullPointerException("SKU Details Missing");
                            }
                            // Retrieve a value for "skuDetails" by calling querySkuDetailsAsync().
                            BillingFlowParams purchaseParams =
                                    BillingFlowParams.newBuilder()
                                            .setSkuDetails(activeSkuDetails)
                                            .build();
                            // The result only reflects launching the flow; the user's final
                            // outcome arrives in onPurchasesUpdated.
                            BillingResult billingResult = mBillingClient.launchBillingFlow(mActivity, purchaseParams);
                            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
                                // Item already purchased, try to consume the purchase!
                                queryPurchases();
                            } else if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                                sendFailCallback(mHandler.mActiveSku, "error");
                            }
                        }
                    };
                    executeServiceRequest(startPurchaseFlowRequest);
                } catch (Exception e) {
                    sendFailCallback(mHandler.mActiveSku, "error");
                    LogWrapper.e(TAG, e.getLocalizedMessage());
                }
            }
        });

    }

    public void ___queryPendingPurchases___(JSONObject pObject) throws JSONException {
        Log.d(TAG, "queryPendingPurchases");
        // The argument is not read; results come back through onQueryPurchasesResponse.
        queryPurchases();
    }

    /**
     * Asynchronously consume token
     *
     * @param consumeParams
     */
    public void consumeAsync(final ConsumeParams consumeParams) {
        // If we had any initiated consumptions
        if (mProductToBeConsumed == null) {
            // On the first call the set is created and the duplicate check is skipped, because
            // nothing can be pending yet.
            mProductToBeConsumed = new HashSet<ConsumeParams>();
        } else if (mProductToBeConsumed.contains(consumeParams)) {
            // early exit
            Log.i(TAG,"Token was already scheduled to be consumed - skipping...");
            // contains relies on ConsumeParams equality, so whether two params built from the same
            // token match depends on how that class defines equals.
            return;
        }

        // Mark this token as pending consumption operation
        mProductToBeConsumed.add(consumeParams);

        // The result of the consume operation is not handled
        final ConsumeResponseListener consumeListener = new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
            }
        };

        // Create the consume runnable
        Runnable consumeRequest = new Runnable() {

            @Override
            public void run() {
                // The consume result is ignored, and the params stay in mProductToBeConsumed
                // afterwards.
                mBillingClient.consumeAsync(consumeParams, consumeListener);
            }

        };
        executeServiceRequest(consumeRequest);
    }

    private boolean verifyValidSignature(String signedData, String signature) {
        // The static test product is accepted without checking its signature
        if(isStaticTestPurchase(signedData)) {
            Log.i(TAG, "Purchase is FAKE. Validating signature.");
            // For the static test product, true is returned before any key or signature is
            // examined.
            return true;
        }
        try {
            // Any exception from the check, such as from a malformed key or signature, counts as
            // an invalid signature.
            return Security.verifyPurchase(mBase64EncodedPublicKey, signedData, signature);
        } catch (Exception e) {
            Log.e(TAG, "Got an exception trying to validate a purchase: " + e);
            return false;
        }
    }

    private static boolean isStaticTestPurchase(String signedData) {
        final String testProductId = "android.test.purchased";
        // For example, {"productIds":["android.test.purchased","x"]} returns false because the
        // array has two entries. Without a productIds array, the single productId field is
        // compared instead. Unparseable JSON returns false.
        try {
            JSONObject json = new JSONObject(signedData);
            JSONArray productIds = json.optJSONArray("productIds");
            if (productIds != null) {
                return productIds.length() == 1 && testProductId.equals(productIds.optString(0));
            }
            return testProductId.equals(json.optString("productId"));
        } catch (JSONException e) {
            return false;
        }
    }

    public void init() {
        // Must be set before the runOnUiThread calls below and before any native call arrives.
        mActivity = ModuleCommon._context;
        AndroidNDKHelper.AddNDKReceiver(this, "ndk-receiver-iap-module");
        mRunnablesList = new ArrayList<>();
        mBase64EncodedPublicKey = ModuleConfigurationStorage.getValueForKey(Base64EncodedPublicKey);
        // The client is built asynchronously on the UI thread and no connection is started here.
        // The first executeServiceRequest starts one, and until the client exists
        // startServiceConnection does nothing.
        mActivity.runOnUiThread( new Runnable() {
            @Override
            public void run() {
                try {
                    mBillingClient = BillingClient.newBuilder(mActivity)
                            .enablePendingPurchases()
                            .setListener(mHandler)
                            .build();
                    ModuleAnalytics.setCrashlyticsCustomKey("InAppPurchaseHandler::mBillingClient", "created");
                }
                catch(Exception e) {
                    Log.e(TAG, "Exception: ", e);
                    ModuleAnalytics.setCrashlyticsCustomKey("InAppPurchaseHandler::mBillingClient", "exception");
                }
            }
        });
    }

    public void postCrashlyticsCustomLog(String msg) {
        ModuleAnalytics.postCrashlyticsCustomLog(msg);
    }

    public void productRequestResponseFailed( final String msg ) {
        postCrashlyticsCustomLog("productRequestResponseFailed called");
        Map<String, Object> json = new HashMap<>();
        json.put("message", msg);
        // Sent as "onProductRequestFailure" with the given text under "message".
        SendMessageWithParametersInGLThread("onProductRequestFailure", new JSONObject(json));
    }

    public void querySkuDetailsAsync(List<String> skuList) {
        // Create the query runnable
        Runnable querySkuRequest = new Runnable() {

            @Override
            public void run() {
                // Specify a runnable to start when query details finishes
                final SkuDetailsResponseListener listener = new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                        // Non-OK results are only logged, and a null or empty list is ignored, so
                        // in both cases native code receives no message.
                        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                            Log.w(TAG, "Unsuccessful query for type: " + BillingClient.SkuType.INAPP
                                    + ". Error code: " + billingResult.getResponseCode());
                        }
                        else if (null != skuDetailsList && skuDetailsList.size() > 0) {
                            JSONArray products = new JSONArray();
                            // Kept as-is so ___purchaseProduct___ can later find the SkuDetails it
                            // must pass to the billing flow.
                            mSkuDetailsList = skuDetailsList;
                            for(SkuDetails details : skuDetailsList) {
                                Log.i(TAG,"Adding sku: " + details);
                                if(details != null) {
                                    String title = details.getTitle();
                                    String desc = details.getDescription();
                                    String prodId = details.getSku();
                                    String priceStr = details.getPrice();
                                    String priceCode = details.getPriceCurrencyCode();
                                    // Converts micros to units; for example, 1990000 micros
                                    // becomes 1.99f. Float precision can blur large amounts.
                                    float priceVal = ((float) details.getPriceAmountMicros()) / 1000000;
                                    Map<String, Object> json = new HashMap<>();
                                    json.put("title", title);
                                    json.put("description", desc);
                                    json.put("productIdentifier", prodId);
                                    json.put("price", "" + priceVal);
                                    json.put("currencyCode", priceCode);
                                    // The currency symbol is always sent empty; priceStr carries
                                    // the store-formatted price, symbol included.
                                    json.put("currencySymbol", "");
                                    json.put("priceStr", priceStr);
                                    products.put(new JSONObject(json));
                                }
                            }
                            // products can only be empty if every entry was null.
                            if(products.length() > 0) {
                                Map<String, Object> json = new HashMap<>();
                                json.put("products", products);
                                JSONObject productRequestResponse = new JSONObject(json);
                                SendMessageWithParametersInGLThread("onProductRequestSuccess", productRequestResponse);
                                // Once products are known, owned but unconsumed purchases are
                                // fetched and processed.
                                queryPurchases();
                            } else {
                                productRequestResponseFailed("No Products Found");
                            }
                        }
                    }
                };
                SkuDetailsParams.Builder builder = SkuDetailsParams.newBuilder();
                builder.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);

                mBillingClient.querySkuDetailsAsync(builder.build(), listener);
            }

        };

        executeServiceRequest(querySkuRequest);
    }

    /**
     * Posts "onCanceled" with the message and product id, after adding an analytics log entry.
     */
    public void sendCancelCallback(String productId, String errMsg)
    {
        postCrashlyticsCustomLog("sendCancelCallback called");
        Map<String, Object> json = new HashMap<>();
        json.put("message", errMsg);
        json.put("purchasedID", productId);
        JSONObject jsonObject = new JSONObject(json);
        SendMessageWithParametersInGLThread("onCanceled", jsonObject);
    }

    /**
     * Posts "onFailure" with the same fields as the cancel callback, after adding an analytics log
     * entry.
     */
    public void sendFailCallback(String productId, String errMsg)
    {
        postCrashlyticsCustomLog("sendFailCallback called");
        Map<String, Object> json = new HashMap<>();
        json.put("message", errMsg);
        json.put("purchasedID", productId);
        JSONObject jsonObject = new JSONObject(json);
        SendMessageWithParametersInGLThread("onFailure", jsonObject);
    }
    /**
     * Posts "onQueryPurchaseFailed" with only a message and adds no analytics log entry.
     */
    public void sendQueryPurchaseFailCallback(String errMsg)
    {
        Map<String, Object> json = new HashMap<>();
        json.put("message", errMsg);
        JSONObject jsonObject = new JSONObject(json);
        SendMessageWithParametersInGLThread("onQueryPurchaseFailed", jsonObject);
    }

    public void startServiceConnection() {
        // With no client, because init's UI-thread runnable has not run yet or destroy ran, the
        // call does nothing and queued requests keep waiting.
        if(mBillingClient != null) {
            mBillingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(BillingResult billingResult) {
                    // Any non-OK setup result leaves the flag false and the queue untouched.
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        Log.d(TAG, "mIsServiceConnected");
                        ModuleAnalytics.setCrashlyticsCustomKey("InAppPurchaseHandler::mBillingClient::connection", "connected");
                        mIsServiceConnected = true;
                        // Queued requests run on the listener's callback thread in the order they
                        // were added. Clearing the list afterwards keeps them from running twice.
                        for (Runnable runnable : mRunnablesList) {
                            runnable.run();
                        }
                        mRunnablesList.clear();
                    }
                }

                @Override
                public void onBillingServiceDisconnected() {
                    Log.d(TAG, "mIsServiceDisConnected");
                    ModuleAnalytics.setCrashlyticsCustomKey("InAppPurchaseHandler::mBillingClient::connection", "disconnected");
                    // Only the flag is cleared; the next executeServiceRequest queues its work and
                    // reconnects.
                    mIsServiceConnected = false;
                }
            });
        }
    }
}
