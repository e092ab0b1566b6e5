/*
 * Builds a search with input, a price range, one list spec and distance sort, and checks each
 * parameter of the URL that constructUrl makes. The spec is sent as (5-red), which is its id and
 * selected value. The test then switches to sort 1, clears the specs and empties the input. After
 * that, only the price and sort parameters may remain.
 */
package com.quavebex.pouliseto.objects;

import static org.junit.Assert.assertEquals;

import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

/** The search query the search panel and saved searches send (job 11, 32). */
@RunWith(RobolectricTestRunner.class)
public class SearchClassTest {

    @Test
    public void constructUrlSendsEveryFilterAndLocationOnlyForDistanceSort() {
        SearchClass search = new SearchClass();
        search.setInput("bike");
        search.setPriceFrom("10");
        search.setPriceTo("90");
        SpecificationWithListValue colour = new SpecificationWithListValue("5", "Colour");
        colour.setSelectedValue("red");
        search.setTechnicalSpecs(Arrays.asList(colour));
        search.setSortBy(SearchClass.SORT_BY_LOCATION);
        search.setLatitude("37.9");
        search.setLongitude("23.7");

        Uri uri = Uri.parse(search.constructUrl("https://www.marketplace.example/api/v4/listings"));
        assertEquals("bike", uri.getQueryParameter("input"));
        assertEquals("10", uri.getQueryParameter("price_from"));
        assertEquals("90", uri.getQueryParameter("price_to"));
        assertEquals("(5-red)", uri.getQueryParameter("technical_specs"));
        assertEquals("37.9", uri.getQueryParameter("lat"));

        search.setSortBy("1");
        search.setTechnicalSpecs(new ArrayList<>());
        search.setInput("");
        uri = Uri.parse(search.constructUrl("https://www.marketplace.example/api/v4/listings"));
        // Uri keeps the URL's order of parameter names, so this also checks their order. The
        // latitude and longitude set earlier are gone once the sort is no longer by location.
        assertEquals("[price_from, price_to, sort_by]", uri.getQueryParameterNames().toString());
    }
}
