/*
 * Shows a bottom-anchored popup with one, two or three linked wheel columns built from the model's
 * nested JSON content, and reports the chosen row indexes to a delegate. initView sets the column
 * count from model.selectedArray, inflates the layout into a full-screen PopupWindow and wires
 * each needed wheel to selectCallback. showPicker must run after initView, because it shows that
 * window and fills every column through getDataByColIndex. Each column's items come from walking
 * model.contentArray through the child key of every earlier column at that column's selected row,
 * using the key names stored per column in model.keyArray. selectedArray holds the current row of
 * each column as strings, and lastSelectedArray keeps a copy taken when the popup opens so that
 * cancel can restore it.
 */
package archer.view;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import archer.model.ArcherPickerModel;
import archer.protocal.ArcherActionInterface;

import com.garrira.android.component.R;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.util.ArrayList;

import jv.util.JVUtility;
import jv.vendor.widget.PickerView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ArcherPickerView extends ArcherView<ArcherPickerModel> implements ArcherActionInterface {
    /**
     * Receives the selected-index list and this view when the user confirms or cancels; each
     * callback runs just before the popup is dismissed.
     */
    public interface ArcherPickerDelegate {
        void archerPickerCancel(ArrayList selectedData, Object pickerView);
        void archerPickerConfirm(ArrayList selectedData, Object pickerView);
    }

    public ArcherPickerView(Context context) {
        super(context);
    }

    public ArcherPickerView(Context context, String jsonString) {
        this(context, JVUtility.STRING_TO_JSON_OBJECT(jsonString));
    }

    public ArcherPickerView(Context context, JSONObject jsonObject) {
        super(context, jsonObject);
    }

    @Override
    public Class modelClass() {
        return ArcherPickerModel.class;
    }

    /**
     * Set by addArcherTarget; confirm and cancel skip the callback while it is null.
     */
    public ArcherPickerDelegate archerPickerDelegate;
    /**
     * Item labels for each column, rebuilt by getDataByColIndex; selectCallback reuses mLeftArray
     * to refill the left wheel, since the top level does not depend on any selection.
     */
    private ArrayList mLeftArray;
    private ArrayList mRightArray;
    private ArrayList mThirdArray;
    /**
     * Entries are row indexes stored as strings, e.g. ["2","0"] means row 2 on the left and row 0
     * on the right; showPicker and getDataByColIndex read them back with Integer.parseInt.
     */
    private ArrayList selectedArray; //每一列选择的元素
    private ArrayList lastSelectedArray; //上一次选择的元素
    private PopupWindow mPopWindow;
    private PickerView leftPicker;
    private PickerView rightPicker;
    private PickerView thirdPicker;
    /**
     * Taken from the length of model.selectedArray; a value of 2 or more turns on the right wheel
     * and a value of 3 turns on the third, and the same checks decide how far a selection change
     * spreads.
     */
    private int mColCount;

    public enum PickViewEnum {
        LEFT,
        RIGHT,
        THIRD
    }

    @Override
    public void initView() {
        // 有三个模式，根据selectedArray的数量来确定模式
        mColCount = model.selectedArray.length();
        // Copies the initial indexes from JSON into a plain list; if any read fails, the list is
        // replaced by three "0" entries.
        selectedArray = new ArrayList(mColCount);
        try {
            for (int i = 0; i < mColCount; i++) {
                selectedArray.add(model.selectedArray.get(i));
            }
        } catch (JSONException e) {
            selectedArray = new ArrayList(mColCount);
            selectedArray.add("0");
            selectedArray.add("0");
            selectedArray.add("0");
        }

        // The clone is shallow, but the entries are strings that selectCallback replaces with set
        // rather than changes, so later selections leave this copy intact.
        lastSelectedArray = (ArrayList) selectedArray.clone();

        LayoutInflater layoutInflater = LayoutInflater.from(getContext());
        int resource =  R.layout.archer_picker_view;
        // Inflated without a parent because it becomes the content of the PopupWindow created
        // below.
        View content = layoutInflater.inflate(resource, null);
        View viewPickViewContent = content.findViewById(R.id.picker_view_content);

        leftPicker = (PickerView) content.findViewById(R.id.left);
        rightPicker = (PickerView) content.findViewById(R.id.right);
        thirdPicker = (PickerView) content.findViewById(R.id.third);
        TextView tvConfirm = (TextView) content.findViewById(R.id.pick_confirm);
        TextView tvCancel = (TextView) content.findViewById(R.id.pick_cancel);
        tvConfirm.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                confirm();
                NBSEventTraceEngine.onClickEventExit();
            }
		});
        tvCancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                cancel();
                NBSEventTraceEngine.onClickEventExit();
            }
		});


        leftPicker.setOnSelectListener(new PickerView.onSelectListener() {
            @Override
            public void onSelect(int index) {
                selectCallback(PickViewEnum.LEFT, index);
            }
        });

        // The left wheel always gets a listener; the right and third wheels get one only when the
        // column count includes them.
        if (mColCount >= 2) {
            rightPicker.setVisibility(View.VISIBLE);
            rightPicker.setOnSelectListener(new PickerView.onSelectListener() {
                @Override
                public void onSelect(int index) {
                    selectCallback(PickViewEnum.RIGHT, index);
                }
            });
        }

        if (mColCount == 3) {
            thirdPicker.setVisibility(View.VISIBLE);
            thirdPicker.setOnSelectListener(new PickerView.onSelectListener() {
                @Override
                public void onSelect(int index) {
                    selectCallback(PickViewEnum.THIRD, index);
                }
            });
        }

        // 创建一个PopuWidow对象
        PopupWindow popupWindow = new PopupWindow(content,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());

        // 使其聚集
        popupWindow.setFocusable(true);
        // 设置允许在外点击消失
        popupWindow.setOutsideTouchable(true);
        // 设置可触摸
        popupWindow.setTouchable(true);

        mPopWindow = popupWindow;

        // With isMask "1", a tap anywhere on the full-screen content outside the picker area
        // confirms the current selection; otherwise the content gets a fixed background color
        // instead.
        if (model.isMask.equals("1")) {
            content.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSEventTraceEngine.onClickEventEnter(v, this);
                    confirm();
                    NBSEventTraceEngine.onClickEventExit();
                }
            });
        } else {
        	content.setBackgroundColor(JVUtility.color("00000000"));
        }

        // 拦截内容区域的点击，避免触发遮罩的点击
        viewPickViewContent.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                NBSEventTraceEngine.onClickEventExit();
            }
        });

        View buttonLine = content.findViewById(R.id.button_line);

        // toolBarStyle "0" hides the button_line view; any other value shows it.
        if (model.toolBarStyle.equals("0")) {
            buttonLine.setVisibility(View.GONE);
        } else {
            buttonLine.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 设置数据
     *
     * @param data
     */
    public void setPickViewData(ArrayList<String> data, ArrayList<String> rightData) {
        setPickViewData(data, rightData, null);
    }

    /**
     * Sets the wheel lists directly, and the third only when thirdData is non-empty, without
     * touching selectedArray; a later showPicker call rebuilds every column from the model again.
     */
    public void setPickViewData(ArrayList<String> data, ArrayList<String> rightData, ArrayList<String> thirdData) {
        if (thirdData != null && thirdData.size() > 0) {
            thirdPicker.setVisibility(View.VISIBLE);
            thirdPicker.setData(thirdData);
        }

        leftPicker.setData(data);
        rightPicker.setData(rightData);
    }

    /**
     * Used by selectCallback to load a wheel's new list and put its highlight on rowIndex.
     */
    public void setLeftPickViewData(ArrayList<String> leftData, int rowIndex) {
        leftPicker.setData(leftData);
        leftPicker.setSelected(rowIndex);
    }

    public void setRightPickerViewData(ArrayList<String> rightData, int rowIndex) {
        rightPicker.setData(rightData);
        rightPicker.setSelected(rowIndex);
    }

    public void setThirdPickerViewData(ArrayList<String> thirdData, int rowIndex) {
        thirdPicker.setData(thirdData);
        thirdPicker.setSelected(rowIndex);
    }

    /**
     * 设置选中的页
     *
     * @param leftIndex
     * @param rightIndex
     */
    public void setPickerViewIndex(int leftIndex, int rightIndex) {
        leftPicker.setSelected(leftIndex);
        rightPicker.setSelected(rightIndex);
    }

    public void setPickerViewIndex(int leftIndex, int rightIndex, int thirdIndex) {
        leftPicker.setSelected(leftIndex);
        rightPicker.setSelected(rightIndex);
        thirdPicker.setSelected(thirdIndex);
    }

    /**
     * 显示选择器，可以用于点击选择输入框的事件
     *
     * @param parent
     */
    public void showPicker(View parent) {

        mPopWindow.showAtLocation(parent, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        // The copy is taken at every opening, so cancel returns to the indexes of this opening
        // rather than those from initView.
        lastSelectedArray = (ArrayList) selectedArray.clone();

        // Fills columns from left to right because each column's list depends on the rows chosen
        // in the columns before it; e.g. ["1","2"] loads the top-level names, then the names under
        // item 1's child array, and puts the right wheel on row 2.
        for (int i = 0; i < selectedArray.size(); i++) {
            String selected = (String) selectedArray.get(i);
            ArrayList arr = getDataByColIndex(i);
            PickerView pickerView = getPickerByColIndex(i);

            pickerView.setData(arr);
            pickerView.setSelected(Integer.parseInt(selected));
        }
    }


    /**
     * Index 0 maps to the left wheel, 1 to the right, and any other value to the third.
     */
    private PickerView getPickerByColIndex(int i) {
        PickerView resultPicker = leftPicker;
        if (i == 0) {
            resultPicker = leftPicker;
        } else if (i == 1) {
            resultPicker = rightPicker;
        } else {
            resultPicker = thirdPicker;
        }

        return resultPicker;
    }

    /**
     * Walks model.contentArray down to the requested column: column 0 lists the top-level names,
     * column 1 the names in the child array of the chosen left item, and column 2 the names in the
     * child array of the chosen right item. A stored index past the end is clamped to the last
     * item, so with 3 top-level items and a left index of "5" the walk uses item 2. Any exception,
     * such as a missing child array that comes back null, is printed and makes the result null.
     */
    private synchronized ArrayList getDataByColIndex(int index) {
        ArrayList arr = null;
        JSONArray contentArray;
        JSONArray childArray;
        JSONArray grandChildArray;
        int selectedIndex;
        String valChildKey;
        String valNameKey;


        try {
            if (index == 0) {
                contentArray = model.contentArray;

                valChildKey = getChildKeyNameByColIndex(0);
                valNameKey = getNameKeyByColIndex(0);

                mLeftArray = JSONArrayByKey(contentArray, valNameKey);
                arr = mLeftArray;

            } else if (index == 1) {
                // 只有左边选中的元素确定了，右边才有数据
                selectedIndex = Integer.parseInt((String) selectedArray
                        .get(0));

                contentArray = model.contentArray;

                if (selectedIndex > contentArray.length() - 1) {
                    selectedIndex = contentArray.length() - 1;
                }

                valChildKey = getChildKeyNameByColIndex(0);
                valNameKey = getNameKeyByColIndex(0);

                childArray = contentArray.getJSONObject(selectedIndex).optJSONArray(valChildKey);

                valChildKey = getChildKeyNameByColIndex(1);
                valNameKey = getNameKeyByColIndex(1);

                mRightArray = JSONArrayByKey(childArray, valNameKey);
                arr = mRightArray;
            } else {
                contentArray = model.contentArray;
                selectedIndex = Integer.parseInt((String) selectedArray
                        .get(0));

                if (selectedIndex > contentArray.length() - 1) {
                    selectedIndex = contentArray.length() - 1;
                }

                valChildKey = getChildKeyNameByColIndex(0);
                valNameKey = getNameKeyByColIndex(0);

                childArray = contentArray.getJSONObject(selectedIndex).optJSONArray(valChildKey);
                selectedIndex = Integer.parseInt((String) selectedArray
                        .get(1));

                if (selectedIndex > childArray.length() - 1) {
                    selectedIndex = childArray.length() - 1;
                }

                valChildKey = getChildKeyNameByColIndex(1);
                valNameKey = getNameKeyByColIndex(1);

                grandChildArray = childArray.getJSONObject(selectedIndex).optJSONArray(valChildKey);

                valChildKey = getChildKeyNameByColIndex(2);
                valNameKey = getNameKeyByColIndex(2);

                mThirdArray = JSONArrayByKey(grandChildArray, valNameKey);
                arr = mThirdArray;
            }
        } catch (Exception e) {
            e.printStackTrace();
            arr = null;
        }

        return arr;
    }

    private String getChildKeyNameByColIndex(int index) throws JSONException {
        // Reads the descriptor for this column from model.keyArray; get throws JSONException when
        // keyArray has no entry at that index, and getDataByColIndex catches it.
        JSONObject keys = (JSONObject) model.keyArray.get(index);

        return keys.optString("childKey");
    }

    private String getNameKeyByColIndex(int index) throws JSONException {
        JSONObject keys = (JSONObject) model.keyArray.get(index);

        return keys.optString("nameKey");
    }

    /**
     * 取出数组指定键名的值, 用来填充pickView的data
     *
     * @param contentArray
     * @param keyName
     * @return
     */

    private ArrayList JSONArrayByKey(JSONArray contentArray, String keyName) throws JSONException {
        ArrayList result = new ArrayList();

        JSONObject tempJsonObj;
        // Each element must be a JSONObject that holds keyName; a missing key makes get throw,
        // which reaches getDataByColIndex and turns the whole column into null.
        for (int i = 0; i < contentArray.length(); i++) {
            tempJsonObj = (JSONObject) contentArray.get(i);
            Object name = tempJsonObj.get(keyName);

            result.add(name);
        }

        return result;
    }


    public void hidePickerView() {
        mPopWindow.dismiss();
    }

    /**
     * Stores the new row and spreads the change downward: a new left row resets the right and
     * third columns to row 0 and reloads their lists, a new right row resets only the third, and a
     * new third row changes nothing else. E.g. with three columns at ["1","3","2"], picking left
     * row 4 gives ["4","0","0"].
     */
    private void selectCallback(PickViewEnum type, int index) {
        switch (type) {
            case LEFT:
                selectedArray.set(0, String.valueOf(index));
                setLeftPickViewData(mLeftArray, index);
                if (mColCount >= 2) {
                    selectedArray.set(1, "0");
                    ArrayList arr = getDataByColIndex(1);
                    setRightPickerViewData(arr, 0);
                }

                if (mColCount == 3) {
                    selectedArray.set(2, "0");
                    ArrayList arr = getDataByColIndex(2);
                    setThirdPickerViewData(arr, 0);
                }
                break;
            case RIGHT:
                selectedArray.set(1, String.valueOf(index));
                // The right list is rebuilt from the current left row before the wheel is put on
                // index.
                ArrayList rightArr = getDataByColIndex(1);
                setRightPickerViewData(rightArr, index);
                if (mColCount == 3) {
                    selectedArray.set(2, "0");
                    ArrayList arr = getDataByColIndex(2);
                    setThirdPickerViewData(arr, 0);
                }
                break;
            case THIRD:
                selectedArray.set(2, String.valueOf(index));
                ArrayList thirdArr = getDataByColIndex(2);
                setThirdPickerViewData(thirdArr, index);
            default:
                break;
        }
    }

    /**
     * Passes the live selectedArray, not a copy, to the delegate.
     */
    public void confirm() {
        if(this.archerPickerDelegate != null) {
            this.archerPickerDelegate.archerPickerConfirm(selectedArray, this);
        }
        this.hidePickerView();
    }

    public void cancel() {
        // Restores the indexes captured at the last showPicker call, or in initView if the popup
        // was never shown, so the delegate sees the state from before this session's changes.
        selectedArray = lastSelectedArray;

        if(this.archerPickerDelegate != null) {
            this.archerPickerDelegate.archerPickerCancel(selectedArray, this);
        }
        this.hidePickerView();
    }

    /**
     * The cast throws ClassCastException if target does not implement ArcherPickerDelegate.
     */
    @Override
    public void addArcherTarget(Object target) {
        archerPickerDelegate = (ArcherPickerDelegate)target;
    }
}
