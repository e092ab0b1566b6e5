/*
 * Holds every server endpoint address as a constant, plus one shared instance built on Operations.
 * Older calls are built from BASE_URL, under an api path, while newer ones are full addresses
 * under a rest path, mostly v4 with a few v5. Callers use getInstance for the shared object and
 * these constants as request targets.
 */
package com.quavebex.pouliseto.rest;

import com.quavebex.pouliseto.library.Operations;

public class RestServices extends Operations {

    private static final String TAG = "RestServices";

    /**
     * Shared instance, created lazily by getInstance.
     */
    private static RestServices rest;

    /**
     * The root for the older user, listing and category calls, joined with the relative paths
     * below.
     */
    public static final String BASE_URL = "https://www.shop.example/api/v4/";
    public static final String NEW_BASE_URL = "https://www.shop.example/rest/v4/";
    public static final String BRAINTREE_ADD_PAYPAL_METHOD = "https://www.shop.example/rest/v4/add_paypal_method/";
    public static final String BRAINTREE_DELETE_PAYPAL_ACCOUNT = "https://www.shop.example/rest/v4/remove_paypal_method/";
    public static final String BRAINTREE_GENERATE_TOKEN = "https://www.shop.example/rest/v4/generate_braintree_token/";
    public static final String BRAINTREE_GET_PAYPAL_METHODS = "https://www.shop.example/rest/v4/get_paypal_methods/";
    /**
     * This one and EVERYPAY_GET_CARDS point at the v5 rest path, while the other full addresses
     * here use v4.
     */
    public static final String CHECKOUT = "https://www.shop.example/rest/v5/checkout/";
    public static final String EDIT_ADDRESS = "https://www.shop.example/rest/v4/add_address/";
    public static final String EDIT_IBAN = "https://www.shop.example/rest/v4/add_iban/";
    public static final String EVERYPAY_ADD_CARD = "https://www.shop.example/rest/v4/add_everypay_card/";
    public static final String EVERYPAY_GET_CARDS = "https://www.shop.example/rest/v5/get_cards/";
    public static final String EVERYPAY_REMOVE_CARD = "https://www.shop.example/rest/v4/remove_everypay_card/";
    public static final String GET_ADDRESSES = "https://www.shop.example/rest/v4/get_address/";
    public static final String GET_COMMISSION = "https://www.shop.example/rest/v4/get_commission/";
    public static final String GET_FEEDBACK = "https://www.shop.example/rest/v4/get_feedback/";
    public static final String GET_IBAN = "https://www.shop.example/rest/v4/get_iban/";
    public static final String GET_PAYMENTS = "https://www.shop.example/rest/v4/my_payments/";
    public static final String SEND_REVIEW = "https://www.shop.example/rest/v4/add_feedback/";
    public static final String SHIPPING_COSTS = "https://www.shop.example/rest/v4/get_shipping_cost/";
    public static final String USER_PROFILE = "https://www.shop.example/rest/v4/get_profile/";
    public static final String WISHLIST_ADDRESSES = "https://www.shop.example/rest/v4/wishlist_addresses/";
    public static final String NEW_BASE_URL_V5 = "https://www.shop.example/rest/v5/";

    /**
     * Each of these is BASE_URL plus a relative path; USER_CONFIRM_SIGNUP, for example, ends in
     * "api/v4/user/confirm".
     */
    public static final String USER = BASE_URL + "user";
    public static final String USER_CONFIRM_SIGNUP = BASE_URL + "user/confirm";
    public static final String LOGIN_USER = BASE_URL + "user/session";
    public static final String LOGIN_FACEBOOK_USER = BASE_URL + "user/session-with-facebook";
    public static final String LOGIN_DEVICE = BASE_URL + "user/device";
    public static final String RESEND_CONFIRMATION_CODE = BASE_URL + "user/resend-confirmation-code";
    public static final String USER_LISTINGS = BASE_URL + "user/listings";
    public static final String USER_FAVORITES = BASE_URL + "user/favorites";
    public static final String USER_NOTIFICATIONS = BASE_URL + "user/notifications";
    public static final String UPLOAD_IMAGE = BASE_URL + "listings/upload-image";
    public static final String CATEGORIES = BASE_URL + "categories";
    /**
     * The only derived address ending in a slash, so a listing segment can be appended directly.
     */
    public static final String LISTINGS = BASE_URL + "listings/";
    public static final String LISTINGS_VIEW_COUNTERS = BASE_URL + "listings/view_counters";

    /**
     * Public, so other instances can still be made alongside the one getInstance returns.
     */
    public RestServices() {
    }

    /**
     * Created on the first call and the same object returned after that.
     */
    public static RestServices getInstance() {
        if (rest == null) {
            rest = new RestServices();
        }

        return rest;
    }

}
