/*
 * STAND-IN for the Play Billing service: Google Play's in-app billing service on the device
 * (action com.android.vending.billing.InAppBillingService.BIND in package com.android.vending).
 * It is not Google Play and takes no payment. Under Robolectric the host (test or launcher side)
 * calls install(Application): the app's real billing client (com.android.billingclient:billing)
 * then resolves and binds this Binder and talks to it over the service's AIDL interface
 * (com.android.vending.billing.IInAppBillingService), as it would to Play.
 *
 * What it answers:
 * - billing support for in-app products and subscriptions, API versions 3..17;
 * - product details for the products of its catalogue (one-time products; the app's product
 *   com.syvinor.tamilapp.unlimited_access is in it from install on), unknown ids left out;
 * - owned purchases and purchase history, consume and acknowledge;
 * - a purchase flow ends without a purchase: ITEM_UNAVAILABLE for a product it does not sell,
 *   ITEM_ALREADY_OWNED for one that is owned, otherwise USER_CANCELED (there is no purchase
 *   screen and nobody pays).
 * It starts UNPAID (no purchases). Only test code switches it to paid, with setOwned(productId),
 * which records an owned purchase of a catalogue product. Purchases carry no signature: no key
 * is made, so a signature check on them fails as it would on data not signed by Play.
 *
 * Lives on the test class path only (source root stubs/billing); the app's code never sees it.
 */
package playbilling;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.Bundle;
import android.os.Parcel;
import android.os.RemoteException;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Currency;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.shadows.ShadowPackageManager;

public final class PlayBillingStandIn extends Binder {

    /** What the billing client binds to and how it resolves the service. */
    public static final String BIND_ACTION = "com.android.vending.billing.InAppBillingService.BIND";
    public static final String PLAY_PACKAGE = "com.android.vending";
    /** AIDL descriptor the client writes as interface token. */
    public static final String DESCRIPTOR = "com.android.vending.billing.IInAppBillingService";

    /** The app's one-time product, sold from install on. */
    public static final String APP_PRODUCT_ID = "com.syvinor.tamilapp.unlimited_access";

    public static final String INAPP = "inapp";
    public static final String SUBS = "subs";

    // Transaction codes of IInAppBillingService (as the billing client 5.1.0 calls them).
    static final int IS_BILLING_SUPPORTED = 1;                 // (api, pkg, type) -> int
    static final int GET_SKU_DETAILS = 2;                      // (api, pkg, type, Bundle skus) -> Bundle
    static final int GET_BUY_INTENT = 3;                       // (api, pkg, sku, type, payload) -> Bundle
    static final int GET_PURCHASES = 4;                        // (api, pkg, type, continuation) -> Bundle
    static final int CONSUME_PURCHASE = 5;                     // (api, pkg, token) -> int
    static final int GET_BUY_INTENT_EXTRA_PARAMS = 8;          // (api, pkg, sku, type, payload, Bundle) -> Bundle
    static final int GET_PURCHASE_HISTORY = 9;                 // (api, pkg, type, continuation, Bundle) -> Bundle
    static final int IS_BILLING_SUPPORTED_EXTRA_PARAMS = 10;   // (api, pkg, type, Bundle) -> int
    static final int GET_PURCHASES_EXTRA_PARAMS = 11;          // (api, pkg, type, continuation, Bundle) -> Bundle
    static final int CONSUME_PURCHASE_EXTRA_PARAMS = 12;       // (api, pkg, token, Bundle) -> Bundle
    static final int GET_SUBSCRIPTION_MANAGEMENT_INTENT = 801; // (api, pkg, sku, type, Bundle) -> Bundle
    static final int GET_SKU_DETAILS_EXTRA_PARAMS = 901;       // (api, pkg, type, Bundle skus, Bundle extra) -> Bundle
    static final int ACKNOWLEDGE_PURCHASE_EXTRA_PARAMS = 902;  // (api, pkg, token, Bundle) -> Bundle

