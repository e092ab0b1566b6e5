/*
 * Holds one autocomplete suggestion; toString returns only its description, which is therefore the
 * suggestion's display text.
 */
package com.quavebex.pouliseto.utilities.places.autocomplete;

public class Places {

    public String id;
    public String reference;
    public String place_id;
    public String description;

    @Override
    public String toString(){

        return this.description;
    }
}
