/*
 * Catch-all response model for every REST call: each field matches one JSON key that some endpoint
 * may return. Gson fills only the keys present in a given reply, so most fields stay null, or
 * false for the primitive booleans. Callers test containsError first and then read the one field
 * their endpoint returns.
 */
package com.quavebex.pouliseto.rest;

import com.google.gson.annotations.SerializedName;
import com.quavebex.pouliseto.objects.Categories;
import com.quavebex.pouliseto.objects.Iban;
import com.quavebex.pouliseto.objects.Listing;
import com.quavebex.pouliseto.objects.Notification;
import com.quavebex.pouliseto.objects.User;
import com.quavebex.pouliseto.rest.newapi.Commission;
import com.quavebex.pouliseto.rest.newapi.NewApiBaseResponse;
import com.quavebex.pouliseto.rest.newapi.PaymentsResponse;
import com.quavebex.pouliseto.rest.newapi.ProfileAddress;
import com.quavebex.pouliseto.rest.newapi.ResultCheckout;
import com.quavebex.pouliseto.rest.newapi.ResultPostAddress;
import com.quavebex.pouliseto.rest.newapi.ResultPostIban;
import com.quavebex.pouliseto.rest.newapi.ResultShippingCost;
import com.quavebex.pouliseto.rest.newapi.ResultsFeedback;
import com.quavebex.pouliseto.rest.newapi.UserAddress;
import com.quavebex.pouliseto.rest.newapi.WishListResult;
import com.quavebex.pouliseto.rest.newapi.braintree.Results_braintree_add_payment_method;
import com.quavebex.pouliseto.rest.newapi.braintree.Results_braintree_delete_payment_method;
import com.quavebex.pouliseto.rest.newapi.braintree.Results_braintree_token;
import com.quavebex.pouliseto.rest.newapi.braintree.Results_paypal_accounts;
import com.quavebex.pouliseto.rest.newapi.everypay.Results_everypay_add_card;
import com.quavebex.pouliseto.rest.newapi.everypay.Results_everypay_cards;
import com.quavebex.pouliseto.rest.newapi.everypay.Results_everypay_remove_card;

import java.util.ArrayList;
import java.util.List;

public class RestResponse {

	public String message;
	public String image_id;

	/**
	 * Set only when the server reports an error; containsError depends on it alone.
	 */
	public Error error;

	public List<Categories> categories;
	public Listing listing;
	public List<Listing> listings;
	/**
	 * A boxed Integer, so a reply without "approve" can be told apart from one carrying zero.
	 */
	public Integer approve;

	public List<Commission> commission;

	/**
	 * Read from the JSON key "address", not "addresses".
	 */
	@SerializedName("address")
	public List<UserAddress> addresses;

	public ProfileAddress profile_address;
	public Iban iban;

	public ResultShippingCost shipping_results;
	public WishListResult wishlist_addresses_results;
	public ResultCheckout checkout_results;
	public NewApiBaseResponse add_feedback;
	public ResultsFeedback feedback_results;

	/**
	 * The next three fields take their names from the keys in the annotations, not from the Java
	 * names.
	 */
	@SerializedName("add_address")
	public ResultPostAddress resultPostAddress;

	@SerializedName("add_iban")
	public ResultPostIban resultPostIban;

	@SerializedName("results_creditCards_paypalAccounts")
	public Results_paypal_accounts results_paypal_accounts;

	public Results_braintree_token results_braintree_token;
	public Results_braintree_add_payment_method results_braintree_add_payment_method;
	public Results_braintree_delete_payment_method results_braintree_delete_payment_method;

	public Results_everypay_add_card results_everypay_add_card;
	public Results_everypay_cards results_everypay_cards;
	public Results_everypay_remove_card results_everypay_remove_card;
	/**
	 * Uses the same type as feedback_results but comes from a separate "feedback" key.
	 */
	public ResultsFeedback feedback;

	@SerializedName("favorite_listings")
	public List<Listing> favorite_listings;

	public User user_signup_data;

	public ArrayList<Notification> notifications;
	public String session_id;
	/**
	 * Primitive, so it reads false whenever the key is missing.
	 */
	public boolean confirmed_phone;
	/**
	 * Filled from the "my_payments" key.
	 */
	@SerializedName("my_payments")
	public List<PaymentsResponse> payments;

	/**
	 * A reply with only a message and no error object counts as success.
	 */
	public boolean containsError() {
		return error != null;
	}

}
