/*
 * Holds the gift screens' data: sent and held package lists, page counters, a single gift with its
 * share info, and an activity rule, and fills it from network requests. Each fetch checks the
 * response with HttpErrorHandler and reports false on a failed response. Otherwise it parses the
 * body's result object into the fields and reports true; a JSONException is printed and the
 * callback still gets true. GiftListLayout reads the public fields after its StateCallback fires.
 */
package com.garrira.android.gift;

import android.app.Activity;

import cn.sharesdk.customize.Share;

import com.garrira.android.account.PackageRecord;
import com.garrira.android.account.TradeState;
import com.garrira.android.codec.UrlBuilder;
import com.garrira.android.common.HttpErrorHandler;
import com.garrira.android.common.StateCallback;
import com.garrira.android.ui.pullableview.PullableLinearLayout;
import com.garrira.android.v2.app.other.request.SettingsRequests;
import com.garrira.android.v2.base.net.NetResponse;
import com.garrira.android.v2.base.net.callback.ResponseCallback;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GiftModel {

  private Activity activity;

  public List<PackageRecord> sendList = new ArrayList<PackageRecord>();
  public List<PackageRecord> haveList = new ArrayList<PackageRecord>();

  public String activeRule;
  public PackageRecord gift = null;
  public Share share = null;

  /**
   * pageInfo.orderId holds the total page count and pageInfo.status the current page, both as text
   * taken from the page response.
   */
  public TradeState pageInfo = new TradeState();
  /**
   * Set from the refresh argument at the start of each loadGiftPage call, so it tells the callback
   * whether the latest page load was an append.
   */
  public boolean refreshing = false;

  public GiftModel(Activity activity) {
    super();
    this.activity = activity;
  }

  public void fetchActiveRule(final StateCallback callback) {
    SettingsRequests.patchSettings(UrlBuilder.buildParams(""), new ResponseCallback() {
      @Override
      public void callback(String url, String body, NetResponse resp) {
        if (!HttpErrorHandler.handleResponseOk(activity, resp, false, body)) {
          callback.onStateChanged(false);
          return;
        }
        try {
          JSONObject jsonResult;
          JSONObject json = NBSJSONObjectInstrumentation.init(body);
          jsonResult = json.optJSONObject("result");
          if (jsonResult != null) {
            // A missing result object leaves activeRule unchanged, and a missing key yields an
            // empty string from optString.
            activeRule = jsonResult.optString("activeRule");
          }
        } catch (JSONException e) {
          e.printStackTrace();
        }
        callback.onStateChanged(true);
      }
    });
  }

  public void fetchGiftInfo(final StateCallback callback) {
    SettingsRequests.getSettings(UrlBuilder.buildParams(""), new ResponseCallback() {
      @Override
      public void callback(String url, String body, NetResponse resp) {
        if (!HttpErrorHandler.handleResponseOk(activity, resp, false, body)) {
          callback.onStateChanged(false);
          return;
        }
        try {
          JSONObject jsonResult;
          JSONObject json = NBSJSONObjectInstrumentation.init(body);
          jsonResult = json.optJSONObject("result");
          if (jsonResult != null) {
            // gift and share are replaced together from the same result object; fetchGiftDetail
            // below fills them the same way, keyed by a package code.
            gift = PackageRecord.parseOne(jsonResult);
            share = Share.genShare(jsonResult.optJSONObject("shareInfo"));
          }
        } catch (JSONException e) {
          e.printStackTrace();
        }
        callback.onStateChanged(true);
      }
    });
  }

  public void fetchGiftDetail(final StateCallback callback, String packageCode) {
    SettingsRequests.deleteSettings(UrlBuilder.buildParams(packageCode), new ResponseCallback() {
      @Override
      public void callback(String url, String body, NetResponse resp) {
        if (!HttpErrorHandler.handleResponseOk(activity, resp, false, body)) {
          callback.onStateChanged(false);
          return;
        }
        try {
          JSONObject jsonResult;
          JSONObject json = NBSJSONObjectInstrumentation.init(body);
          jsonResult = json.optJSONObject("result");
          if (jsonResult != null) {
            gift = PackageRecord.parseOne(jsonResult);
            share = Share.genShare(jsonResult.optJSONObject("shareInfo"));
          }
        } catch (JSONException e) {
          e.printStackTrace();
        }
        callback.onStateChanged(true);
      }
    });
  }

  /**
   * The refresh argument means append: when it is false, both lists are cleared before the page is
   * added, including the list of the other type.
   */
  public void loadGiftPage(final int listType, final StateCallback callback, final boolean refresh, String params) {
    refreshing = refresh;
    ResponseCallback handler = new ResponseCallback() {
      @Override
      public void callback(String url, String body, NetResponse resp) {
        if (!HttpErrorHandler.handleResponseOk(activity, resp, false, body)) {
          callback.onStateChanged(false);
          return;
        }
        JSONObject jsonResult;
        try {
          // Clearing happens only after a successful response, so a failed first-page load keeps
          // the old records on screen.
          if (!refresh) {
            clearLists();
          }
          JSONObject json = NBSJSONObjectInstrumentation.init(body);
          jsonResult = json.optJSONObject("result");
          if (jsonResult != null) {
            // The page numbers come from the server and overwrite the value the caller incremented
            // before the request.
            pageInfo.setOrderId(jsonResult.optString("totalPage"));
            pageInfo.setStatus(jsonResult.optString("currentPage"));
            if (listType == 0) {
              sendList.addAll(PackageRecord.parseList(jsonResult.optJSONArray("data"), false));
            } else {
              haveList.addAll(PackageRecord.parseList(jsonResult.optJSONArray("data"), false));
            }
          }
        } catch (JSONException e) {
          e.printStackTrace();
        }
        callback.onStateChanged(true);
      }
    };
    // List type 0 selects the sent list's request; any other value selects the held list's
    // request.
    if (listType == 0){
      SettingsRequests.postSettings(UrlBuilder.buildParams(params), handler);
    }else{
      SettingsRequests.putSettings(UrlBuilder.buildParams(params), handler);
    }
  }

  public void finishRefresh(PullableLinearLayout view) {
    // Completes only a refresh that is in progress; a null view is ignored.
    if (view != null && view.isRefreshing()) {
      view.onRefreshComplete();
    }
  }

  public void clearLists() {
    sendList.clear();
    haveList.clear();
  }

  public void release() {
    activity = null;
    share = null;

    if(haveList != null){
      haveList.clear();
      haveList = null;
    }

    if(sendList != null){
      sendList.clear();
      sendList = null;
    }

    gift = null;
    pageInfo = null;
  }

}
