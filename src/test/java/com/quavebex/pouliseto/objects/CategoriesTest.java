/*
 * Parses one top category whose only subcategory is sent with no subcategories key. It then checks
 * that the built tree still finds category 21 and traces it back to top category 2.
 */
package com.quavebex.pouliseto.objects;

import static org.junit.Assert.assertEquals;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.junit.Test;

import java.util.List;

/** The category tree the home screen builds from the categories answer (job 1). */
public class CategoriesTest {

    @Test
    public void aLeafSentWithoutASubcategoriesListStillBuildsTheTree() {
        List<Categories> top = new Gson().fromJson("[{\"id\": \"2\", \"name\": \"Οχήματα\", \"color\": \"9E0B0F\","
                + " \"specifications_with_list_values\": [], \"specifications_with_range_values\": [],"
                + " \"subcategories\": [{\"id\": \"21\", \"name\": \"Αυτοκίνητα\","
                + " \"specifications_with_list_values\": [], \"specifications_with_range_values\": []}]}]",
                new TypeToken<List<Categories>>() {}.getType());

        Categories root = Categories.generateRootCategory(top);

        assertEquals("2", root.getCategoryById("21").mainCategory().getId());
    }
}
