/*
 * Request body that names a session and, optionally, a seller, serialized by Gson under snake_case
 * keys.
 */
package com.quavebex.pouliseto.rest.newapi;

import com.google.gson.annotations.SerializedName;

public class PaymentsRequest {

    @SerializedName("session_id")
    private String sessionId;

    @SerializedName("seller_id")
    private String sellerId;

    /**
     * With no seller given, sellerId is sent as an empty string rather than dropped, because Gson
     * skips null fields by default.
     */
    public PaymentsRequest(String sessionId){
        this.sessionId = sessionId;
        this.sellerId = "";
    }

    public PaymentsRequest(String sessionId, String sellerId){
        this.sessionId = sessionId;
        this.sellerId = sellerId;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getSellerId() {
        return sellerId;
    }

    public void setSellerId(String sellerId) {
        this.sellerId = sellerId;
    }

}
