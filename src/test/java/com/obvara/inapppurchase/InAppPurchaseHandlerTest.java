/*
 * Drives the in-app purchase module against PlayStore's catalogue and queued purchases, checking
 * what reaches the engine. openShop stocks the store, loads the public key, initializes the
 * modules and sends ___initIAP___ for four ids, one of which the store lacks. A test queues a
 * purchase with addPurchase before calling buy, and a buy with nothing queued is reported as
 * onCanceled with "skip". Signatures come from the base class's key pair.
 */
package com.obvara.inapppurchase;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.PlayStore;
import com.android.billingclient.api.SkuDetails;
import com.obvara.EngineTestCase;
import com.obvara.common.ModuleCommon;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class InAppPurchaseHandlerTest extends EngineTestCase {
    private static final String RECEIVER = "ndk-receiver-iap-module";

    private static String product(String id) {
        // price_amount_micros is 990000, which the module reports as price "0.99"; the "$0.99"
        // text passes through as priceStr, and currencySymbol comes back empty.
        return "{\"productId\":\"" + id + "\",\"title\":\"" + id + " pack\",\"description\":\"A bag of " + id
                + "\",\"price\":\"$0.99\",\"price_amount_micros\":990000,\"price_currency_code\":\"USD\"}";
    }

    private static String order(String orderId, String productId) {
        // The purchaseToken is derived from the order id, so each order id gives a distinct token.
        return "{\"orderId\":\"" + orderId + "\",\"productId\":\"" + productId + "\",\"purchaseToken\":\"token-" + orderId + "\"}";
    }

    private void openShop() throws Exception {
        for (String id : new String[] {"coins", "gems", "android.test.purchased"}) {
            PlayStore.getInstance().addProduct(product(id));
        }
        send("ndk-receiver-configurationStorage-module", "___loadConfiguration___", "{\"Base64EncodedPublicKey\":\"" + publicKey() + "\"}");
        send("ndk-receiver-common-module", "___initializeModules___", "{}");
        // "unknown" is not in the store, so the product reply lists only three products.
        send(RECEIVER, "___initIAP___", "{\"products\":[\"coins\",\"gems\",\"android.test.purchased\",\"unknown\"]}");
    }

    private void buy(String productId) {
        send(RECEIVER, "___purchaseProduct___", "{\"productID\":\"" + productId + "\"}");
    }

    @Test
    public void initIAPSendsTheStoresProductsThenLooksUpOwnedPurchases() throws Exception {
        openShop();

        JSONObject coins = received("onProductRequestSuccess").get(0).getJSONArray("products").getJSONObject(0);
        assertEquals(3, received("onProductRequestSuccess").get(0).getJSONArray("products").length());
        assertEquals("coins", coins.getString("productIdentifier"));
        assertEquals("coins pack", coins.getString("title"));
        assertEquals("A bag of coins", coins.getString("description"));
        assertEquals("0.99", coins.getString("price"));
        assertEquals("USD", coins.getString("currencyCode"));
        assertEquals("", coins.getString("currencySymbol"));
        assertEquals("$0.99", coins.getString("priceStr"));
        // No purchase is owned yet, so the lookup that follows initialization reports "No pending
        // purchase".
        assertEquals("No pending purchase", received("onQueryPurchaseFailed").get(0).getString("message"));
    }

    @Test
    public void aSignedPurchaseSucceedsOnceAndItsOrderIsRememberedAcrossLaunches() throws Exception {
        openShop();
        // Nothing is queued, so this first buy is reported as skipped; the second buy finds the
        // queued order.
        buy("coins");
        PlayStore.getInstance().addPurchase(order("GPA.1", "coins"), sign(order("GPA.1", "coins")));
        buy("coins");

        assertEquals("skip", received("onCanceled").get(0).getString("message"));
        assertEquals("coins", received("onCanceled").get(0).getString("purchasedID"));
        JSONObject success = received("onSuccess").get(0);
        assertEquals("coins", success.getString("purchasedID"));
        JSONObject receipt = success.getJSONObject("receiptInfo");
        assertEquals("google_play", receipt.getString("store"));
        assertEquals(order("GPA.1", "coins"), receipt.getString("dataReceipt"));
        assertEquals(sign(order("GPA.1", "coins")), receipt.getString("signature"));
        // receipt is the Base64 form of the same dataReceipt text.
        assertEquals(order("GPA.1", "coins"), new String(android.util.Base64.decode(receipt.getString("receipt"), android.util.Base64.DEFAULT)));

        // A new launch: PlayStore's singleton is reset too, so openShop restocks it. The repeated
        // GPA.1 fails with "already done", so the order id is remembered by something resetProcess
        // does not clear, while the new GPA.2 succeeds.
        resetProcess();
        Robolectric.buildActivity(ModuleCommon.class).setup();
        openShop();
        PlayStore.getInstance().addPurchase(order("GPA.1", "coins"), sign(order("GPA.1", "coins")));
        buy("coins");
        assertTrue(received("onSuccess").isEmpty());
        assertEquals("already done", received("onFailure").get(0).getString("message"));
        PlayStore.getInstance().addPurchase(order("GPA.2", "coins"), sign(order("GPA.2", "coins")));
        buy("coins");
        assertEquals(1, received("onSuccess").size());
    }

    @Test
    public void aBadSignatureOrUnknownProductFailsButTheStaticTestProductPasses() throws Exception {
        openShop();
        // The signature covers GPA.4's data but the receipt is GPA.3's, so verification fails and
        // the engine gets "error".
        PlayStore.getInstance().addPurchase(order("GPA.3", "gems"), sign(order("GPA.4", "gems")));
        buy("gems");
        buy("unknown");
        // The static test product succeeds even with an empty signature.
        PlayStore.getInstance().addPurchase(order("GPA.5", "android.test.purchased"), "");
        buy("android.test.purchased");

        assertEquals("error", received("onFailure").get(0).getString("message"));
        assertEquals("gems", received("onFailure").get(0).getString("purchasedID"));
        assertEquals("unknown", received("onFailure").get(1).getString("purchasedID"));
        // Exactly two failures, for gems and unknown, so the test product is not among them.
        assertEquals(2, received("onFailure").size());
        assertEquals("android.test.purchased", received("onSuccess").get(0).getString("purchasedID"));
    }

    @Test
    public void queryPendingPurchasesDeliversOwnedPurchases() throws Exception {
        openShop();
        // A separate BillingClient with an empty listener completes this purchase, so the module's
        // own listener never hears of it and only a query of owned purchases can find it.
        BillingClient earlierLaunch = BillingClient.newBuilder(activity).setListener((result, purchases) -> { }).build();
        PlayStore.getInstance().addPurchase(order("GPA.6", "gems"), sign(order("GPA.6", "gems")));
        earlierLaunch.launchBillingFlow(activity, BillingFlowParams.newBuilder().setSkuDetails(new SkuDetails(product("gems"))).build());

        // The first query delivers the gems purchase. The second finds nothing new, and with the
        // reply from openShop that makes two onQueryPurchaseFailed.
        send(RECEIVER, "___queryPendingPurchases___", "{}");
        send(RECEIVER, "___queryPendingPurchases___", "{}");

        assertEquals("gems", received("onSuccess").get(0).getString("purchasedID"));
        assertEquals(1, received("onSuccess").size());
        assertEquals(2, received("onQueryPurchaseFailed").size());
    }

    @Test
    public void theBillingConnectionEndsWithTheActivityAndReopensWithTheNextOne() throws Exception {
        openShop();
        // One connected client after the first launch; destroying the activity must disconnect it.
        assertEquals(1, PlayStore.getInstance().connectedClients.size());

        controller.pause().stop().destroy();

        assertTrue(PlayStore.getInstance().connectedClients.isEmpty());
        Robolectric.buildActivity(ModuleCommon.class).setup();
        openShop();
        // received was not cleared between launches, so there are two product replies, one per
        // launch, which shows the new activity connects again.
        assertEquals(2, received("onProductRequestSuccess").size());
    }
}
