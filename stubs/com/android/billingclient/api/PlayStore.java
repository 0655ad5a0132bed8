/*
 * Stand-in for Google Play Billing (billing service): the store's side. It answers unpaid: its
 * catalogue is what the host adds, and a product can be bought only when the host has put a
 * purchase for it into the store; otherwise the buyer cancels.
 */
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PlayStore {
    private static PlayStore instance;

    final Map<String, SkuDetails> catalogue = new LinkedHashMap<>();
    final Map<String, Purchase> purchasesOnOffer = new LinkedHashMap<>();
    final List<Purchase> ownedPurchases = new ArrayList<>();
    public final Set<BillingClient> connectedClients = new HashSet<>();

    public static PlayStore getInstance() {
        if (instance == null) {
            instance = new PlayStore();
        }
        return instance;
    }

    /** A product: JSON with productId, title, description, price, price_amount_micros, price_currency_code. */
    public void addProduct(String productJson) throws JSONException {
        SkuDetails details = new SkuDetails(productJson);
        catalogue.put(details.getSku(), details);
    }

    /** The purchase the next buyer of its product gets: original JSON with orderId, productId, purchaseToken. */
    public void addPurchase(String originalJson, String signature) throws JSONException {
        purchasesOnOffer.put(new JSONObject(originalJson).getString("productId"), new Purchase(originalJson, signature));
    }
}
