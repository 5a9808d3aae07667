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
        List<FilterSortState> states = FilterSortState.parse(gson, "99");
        StringBuilder display = new StringBuilder();

        HashMap<String, String> params = states.get(0).collectFilters(null, display);

        assertEquals("{period=30}", params.toString());
        assertEquals("30 days-", display.toString());
    }
}
