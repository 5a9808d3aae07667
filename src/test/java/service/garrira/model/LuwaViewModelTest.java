/*
 * Round-trips Luwa models through JSON. A view model holding two chained requests is written with
 * toControllerJsonString and read into a fresh model with modelFromJsonObject. The requests come
 * back keyed by method name, with their links, flags and post data. A single request model is also
 * read from hand-written JSON, showing how absent keys and values of other types are handled.
 */
package service.garrira.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LuwaViewModelTest {

    /** A controller's JSON, as getIocString writes it, is read back into its chained requests. */
    @Test
    public void controllerJsonKeepsTheRequestChain() throws Exception {
        LuwaViewModel written = new LuwaViewModel();
        written.pullMode = "3";
        LuwaRequestModel first = new LuwaRequestModel();
        first.url = "/mapp/service/public";
        first.methodName = "M5027";
        first.isShowLoading = "1";
        // setPostData takes a request code and a params string; after the round trip they read
        // back as requestCode and params in the post data object.
        first.setPostData("M5027", "{\"name\":\"NAME\"}");
        // first names second as next, and second names first as front; both links must survive the
        // round trip.
        first.nextMethodName = "M5028";
        LuwaRequestModel second = new LuwaRequestModel();
        second.url = "/mapp/service/public";
        second.methodName = "M5028";
        second.frontMethodName = "M5027";
        second.setPostData("M5028", "");
        written.addRequestMethod(first);
        written.addRequestMethod(second);

        LuwaViewModel read = new LuwaViewModel();
        // The fresh model is filled only from the written JSON, so every value checked below went
        // through it.
        read.modelFromJsonObject(new JSONObject(written.toControllerJsonString()));

        assertEquals("3", read.pullMode);
        // Requests are kept in a map keyed by method name, so two requests sharing a method name
        // could not both be held.
        Map<String, LuwaRequestModel> requests = read.getRequestModelList();
        assertEquals(2, requests.size());
        LuwaRequestModel m5027 = requests.get("M5027");
        assertEquals("M5028", m5027.nextMethodName);
        assertEquals("1", m5027.isShowLoading);
        assertEquals("M5027", m5027.getPostData().getString("requestCode"));
        assertEquals("{\"name\":\"NAME\"}", m5027.getPostData().getString("params"));
        LuwaRequestModel m5028 = requests.get("M5028");
        assertEquals("M5027", m5028.frontMethodName);
        // isShowLoading was not set on the second request: the Luwa default "2" was written and read.
        assertEquals("2", m5028.isShowLoading);
        // method was set on neither request, so POST is the default value that is written and read
        // back.
        assertEquals("POST", m5028.method);
    }

    /** Keys absent from the JSON leave the defaults; numbers and objects are read into text fields. */
    @Test
    public void absentKeysKeepDefaultsAndValuesTakeTheFieldType() throws Exception {
        LuwaRequestModel model = new LuwaRequestModel();
        // methodName is the number 123, postData is a string holding JSON, and userInfo is a
        // nested object.
        model.modelFromJsonObject(new JSONObject("{\"methodName\":123,\"postData\":\"{\\\"requestCode\\\":\\\"M1\\\"}\",\"userInfo\":{\"a\":1}}"));
        assertEquals("123", model.methodName);
        assertEquals("M1", model.getPostData().getString("requestCode"));
        // userInfo keeps the nested value as a JSONObject, not as text.
        assertTrue(model.userInfo instanceof JSONObject);
        assertEquals("2", model.isShowLoading);
        // loadingContent is absent from the JSON, so it keeps its empty-string default.
        assertEquals("", model.loadingContent);
    }
}
