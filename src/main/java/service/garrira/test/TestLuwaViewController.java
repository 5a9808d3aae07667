/*
 * Builds a test screen. getIocString fills a view model with a title and two POST requests to the
 * same path, chained so the first names the second as next and the second names the first as
 * front, then serializes the model. ensureUI inflates a layout into the given parent, and both
 * data callbacks ignore their input.
 */
package service.garrira.test;

import android.view.View;
import android.view.ViewGroup;

import com.garrira.android.R;

import service.garrira.controller.LuwaViewController;
import service.garrira.model.LuJson;
import service.garrira.model.LuwaRequestModel;
import service.garrira.model.LuwaViewModel;

public class TestLuwaViewController extends LuwaViewController{
    @Override
    public String getIocString(String visibleState) {
        LuwaViewModel  luwaModel = new LuwaViewModel();
        luwaModel.naviBarTitle = "test";

        LuwaRequestModel requestModel1 = new LuwaRequestModel();
        requestModel1.url = "/mapp/service/public";
        requestModel1.methodName = "M5027";
        requestModel1.beanName = TestLuwaModel.class.getName();
        requestModel1.method = "POST";
        requestModel1.isShowLoading = "1";
        // The body is a JSON object built by string concatenation, with the literals NAME and
        // VALUE as its field values.
        requestModel1.setPostData("M5027","{\"name\":\"" + "NAME" + "\" , \"value\":\"" + "VALUE" + "\"}");
        requestModel1.nextMethodName = "M5028";

        LuwaRequestModel requestModel2 = new LuwaRequestModel();
        requestModel2.url = "/mapp/service/public";
        requestModel2.methodName = "M5028";
        requestModel2.frontMethodName = "M5027";
        // The chained request posts an empty body under its own method name.
        requestModel2.setPostData("M5028","");
        requestModel2.beanName = TestLuwaModel.class.getName();
        requestModel2.method = "POST";
        requestModel2.isShowLoading = "1";
        luwaModel.pullMode = "3";
        luwaModel.addRequestMethod(requestModel1);
        luwaModel.addRequestMethod(requestModel2);

        return luwaModel.toControllerJsonString();
    }

    @Override
    public void refreshData(LuJson lujson, String rawData) {
    }

    @Override
    public void pullFromEndData(LuJson lujson, String rawData) {
    }

    @Override
    public void ensureUI(ViewGroup parentViewGroup) {
        // With a null root the inflated view gets no layout parameters, so addView falls back to
        // the parent's defaults.
        View contentView =  getActivity().getLayoutInflater().inflate(R.layout.fragment_more,null);
        parentViewGroup.addView(contentView);
    }

}
