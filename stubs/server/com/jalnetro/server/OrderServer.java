package com.jalnetro.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the app's order back end (BuildConfig.ServerStartPoint), which can't be had here.
 * It serves every call of network.NetworkAPI and the two legacy requests of other.IWaiterRequest
 * (menu, favourites) on 127.0.0.1, doing the work on the seed data of seed.json beside it, kept
 * in memory. JSON names are those of the app's beans and models. Card and PayPal payments pass
 * only with a nonce the Braintree stand-in handed out, MobilePay only with the MobilePay
 * stand-in's signature.
 */
public class OrderServer implements HttpHandler {

    private static final String SEED = "stubs/server/com/jalnetro/server/seed.json";
    private static final String UUID_RE = "[0-9a-f]{8}(-[0-9a-f]{4}){3}-[0-9a-f]{12}";
    private static final String[] PROFILE = {"name", "zipCode", "address", "address2", "phone", "optIn"};
    private static final Gson GSON = new Gson();

    private JsonObject mData;
    private final HttpServer mServer;
    private final AtomicInteger mOpen = new AtomicInteger();

    private OrderServer() throws IOException {
        reset();
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        mServer.createContext("/api/", this);
        mServer.start();
    }

    public static OrderServer start() throws IOException {
        return new OrderServer();
    }

