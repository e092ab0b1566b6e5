// Stand-in for the app's marketplace server (which can't be had) and for the Google Places web calls
// (place details, autocomplete). Serves every path the app's REST calls use (all hosts alike) on
// 127.0.0.1 with the JDK's HttpServer and Gson; every answer is computed from the Store and the request.
package com.quavebex.pouliseto.stub;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

import com.quavebex.pouliseto.stub.Store.Address;
import com.quavebex.pouliseto.stub.Store.Card;
import com.quavebex.pouliseto.stub.Store.Category;
import com.quavebex.pouliseto.stub.Store.Device;
import com.quavebex.pouliseto.stub.Store.Iban;
import com.quavebex.pouliseto.stub.Store.Listing;
import com.quavebex.pouliseto.stub.Store.Notification;
import com.quavebex.pouliseto.stub.Store.Place;
import com.quavebex.pouliseto.stub.Store.Purchase;
import com.quavebex.pouliseto.stub.Store.Review;
import com.quavebex.pouliseto.stub.Store.Spec;
import com.quavebex.pouliseto.stub.Store.User;

public class StubServer {

    /** The date format the app parses (objects/Listing last_updated). */
    private static final String DATE = "yyyy-MM-dd'T'HH:mm:ssZ";
    private static final long DAY = 24L * 60 * 60 * 1000;

    private final Gson gson = new Gson();
    private final Store store = new Store();
    private final HttpServer server;

