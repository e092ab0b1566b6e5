/*
 * Pairs a session id with a card token; callers assign both public fields directly.
 */
package com.quavebex.pouliseto.rest.newapi.everypay;

public class RemoveCreditCardRequest {
    public String session_id;
    public String token;
}
