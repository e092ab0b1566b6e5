/*
 * Carries a user's account fields between the app and the server as Gson JSON; fields whose JSON
 * key differs from the Java name are renamed with SerializedName, and the rest keep their own
 * names. The first six fields and the address have setters for building a request, while
 * formattedAddress, ibanNumber and iban have only getters and are filled from a reply.
 */
package com.quavebex.pouliseto.objects;

import com.google.gson.annotations.SerializedName;
import com.quavebex.pouliseto.rest.newapi.UserAddress;

/**
 * Account data under "user_signup_data". A null field is left out of the JSON, so an update
 * without a password or newsletter value does not send one.
 */
public class User {

    @SerializedName("first_name")
    private String firstName;

    @SerializedName("last_name")
    private String lastName;

    private String email;

    @SerializedName("mobile_phone")
    private String mobilePhone;

    private String password;

    /**
     * Boxed so it stays null, and is left out, until setSubscribeToNewsletter is called; the
     * setter takes a primitive, so after that call it can no longer be set back to null.
     */
    @SerializedName("newsletter")
    private Boolean subscribeToNewsletter;

    private UserAddress address;

    @SerializedName("formatted_address")
    private String formattedAddress;

    @SerializedName("iban_number")
    private String ibanNumber;

    /**
     * Has no SerializedName, so its JSON key is iban, next to the separate iban_number string.
     */
    private Iban iban;

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getMobilePhone() {
        return mobilePhone;
    }

    public void setMobilePhone(String mobilePhone) {
        this.mobilePhone = mobilePhone;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setSubscribeToNewsletter(boolean subscribeToNewsletter) {
        this.subscribeToNewsletter = subscribeToNewsletter;
    }

    public UserAddress getAddress() {
        return address;
    }

    public void setAddress(UserAddress address) {
        this.address = address;
    }

    public String getFormattedAddress() {
        return formattedAddress;
    }

    public String getIbanNumber() {
        return ibanNumber;
    }

    public Iban getIban() {
        return iban;
    }
}