    private StubServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts on the port, or on a free one for 0. */
    public static StubServer start(int port) {
        try {
            return new StubServer(port);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void main(String[] args) throws InterruptedException {
        StubServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        System.out.println(server.url());
        Thread.currentThread().join();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public String url() {
        return "http://127.0.0.1:" + getPort();
    }

    public Store store() {
        return store;
    }

    public void stop() {
        server.stop(0);
    }

    /** One request: method, decoded path segments, query, body, and the path arguments of the route matched. */
    private class Call {
        final HttpExchange ex;
        final List<String> segments;
        final Map<String, String> query = new HashMap<>();
        final byte[] raw;
        final List<String> args = new ArrayList<>();

        Call(HttpExchange ex) throws IOException {
            this.ex = ex;
            raw = ex.getRequestBody().readAllBytes();
            segments = new ArrayList<>();
            for (String s : ex.getRequestURI().getRawPath().split("/", -1)) segments.add(decode(s));
            segments.remove(0);
            String q = ex.getRequestURI().getRawQuery();
            if (q != null) for (String kv : q.split("&")) {
                int i = kv.indexOf('=');
                query.put(decode(i < 0 ? kv : kv.substring(0, i)), i < 0 ? "" : decode(kv.substring(i + 1)));
            }
        }

        /** Matches "METHOD /a/*\/b"; a trailing "/" of the path is optional; "*" takes any segment, also "". */
        boolean is(String method, String pattern) {
            if (!ex.getRequestMethod().equals(method)) return false;
            String[] p = pattern.substring(1).split("/");
            List<String> s = segments;
            if (s.size() == p.length + 1 && s.get(p.length).isEmpty()) s = s.subList(0, p.length);
            if (s.size() != p.length) return false;
            args.clear();
            for (int i = 0; i < p.length; i++) {
                if (p[i].equals("*")) args.add(s.get(i));
                else if (!p[i].equals(s.get(i))) return false;
            }
            return true;
        }

        String arg(int i) {
            return args.get(i);
        }

        JsonObject json() {
            String text = new String(raw, StandardCharsets.UTF_8);
            JsonElement e = text.isBlank() ? JsonNull.INSTANCE : JsonParser.parseString(text);
            return e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
        }

        <T> T body(String key, Class<T> type) {
            return gson.fromJson(json().get(key), type);
        }

        String str(String key) {
            JsonElement e = json().get(key);
            return e == null || e.isJsonNull() ? null : e.getAsString();
        }

        /** The user of the session-id header. */
        User user() {
            return session(ex.getRequestHeaders().getFirst("session-id"));
        }
    }

    private static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    private User session(String sid) {
        String id = sid == null ? null : store.sessions.get(sid);
        return id == null ? null : store.users.get(id);
    }

    private void handle(HttpExchange ex) throws IOException {
        int status = 200;
        String type = "application/json; charset=utf-8";
        byte[] out;
        try {
            Call c = new Call(ex);
            if (c.is("GET", "/images/*")) {
                // Every size variant the app builds (NAME@2x.jpg, NAME@2x@thumb.jpg, NAME.jpg@3x.jpg, ...) is NAME.
                String name = c.arg(0);
                byte[] image = store.images.get(name.split("[@.]")[0]);
                if (image == null) {
                    status = 404;
                    out = new byte[0];
                } else {
                    type = name.endsWith(".png") ? "image/png" : "image/jpeg";
                    out = image;
                }
            } else {
                JsonElement reply;
                synchronized (store) {
                    reply = route(c);
                }
                if (reply == null) {
                    status = 404;
                    reply = error("Not found: " + ex.getRequestURI(), "404");
                }
                out = gson.toJson(reply).getBytes(StandardCharsets.UTF_8);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            status = 500;
            out = gson.toJson(error(String.valueOf(e), "500")).getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private JsonElement route(Call c) {
        // ---- user and session ----
        if (c.is("POST", "/api/v4/user/session")) return login(c.json().getAsJsonObject("login_credentials"));
        if (c.is("POST", "/api/v4/user/session-with-facebook")) return facebookLogin(c.json().getAsJsonObject("login_credentials"));
        if (c.is("DELETE", "/api/v4/user/session")) {
            if (c.user() == null) return notLoggedIn();
            store.sessions.remove(c.ex.getRequestHeaders().getFirst("session-id"));
            return new JsonObject();
        }
        if (c.is("POST", "/api/v4/user")) return signUp(c.body("user_signup_data", User.class));
        if (c.is("GET", "/api/v4/user")) return c.user() == null ? notLoggedIn() : obj("user_signup_data", account(c.user()));
        if (c.is("PUT", "/api/v4/user")) return updateUser(c.user(), c.json().getAsJsonObject("user_signup_data"));
        if (c.is("POST", "/api/v4/user/confirm")) return confirm(c.user(), c.str("confirmation_code"));
        if (c.is("POST", "/api/v4/user/resend-confirmation-code")) {
            if (c.user() == null) return notLoggedIn();
            store.sendCode(c.user());
            return obj("message", "Ο κωδικός στάλθηκε ξανά με SMS.");
        }
        if (c.is("POST", "/api/v4/user/*/reset-password")) return resetPassword(c.arg(0));
        if (c.is("POST", "/api/v4/user/device")) return device(c.user(), c.body("device", Device.class));

        // ---- categories and listings ----
        if (c.is("GET", "/api/v4/categories")) return obj("categories", categoriesJson(store.categories));
        if (c.is("GET", "/api/v4/categories/*/listings/*/*")) {
            List<Listing> all = visible(store.categoryById.get(c.arg(0)));
            int count = Integer.parseInt(c.arg(1)), skip = Integer.parseInt(c.arg(2));
            return obj("listings", listingsJson(all.subList(Math.min(skip, all.size()), Math.min(skip + count, all.size()))));
        }
        if (c.is("GET", "/api/v4/categories/*/listings")) {
            Category category = store.categoryById.get(c.arg(0));
            return category == null ? error("Η κατηγορία δεν βρέθηκε.", "3") : obj("listings", listingsJson(search(category, c.query)));
        }
        if (c.is("GET", "/api/v4/listings")) return obj("listings", listingsJson(search(null, c.query)));
        if (c.is("PUT", "/api/v4/listings/view_counters")) {
            for (JsonElement e : c.json().getAsJsonArray("view_counters")) {
                Listing l = store.listings.get(e.getAsJsonObject().get("listing_id").getAsString());
                if (l != null) l.views += e.getAsJsonObject().get("listing_counter").getAsInt();
            }
            return new JsonObject();
        }
        if (c.is("POST", "/api/v4/listings/upload-image")) return uploadImage(c);
        if (c.is("POST", "/api/v4/listings")) return saveListing(c.user(), null, c.body("listing", Listing.class));
        if (c.is("PUT", "/api/v4/listings/*")) return saveListing(c.user(), c.arg(0), c.body("listing", Listing.class));
        if (c.is("GET", "/api/v4/listings/*")) {
            Listing l = store.listings.get(c.arg(0));
            return l == null ? error("Η αγγελία δεν βρέθηκε.", "3") : obj("listing", listingJson(l));
        }
        if (c.is("POST", "/api/v4/listings/*/report")) {
            if (!store.listings.containsKey(c.arg(0))) return error("Η αγγελία δεν βρέθηκε.", "3");
            Store.Request r = new Store.Request();
            r.listing_id = c.arg(0);
            r.user_id = c.user() == null ? null : c.user().id;
            store.reports.add(r);
            return obj("message", "Η αναφορά στάλθηκε.");
        }

        // ---- favourites and own listings ----
        if (c.is("GET", "/api/v4/user/favorites"))
            return c.user() == null ? notLoggedIn() : obj("favorite_listings", listingsJson(store.favoritesOf(c.user().id)));
        if (c.is("POST", "/api/v4/listings/*/favorite")) {
            if (c.user() == null) return notLoggedIn();
            if (!store.listings.containsKey(c.arg(0))) return error("Η αγγελία δεν βρέθηκε.", "3");
            if (!c.user().favorites.contains(c.arg(0))) c.user().favorites.add(c.arg(0));
            return new JsonObject();
        }
        if (c.is("DELETE", "/api/v4/user/favorites/*")) {
            if (c.user() == null) return notLoggedIn();
            return c.user().favorites.remove(c.arg(0)) ? new JsonObject() : error("Η αγγελία δεν είναι στα αγαπημένα σας.", "3");
        }
        if (c.is("GET", "/api/v4/user/listings"))
            return c.user() == null ? notLoggedIn() : obj("listings", listingsJson(newestFirst(store.listingsOf(c.user().id))));
        if (c.is("POST", "/api/v4/user/listings/*/sold")) return ownListing(c.user(), c.arg(0), 1);
        if (c.is("POST", "/api/v4/user/listings/*/unsold")) return ownListing(c.user(), c.arg(0), 0);
        if (c.is("DELETE", "/api/v4/user/listings/*")) return ownListing(c.user(), c.arg(0), -1);

        // ---- saved searches ----
        if (c.is("GET", "/api/v4/user/notifications"))
            return c.user() == null ? notLoggedIn() : obj("notifications", gson.toJsonTree(c.user().notifications));
        if (c.is("POST", "/api/v4/user/notifications")) return saveNotification(c.user(), null, c.body("notification", Notification.class));
        if (c.is("PUT", "/api/v4/user/notifications/*")) return saveNotification(c.user(), c.arg(0), c.body("notification", Notification.class));
        if (c.is("DELETE", "/api/v4/user/notifications/*")) {
            if (c.user() == null) return notLoggedIn();
            return c.user().notifications.removeIf(n -> n.id.equals(c.arg(0)))
                    ? obj("message", "Η ειδοποίηση διαγράφηκε.") : error("Η ειδοποίηση δεν βρέθηκε.", "3");
        }

        // ---- addresses, IBAN, profile, feedback, payments ----
        if (c.is("GET", "/rest/v4/get_address/*")) {
            User u = session(c.arg(0));
            return u == null ? obj("error", "Πρέπει να συνδεθείτε.") : obj("address", gson.toJsonTree(u.addresses));
        }
        if (c.is("POST", "/rest/v4/add_address")) return obj("add_address", saveAddress(gson.fromJson(c.json(), Address.class)));
        if (c.is("POST", "/rest/v4/add_iban")) return obj("add_iban", saveIban(c.json()));
        if (c.is("GET", "/rest/v4/get_profile/*/*")) return profile(c.arg(0), c.arg(1));
        if (c.is("GET", "/rest/v4/get_feedback/*/*/*/*")) {
            User seller = c.arg(1).equals("me") ? session(c.arg(0)) : store.users.get(c.arg(1));
            JsonObject feedback = feedback(seller);
            JsonArray all = feedback.getAsJsonArray("feedback"), page = new JsonArray();
            int count = Integer.parseInt(c.arg(2)), skip = Integer.parseInt(c.arg(3));
            for (int i = skip; i < Math.min(skip + count, all.size()); i++) page.add(all.get(i));
            feedback.add("feedback", page);
            return obj("feedback_results", feedback);
        }
        if (c.is("POST", "/rest/v4/add_feedback")) return obj("add_feedback", addFeedback(c));
        if (c.is("POST", "/rest/v4/my_payments")) return myPayments(session(c.str("session_id")), c.str("seller_id"));

        // ---- buying ----
        if (c.is("GET", "/rest/v4/get_shipping_cost/*/*/*")) return obj("shipping_results", shipping(session(c.arg(0)), c.arg(1), c.arg(2)));
        if (c.is("POST", "/rest/v4/wishlist_addresses")) {
            User u = session(c.str("session_id"));
            JsonObject r = new JsonObject();
            if (u == null) r.addProperty("error", "Πρέπει να συνδεθείτε.");
            else if (!store.listings.containsKey(c.str("product_id"))) r.addProperty("error", "Η αγγελία δεν βρέθηκε.");
            else {
                Store.Request w = new Store.Request();
                w.listing_id = c.str("product_id");
                w.user_id = u.id;
                store.wishes.add(w);
                r.addProperty("success", "success");
            }
            return obj("wishlist_addresses_results", r);
        }
        if (c.is("POST", "/rest/v5/checkout")) return obj("checkout_results", checkout(c.json()));

        // ---- saved cards ----
        if (c.is("GET", "/rest/v5/get_cards/*")) {
            User u = session(c.arg(0));
            return obj("results_everypay_cards", u == null ? obj("error", "Πρέπει να συνδεθείτε.") : obj("creditCards", gson.toJsonTree(u.cards)));
        }
        if (c.is("POST", "/rest/v4/add_everypay_card")) return obj("results_everypay_add_card", addCard(c.json()));
        if (c.is("POST", "/rest/v4/remove_everypay_card")) {
            User u = session(c.str("session_id"));
            if (u == null) return obj("results_everypay_remove_card", obj("error", "Πρέπει να συνδεθείτε."));
            return obj("results_everypay_remove_card", u.cards.removeIf(card -> card.token.equals(c.str("token")))
                    ? obj("success", "Η κάρτα αφαιρέθηκε.") : obj("error", "Η κάρτα δεν βρέθηκε."));
        }

        // ---- Google Places web ----
        if (c.is("GET", "/maps/api/place/autocomplete/json")) return autocomplete(c.query.getOrDefault("input", ""));
        // Place details answers NOT_FOUND even when the request has neither placeid nor place_id,
        // and it never reads the key parameter. Google answers INVALID_REQUEST when the place id
        // is missing, and REQUEST_DENIED without a valid key.
        if (c.is("GET", "/maps/api/place/details/json")) {
            String id = c.query.containsKey("placeid") ? c.query.get("placeid") : c.query.get("place_id");
            for (Place p : store.places) if (p.place_id.equals(id)) return placeDetails(p);
            return obj("status", "NOT_FOUND");
        }
        return null;
    }

    // ---------------------------------------------------------------- replies

    private JsonObject obj(String key, Object value) {
        JsonObject o = new JsonObject();
        o.add(key, value instanceof JsonElement ? (JsonElement) value : gson.toJsonTree(value));
        return o;
    }

    /** The RestResponse error: an object with message and code. */
    private JsonObject error(String message, String code) {
        JsonObject e = new JsonObject();
        e.addProperty("message", message);
        e.addProperty("code", code);
        return obj("error", e);
    }

    private JsonObject notLoggedIn() {
        return error("Πρέπει να συνδεθείτε.", "4");
    }

    private static String now() {
        SimpleDateFormat f = new SimpleDateFormat(DATE, Locale.ROOT);
        f.setTimeZone(TimeZone.getTimeZone("Europe/Athens"));
        return f.format(new Date());
    }

    private static long time(String date) {
        try {
            return new SimpleDateFormat(DATE, Locale.ROOT).parse(date).getTime();
        } catch (ParseException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Double number(String s) {
        try {
            return s == null ? null : Double.valueOf(s.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static String money(double value) {
        return String.format(Locale.ROOT, "%.2f", value);
    }

    private String imageUrl(String imageId, String extension) {
        return url() + "/images/" + imageId + extension;
    }

    // ---------------------------------------------------------------- user and session

    private JsonObject session(User u) {
        JsonObject o = new JsonObject();
        o.addProperty("session_id", store.newSession(u));
        o.addProperty("confirmed_phone", u.confirmed);
        return o;
    }

    private JsonObject login(JsonObject credentials) {
        Store.User given = gson.fromJson(credentials, Store.User.class);
        User u = given == null || given.email == null ? null : store.userByEmail(given.email);
        if (u == null || !u.password.equals(given.password))
            return error("Λάθος e-mail ή κωδικός.", "1");
        return session(u);
    }

    private JsonObject facebookLogin(JsonObject credentials) {
        JsonElement uid = credentials == null ? null : credentials.get("uid");
        for (User u : store.users.values())
            if (uid != null && uid.getAsString().equals(u.facebook_uid)) return session(u);
        // An unknown uid whose e-mail has an account (e.g. one signed up from Facebook) links that account.
        JsonElement email = credentials == null ? null : credentials.get("email");
        User byEmail = email == null ? null : store.userByEmail(email.getAsString());
        if (uid != null && byEmail != null) {
            byEmail.facebook_uid = uid.getAsString();
            return session(byEmail);
        }
        return error("Δεν υπάρχει λογαριασμός για αυτόν τον χρήστη του Facebook.", "2");
    }

    private JsonObject signUp(User data) {
        if (data == null || blank(data.first_name) || blank(data.last_name) || blank(data.email) || blank(data.mobile_phone) || blank(data.password))
            return error("Συμπληρώστε όλα τα πεδία.", "1");
        if (store.userByEmail(data.email) != null) return error("Υπάρχει ήδη λογαριασμός με αυτό το e-mail.", "1");
        User u = new User();
        u.id = store.newId();
        u.first_name = data.first_name;
        u.last_name = data.last_name;
        u.email = data.email;
        u.mobile_phone = data.mobile_phone;
        u.password = data.password;
        u.newsletter = data.newsletter;
        store.users.put(u.id, u);
        store.sendCode(u);
        return session(u);
    }

    private static boolean blank(String s) {
        return s == null || s.trim().isEmpty();
    }

    /** The User of the app as GET user answers it. */
    private JsonObject account(User u) {
        JsonObject o = new JsonObject();
        o.addProperty("first_name", u.first_name);
        o.addProperty("last_name", u.last_name);
        o.addProperty("email", u.email);
        o.addProperty("mobile_phone", u.mobile_phone);
        o.addProperty("newsletter", u.newsletter);
        Address a = Store.address(u, u.address_id);
        if (a != null) {
            o.add("address", gson.toJsonTree(a));
            o.addProperty("formatted_address", a.full_address);
        }
        if (u.iban != null) {
            o.add("iban", gson.toJsonTree(u.iban));
            o.addProperty("iban_number", u.iban.iban);
        }
        return o;
    }

    private JsonObject updateUser(User u, JsonObject data) {
        if (u == null) return notLoggedIn();
        User d = gson.fromJson(data, User.class);
        if (d == null || blank(d.first_name) || blank(d.last_name) || blank(d.email) || blank(d.mobile_phone))
            return error("Συμπληρώστε όλα τα πεδία.", "1");
        User other = store.userByEmail(d.email);
        if (other != null && other != u) return error("Υπάρχει ήδη λογαριασμός με αυτό το e-mail.", "1");
        u.first_name = d.first_name;
        u.last_name = d.last_name;
        u.email = d.email;
        if (d.password != null) u.password = d.password;
        if (d.newsletter != null) u.newsletter = d.newsletter;
        JsonObject address = data.getAsJsonObject("address");
        if (address != null && Store.address(u, address.get("id").getAsString()) != null) u.address_id = address.get("id").getAsString();
        if (!d.mobile_phone.equals(u.mobile_phone)) {
            u.mobile_phone = d.mobile_phone;
            u.confirmed = false;
            store.sendCode(u);
        }
        JsonObject o = obj("message", "Οι αλλαγές αποθηκεύτηκαν.");
        o.addProperty("confirmed_phone", u.confirmed);
        return o;
    }

    private JsonObject confirm(User u, String code) {
        if (u == null) return notLoggedIn();
        if (u.confirmation_code == null || !u.confirmation_code.equals(code)) return error("Λάθος κωδικός επιβεβαίωσης.", "1");
        u.confirmed = true;
        u.confirmation_code = null;
        return new JsonObject();
    }

    private JsonObject resetPassword(String email) {
        User u = store.userByEmail(email);
        if (u == null) return error("Δεν υπάρχει λογαριασμός με αυτό το e-mail.", "3");
        System.out.println("E-mail to " + u.email + ": reset your password at " + url() + "/reset/" + UUID.randomUUID());
        return obj("message", "Σας στείλαμε e-mail με οδηγίες για νέο κωδικό.");
    }

    private JsonObject device(User u, Device d) {
        if (u == null) return notLoggedIn();
        if (d == null) return error("Λείπουν τα στοιχεία της συσκευής.", "1");
        u.devices.removeIf(old -> old.device_token != null && old.device_token.equals(d.device_token));
        u.devices.add(d);
        return new JsonObject();
    }

    // ---------------------------------------------------------------- categories and listings

    private JsonArray categoriesJson(List<Category> list) {
        JsonArray out = new JsonArray();
        long now = System.currentTimeMillis();
        for (Category c : list) {
            JsonObject o = gson.toJsonTree(c).getAsJsonObject();
            o.addProperty("image", imageUrl(c.image, ".png"));
            List<Listing> listings = visible(c);
            o.addProperty("number_total_listings", listings.size());
            o.addProperty("number_new_listings", listings.stream().filter(l -> now - time(l.last_updated) <= 2 * DAY).count());
            o.add("subcategories", categoriesJson(c.subcategories));
            out.add(o);
        }
        return out;
    }

    private boolean inside(String categoryId, Category scope) {
        if (scope.id.equals(categoryId)) return true;
        for (Category sub : scope.subcategories) if (inside(categoryId, sub)) return true;
        return false;
    }

    /** The unsold listings of the category and its subcategories (all categories for null), newest first. */
    private List<Listing> visible(Category scope) {
        List<Listing> out = new ArrayList<>();
        for (Listing l : store.listings.values())
            if (l.sold == 0 && (scope == null || inside(l.category_id, scope))) out.add(l);
        return newestFirst(out);
    }

    private static List<Listing> newestFirst(List<Listing> list) {
        list.sort(Comparator.comparingLong((Listing l) -> time(l.last_updated)).reversed());
        return list;
    }

    private JsonArray listingsJson(List<Listing> list) {
        JsonArray out = new JsonArray();
        for (Listing l : list) out.add(listingJson(l));
        return out;
    }

    private JsonObject listingJson(Listing l) {
        JsonObject o = gson.toJsonTree(l).getAsJsonObject();
        o.remove("views");
        o.remove("address_id");
        o.remove("coarse_address");
        JsonArray urls = new JsonArray();
        for (String image : l.image_ids) urls.add(imageUrl(image, ".jpg"));
        o.add("image_urls", urls);
        User p = store.users.get(l.publisher_id);
        o.addProperty("publisher_name", p.first_name + " " + p.last_name);
        o.addProperty("publisher_phone_number", p.mobile_phone);
        o.addProperty("publisher_email", p.email);
        o.addProperty("views_counter", String.valueOf(l.views));
        o.addProperty("favorites_counter", String.valueOf(store.users.values().stream().filter(u -> u.favorites.contains(l.id)).count()));
        o.addProperty("listing_status", l.sold == 1 ? "Πωλήθηκε" : "Διαθέσιμη");
        o.addProperty("status_image_url", imageUrl(l.sold == 1 ? "status_sold" : "status_active", ".png"));
        return o;
    }

    /** Search with the parameters of SearchClass.constructUrl. */
    private List<Listing> search(Category scope, Map<String, String> q) {
        String input = q.containsKey("input") ? q.get("input").toLowerCase(Locale.ROOT) : null;
        Double from = number(q.get("price_from")), to = number(q.get("price_to"));
        List<String[]> specs = new ArrayList<>();
        String technical = q.get("technical_specs");
        if (technical != null && technical.length() > 2)
            for (String item : technical.substring(1, technical.length() - 1).split(",")) {
                int dash = item.indexOf('-');
                specs.add(new String[]{item.substring(0, dash), item.substring(dash + 1)});
            }
        List<Listing> out = new ArrayList<>();
        for (Listing l : visible(scope)) {
            if (input != null && !(l.name + " " + l.description).toLowerCase(Locale.ROOT).contains(input)) continue;
            double price = Double.parseDouble(l.price);
            if (from != null && price < from || to != null && price > to) continue;
            if (specs.stream().allMatch(s -> matches(l, s[0], s[1]))) out.add(l);
        }
        String sort = q.getOrDefault("sort_by", "43");
        if (sort.equals("41")) out.sort(Comparator.comparingDouble(l -> Double.parseDouble(l.price)));
        if (sort.equals("42")) out.sort(Comparator.comparingDouble((Listing l) -> Double.parseDouble(l.price)).reversed());
        if (sort.equals("44")) {
            double lat = Double.parseDouble(q.get("lat")), lon = Double.parseDouble(q.get("lon"));
            out.sort(Comparator.comparingDouble(l -> l.address == null ? Double.MAX_VALUE
                    : km(lat, lon, Double.parseDouble(l.address.latitude), Double.parseDouble(l.address.longitude))));
        }
        return out;
    }

    /** "id-value" must equal a pick-list value; "id_from-n" / "id_to-n" bound a ranged value; an empty value matches all. */
    private static boolean matches(Listing l, String id, String value) {
        if (value.isEmpty()) return true;
        boolean lower = id.endsWith("_from"), upper = id.endsWith("_to");
        if (lower || upper) {
            String base = id.substring(0, id.lastIndexOf('_'));
            Double bound = number(value);
            for (Spec s : l.technical_capabilities_ranged)
                if (s.technical_specification_id.equals(base)) {
                    Double v = number(s.selected_value);
                    return v != null && bound != null && (lower ? v >= bound : v <= bound);
                }
            return false;
        }
        for (Spec s : l.technical_capabilities)
            if (s.technical_specification_id.equals(id)) return value.equalsIgnoreCase(s.selected_value);
        return false;
    }

    private static double km(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
        return 6371 * 2 * Math.asin(Math.sqrt(a));
    }

    /** Stores the "image" part of the multipart upload and answers its id. */
    private JsonObject uploadImage(Call c) {
        if (c.user() == null) return notLoggedIn();
        String contentType = c.ex.getRequestHeaders().getFirst("Content-Type");
        String boundary = contentType.substring(contentType.indexOf("boundary=") + 9);
        String text = new String(c.raw, StandardCharsets.ISO_8859_1);
        int part = text.indexOf("name=\"image\"");
        if (part < 0) return error("Δεν στάλθηκε εικόνα.", "1");
        int start = text.indexOf("\r\n\r\n", part) + 4, end = text.indexOf("\r\n--" + boundary, start);
        String id = "u" + store.newId();
        store.images.put(id, Arrays.copyOfRange(c.raw, start, end));
        return obj("image_id", id);
    }

    /** New listing (id null) or edit of an own listing, from the Post_listing body. */
    private JsonObject saveListing(User u, String id, Listing data) {
        if (u == null) return notLoggedIn();
        Listing l = id == null ? new Listing() : store.listings.get(id);
        if (l == null) return error("Η αγγελία δεν βρέθηκε.", "3");
        if (id != null && !l.publisher_id.equals(u.id)) return error("Η αγγελία δεν είναι δική σας.", "1");
        if (data == null || !store.categoryById.containsKey(data.category_id)) return error("Επιλέξτε κατηγορία.", "1");
        if (blank(data.name) || number(data.price) == null) return error("Συμπληρώστε τίτλο και τιμή.", "1");
        if (data.image_ids == null || data.image_ids.isEmpty()) return error("Προσθέστε τουλάχιστον μία φωτογραφία.", "1");
        if (id == null) {
            l.id = store.newId();
            l.publisher_id = u.id;
            l.selling = u.iban != null ? 1 : 0;
            l.has_units = "1";
            store.listings.put(l.id, l);
        }
        l.name = data.name;
        l.description = data.description;
        l.price = money(number(data.price));
        l.category_id = data.category_id;
        l.image_ids = data.image_ids;
        l.technical_capabilities = data.technical_capabilities == null ? new ArrayList<>() : data.technical_capabilities;
        l.technical_capabilities_ranged = data.technical_capabilities_ranged == null ? new ArrayList<>() : data.technical_capabilities_ranged;
        l.local_pickup = data.local_pickup;
        Address a = Store.copy(Store.address(u, data.address_id));
        if (a != null && data.coarse_address != null) a.area = data.coarse_address;
        if (a != null || id == null) l.address = a;
        l.last_updated = now();
        return obj("listing", listingJson(l));
    }

    /** sold 1 / unsold 0 / delete -1 on an own listing. */
    private JsonObject ownListing(User u, String id, int sold) {
        if (u == null) return notLoggedIn();
        Listing l = store.listings.get(id);
        if (l == null) return error("Η αγγελία δεν βρέθηκε.", "3");
        if (!l.publisher_id.equals(u.id)) return error("Η αγγελία δεν είναι δική σας.", "1");
        if (sold < 0) store.listings.remove(id);
        else l.sold = sold;
        return new JsonObject();
    }

    // ---------------------------------------------------------------- saved searches

    private JsonObject saveNotification(User u, String id, Notification n) {
        if (u == null) return notLoggedIn();
        if (n == null || !store.categoryById.containsKey(n.category_id)) return error("Επιλέξτε κατηγορία.", "1");
        if (n.technical_capabilities == null) n.technical_capabilities = new ArrayList<>();
        if (n.technical_capabilities_ranged == null) n.technical_capabilities_ranged = new ArrayList<>();
        for (Spec s : n.technical_capabilities_ranged) if (s.selected_value == null) s.selected_value = "";
        if (id == null) {
            n.id = store.newId();
            u.notifications.add(n);
            return obj("message", "Η ειδοποίηση αποθηκεύτηκε.");
        }
        for (int i = 0; i < u.notifications.size(); i++)
            if (u.notifications.get(i).id.equals(id)) {
                n.id = id;
                u.notifications.set(i, n);
                return obj("message", "Η ειδοποίηση ενημερώθηκε.");
            }
        return error("Η ειδοποίηση δεν βρέθηκε.", "3");
    }

    // ---------------------------------------------------------------- addresses, IBAN, profile, feedback, payments

    /** Add (no id), edit (id) or remove (address_remove non-zero) an address; answers ResultPostAddress. */
    private JsonObject saveAddress(Address a) {
        User u = a == null ? null : session(a.session_id);
        if (u == null) return obj("error", "Πρέπει να συνδεθείτε.");
        boolean remove = a.address_remove != null && a.address_remove != 0;
        a.session_id = null;
        a.address_remove = null;
        Address old = Store.address(u, a.id);
        if (!blank(a.id) && old == null) return obj("error", "Η διεύθυνση δεν βρέθηκε.");
        if (remove) {
            u.addresses.remove(old);
            return obj("address_id", Integer.parseInt(old.id));
        }
        if (blank(a.full_address)) return obj("error", "Συμπληρώστε τη διεύθυνση.");
        if (a.area == null) a.area = a.city;
        if (old == null) {
            a.id = store.newId();
            u.addresses.add(a);
        } else u.addresses.set(u.addresses.indexOf(old), a);
        if (u.address_id == null) u.address_id = a.id;
        return obj("address_id", Integer.parseInt(a.id));
    }

    /** Add, replace or remove the payout IBAN; answers ResultPostIban. */
    private JsonObject saveIban(JsonObject body) {
        User u = session(body.get("token").getAsString());
        if (u == null) return obj("error", "Πρέπει να συνδεθείτε.");
        if (body.get("iban_remove").getAsInt() != 0) {
            if (u.iban == null) return obj("error", "Δεν υπάρχει αποθηκευμένο IBAN.");
            String id = u.iban.id;
            u.iban = null;
            return obj("iban_id", Integer.parseInt(id));
        }
        String iban = body.get("iban").getAsString().replace(" ", "").toUpperCase(Locale.ROOT);
        if (body.get("name") == null || blank(body.get("name").getAsString())) return obj("error", "Συμπληρώστε το όνομα δικαιούχου.");
        if (!validIban(iban)) return obj("error", "Μη έγκυρο IBAN.");
        Iban i = new Iban();
        i.id = u.iban != null ? u.iban.id : store.newId();
        i.name = body.get("name").getAsString();
        i.iban = iban;
        u.iban = i;
        return obj("iban_id", Integer.parseInt(i.id));
    }

    /** ISO 13616 check digits (mod 97). */
    private static boolean validIban(String iban) {
        if (!iban.matches("[A-Z]{2}[0-9]{2}[A-Z0-9]{11,30}")) return false;
        int mod = 0;
        for (char ch : (iban.substring(4) + iban.substring(0, 4)).toCharArray()) {
            int v = Character.digit(ch, 36);
            mod = (v < 10 ? mod * 10 + v : mod * 100 + v) % 97;
        }
        return mod == 1;
    }

    private JsonObject profile(String sid, String publisherId) {
        User u = publisherId.equals("me") ? session(sid) : store.users.get(publisherId);
        if (u == null) return obj("error", "Ο χρήστης δεν βρέθηκε.");
        JsonObject o = new JsonObject();
        Address a = Store.address(u, u.address_id);
        if (a != null) {
            JsonObject place = new JsonObject();
            place.addProperty("area", a.area);
            place.addProperty("latitude", a.latitude);
            place.addProperty("longitude", a.longitude);
            o.add("profile_address", place);
        }
        List<Listing> listings = new ArrayList<>();
        for (Listing l : visible(null)) if (l.publisher_id.equals(u.id)) listings.add(l);
        o.add("listings", listingsJson(listings));
        o.add("feedback", feedback(u));
        return o;
    }

    /** ResultsFeedback of a seller: average rating, count and the reviews, newest first. */
    private JsonObject feedback(User seller) {
        JsonArray list = new JsonArray();
        double sum = 0;
        for (int i = store.reviews.size() - 1; i >= 0; i--) {
            Review r = store.reviews.get(i);
            if (seller == null || !r.seller_id.equals(seller.id)) continue;
            JsonObject o = new JsonObject();
            o.addProperty("title", r.title);
            o.addProperty("date", r.date);
            o.addProperty("name", r.name);
            o.addProperty("text", r.text);
            o.addProperty("rating", r.rating);
            list.add(o);
            sum += Double.parseDouble(r.rating);
        }
        JsonObject o = new JsonObject();
        o.addProperty("total_rating", String.format(Locale.ROOT, "%.1f", list.size() == 0 ? 0 : sum / list.size()));
        o.addProperty("reviews", String.valueOf(list.size()));
        o.add("feedback", list);
        return o;
    }

    /**
     * Body {"session_id", "seller_id", "rating", "comment"} and the purchase reviewed, as "product_id" or as the
     * my_payments entry under "payment" (matched by title); without either, the oldest purchase from that seller
     * not yet reviewed. Answers NewApiBaseResponse.
     */
    private JsonObject addFeedback(Call c) {
        User u = session(c.str("session_id"));
        if (u == null) return obj("error", "Πρέπει να συνδεθείτε.");
        Double rating = number(c.str("rating"));
        if (rating == null || rating < 1 || rating > 5) return obj("error", "Επιλέξτε βαθμολογία.");
        if (blank(c.str("comment"))) return obj("error", "Γράψτε ένα σχόλιο.");
        Purchase p = null, given = c.body("payment", Purchase.class);
        for (Purchase each : store.purchases)
            if (p == null && !each.has_feedback && each.buyer_id.equals(u.id) && each.seller_id.equals(c.str("seller_id"))
                    && (c.str("product_id") == null || each.product_id.equals(c.str("product_id")))
                    && (given == null || each.title.equals(given.title))) p = each;
        if (p == null) return obj("error", "Δεν υπάρχει αγορά για αξιολόγηση.");
        p.has_feedback = true;
        p.rating = rating.floatValue();
        Review r = new Review();
        r.seller_id = p.seller_id;
        r.buyer_id = u.id;
        r.title = p.title;
        r.date = new SimpleDateFormat("dd.MM.yyyy", Locale.ROOT).format(new Date());
        r.name = u.first_name + " " + u.last_name.charAt(0) + ".";
        r.text = c.str("comment");
        r.rating = String.valueOf(rating.intValue());
        store.reviews.add(r);
        return new JsonObject();
    }

    private JsonObject myPayments(User u, String sellerId) {
        if (u == null) return notLoggedIn();
        JsonArray list = new JsonArray();
        for (Purchase p : store.purchasesOf(u.id)) {
            if (!blank(sellerId) && !p.seller_id.equals(sellerId)) continue;
            JsonObject o = gson.toJsonTree(p).getAsJsonObject();
            o.addProperty("image", imageUrl(p.image, ".jpg"));
            list.add(o);
        }
        return obj("my_payments", list);
    }

    // ---------------------------------------------------------------- buying

    private static final double SHIPPING_BASE = 3.0, SHIPPING_PER_KM = 0.01;

    /** Address "0" is pickup. Answers ResultShippingCost. */
    private JsonObject shipping(User u, String listingId, String addressId) {
        Listing l = store.listings.get(listingId);
        if (u == null) return obj("error", "Πρέπει να συνδεθείτε.");
        if (l == null) return obj("error", "Η αγγελία δεν βρέθηκε.");
        double price = Double.parseDouble(l.price), cost;
        if (addressId.equals("0")) cost = 0;
        else {
            Address to = Store.address(u, addressId);
            if (to == null) return obj("error", "Η διεύθυνση δεν βρέθηκε.");
            if (l.address == null) return obj("error", "Ο πωλητής δεν έχει δηλώσει διεύθυνση αποστολής.");
            cost = SHIPPING_BASE + SHIPPING_PER_KM * km(Double.parseDouble(l.address.latitude), Double.parseDouble(l.address.longitude),
                    Double.parseDouble(to.latitude), Double.parseDouble(to.longitude));
        }
        JsonObject o = new JsonObject();
        o.addProperty("shipping_cost", money(cost));
        o.addProperty("total_cost", money(price + Double.parseDouble(money(cost))));
        o.addProperty("price", money(price));
        return o;
    }

    /** Records the purchase (PostCheckoutValue body); answers ResultCheckout. */
    private JsonObject checkout(JsonObject body) {
        User u = session(body.get("session_id").getAsString());
        Listing l = store.listings.get(body.get("product_id").getAsString());
        String addressId = body.get("address_id").getAsString(), type = body.get("payment_type").getAsString();
        String token = body.has("payment_token") ? body.get("payment_token").getAsString() : "";
        boolean local = "local".equals(body.get("delivery_type").getAsString());
        String problem = null;
        if (u == null) problem = "Πρέπει να συνδεθείτε.";
        else if (l == null) problem = "Η αγγελία δεν βρέθηκε.";
        else if (l.sold == 1 || !"1".equals(l.has_units) || l.selling == null || l.selling != 1) problem = "Η αγγελία δεν είναι διαθέσιμη για αγορά.";
        else if (l.publisher_id.equals(u.id)) problem = "Δεν μπορείτε να αγοράσετε δική σας αγγελία.";
        else if (!local && Store.address(u, addressId) == null) problem = "Επιλέξτε διεύθυνση αποστολής.";
        else if (!(type.equals("cash") && token.equals("cash") || type.equals("everypay") && !token.isEmpty())) problem = "Μη έγκυρος τρόπος πληρωμής.";
        JsonObject o = new JsonObject();
        if (problem != null) {
            o.add("error", obj("visible", problem));
            return o;
        }
        JsonObject cost = shipping(u, l.id, local ? "0" : addressId);
        if (cost.has("error")) {
            o.add("error", obj("visible", cost.get("error").getAsString()));
            return o;
        }
        Purchase p = new Purchase();
        p.id = store.newId();
        p.buyer_id = u.id;
        p.seller_id = l.publisher_id;
        p.product_id = l.id;
        p.title = l.name;
        p.image = l.image_ids.get(0);
        p.description = l.description;
        p.date = now();
        p.price = l.price;
        p.shipping_cost = cost.get("shipping_cost").getAsString();
        p.total_cost = cost.get("total_cost").getAsString();
        p.payment_type = type;
        p.delivery_type = local ? "local" : "normal";
        p.address_id = addressId;
        store.purchases.add(p);
        l.sold = 1;
        l.has_units = "0";
        o.addProperty("success", "Η παραγγελία " + p.id + " καταχωρήθηκε.");
        return o;
    }

    // ---------------------------------------------------------------- saved cards

    /** Body EveryPayAddCreditCard; answers Results_everypay_add_card. */
    private JsonObject addCard(JsonObject body) {
        User u = session(body.get("session_id").getAsString());
        String number = body.get("cc_number").getAsString().replaceAll("[ -]", "");
        String[] exp = body.get("cc_exp").getAsString().split("/");
        String cvv = body.get("cc_cvv").getAsString();
        String problem = null;
        int month = exp.length == 2 && exp[0].trim().matches("\\d{1,2}") ? Integer.parseInt(exp[0].trim()) : 0;
        int year = exp.length == 2 && exp[1].trim().matches("\\d{2}|\\d{4}") ? Integer.parseInt(exp[1].trim()) : 0;
        if (year < 100) year += 2000;
        Calendar today = Calendar.getInstance();
        if (u == null) problem = "Πρέπει να συνδεθείτε.";
        else if (!number.matches("\\d{12,19}") || !luhn(number)) problem = "Μη έγκυρος αριθμός κάρτας.";
        else if (month < 1 || month > 12 || year * 12 + month < today.get(Calendar.YEAR) * 12 + today.get(Calendar.MONTH) + 1)
            problem = "Μη έγκυρη ημερομηνία λήξης.";
        else if (!cvv.matches("\\d{3,4}")) problem = "Μη έγκυρος κωδικός CVV.";
        JsonObject o = new JsonObject();
        if (problem != null) {
            o.add("error", obj("visible", problem));
            return o;
        }
        Card card = new Card();
        int prefix = Integer.parseInt(number.substring(0, 4));
        card.type = number.startsWith("4") ? "Visa" : prefix / 100 >= 51 && prefix / 100 <= 55 || prefix >= 2221 && prefix <= 2720 ? "MasterCard" : "Maestro";
        card.token = "ctn_" + UUID.randomUUID().toString().replace("-", "").substring(0, 16);
        card.cc_digits = number.substring(number.length() - 4);
        card.expiration_month = String.format("%02d", month);
        card.expiration_year = String.valueOf(year);
        u.cards.add(card);
        o.addProperty("success", "Η κάρτα προστέθηκε.");
        return o;
    }

    private static boolean luhn(String number) {
        int sum = 0;
        for (int i = 0; i < number.length(); i++) {
            int d = number.charAt(number.length() - 1 - i) - '0';
            if (i % 2 == 1) d = d * 2 > 9 ? d * 2 - 9 : d * 2;
            sum += d;
        }
        return sum % 10 == 0;
    }

    // ---------------------------------------------------------------- Google Places web

    private JsonObject autocomplete(String input) {
        // Predictions come only from a case-insensitive substring match against each stored
        // description. The key, location, radius, language, types and components parameters are
        // ignored, whereas Google requires a valid key (otherwise REQUEST_DENIED) and uses the
        // others to bias or restrict its predictions.
        JsonArray predictions = new JsonArray();
        for (Place p : store.places) {
            if (input.isEmpty() || !p.description.toLowerCase(Locale.ROOT).contains(input.toLowerCase(Locale.ROOT))) continue;
            // Each prediction built here lacks the matched_substrings and terms arrays that
            // Google's autocomplete predictions carry.
            JsonObject o = new JsonObject();
            o.addProperty("description", p.description);
            o.addProperty("place_id", p.place_id);
            o.addProperty("id", p.place_id);
            o.addProperty("reference", p.place_id);
            JsonObject formatting = new JsonObject();
            formatting.addProperty("main_text", p.main_text);
            formatting.addProperty("secondary_text", p.secondary_text);
            o.add("structured_formatting", formatting);
            predictions.add(o);
        }
        JsonObject o = obj("status", predictions.size() == 0 ? "ZERO_RESULTS" : "OK");
        o.add("predictions", predictions);
        return o;
    }

    private JsonObject placeDetails(Place p) {
        // The result holds only place_id, address_components, formatted_address and
        // geometry.location, and the fields parameter is ignored. Google's details result also
        // carries other fields, such as name and the geometry viewport, unless fields narrows it.
        JsonObject result = new JsonObject();
        result.addProperty("place_id", p.place_id);
        result.add("address_components", gson.toJsonTree(p.address_components));
        result.addProperty("formatted_address", p.formatted_address);
        JsonObject location = new JsonObject();
        location.addProperty("lat", p.lat);
        location.addProperty("lng", p.lng);
        result.add("geometry", obj("location", location));
        JsonObject o = obj("status", "OK");
        o.add("result", result);
        return o;
    }
}
