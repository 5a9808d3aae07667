/*
 * Fetches the cover, input and result screens through DreamFinanceApi and forwards each outcome to
 * the LoadCallback given at construction. Success goes to onSuccess with the parsed model. A
 * server-reported failure goes to onLoadFailure with its model, a transport failure goes to
 * onLoadFailure with null, and afterResponse calls onComplete. The three loaders differ in request
 * body, in whether the fragment is told it has finished before the request, and in loading
 * display. The presenter also fills a ViewGroup with an embedded status frame whose empty state
 * (type 4) uses its own layout and message; set the click interceptor with setListener before
 * calling showFrame.
 */
package com.garrira.android.v2.app.finance.dreamfinance.presenter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garrira.android.common.widget.DefaultEmbedViewProvider;
import com.garrira.android.common.widget.EmbedDynamicFrame;
import com.garrira.android.common.widget.EmbedFrameBuilder;
import com.garrira.android.finance.R;
import com.garrira.android.util.Logger;
import com.garrira.android.v2.app.api.entity.finance.dreamfinance.DreamFinanceCoverModel;
import com.garrira.android.v2.app.api.entity.finance.dreamfinance.DreamFinanceInputModel;
import com.garrira.android.v2.app.api.entity.finance.dreamfinance.DreamFinanceResultModel;
import com.garrira.android.v2.app.finance.callback.LoadCallback;
import com.garrira.android.v2.app.finance.dreamfinance.api.DreamFinanceApi;
import com.garrira.android.v2.app.finance.dreamfinance.ui.fragment.DreamFinanceCoverFragment;
import com.garrira.android.v2.app.finance.dreamfinance.ui.fragment.DreamFinanceInputFragment;
import com.garrira.android.v2.app.finance.dreamfinance.ui.fragment.DreamFinanceResultFragment;
import com.garrira.android.v2.base.component.loading.LoadingHelper;
import com.garrira.android.v2.base.net.NetResponse;
import com.garrira.android.v2.base.net.ResponseCallback;
import com.garrira.android.v2.base.net.model.JsonModel;
import com.garrira.android.v2.base.net.model.LoadingOptions;

import org.json.JSONException;
import org.json.JSONObject;

public class DreamFinancePresenter {

    /**
     * Passed to every frame built by showFrame; null until setListener is called.
     */
    EmbedDynamicFrame.ClickInterceptor listener;
    /**
     * Receives the outcome of all three loaders through the same methods, so the model type is
     * what tells the responses apart.
     */
    private LoadCallback view;
    private Activity activity;

    public void setListener(EmbedDynamicFrame.ClickInterceptor listener) {
        this.listener = listener;
    }

    public DreamFinancePresenter(LoadCallback view, Activity activity) {
        this.view = view;
        this.activity = activity;
    }


    /**
     * 梦想封面
     */
    public void loadCover(final DreamFinanceCoverFragment dreamFinanceCoverFragment) {
        LoadingOptions options = new LoadingOptions();
        // The options carry the fragment's activity and have loading switched off; unlike
        // loadResult, no LoadingHelper is shown here.
        options.setEnabled(false);
        options.setActivity(dreamFinanceCoverFragment.getActivity());

        JSONObject jsonObject = new JSONObject();
        // The fragment is told it has finished before the request is sent, and the request body is
        // an empty JSON object.
        dreamFinanceCoverFragment.onFinished(true, null);

        DreamFinanceApi.fetchCover(jsonObject.toString(), new ResponseCallback(options) {
            @Override
            public void onMappFailure(JsonModel result, ResponseInfo info) {
                // The casts assume fetchCover delivers a DreamFinanceCoverModel; any other
                // JsonModel subtype would throw ClassCastException.
                handleCoverFailure((DreamFinanceCoverModel) result, info);
            }

            @Override
            public void onMappSuccess(JsonModel result, ResponseInfo info) {
                handleCoverSuccess((DreamFinanceCoverModel) result, info);
            }

            void handleCoverSuccess(DreamFinanceCoverModel result, ResponseInfo info) {
                if (result != null) {
                    Logger.d("LuJsonV2", "getGroupInvestList=========");
                }
                // Forwarded even when the model is null; the null check only guards the log line.
                view.onSuccess(result);
            }

            void handleCoverFailure(DreamFinanceCoverModel result, ResponseInfo info) {
                if (info != null) {
                    Logger.d("LuJsonV2", info.getCode() + "==========" + info.getMessage());
                }
                view.onLoadFailure(result);
            }

            @Override
            public void afterResponse() {
                // Completion reaches the view through afterResponse, separately from the success
                // and failure paths.
                view.onComplete();
            }

            @Override
            public void onFailure(NetResponse response) {
                // The base handling runs first, then the view gets null instead of a model, which
                // marks a transport-level failure rather than a server-reported one.
                super.onFailure(response);
                view.onLoadFailure(null);
            }
        });
    }

