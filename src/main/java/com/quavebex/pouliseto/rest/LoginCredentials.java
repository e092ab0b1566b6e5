package com.quavebex.pouliseto.rest;

/**
 * Inner object of the log-in body: {"email", "password"}.
 */
public class LoginCredentials {

    public String email;
    public String password;

    public void setEmail(String email) {
        this.email = email;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