    // Response codes (BillingClient.BillingResponseCode).
    static final int FEATURE_NOT_SUPPORTED = -2;
    static final int OK = 0;
    static final int USER_CANCELED = 1;
    static final int BILLING_UNAVAILABLE = 3;
    static final int ITEM_UNAVAILABLE = 4;
    static final int DEVELOPER_ERROR = 5;
    static final int ITEM_ALREADY_OWNED = 7;
    static final int ITEM_NOT_OWNED = 8;

    static final int MIN_API_VERSION = 3;
    static final int MAX_API_VERSION = 17;

    private static volatile PlayBillingStandIn current;

    private final String appPackage;
    private final String appLabel;
    private final Map<String, Product> catalogue = new LinkedHashMap<>();
    private final List<OwnedPurchase> purchases = new ArrayList<>();
    private final AtomicLong orders = new AtomicLong();

    private PlayBillingStandIn(String appPackage, String appLabel) {
        this.appPackage = appPackage;
        this.appLabel = appLabel;
        // descriptor only, no local owner: the client talks to it through transact() like to Play
        attachInterface(null, DESCRIPTOR);
    }

    // ---------------------------------------------------------------- host and test entry points

    /**
     * Hands a fresh, unpaid stand-in to the app: a PackageManager entry for the service in
     * com.android.vending (so the client's resolve succeeds) and this Binder for the client's
     * bind intent. Call once per Robolectric test/launch, before the app builds its BillingClient.
     */
    public static PlayBillingStandIn install(Application app) {
        CharSequence label = app.getApplicationInfo().loadLabel(app.getPackageManager());
        PlayBillingStandIn service = new PlayBillingStandIn(app.getPackageName(),
                label == null ? app.getPackageName() : label.toString());
        service.addProduct(APP_PRODUCT_ID, "Unlimited access",
                "Unlocks all of the app's content for good.", 1_990_000L, "USD");

        ComponentName component = new ComponentName(PLAY_PACKAGE, PlayBillingStandIn.class.getName());
        ShadowPackageManager packageManager = shadowOf(app.getPackageManager());
        packageManager.addServiceIfNotPresent(component);
        packageManager.clearIntentFilterForService(component);
        packageManager.addIntentFilterForService(component, new IntentFilter(BIND_ACTION));

        Intent bind = new Intent(BIND_ACTION).setPackage(PLAY_PACKAGE).setComponent(component);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, component, service);
        current = service;
        return service;
    }

    /** The installed stand-in. */
    public static PlayBillingStandIn get() {
        PlayBillingStandIn service = current;
        if (service == null) throw new IllegalStateException("PlayBillingStandIn.install(app) was not called");
        return service;
    }

    /**
     * TEST CODE ONLY: switches the stand-in to paid for productId by recording an owned purchase
     * of it (purchased now, not yet acknowledged), as if the user had bought it. Returns its token.
     */
    public static String setOwned(String productId) {
        return get().recordPurchase(productId);
    }

    /** Adds (or replaces) a one-time product of the catalogue. */
    public synchronized void addProduct(String productId, String name, String description,
                                        long priceAmountMicros, String currencyCode) {
        catalogue.put(productId, new Product(productId, INAPP, name, description, priceAmountMicros, currencyCode));
    }

    private synchronized String recordPurchase(String productId) {
        Product product = catalogue.get(productId);
        if (product == null) throw new IllegalArgumentException("not in the stand-in's catalogue: " + productId);
        OwnedPurchase owned = findOwned(productId);
        if (owned != null) return owned.token;
        long n = orders.incrementAndGet();
        OwnedPurchase p = new OwnedPurchase(product.id, product.type,
                UUID.randomUUID().toString().replace("-", ""),
                String.format(Locale.ROOT, "GPA.%04d-%04d-%04d-%05d", 3300 + n,
                        (System.currentTimeMillis() / 1000) % 10000, n % 10000, n),
                System.currentTimeMillis());
        purchases.add(p);
        return p.token;
    }

    // ---------------------------------------------------------------- the service's interface

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        switch (code) {
            case IS_BILLING_SUPPORTED: {
                data.enforceInterface(DESCRIPTOR);
                int api = data.readInt();
                String pkg = data.readString();
                String type = data.readString();
                reply.writeNoException();
                reply.writeInt(isBillingSupported(api, pkg, type));
                return true;
            }
            case IS_BILLING_SUPPORTED_EXTRA_PARAMS: {
                data.enforceInterface(DESCRIPTOR);
                int api = data.readInt();
                String pkg = data.readString();
                String type = data.readString();
                readBundle(data);
                reply.writeNoException();
                reply.writeInt(isBillingSupported(api, pkg, type));
                return true;
            }
            case GET_SKU_DETAILS: {
                data.enforceInterface(DESCRIPTOR);
                int api = data.readInt();
                String pkg = data.readString();
                String type = data.readString();
                Bundle skus = readBundle(data);
                writeResult(reply, getSkuDetails(api, pkg, type, skus, null));
                return true;
            }
            case GET_SKU_DETAILS_EXTRA_PARAMS: {
                data.enforceInterface(DESCRIPTOR);
                int api = data.readInt();
                String pkg = data.readString();
                String type = data.readString();
                Bundle skus = readBundle(data);
                Bundle extra = readBundle(data);
                writeResult(reply, getSkuDetails(api, pkg, type, skus, extra));
                return true;
            }
            case GET_BUY_INTENT: {
                data.enforceInterface(DESCRIPTOR);
                int api = data.readInt();
                String pkg = data.readString();
                String sku = data.readString();
                String type = data.readString();
                data.readString(); // developer payload
                writeResult(reply, getBuyIntent(api, pkg, sku, type));
                return true;
            }
            case GET_BUY_INTENT_EXTRA_PARAMS: {
                data.enforceInterface(DESCRIPTOR);
                int api = data.readInt();
                String pkg = data.readString();
                String sku = data.readString();
                String type = data.readString();
                data.readString(); // developer payload
                readBundle(data);
                writeResult(reply, getBuyIntent(api, pkg, sku, type));
                return true;
            }
            case GET_PURCHASES: {
                data.enforceInterface(DESCRIPTOR);
                int api = data.readInt();
                String pkg = data.readString();
                String type = data.readString();
                data.readString(); // continuation token: everything fits in one page
                writeResult(reply, getPurchases(api, pkg, type, false));
                return true;
            }
            case GET_PURCHASES_EXTRA_PARAMS:
            case GET_PURCHASE_HISTORY: {
                data.enforceInterface(DESCRIPTOR);
                int api = data.readInt();
                String pkg = data.readString();
                String type = data.readString();
                data.readString(); // continuation token
                readBundle(data);
                writeResult(reply, getPurchases(api, pkg, type, code == GET_PURCHASE_HISTORY));
                return true;
            }
            case CONSUME_PURCHASE: {
                data.enforceInterface(DESCRIPTOR);
                int api = data.readInt();
                String pkg = data.readString();
                String token = data.readString();
                reply.writeNoException();
                reply.writeInt(consume(api, pkg, token));
                return true;
            }
            case CONSUME_PURCHASE_EXTRA_PARAMS: {
                data.enforceInterface(DESCRIPTOR);
                int api = data.readInt();
                String pkg = data.readString();
                String token = data.readString();
                readBundle(data);
                writeResult(reply, response(consume(api, pkg, token), null));
                return true;
            }
            case ACKNOWLEDGE_PURCHASE_EXTRA_PARAMS: {
                data.enforceInterface(DESCRIPTOR);
                int api = data.readInt();
                String pkg = data.readString();
                String token = data.readString();
                readBundle(data);
                writeResult(reply, acknowledge(api, pkg, token));
                return true;
            }
            case GET_SUBSCRIPTION_MANAGEMENT_INTENT: {
                data.enforceInterface(DESCRIPTOR);
                writeResult(reply, response(FEATURE_NOT_SUPPORTED,
                        "the Play billing stand-in has no subscription management screen"));
                return true;
            }
            default:
                return super.onTransact(code, data, reply, flags);
        }
    }

    private int isBillingSupported(int api, String pkg, String type) {
        if (!appPackage.equals(pkg)) return DEVELOPER_ERROR;
        if (api < MIN_API_VERSION || api > MAX_API_VERSION) return BILLING_UNAVAILABLE;
        return INAPP.equals(type) || SUBS.equals(type) ? OK : BILLING_UNAVAILABLE;
    }

    private synchronized Bundle getSkuDetails(int api, String pkg, String type, Bundle skus, Bundle extra) {
        int supported = isBillingSupported(api, pkg, type);
        if (supported != OK) return response(supported, "billing not supported for " + type + " at API " + api);
        ArrayList<String> ids = skus == null ? null : skus.getStringArrayList("ITEM_ID_LIST");
        if (ids == null) return response(DEVELOPER_ERROR, "ITEM_ID_LIST is missing");
        boolean productFormat = extra != null && "PRODUCT_DETAILS".equals(extra.getString("SKU_DETAILS_RESPONSE_FORMAT"));
        ArrayList<String> details = new ArrayList<>();
        try {
            for (String id : ids) {
                Product product = catalogue.get(id);
                if (product != null && product.type.equals(type)) {
                    details.add((productFormat ? product.productDetailsJson(appPackage, appLabel)
                            : product.skuDetailsJson(appPackage, appLabel)).toString());
                }
            }
        } catch (JSONException e) {
            return response(6, e.toString());
        }
        Bundle result = response(OK, "");
        result.putStringArrayList("DETAILS_LIST", details);
        return result;
    }

    /** The flow never ends in a purchase: there is no purchase screen and nobody pays. */
    private synchronized Bundle getBuyIntent(int api, String pkg, String sku, String type) {
        int supported = isBillingSupported(api, pkg, type);
        if (supported != OK) return response(supported, "billing not supported for " + type + " at API " + api);
        Product product = catalogue.get(sku);
        if (product == null || !product.type.equals(type)) {
            return response(ITEM_UNAVAILABLE, "the Play billing stand-in does not sell " + sku);
        }
        if (findOwned(sku) != null) return response(ITEM_ALREADY_OWNED, "Item already owned: " + sku);
        return response(USER_CANCELED,
                "the Play billing stand-in has no purchase screen; nobody paid, so the flow ends as cancelled");
    }

    private synchronized Bundle getPurchases(int api, String pkg, String type, boolean history) {
        int supported = isBillingSupported(api, pkg, type);
        if (supported != OK) return response(supported, "billing not supported for " + type + " at API " + api);
        ArrayList<String> items = new ArrayList<>();
        ArrayList<String> dataList = new ArrayList<>();
        ArrayList<String> signatures = new ArrayList<>();
        try {
            for (OwnedPurchase p : purchases) {
                if (!p.type.equals(type) || (p.consumed && !history)) continue;
                items.add(p.productId);
                dataList.add((history ? p.historyJson() : p.purchaseJson(appPackage)).toString());
                signatures.add(""); // no key is made: the stand-in signs nothing
            }
        } catch (JSONException e) {
            return response(6, e.toString());
        }
        Bundle result = response(OK, "");
        result.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", items);
        result.putStringArrayList("INAPP_PURCHASE_DATA_LIST", dataList);
        result.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
        return result;
    }

    private synchronized int consume(int api, String pkg, String token) {
        if (!appPackage.equals(pkg)) return DEVELOPER_ERROR;
        OwnedPurchase p = findByToken(token);
        if (p == null || p.consumed) return ITEM_NOT_OWNED;
        p.consumed = true;
        return OK;
    }

    private synchronized Bundle acknowledge(int api, String pkg, String token) {
        if (!appPackage.equals(pkg)) return response(DEVELOPER_ERROR, "unknown package " + pkg);
        OwnedPurchase p = findByToken(token);
        if (p == null || p.consumed) return response(ITEM_NOT_OWNED, "no owned purchase with this token");
        p.acknowledged = true;
        return response(OK, "");
    }

    private OwnedPurchase findOwned(String productId) {
        for (OwnedPurchase p : purchases) if (!p.consumed && p.productId.equals(productId)) return p;
        return null;
    }

    private OwnedPurchase findByToken(String token) {
        for (OwnedPurchase p : purchases) if (p.token.equals(token)) return p;
        return null;
    }

    // ---------------------------------------------------------------- parcels and bundles

    private static Bundle readBundle(Parcel data) {
        return data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null;
    }

    private static void writeResult(Parcel reply, Bundle result) {
        reply.writeNoException();
        reply.writeInt(1);
        result.writeToParcel(reply, 0);
    }

    private static Bundle response(int code, String message) {
        Bundle b = new Bundle();
        b.putInt("RESPONSE_CODE", code);
        if (message != null) b.putString("DEBUG_MESSAGE", message);
        return b;
    }

    // ---------------------------------------------------------------- catalogue and purchases

    private static final class Product {
        final String id, type, name, description, currencyCode;
        final long priceAmountMicros;

        Product(String id, String type, String name, String description, long priceAmountMicros, String currencyCode) {
            this.id = id;
            this.type = type;
            this.name = name;
            this.description = description;
            this.priceAmountMicros = priceAmountMicros;
            this.currencyCode = currencyCode;
        }

        String formattedPrice() {
            NumberFormat format = NumberFormat.getCurrencyInstance(Locale.US);
            format.setCurrency(Currency.getInstance(currencyCode));
            return format.format(priceAmountMicros / 1_000_000.0);
        }

        String token() {
            return "standin-" + Integer.toHexString((id + type).hashCode());
        }

        /** Play titles a product "name (app label)". */
        String title(String appLabel) {
            return name + " (" + appLabel + ")";
        }

        JSONObject productDetailsJson(String appPackage, String appLabel) throws JSONException {
            JSONObject offer = new JSONObject()
                    .put("priceAmountMicros", priceAmountMicros)
                    .put("priceCurrencyCode", currencyCode)
                    .put("formattedPrice", formattedPrice())
                    .put("offerIdToken", token() + "-offer");
            return new JSONObject()
                    .put("productId", id)
                    .put("type", type)
                    .put("title", title(appLabel))
                    .put("name", name)
                    .put("description", description)
                    .put("packageName", appPackage)
                    .put("skuDetailsToken", token())
                    .put("oneTimePurchaseOfferDetails", offer);
        }

        JSONObject skuDetailsJson(String appPackage, String appLabel) throws JSONException {
            return new JSONObject()
                    .put("productId", id)
                    .put("type", type)
                    .put("title", title(appLabel))
                    .put("name", name)
                    .put("description", description)
                    .put("price", formattedPrice())
                    .put("price_amount_micros", priceAmountMicros)
                    .put("price_currency_code", currencyCode)
                    .put("packageName", appPackage)
                    .put("skuDetailsToken", token());
        }
    }

    private static final class OwnedPurchase {
        final String productId, type, token, orderId;
        final long purchaseTime;
        boolean acknowledged;
        boolean consumed;

        OwnedPurchase(String productId, String type, String token, String orderId, long purchaseTime) {
            this.productId = productId;
            this.type = type;
            this.token = token;
            this.orderId = orderId;
            this.purchaseTime = purchaseTime;
        }

        JSONObject purchaseJson(String appPackage) throws JSONException {
            return new JSONObject()
                    .put("orderId", orderId)
                    .put("packageName", appPackage)
                    .put("productId", productId)
                    .put("purchaseTime", purchaseTime)
                    .put("purchaseState", 0) // purchased
                    .put("purchaseToken", token)
                    .put("quantity", 1)
                    .put("acknowledged", acknowledged);
        }

        JSONObject historyJson() throws JSONException {
            return new JSONObject()
                    .put("productId", productId)
                    .put("purchaseToken", token)
                    .put("purchaseTime", purchaseTime)
                    .put("quantity", 1);
        }
    }
}
