/*
 * Data operations the quote module hands to an implementation registered through
 * DelegateHolder.setDataHandler. Results come back through ResultCallback or CodeMessageCallback
 * rather than return values. fetchData and handleBundle return nothing and take no callback, so
 * their outcome is left to the implementation.
 */
package com.zalderel.quote.callback;

import android.content.Context;
import android.os.Bundle;

import com.zalderel.quote.entity.MySelfEntity;

import java.util.List;

public interface DataDelegate {

    public void fetchData(Context context, String currentType, String marketType, int repeatedCount);

    public void handleBundle(Context context, Bundle b);

    public void fetchMySelfList(Context context, ResultCallback<List<MySelfEntity>> callback);

    public void queryWithCode(Context context,
                              String code, String market,
                              String isStockQuery, CodeMessageCallback callback);

    public void queryWithCallback(Context context, String code, String market, CodeMessageCallback callback);

    public void queryForEntities(Context context, List<MySelfEntity> entities, CodeMessageCallback callback);

}
