/*
 * Builds Android view trees from JSON descriptions through a lazily created shared engine.
 * parseArcherJsonObject writes the parent size into each JSON object and creates the view class
 * named by "class" by reflection. It then binds the delegate as the view's action target, adds the
 * view to its parent if asked, and recurses into "child" through parseArcherArray, which calls
 * back into it for each element. Because children are parsed before the delegate is notified, an
 * ArcherEngineDelegate hears about child views before their parent.
 */
package archer.engine;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import archer.protocal.ArcherActionInterface;

import java.util.ArrayList;

import jv.util.SizeUtility;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ArcherEngine {
    /**
     * Callback for delegates: engineDidParseView receives each view that was built without an
     * exception.
     */
    public interface ArcherEngineDelegate{
        void engineDidParseView(Object obj);
    }
    /**
     * Synchronized so that concurrent first calls cannot create two engines.
     */
    public static synchronized ArcherEngine sharedInstance(){
        if (archerEngine == null){
            archerEngine = new ArcherEngine();
        }
        return archerEngine;
    }

    /**
     * Defaults createView to true, so built views are attached to superView.
     */
    public View parseArcherJsonObject(Context context,JSONObject viewObj, Object delegate, ViewGroup superView)
    {
        return parseArcherJsonObject(context,viewObj,delegate,superView,true);
    }
    /**
     * 解析json成archer的方法
     * 此方法用于解析一个对象
     * @param context
     * @param viewObj
     * @param delegate
     * @param superView
     * @param createView
     * @return
     */
    public View parseArcherJsonObject(Context context,JSONObject viewObj, Object delegate, ViewGroup superView,boolean createView)
    {
        // Stays null if any step below throws.
        View resultView = null;
        try {
            String className = viewObj.getString("class");
            // A layout size of 0 or more is an exact size; MATCH_PARENT (-1) and WRAP_CONTENT (-2)
            // fall back to the measured size, which is 0 before layout. Example: a layout width of
            // 320 gives "320".
            if (superView!= null){
                // A size already in the JSON is kept, so the caller's value wins.
                if (!viewObj.has("parentWidth")){
                    if (superView.getLayoutParams().width >= 0){
                        viewObj.put("parentWidth", String.valueOf(superView.getLayoutParams().width));
                    }else {
                        viewObj.put("parentWidth", String.valueOf(superView.getMeasuredWidth()));
                    }
                }
                if (!viewObj.has("parentHeight")){
                    if (superView.getLayoutParams().height >= 0){
                        viewObj.put("parentHeight",String.valueOf(superView.getLayoutParams().height));
                    }else {
                        viewObj.put("parentHeight", String.valueOf(superView.getMeasuredHeight()));
                    }
                }
            }else {
                // A root view with no parent always gets the app-wide sizes, overwriting any given
                // values.
                viewObj.put("parentWidth", SizeUtility.APP_WIDTH);
                viewObj.put("parentHeight",SizeUtility.APP_HEIGHT);
            }
            //通过反射创建UI
            Class<? extends View> viewClass = Class.forName(className, false, ArcherEngine.class.getClassLoader()).asSubclass(View.class);
            resultView = viewClass.getConstructor(Context.class,JSONObject.class).newInstance(context,viewObj);
            //绑定Action
            bindAction(resultView,delegate);

            // The getParent check avoids adding a view that its constructor already attached,
            // since Android's addView rejects a child that has a parent.
            if (superView!= null && createView && resultView.getParent() == null){
                superView.addView(resultView);
            }
            // Children take resultView as their parent, so a view with children must be a
            // ViewGroup or the cast fails and this call returns null.
            if (viewObj.has("child")){
                JSONArray childArray = viewObj.getJSONArray("child");
                if (childArray.length() > 0) {
                    parseArcherArray(context,childArray,delegate,(ViewGroup)resultView);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            resultView = null;
        }
        //执行引擎代理，将解析好的View传给代理
        if (resultView != null && ArcherEngineDelegate.class.isAssignableFrom((delegate).getClass()))
        {
            ArcherEngineDelegate ae = (ArcherEngineDelegate) delegate;
            ae.engineDidParseView(resultView);
        }
        return resultView;
    }

    public ArrayList<View> parseArcherArray(Context context,JSONArray viewArray, Object delegate, ViewGroup superView){
        return parseArcherArray(context,viewArray,delegate,superView,true);
    }
    /**
     * 解析json成archer的方法
     * 此方法用于解析一个数组
     * @param context
     * @param viewArray
     * @param delegate
     * @param superView
     * @param createView
     * @return
     */
    public ArrayList<View> parseArcherArray(Context context,JSONArray viewArray, Object delegate, ViewGroup superView, boolean createView){
        // Holds one entry per element, with null for elements whose view failed to build.
        ArrayList<View> createdViews = new ArrayList<View>();
        for (int i = 0; i < viewArray.length(); i++) {
            try {
                createdViews.add(parseArcherJsonObject(context,(JSONObject)viewArray.get(i),delegate,superView,createView));
            } catch (JSONException e) {
                e.printStackTrace();
                createdViews = new ArrayList<View>();
            }
        }
        return createdViews;
    }

    /**
     * Called for every built view whatever the model's bindAction value is; views that do not
     * implement ArcherActionInterface are left alone.
     */
    public void bindAction(Object resultView,Object delegate){
        Class responseClass = ArcherActionInterface.class;
        if (responseClass.isAssignableFrom(resultView.getClass())){
            ArcherActionInterface response = (ArcherActionInterface)resultView;
            response.addArcherTarget(delegate);
        }
    }

    /**
     * Shared instance kept for the life of the process.
     */
    private static ArcherEngine archerEngine = null;
}
