/*
 * Request body to save or remove a bank account entry, with iban_remove sent as 1 or 0.
 */
package com.quavebex.pouliseto.rest.newapi;

import com.google.gson.annotations.SerializedName;
import com.quavebex.pouliseto.objects.Iban;

public class PostIban {

    public String token, id, name, iban;

    @SerializedName("iban_remove")
    public Integer ibanRemove;

    public PostIban(String token, String name, String iban, Iban ibanContainer, boolean ibanRemove){
        this.token = token;
        // A null container sends an empty id.
        this.id = (ibanContainer==null)? "" : ibanContainer.id;
        this.name = name;
        this.iban = iban;
        this.ibanRemove = (ibanRemove)? 1 : 0;
    }

    /**
     * Removal form that copies the id, name and IBAN from the stored entry and always sets
     * iban_remove to 1. The container must not be null.
     */
    public PostIban(String token, Iban ibanContainer){
        this.token = token;
        this.id = ibanContainer.id;
        this.name = ibanContainer.name;
        this.iban = ibanContainer.getIban();
        this.ibanRemove = 1;
    }

}
