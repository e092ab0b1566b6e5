// Stand-in for the data of the app's marketplace server (which can't be had): the in-memory store
// behind StubServer, seeded from stub-seed.json on the class path. Field names are the JSON keys.
package com.quavebex.pouliseto.stub;

import com.google.gson.Gson;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import javax.imageio.ImageIO;

public class Store {

    public static class Spec {
        public String technical_specification_id, name, name_from, name_to;
        public List<String> values;
        public String selected_value, selected_value_from, selected_value_to;
    }

    public static class Sort {
        public String id, name;
    }

    public static class Category {
        public String id, name, image, color;
        public List<Category> subcategories = new ArrayList<>();
        public List<Spec> specifications_with_list_values = new ArrayList<>();
        public List<Spec> specifications_with_range_values = new ArrayList<>();
        public List<Sort> sorting_specifications = new ArrayList<>();
    }

    public static class Address {
        public String session_id, id, name, full_address, postal_code, city, comments, latitude, longitude, area;
        public Integer address_remove;
    }

    public static class Iban {
        public String id, name, iban;
    }

    public static class Card {
        public String type, token, cc_digits, expiration_month, expiration_year;
    }

    public static class Device {
        public String owner, os_version, os_type, device_model, app_version, device_token;
    }

    public static class Notification {
        public String id, price_from, price_to, category_id;
        public List<Spec> technical_capabilities, technical_capabilities_ranged;
    }

    public static class User {
        public String id, first_name, last_name, email, mobile_phone, password, facebook_uid, address_id;
        public Boolean newsletter;
        public boolean confirmed;
        public String confirmation_code;
        public List<Address> addresses = new ArrayList<>();
        public Iban iban;
        public List<Card> cards = new ArrayList<>();
        public List<String> favorites = new ArrayList<>();
        public List<Notification> notifications = new ArrayList<>();
        public List<Device> devices = new ArrayList<>();
    }

    public static class Listing {
        public String id, name, description, price, category_id, publisher_id, last_updated;
        public List<String> image_ids = new ArrayList<>();
        public List<Spec> technical_capabilities = new ArrayList<>();
        public List<Spec> technical_capabilities_ranged = new ArrayList<>();
        public String address_id, coarse_address;
        public Address address;
        public Integer selling;
        public String has_units;
        public boolean local_pickup;
        public int sold, views;
    }

    public static class Purchase {
        public String id, buyer_id, seller_id, product_id, title, image, description, date;
        public String price, shipping_cost, total_cost, payment_type, delivery_type, address_id;
        public boolean has_feedback;
        public float rating;
    }

    public static class Review {
        public String seller_id, buyer_id, title, date, name, text, rating;
    }

    public static class Place {
        public String place_id, description, main_text, secondary_text, formatted_address;
        public double lat, lng;
        public List<Component> address_components = new ArrayList<>();
    }

    public static class Component {
        public String long_name, short_name;
        public List<String> types;
    }

    /** A report or a wish-list request: who sent it about which listing. */
    public static class Request {
        public String listing_id, user_id;
    }

    private static class Seed {
        List<Category> categories;
        List<User> users;
        List<Listing> listings;
        List<Purchase> purchases;
        List<Review> reviews;
        List<Place> places;
    }

    public final List<Category> categories;
    public final Map<String, Category> categoryById = new HashMap<>();
    public final Map<String, User> users = new LinkedHashMap<>();
    public final Map<String, Listing> listings = new LinkedHashMap<>();
    public final List<Purchase> purchases;
    public final List<Review> reviews;
    public final List<Place> places;
    public final List<Request> reports = new ArrayList<>();
    public final List<Request> wishes = new ArrayList<>();
    /** session id to user id */
    public final Map<String, String> sessions = new HashMap<>();
    /** image id to the bytes served for every size variant of it */
    public final Map<String, byte[]> images = new HashMap<>();
    private final Random random = new Random();
    private int lastId = 1000;

