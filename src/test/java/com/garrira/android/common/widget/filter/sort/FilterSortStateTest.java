/*
 * Parses filter JSON with Gson into a FilterSortsGson, builds states from it with
 * FilterSortState.parse and a selected-id string, and reads the chosen option back through
 * collectFilters. Style "1000" is tried with an id that matches nothing; style "1001" is tried
 * with the id of each of its two items.
 */
package com.garrira.android.common.widget.filter.sort;

import com.garrira.android.v2.app.api.gson.FilterSortsGson;
import com.google.gson.Gson;

import org.junit.Test;

import java.util.HashMap;
import java.util.List;

import static org.junit.Assert.assertEquals;

/**
 * The filter state's rule: a single-choice filter whose ids match none of its options takes its
 * first option, and collectFilters gives that option's key, value and display name.
 */
public class FilterSortStateTest {

    @Test
    public void withoutAMatchingIdTheFirstOptionIsCollected() {
        FilterSortsGson gson = new Gson().fromJson("{\"filterSorts\":[{\"filterSortName\":\"Period\",\"filterSortStyle\":\"1000\",\"items\":["
                + "{\"filterValueId\":11,\"filterKey\":\"period\",\"filterValue\":\"30\",\"filterSortValueName\":\"30 days\"},"
                + "{\"filterValueId\":12,\"filterKey\":\"period\",\"filterValue\":\"90\",\"filterSortValueName\":\"90 days\"}]}]}",
                FilterSortsGson.class);
        // "99" matches neither id 11 nor id 12, so the state falls back to the first option, value
        // "30".
        List<FilterSortState> states = FilterSortState.parse(gson, "99");
        StringBuilder display = new StringBuilder();

        // collectFilters returns the chosen key and value as a map and appends the option's
        // display name followed by "-" to the builder, which gives "30 days-".
        HashMap<String, String> params = states.get(0).collectFilters(null, display);

        assertEquals("{period=30}", params.toString());
        assertEquals("30 days-", display.toString());
    }

    @Test
    public void aSingleSortCollectsTheItemItsIdSelects() {
        FilterSortsGson gson = new Gson().fromJson("{\"filterSorts\":[{\"filterSortName\":\"Rate\",\"filterSortStyle\":\"1001\",\"items\":["
                + "{\"filterValueId\":31,\"filterKey\":\"sort\",\"filterValue\":\"rate_asc\",\"filterSortValueName\":\"Rate up\"},"
                + "{\"filterValueId\":32,\"filterKey\":\"sort\",\"filterValue\":\"rate_desc\",\"filterSortValueName\":\"Rate down\"}]}]}",
                FilterSortsGson.class);

        // With a null display builder the params still come back: id 32 selects rate_desc and id
        // 31 selects rate_asc, from the same parsed JSON.
        assertEquals("{sort=rate_desc}", FilterSortState.parse(gson, "32").get(0).collectFilters(null, null).toString());
        assertEquals("{sort=rate_asc}", FilterSortState.parse(gson, "31").get(0).collectFilters(null, null).toString());
    }
}
