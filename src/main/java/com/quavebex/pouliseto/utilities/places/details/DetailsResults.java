/*
 * Wraps the single place-details object in its result field.
 */
package com.quavebex.pouliseto.utilities.places.details;

public class DetailsResults {

    public Details result;
}
