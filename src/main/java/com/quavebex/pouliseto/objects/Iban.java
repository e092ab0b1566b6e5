/*
 * Pairs an IBAN string, which Gson maps to the iban key, with an id, a name, a bank and an error
 * text.
 */
package com.quavebex.pouliseto.objects;

import com.google.gson.annotations.SerializedName;
import com.quavebex.pouliseto.rest.newapi.PostIban;
import com.quavebex.pouliseto.rest.newapi.ResultPostIban;

public class Iban
{
    public String id;

    public String name;

    public String error;

    public String bank;

    @SerializedName("iban")
    public String value;

    public Iban ()
    {
    }

    /**
     * The id is the result's ibanId turned into a string by concatenation, and the value is the
     * IBAN from the request.
     */
    public Iban (PostIban request, ResultPostIban result)
    {
        id = "" + result.ibanId;
        value = request.iban;
    }

    public String getIban()
    {
        return value;
    }

    public void setIban(String _value)
    {
        value = _value;
    }


}
