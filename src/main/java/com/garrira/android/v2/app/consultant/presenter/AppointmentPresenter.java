/*
 * Loads pages of appointment records and cancels appointments, passing the results to an
 * AppointmentView. loadAppointmentRecords posts a page request of 15 records. On success it stores
 * the next page number and whether more pages remain, sets last-item padding on the adapter, and
 * hands the records to the view. reloadAppointments requests the stored next page. setAdapter must
 * run before a matching page arrives, because the success path calls getAdapter.
 */
package com.garrira.android.v2.app.consultant.presenter;

import android.app.Activity;
import android.text.TextUtils;

import com.garrira.android.codec.UrlBuilder;
import com.garrira.android.util.helper.Toasts;
import com.garrira.android.v2.app.api.entity.finance.ConsultantAppointmentRecordListModel;
import com.garrira.android.v2.app.api.entity.finance.ConsultantCancelSuccessDataModel;
import com.garrira.android.v2.app.consultant.adapter.AppointmentRecordAdapter;
import com.garrira.android.v2.base.component.loading.LoadingHelper;
import com.garrira.android.v2.base.net.ResponseCallback;
import com.garrira.android.v2.base.net.model.LoadingOptions;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AppointmentPresenter {
	private Activity activity;
	private AppointmentRecordAdapter adapter;
	private AppointmentView view;
	/**
	 * True while the last applied page is below the total page count.
	 */
	private boolean hasMore = false;
	private boolean lastPage = false;
	/**
	 * Page number the presenter expects next; it starts at 1 and is replaced by each applied
	 * response's next page.
	 */
	private int pageNumber = 1;
    
    public AppointmentPresenter(Activity activity, AppointmentView view) {
    	this.activity = activity;
    	this.view = view;
    }
    
    /**
     * Shows loading, then builds a default body for pageNum when body is null; clear makes a
     * response apply even when its page is not the expected one.
     */
    public void loadAppointmentRecords(JSONObject body, int pageNum, boolean clear) {
    	LoadingHelper.getInstance().show(activity);
		if(body == null) {
			body = buildPageParams(pageNum);
		}
    	LoadingOptions options = new LoadingOptions();
		options.setActivity(activity);
		options.setEnabled(true);
		ConsultantApi.getAppointmentRecords(UrlBuilder.buildJsonParams(body), new ResponseCallback<ConsultantAppointmentRecordListModel>(activity) {
			@Override
    		public void onMappSuccess(ConsultantAppointmentRecordListModel response, ResponseInfo info) {
    			// A response is applied only for the expected page or when clear is set; with
    			// pageNumber 2, a late reply for page 1 is dropped unless clear. currentPage == 1
    			// tells the view this is the first page.
    			if(pageNumber == response.getCurrentPage() || clear) {
					int currentPage = response.getCurrentPage();
					pageNumber = response.getNextPage();
					hasMore = currentPage < response.getTotalPage();
					lastPage = currentPage == response.getTotalPage();
					getAdapter().setLastItemPadded(lastPage);
					view.showRecords(response.getReservations(), currentPage == 1);
				}else if(response.getTotalPage() == 0) {
					view.showRecords(new ArrayList<ConsultantAppointmentRecordListModel.ReservationsBean>(), true);
				}
			}

			@Override
			public void onMappFailure(ConsultantAppointmentRecordListModel response, ResponseInfo info) {
			}

			@Override
			public void afterResponse() {
    			// Runs after the response, letting the view end its pending-request state.
    			view.onRequestFinished();
			}
		});
    }

	public void reloadAppointments() {
		loadAppointmentRecords(null, pageNumber, false);
	}

	/**
	 * Posts the record id for cancellation; on success the server's message is shown if present
	 * and the view is told. Loading is dismissed after the response whether or not withLoading
	 * showed it.
	 */
	public void cancelAppointment(boolean withLoading, String recordId) {
		if(withLoading) {
			LoadingHelper.getInstance().show(activity);
		}
		JSONObject body = new JSONObject();
		try {
			body.put("id", recordId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		ConsultantApi.cancelAppointment(UrlBuilder.buildJsonParams(body), new ResponseCallback<ConsultantCancelSuccessDataModel>(activity) {
			@Override
			public void onMappSuccess(ConsultantCancelSuccessDataModel response, ResponseInfo info) {
				if(response != null && !TextUtils.isEmpty(response.getResultMsg())) {
					Toasts.showText(response.getResultMsg());
				}
				view.onAppointmentCancelled();
			}

			@Override
			public void onMappFailure(ConsultantCancelSuccessDataModel response, ResponseInfo info) {
			}

			@Override
			public void afterResponse() {
				super.afterResponse();
				LoadingHelper.getInstance().dismiss(activity);
			}
		});
	}

	public void showMessage(String msg) {
		this.view.showMessage(msg);
	}

	/**
	 * Page size is fixed at 15 and both values are sent as strings; page 3 gives pageSize "15" and
	 * pageNum "3".
	 */
	private JSONObject buildPageParams(int pageNum) {
		JSONObject body = new JSONObject();
		try {
			body.put("pageSize", "15");
			body.put("pageNum", String.valueOf(pageNum));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return body;
	}

	public boolean hasMore() {
    	return this.hasMore;
	}

	public interface AppointmentView {
		void showMessage(String msg);
    	void showRecords(List<ConsultantAppointmentRecordListModel.ReservationsBean> records, boolean isFirstPage);
    	void onRequestFinished();
		void onAppointmentCancelled();
	}

	public AppointmentRecordAdapter getAdapter() {
		return adapter;
	}

	public void setAdapter(AppointmentRecordAdapter adapter) {
		this.adapter = adapter;
	}
}