    /**
     * input
     */
    public void loadInputPlans(final DreamFinanceInputFragment dreamFinanceInputFragment) {

        LoadingOptions options = new LoadingOptions();
        options.setEnabled(false);
        options.setActivity(dreamFinanceInputFragment.getActivity());

        JSONObject jsonObject = new JSONObject();
        try {
            // The plan type read from the fragment is the only request field.
            jsonObject.put("investPlansType", dreamFinanceInputFragment.getPlansType());
        } catch (JSONException e1) {
            // A JSONException is only printed; the request still goes out with whatever the object
            // holds.
            e1.printStackTrace();
        }
        // As in loadCover, the fragment is notified before the request is issued.
        dreamFinanceInputFragment.onFinished(true, null);
        DreamFinanceApi.fetchInput(jsonObject.toString(), new ResponseCallback(options) {
            @Override
            public void onMappFailure(JsonModel result, ResponseInfo info) {
                // Same dispatch as loadCover, with the response cast to DreamFinanceInputModel.
                handleInputFailure((DreamFinanceInputModel) result, info);
            }

            @Override
            public void onMappSuccess(JsonModel result, ResponseInfo info) {
                handleInputSuccess((DreamFinanceInputModel) result, info);
            }

            void handleInputSuccess(DreamFinanceInputModel result, ResponseInfo info) {
                if (result != null) {
                    Logger.d("LuJsonV2", "getGroupInvestList=========");
                }
                view.onSuccess(result);
            }

            void handleInputFailure(DreamFinanceInputModel result, ResponseInfo info) {
                if (info != null) {
                    Logger.d("LuJsonV2", info.getCode() + "==========" + info.getMessage());
                }
                view.onLoadFailure(result);
            }

            @Override
            public void afterResponse() {
                view.onComplete();
            }

            @Override
            public void onFailure(NetResponse response) {
                super.onFailure(response);
                view.onLoadFailure(null);
            }
        });
    }

    /**
     * result
     */
    public void loadResult(final DreamFinanceResultFragment dreamFinanceResultFragment, String param) {

        // A shared loading indicator is shown on the fragment's activity before the request
        // starts.
        LoadingHelper.getInstance().show(dreamFinanceResultFragment.getActivity());
        LoadingOptions options = new LoadingOptions();
        options.setEnabled(false);
        options.setActivity(dreamFinanceResultFragment.getActivity());
        // param is sent unchanged as the body, in the same string form the other loaders build
        // with JSONObject.toString().
        DreamFinanceApi.fetchResult(param, new ResponseCallback(options) {
            @Override
            public void onMappFailure(JsonModel result, ResponseInfo info) {
                // Result responses are cast to DreamFinanceResultModel, the type
                // DreamFinanceChartData wraps.
                handleResultFailure((DreamFinanceResultModel) result, info);
            }

            @Override
            public void onMappSuccess(JsonModel result, ResponseInfo info) {
                handleResultSuccess((DreamFinanceResultModel) result, info);
            }

            void handleResultSuccess(DreamFinanceResultModel result, ResponseInfo info) {
                if (result != null) {
                    Logger.d("LuJsonV2", "getGroupInvestList=========");
                }
                view.onSuccess(result);
            }

            void handleResultFailure(DreamFinanceResultModel result, ResponseInfo info) {
                if (info != null) {
                    Logger.d("LuJsonV2", info.getCode() + "==========" + info.getMessage());
                }
                view.onLoadFailure(result);
            }

            @Override
            public void onFailure(NetResponse response) {
                super.onFailure(response);
                view.onLoadFailure(null);
            }

            @Override
            public void afterResponse() {
                view.onComplete();
            }
        });
    }

    private CharSequence getEmptyText() {
        // Joins the two parts of the no-investable-projects message and returns the StringBuilder
        // itself as the CharSequence.
        StringBuilder sb = new StringBuilder(16);
        sb.append("暂无可投的").append("项目");
        return sb;
    }

    public void showFrame(ViewGroup group, int pTypeEmbedEmpty) {

        // The frame type picks the state shown; EmptyViewFactory supplies the view and the stored
        // click interceptor is attached.
        EmbedDynamicFrame frame = EmbedFrameBuilder.of(pTypeEmbedEmpty).setListener(listener)
            .setViewProvider(new EmptyViewFactory())
            .into(group);

        // 4: empty type
        if (pTypeEmbedEmpty == 4) {
            // Type 4 is the empty state; its message view is looked up and filled only if found,
            // so a layout without that id is left untouched.
            TextView tv = (TextView) frame.getShowView().findViewById(R.id.tv_embed_empty_msg);
            if (tv != null) {
                tv.setText(getEmptyText());
            }
        }
    }

    private static class EmptyViewFactory extends DefaultEmbedViewProvider {
        @Override
        public View getView(LayoutInflater inflater, View convertView, View.OnClickListener listener, EmbedFrameBuilder options) {
            View view;
            int d = options.getType();
            // The custom layout is inflated only for the empty type when no view is being reused;
            // a reused convertView or any other type goes to the default provider.
            if (convertView == null && d == 4) {
                // Inflating with a null parent drops the layout root's layout params; the
                // background is then set to opaque white.
                view = inflater.inflate(R.layout.dreamfinance_empty_content, null);
                view.setBackgroundColor(0xFFFFFFFF);
            } else {
                view = super.getView(inflater, convertView, listener, options);
            }
            return view;
        }
    }
}