    Store() {
        Seed seed;
        try (Reader in = new InputStreamReader(Store.class.getResourceAsStream("/stub-seed.json"), StandardCharsets.UTF_8)) {
            seed = new Gson().fromJson(in, Seed.class);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        categories = seed.categories;
        purchases = seed.purchases;
        reviews = seed.reviews;
        places = seed.places;
        for (User u : seed.users) users.put(u.id, u);
        for (Listing l : seed.listings) {
            l.address = copy(address(users.get(l.publisher_id), l.address_id));
            listings.put(l.id, l);
            for (String image : l.image_ids) images.put(image, image(image, hue(image), "jpg", 160, 120));
        }
        index(categories, null);
        images.put("status_active", image("status_active", new Color(0x39B54A), "png", 48, 48));
        images.put("status_sold", image("status_sold", new Color(0xD0021B), "png", 48, 48));
    }

    private void index(List<Category> list, Color parent) {
        for (Category c : list) {
            Color color = c.color != null ? new Color(Integer.parseInt(c.color, 16)) : parent.brighter();
            categoryById.put(c.id, c);
            images.put(c.image, image(c.image, color, "png", 96, 96));
            index(c.subcategories, color);
        }
    }

    private static Color hue(String name) {
        return Color.getHSBColor((name.hashCode() & 0xff) / 255f, 0.45f, 0.85f);
    }

    /** One solid colour image. */
    private static byte[] image(String name, Color color, String format, int width, int height) {
        BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < width; x++)
            for (int y = 0; y < height; y++) img.setRGB(x, y, color.getRGB());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, format, out);
        } catch (IOException e) {
            throw new IllegalStateException(name, e);
        }
        return out.toByteArray();
    }

    String newId() {
        return String.valueOf(++lastId);
    }

    String newSession(User user) {
        String sid = UUID.randomUUID().toString().replace("-", "");
        sessions.put(sid, user.id);
        return sid;
    }

    /** Makes a new confirmation code and "sends" it by SMS, printed to the output. */
    void sendCode(User user) {
        user.confirmation_code = String.format("%04d", random.nextInt(10000));
        System.out.println("SMS to " + user.mobile_phone + ": confirmation code " + user.confirmation_code);
    }

    static Address address(User user, String id) {
        if (user == null || id == null) return null;
        for (Address a : user.addresses) if (a.id.equals(id)) return a;
        return null;
    }

    static Address copy(Address a) {
        return a == null ? null : new Gson().fromJson(new Gson().toJson(a), Address.class);
    }

    // ---- for tests ----

    public synchronized User userByEmail(String email) {
        for (User u : users.values()) if (u.email.equalsIgnoreCase(email)) return u;
        return null;
    }

    /** The last confirmation code sent to the user with this phone number or e-mail. */
    public synchronized String confirmationCode(String phoneOrEmail) {
        for (User u : users.values())
            if (phoneOrEmail.equals(u.mobile_phone) || phoneOrEmail.equalsIgnoreCase(u.email)) return u.confirmation_code;
        return null;
    }

    /** Logs the user in as the log-in call does and returns the session id. */
    public synchronized String openSession(String email) {
        return newSession(userByEmail(email));
    }

    public synchronized List<Listing> listingsOf(String userId) {
        List<Listing> out = new ArrayList<>();
        for (Listing l : listings.values()) if (l.publisher_id.equals(userId)) out.add(l);
        return out;
    }

    public synchronized List<Listing> favoritesOf(String userId) {
        List<Listing> out = new ArrayList<>();
        for (String id : users.get(userId).favorites) if (listings.containsKey(id)) out.add(listings.get(id));
        return out;
    }

    public synchronized List<Purchase> purchasesOf(String buyerId) {
        List<Purchase> out = new ArrayList<>();
        for (Purchase p : purchases) if (p.buyer_id.equals(buyerId)) out.add(p);
        return out;
    }
}
