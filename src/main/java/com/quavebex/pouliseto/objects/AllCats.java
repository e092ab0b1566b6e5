/*
 * Holds the category list that Gson fills from a JSON reply.
 */
package com.quavebex.pouliseto.objects;

import java.util.List;

public class AllCats {
    public List<Categories> categories;
}