    /**
     * Puts the data back to the seed.
     */
    public synchronized void reset() throws IOException {
        mData = new JsonParser().parse(new String(Files.readAllBytes(Paths.get(SEED)), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    public String url() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort() + "/api/";
    }

    public void stop() {
        mServer.stop(0);
    }

    /**
     * The live records, for tests to read or change: family (e.g. "deliveryPriceModeId",
     * "currentVersion"), restaurant, its menu, user by e-mail (with its saved "card"), the stored
     * orders, and the postcodes by country id.
     */
    public synchronized JsonObject family(String id) {
        return found(find(mData.getAsJsonArray("families"), "familyId", id), "family");
    }

    public synchronized JsonObject restaurant(String id) {
        for (JsonElement family : mData.getAsJsonArray("families")) {
            JsonObject restaurant = find(family.getAsJsonObject().getAsJsonArray("restaurants"), "restaurantId", id);
            if (restaurant != null) {
                return restaurant;
            }
        }
        throw new Failure(404, "No such restaurant");
    }

    public synchronized JsonArray menu(String restaurantId) {
        return mData.getAsJsonObject("menus").getAsJsonArray(restaurantId);
    }

    public synchronized JsonObject user(String email) {
        return find(mData.getAsJsonArray("users"), "email", email);
    }

    public synchronized JsonArray orders() {
        return mData.getAsJsonArray("orders");
    }

    public synchronized JsonObject postcodes() {
        return mData.getAsJsonObject("postcodes");
    }

    /**
     * Whether a request is being answered now.
     */
    public boolean busy() {
        return mOpen.get() > 0;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        mOpen.incrementAndGet();
        try {
            answer(exchange);
        } finally {
            mOpen.decrementAndGet();
        }
    }

    private void answer(HttpExchange exchange) throws IOException {
        int code = 200;
        Object reply;
        try {
            Map<String, String> query = new HashMap<>();
            String raw = exchange.getRequestURI().getRawQuery();
            for (String pair : raw == null ? new String[0] : raw.split("&")) {
                String[] kv = pair.split("=", 2);
                query.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
            }
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String[] path = exchange.getRequestURI().getPath().substring(5).split("/");
            synchronized (this) {
                reply = route(exchange.getRequestMethod() + " " + path[0] + "/" + (path.length > 1 ? path[1] : ""),
                        path.length > 2 ? path[2] : "", query,
                        body.trim().isEmpty() ? new JsonObject() : new JsonParser().parse(body).getAsJsonObject(),
                        exchange.getRequestHeaders().getFirst("Authorization-Token"));
            }
        } catch (Failure e) {
            code = e.mCode;
            reply = e.getMessage();
        } catch (RuntimeException e) {
            code = 400;
            reply = String.valueOf(e);
        }
        byte[] out = GSON.toJson(reply).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, out.length);
        try (OutputStream stream = exchange.getResponseBody()) {
            stream.write(out);
        }
    }

    private Object route(String call, String arg, Map<String, String> q, JsonObject body, String token) {
        JsonArray users = mData.getAsJsonArray("users");
        JsonArray out = new JsonArray();
        switch (call) {
            case "GET User/CheckVersion": {
                JsonObject family = family(q.get("familyId"));
                return obj("needUpdate", older(q.get("version"), s(family, "currentVersion")),
                        "forceUpdate", older(q.get("version"), s(family, "minVersion")), "appLink", family.get("appLink"));
            }
            case "POST User/UpdateBundleId":
                family(s(body, "familyId")).addProperty("bundleId", s(body, "bundleId"));
                return "OK";
            case "POST User/Login": {
                String email = s(body, "email").trim();
                String hash = s(body, "passwordHash");
                if (email.isEmpty() || hash.isEmpty()) {
                    throw new Failure(400, "E-mail and password are needed");
                }
                JsonObject user = find(users, "email", email);
                if (user == null) {
                    user = newUser(email);
                    user.addProperty("name", s(body, "name"));
                    user.addProperty("firstName", s(body, "fbFirstName"));
                    user.addProperty("lastName", s(body, "fbLastName"));
                } else if (!b(user, "isGuest") && !hash.equals(s(user, "passwordHash"))) {
                    throw new Failure(401, "Wrong e-mail or password");
                }
                user.addProperty("passwordHash", hash);
                user.addProperty("isGuest", false);
                return info(user);
            }
            case "POST User/CreateGuestUser": {
                String email = s(body, "email").trim();
                JsonObject user = find(users, "email", email);
                if (email.isEmpty()) {
                    throw new Failure(400, "E-mail is needed");
                } else if (user != null && !b(user, "isGuest")) {
                    throw new Failure(409, "E-mail already exists");
                } else if (user == null) {
                    user = newUser(email);
                }
                for (String key : PROFILE) {
                    user.add(key, body.get(key));
                }
                user.add("firstName", body.get("name"));
                user.add("lastName", body.get("surname"));
                user.addProperty("optIn", false);
                user.addProperty("isGuest", true);
                return info(user);
            }
            case "GET User/GetUserInfo":
                return info(me(token));
            case "POST User/UpdateUserInfo": {
                JsonObject user = me(token);
                for (String key : PROFILE) {
                    if (body.has(key)) {
                        user.add(key, body.get(key));
                    }
                }
                if (body.has("deviceToken")) {
                    user.add("deviceToken", body.get("deviceToken"));
                }
                if (body.has("logoutDeviceToken")) {
                    user.remove("deviceToken");
                }
                return obj("resultIsOK", true);
            }
            case "GET Restaurant/GetFamilyById": {
                JsonObject family = family(arg);
                return obj("name", family.get("name"), "deliveryPriceModeId", family.get("deliveryPriceModeId"),
                        "restaurants", family.get("restaurants"));
            }
            case "GET Restaurant/GetSpecialOffersByRestaurantId":
                return restaurant(arg).get("specialOffers");
            case "GET Restaurant/GetMenu":
                restaurant(arg);
                return mData.getAsJsonObject("menus").get(arg);
            case "GET Family/GetReorderRestaurantIds": {
                JsonObject user = me(token);
                for (JsonElement restaurant : family(q.get("familyId")).getAsJsonArray("restaurants")) {
                    JsonElement id = restaurant.getAsJsonObject().get("restaurantId");
                    if (!ordersOf(user, id.getAsString()).isEmpty()) {
                        out.add(obj("restaurantId", id));
                    }
                }
                return out;
            }
            case "GET User/GetFavorites": {
                Map<String, JsonObject> favourites = new LinkedHashMap<>();
                List<JsonObject> orders = ordersOf(me(token), null);
                for (int i = orders.size() - 1; i >= 0; i--) {
                    for (JsonElement category : orders.get(i).getAsJsonArray("categories")) {
                        for (JsonElement item : category.getAsJsonObject().getAsJsonArray("items")) {
                            JsonArray addonIds = new JsonArray();
                            for (JsonElement addon : item.getAsJsonObject().getAsJsonArray("addons")) {
                                addonIds.add(addon.getAsJsonObject().get("id"));
                            }
                            JsonObject dish = dish(s(orders.get(i), "restaurantId"), s(item.getAsJsonObject(), "id"))[1];
                            if (dish != null && !favourites.containsKey(dish.get("restaurantMenuItemId") + "" + addonIds)) {
                                favourites.put(dish.get("restaurantMenuItemId") + "" + addonIds, obj(
                                        "restaurantMenuItemId", dish.get("restaurantMenuItemId"),
                                        "restaurantMenuCategoryId", dish.get("restaurantMenuCategoryId"), "title", dish.get("title"),
                                        "description", s(dish, "description"), "addonIds", addonIds));
                            }
                        }
                    }
                }
                return favourites.values();
            }
            case "GET Restaurant/GetZipCodes":
                return prefixed(mData.getAsJsonObject("postcodes").getAsJsonArray(q.get("countryId")), null, q);
            case "GET Restaurant/GetDeliveryZipCodes":
                return prefixed(restaurant(q.get("restaurantId")).getAsJsonArray("deliveryPrices"), "zipCode", q);
            case "GET Restaurant/CheckZipCode": {
                JsonObject price = postcode(restaurant(q.get("restaurantId")), q.get("zipCode"));
                return obj("isValid", price != null, "price", price == null ? 0 : d(price, "price"));
            }
            case "GET Family/AddressAutocomplete": {
                family(q.get("familyId"));
                String term = q.getOrDefault("term", "").trim().toLowerCase(Locale.ROOT);
                for (JsonElement address : mData.getAsJsonArray("addresses")) {
                    if (!term.isEmpty() && s(address.getAsJsonObject(), "description").toLowerCase(Locale.ROOT).contains(term)) {
                        out.add(obj("description", address.getAsJsonObject().get("description"), "place_id", address.getAsJsonObject().get("place_id")));
                    }
                }
                return out;
            }
            case "GET Family/Geocode": {
                JsonObject address = found(find(mData.getAsJsonArray("addresses"), "place_id", q.get("placeId")), "place");
                return obj("address_components", address.get("address_components"),
                        "geometry", obj("location", obj("lat", address.get("lat"), "lng", address.get("lng"))));
            }
            case "GET Restaurant/GetDeliveryPrice":
                return deliveryPrice(restaurant(q.get("restaurantId")), Double.parseDouble(q.get("lat")), Double.parseDouble(q.get("lng")));
            case "POST PromoCode/Check": {
                JsonObject promo = promo(q.getOrDefault("code", "").trim(), "code", q.get("restaurantId"));
                return promo == null ? obj("result", false) : obj("result", true, "promoCode",
                        obj("id", promo.get("id"), "code", promo.get("code"), "discountPercent", promo.get("discountPercent")));
            }
            case "POST Order/CalculatePaymentFees": {
                JsonObject restaurant = restaurant(s(body, "restaurantId"));
                for (JsonElement method : mData.getAsJsonArray("paymentMethods")) {
                    JsonObject m = method.getAsJsonObject();
                    if (b(restaurant, s(m, "enabledBy"))) {
                        out.add(obj("PaymentTypeId", m.get("PaymentTypeId"), "PaidBy", m.get("PaidBy"), "SubType", m.get("SubType"),
                                "Fee", Math.round(d(m, "feeFixed") * 100 + d(body, "amount") * d(m, "feePercent")) / 100.0));
                    }
                }
                return out;
            }
            case "GET User/GetBraintreeClientToken":
                return obj("clientToken", "sandbox_" + s(me(token), "visitorId") + "_" + s(restaurant(arg), "restaurantId") + "_" + UUID.randomUUID());
            case "GET User/GetCreditCard": {
                JsonObject card = me(token).getAsJsonObject("card");
                return card == null ? obj("result", false, "error", "No credit card was found") : withResult(card);
            }
            case "POST User/UpdateCreditCard_Vzero": {
                JsonObject user = me(token);
                String nonce = body.has("paymentMethodNonce") ? s(body, "paymentMethodNonce") : s(body, "nonce");
                if (!nonce.matches("tokencc_(Visa|MasterCard)_\\d{4}_" + UUID_RE)) {
                    return obj("result", false, "error", "The card was declined or its type is not accepted");
                }
                String[] parts = nonce.split("_");
                user.add("card", obj("maskedNumber", "************" + parts[2], "expDate", s(body, "expirationDate"),
                        "cardType", parts[1].equals("Visa") ? "visa" : "master-card", "token", "card-" + UUID.randomUUID(), "imageUrl", ""));
                return withResult(user.getAsJsonObject("card"));
            }
            case "POST User/DeleteCreditCard":
                return me(token).remove("card") == null ? obj("result", false, "error", "No credit card was found") : obj("result", true);
            case "POST Order/CreateOrderAndPayBill_Vzero":
                return createOrder(me(token), body);
            case "GET Order/GetOrdersHistory": {
                for (JsonObject order : ordersOf(me(token), arg)) {
                    JsonObject copy = order.deepCopy();
                    copy.remove("visitorId");
                    copy.remove("pending");
                    copy.remove("mobilePayOrderId");
                    out.add(copy);
                }
                return out;
            }
            default:
                throw new Failure(404, "No such call: " + call);
        }
    }

    /**
     * Checks the order against the restaurant, its menu, the promo code, the special offer and the
     * payment, then stores it in the shape of models.Order. A MobilePay order is kept pending
     * until its second request brings the MobilePay signature.
     */
    private JsonObject createOrder(JsonObject user, JsonObject o) {
        JsonObject restaurant = restaurant(s(o, "restaurantId"));
        String restaurantId = s(restaurant, "restaurantId");
        boolean delivery = b(o, "isDelivery");
        boolean zoneMode = false;
        for (JsonElement family : mData.getAsJsonArray("families")) {
            if (find(family.getAsJsonObject().getAsJsonArray("restaurants"), "restaurantId", restaurantId) != null) {
                zoneMode = d(family.getAsJsonObject(), "deliveryPriceModeId") == 1;
            }
        }
        if (delivery ? !b(restaurant, "canDelivery") : b(o, "isTakeaway") && !b(restaurant, "canTakeaway")) {
            return refuse("The restaurant does not offer this kind of order");
        } else if (delivery && (s(o, "deliveryAddress1").trim().isEmpty() || !zoneMode && postcode(restaurant, s(o, "deliveryAddress2")) == null)) {
            return refuse("The restaurant does not deliver to this address");
        } else if (o.getAsJsonArray("items") == null || o.getAsJsonArray("items").size() == 0) {
            return refuse("The order has no items");
        }
        Map<String, JsonObject> categories = new LinkedHashMap<>();
        double sum = 0;
        for (JsonElement element : o.getAsJsonArray("items")) {
            JsonObject item = element.getAsJsonObject();
            JsonObject[] dish = dish(restaurantId, s(item, "id"));
            if (dish[1] == null || d(item, "qty") < 1) {
                return refuse("Dish " + s(item, "id") + " is not on the menu");
            }
            JsonArray groups = b(dish[1], "hasOwnAddons") ? dish[1].getAsJsonArray("addons") : dish[0].getAsJsonArray("restaurantMenuAddons");
            JsonArray addons = new JsonArray();
            for (JsonElement chosen : item.has("addons") ? item.getAsJsonArray("addons") : new JsonArray()) {
                JsonObject addon = null;
                for (JsonElement group : groups) {
                    addon = addon != null ? addon : find(group.getAsJsonObject().getAsJsonArray("restaurantMenuAddonItems"),
                            "restaurantMenuAddonItemId", s(chosen.getAsJsonObject(), "id"));
                }
                if (addon == null) {
                    return refuse("Add-on " + s(chosen.getAsJsonObject(), "id") + " does not belong to " + s(dish[1], "title"));
                }
                addons.add(obj("id", addon.get("restaurantMenuAddonItemId"), "title", addon.get("title"), "price", chosen.getAsJsonObject().get("price")));
            }
            String categoryId = s(dish[0], "restaurantMenuCategoryId");
            if (!categories.containsKey(categoryId)) {
                categories.put(categoryId, obj("id", dish[0].get("restaurantMenuCategoryId"), "title", dish[0].get("title"), "items", new JsonArray()));
            }
            categories.get(categoryId).getAsJsonArray("items").add(obj("id", dish[1].get("restaurantMenuItemId"), "title", dish[1].get("title"),
                    "qty", item.get("qty"), "price", item.get("price"), "addons", addons));
            sum += d(item, "price") * d(item, "qty");
        }
        JsonObject promo = d(o, "promoCodeId") == 0 ? null : promo(s(o, "promoCodeId"), "id", restaurantId);
        JsonObject offer = d(o, "specialOfferId") == 0 ? null : find(restaurant.getAsJsonArray("specialOffers"), "specialOfferId", s(o, "specialOfferId"));
        JsonObject method = find(mData.getAsJsonArray("paymentMethods"), "SubType", s(o, "paymentSubType"));
        int paidBy = (int) d(o, "paidBy");
        String nonce = s(o, "paymentMethodNonce");
        if (d(o, "promoCodeId") != 0 && promo == null) {
            return refuse("The promo code is not valid");
        } else if (d(o, "specialOfferId") != 0 && offer == null) {
            return refuse("The special offer is not valid");
        } else if (method == null || d(method, "PaidBy") != paidBy || !b(restaurant, s(method, "enabledBy"))) {
            return refuse("The restaurant does not take this payment method");
        } else if (paidBy == 3 && !nonce.matches("paypal_" + UUID_RE)) {
            return refuse("The PayPal payment was not approved");
        } else if (paidBy == 2 && s(o, "mobilePayOrderId").isEmpty()) {
            return refuse("The MobilePay order id is missing");
        } else if (paidBy == 2 && !s(o, "mobilePayTransactionId").isEmpty()
                && !new String(Base64.getMimeDecoder().decode(s(o, "mobilePaySignature")), StandardCharsets.UTF_8)
                .startsWith(s(o, "mobilePayOrderId") + ";" + s(o, "mobilePayTransactionId") + ";")) {
            return refuse("The MobilePay payment could not be verified");
        } else if (paidBy == 0) {
            JsonObject card = user.getAsJsonObject("card");
            if (card == null || !s(card, "token").equals(s(o, "paymentMethodToken")) || !s(card, "cardType").equals(s(o, "paymentSubType"))) {
                return refuse("No saved card of this type");
            } else if (b(o, "threeDs") ? !nonce.equals("3ds_" + s(user, "nonceFor3Ds"))
                    : !s(o, "cvv").matches("\\d{3}") || !nonce.matches("tokencc_[A-Za-z]+_\\d{0,4}_" + UUID_RE)) {
                return refuse("The card payment was declined");
            } else if (!b(o, "threeDs") && has(mData.getAsJsonArray("threeDSecure"), restaurantId)) {
                user.addProperty("nonceFor3Ds", "tokencc_" + UUID.randomUUID());
                JsonObject reply = refuse("3-D Secure verification is needed");
                reply.addProperty("errorCode", 4010);
                reply.add("nonceFor3Ds", user.get("nonceFor3Ds"));
                return reply;
            }
            user.remove("nonceFor3Ds");
        }
        for (Iterator<JsonElement> it = orders().iterator(); it.hasNext(); ) {
            JsonObject order = it.next().getAsJsonObject();
            if (paidBy == 2 && s(order, "mobilePayOrderId").equals(s(o, "mobilePayOrderId"))) {
                it.remove();
            }
        }
        long orderId = 1000;
        for (JsonElement order : orders()) {
            orderId = Math.max(orderId, order.getAsJsonObject().get("orderId").getAsLong());
        }
        SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        iso.setTimeZone(TimeZone.getTimeZone("UTC"));
        orders().add(obj("orderId", orderId + 1, "creationDate", iso.format(new Date()), "pickupTime", o.get("pickupTime"),
                "isDelivery", delivery, "isTakeaway", b(o, "isTakeaway"), "isCanceled", false, "delay", 0,
                "customizeOrder", s(o, "customizeOrder").replace("\\\"", "\""), "restaurantId", restaurant.get("restaurantId"),
                "deliveryAmount", delivery ? d(o, "deliveryAmount") : 0, "refund", 0,
                "promoCode", promo == null ? null : promo.get("code"), "promoCodeDiscountPercent", promo == null ? null : s(promo, "discountPercent"),
                "specialOfferTypeId", offer == null ? 0 : offer.get("offerTypeId"),
                "specialOfferDiscountPercent", offer == null ? 0 : offer.get("discountPercent"),
                "specialOfferDiscountAmount", offer == null || d(offer, "offerTypeId") != 2 ? 0 : Math.round(sum * d(offer, "discountPercent")) / 100.0,
                "paymentFee", d(o, "paymentFee"), "paymentSubType", o.get("paymentSubType"), "paymentType", paidBy,
                "totalAmount", d(o, "amount"), "categories", categories.values(), "visitorId", user.get("visitorId"),
                "pending", paidBy == 2 && s(o, "mobilePayTransactionId").isEmpty(), "mobilePayOrderId", o.get("mobilePayOrderId")));
        return obj("result", true);
    }

    /**
     * Finds the delivery zone whose radius around the restaurant holds the point. Error code 1000
     * means outside every zone, 2000 that the restaurant delivers by no zone.
     */
    private JsonObject deliveryPrice(JsonObject restaurant, double lat, double lng) {
        JsonArray zones = mData.getAsJsonObject("zones").getAsJsonArray(s(restaurant, "restaurantId"));
        double km = distance(d(restaurant, "latitude"), d(restaurant, "longitude"), lat, lng);
        double maximum = 0;
        JsonObject zone = null;
        for (JsonElement element : zones == null ? new JsonArray() : zones) {
            maximum = Math.max(maximum, d(element.getAsJsonObject(), "maxDistance"));
            zone = zone == null && km <= d(element.getAsJsonObject(), "maxDistance") ? element.getAsJsonObject() : zone;
        }
        JsonArray destination = new JsonArray();
        for (JsonElement address : mData.getAsJsonArray("addresses")) {
            if (distance(d(address.getAsJsonObject(), "lat"), d(address.getAsJsonObject(), "lng"), lat, lng) < 0.05) {
                destination.add(address.getAsJsonObject().get("description"));
            }
        }
        return obj("errorCode", zones == null || !b(restaurant, "canDelivery") ? 2000 : zone == null ? 1000 : 0,
                "addressResponse", obj("price", zone == null ? 0 : d(zone, "price"), "deliveryMinAmount", zone == null ? 0 : d(zone, "minAmount"),
                        "distance", Math.round(km * 100) / 100.0, "maximumDistance", String.format(Locale.US, "%.1f km", maximum),
                        "displayDistance", String.format(Locale.US, "%.1f km", km), "destinationAddress", destination));
    }

    private static double distance(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private JsonObject me(String token) {
        return found(token == null ? null : find(mData.getAsJsonArray("users"), "Token", token), 401, "Not signed in");
    }

    private JsonObject newUser(String email) {
        long id = 0;
        for (JsonElement user : mData.getAsJsonArray("users")) {
            id = Math.max(id, user.getAsJsonObject().get("visitorId").getAsLong());
        }
        JsonObject user = obj("visitorId", id + 1, "Token", UUID.randomUUID().toString(), "email", email, "optIn", false);
        mData.getAsJsonArray("users").add(user);
        return user;
    }

    private static JsonObject info(JsonObject user) {
        JsonObject info = new JsonObject();
        for (String key : new String[]{"Token", "name", "email", "firstName", "lastName", "zipCode", "address", "address2", "phone", "visitorId", "optIn"}) {
            info.addProperty(key, s(user, key));
        }
        info.add("visitorId", user.get("visitorId"));
        info.add("optIn", user.get("optIn"));
        return info;
    }

    /**
     * The user's orders (MobilePay ones still pending left out), of one restaurant or, for a null
     * id, of all.
     */
    private List<JsonObject> ordersOf(JsonObject user, String restaurantId) {
        List<JsonObject> mine = new ArrayList<>();
        for (JsonElement order : orders()) {
            JsonObject o = order.getAsJsonObject();
            if (s(o, "visitorId").equals(s(user, "visitorId")) && !b(o, "pending") && (restaurantId == null || s(o, "restaurantId").equals(restaurantId))) {
                mine.add(o);
            }
        }
        return mine;
    }

    /**
     * The category and the dish with this id in the restaurant's menu; the dish is null when
     * there is none.
     */
    private JsonObject[] dish(String restaurantId, String itemId) {
        JsonArray menu = mData.getAsJsonObject("menus").getAsJsonArray(restaurantId);
        for (JsonElement category : menu == null ? new JsonArray() : menu) {
            JsonObject dish = find(category.getAsJsonObject().getAsJsonArray("restaurantMenuItems"), "restaurantMenuItemId", itemId);
            if (dish != null) {
                return new JsonObject[]{category.getAsJsonObject(), dish};
            }
        }
        return new JsonObject[2];
    }

    private JsonObject promo(String value, String key, String restaurantId) {
        JsonObject promo = find(mData.getAsJsonArray("promoCodes"), key, value);
        return promo != null && has(promo.getAsJsonArray("restaurantIds"), restaurantId) ? promo : null;
    }

    private static JsonObject postcode(JsonObject restaurant, String postcode) {
        JsonObject price = find(restaurant.getAsJsonArray("deliveryPrices"), "zipCode", postcode == null ? "" : postcode.trim());
        return price != null && b(price, "isActive") ? price : null;
    }

    private static JsonArray prefixed(JsonArray all, String key, Map<String, String> q) {
        JsonArray out = new JsonArray();
        for (JsonElement element : all == null ? new JsonArray() : all) {
            String value = key == null ? element.getAsString() : s(element.getAsJsonObject(), key);
            if (value.startsWith(q.getOrDefault("zipcode", "").trim()) && out.size() < Integer.parseInt(q.getOrDefault("limit", "10"))) {
                out.add(element);
            }
        }
        return out;
    }

    private static JsonObject withResult(JsonObject card) {
        JsonObject reply = card.deepCopy();
        reply.addProperty("result", true);
        return reply;
    }

    private static JsonObject refuse(String error) {
        return obj("result", false, "error", error);
    }

    /**
     * True when version a is older than b, both compared number by number ("5.9.2" < "5.10").
     */
    private static boolean older(String a, String b) {
        String[] x = (a == null ? "" : a).split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int u = i < x.length && !x[i].isEmpty() ? Integer.parseInt(x[i]) : 0;
            int v = i < y.length && !y[i].isEmpty() ? Integer.parseInt(y[i]) : 0;
            if (u != v) {
                return u < v;
            }
        }
        return false;
    }

    private static JsonObject obj(Object... keysAndValues) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            o.add((String) keysAndValues[i], GSON.toJsonTree(keysAndValues[i + 1]));
        }
        return o;
    }

    private static JsonObject find(JsonArray array, String key, String value) {
        for (JsonElement element : array == null ? new JsonArray() : array) {
            if (s(element.getAsJsonObject(), key).equalsIgnoreCase(value == null ? "" : value)) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    private static boolean has(JsonArray array, String value) {
        for (JsonElement element : array) {
            if (element.getAsString().equals(value)) {
                return true;
            }
        }
        return false;
    }

    private static JsonObject found(JsonObject o, String what) {
        return found(o, 404, "No such " + what);
    }

    private static JsonObject found(JsonObject o, int code, String error) {
        if (o == null) {
            throw new Failure(code, error);
        }
        return o;
    }

    private static String s(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static double d(JsonObject o, String key) {
        return s(o, key).isEmpty() ? 0 : Double.parseDouble(s(o, key));
    }

    private static boolean b(JsonObject o, String key) {
        return s(o, key).equals("true");
    }

    /**
     * An HTTP error status with its message.
     */
    private static class Failure extends RuntimeException {
        final int mCode;

        Failure(int code, String message) {
            super(message);
            mCode = code;
        }
    }
}
