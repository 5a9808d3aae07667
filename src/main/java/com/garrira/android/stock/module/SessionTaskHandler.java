/*
 * Loads and stores the user's broker session data for four task ids: 1 identity, 2 signed brokers,
 * 3 bound brokers, 4 trade address. loadFromCache answers from StockSession when a stored value
 * exists. sendRequest fetches through StockApiClient. handleResponse saves each successful result
 * back to StockSession, chosen by its type.
 */
package com.garrira.android.stock.module;

import android.content.Context;

import com.garrira.android.stock.model.StockSession;
import com.garrira.android.stock.model.b.StockApiClient;
import com.garrira.android.stock.model.data.BrokerBindModel;
import com.garrira.android.stock.model.data.BrokerSignedModel;
import com.garrira.android.stock.model.data.UserIdentity;
import com.garrira.android.stock.model.data.ZXTradeAddress;
import com.garrira.android.v2.app.common.loading.LoadingRequestPresenter;
import com.garrira.android.v2.app.common.loading.RequestTask;
import com.garrira.android.v2.base.net.model.JsonModel;

public class SessionTaskHandler extends LoadingRequestPresenter {
    
    public SessionTaskHandler(Context context) {
        super(context);
    }

    @Override
    protected boolean loadFromCache(int taskId, RequestTask task) {
        
        JsonModel result = null;
        
        if (taskId == 2) {
            result = StockSession.getSignedBrokers();
        } else if (taskId == 1) {
            result = StockSession.getUserIdentity();
        } else if (taskId == 3) {
            result = StockSession.getBindBrokers();
        } else if (taskId == 4) {
            result = StockSession.getZXTradeAddress();
        } else {
            return false;
        }
        
        if (result != null) {
            task.setResultWithFlag(result, null, true);
            return true;
        } else {
            return false;           
        }
    }

    @Override
    protected boolean sendRequest(int taskId, RequestTask task) {
        if (taskId == 1) {
            StockApiClient.getUserIdentity(runTask(task));
        } else if (taskId == 2) {
            StockApiClient.getBrokerSigned(runTask(task));
        } else if (taskId == 3) {
            StockApiClient.getBrokerBind(runTask(task));
        } else if (taskId == 4) {
            StockApiClient.getTradeAddress(runTask(task));
        } else {
            return false;
        }
        return true;
    }

    @Override
    protected boolean handleResponse(Object result, RequestTask task, boolean fromCache) {       
        if (task.isSucceeded()) {
            if (result instanceof BrokerSignedModel) {
                StockSession.saveSignedBrokers((BrokerSignedModel) result);
            } else if (result instanceof UserIdentity) {
                StockSession.saveUserIdentity((UserIdentity) result);
            } else if (result instanceof BrokerBindModel) {
                StockSession.saveBindBrokers((BrokerBindModel) result);
            } else if (result instanceof ZXTradeAddress) {
                StockSession.saveZXTradeAddress((ZXTradeAddress) result);
            }
        }
        return false;
    }

}
