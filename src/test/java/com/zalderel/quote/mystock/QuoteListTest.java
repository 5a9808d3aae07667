/*
 * Checks three my-stocks and market screens without a quote server. The market tab must hold its
 * plate views, and the search keyboard must type into the code field and hide on cancel. A row
 * dragged onto the next in the edit screen must be saved and synced in the new order. The drag
 * test registers a DataDelegate whose queryForEntities records each list it receives, then seeds
 * MySelfDao with two stocks. It lays out the DragSortListView so the rows have real positions,
 * drags the first row onto the second and presses the finish button. Both the synced list and the
 * stored list must then show the swapped order.
 */
package com.zalderel.quote.mystock;

import android.app.Application;
import android.content.Context;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.zalderel.quote.AppInitializer;
import com.zalderel.quote.R;
import com.zalderel.quote.callback.CodeMessageCallback;
import com.zalderel.quote.callback.DataDelegate;
import com.zalderel.quote.callback.ResultCallback;
import com.zalderel.quote.db.MySelfDao;
import com.zalderel.quote.draglistview.DragSortListView;
import com.zalderel.quote.entity.MySelfEntity;

import android.support.v4.app.FragmentActivity;

import com.zalderel.quote.market.MarketFragment;
import com.zalderel.quote.view.MarketPlateView;
import com.zalderel.quote.view.QuotationPlate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The my-stocks editor: a row dragged onto another is saved in the new order and synced to the host.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class QuoteListTest {

    /**
     * Each entry is a copy of one list passed to queryForEntities, taken at call time. Later
     * changes to the passed list cannot alter what the assertions see.
     */
    private final List<List<MySelfEntity>> synced = new ArrayList<List<MySelfEntity>>();

    /**
     * Builds a market-1 stock named "S" plus its code, e.g. "S600000".
     */
    private static MySelfEntity stock(String code) {
        MySelfEntity e = new MySelfEntity();
        e.MARKET = "1";
        e.SECU_CODE = code;
        e.SECU_NAME = "S" + code;
        return e;
    }

    /**
     * Depth-first search for the first TextView whose text equals the given string. It returns
     * null when none matches.
     */
    private static TextView findText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Sends the event at x 5 and at the row's vertical centre. A row with top 100 and height 60
     * gives y 130, measured in the list's own coordinates because the event goes to the list.
     */
    private static void touch(View list, int action, View row) {
        float y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 5, y, 0));
    }

    private static void initQuote() {
        // Only the quote service URL is set; the other two are null.
        AppInitializer.setServerUrls("http://127.0.0.1:1/kesb_req", null, null);
        AppInitializer.initialize(RuntimeEnvironment.getApplication());
    }

    @Test
    public void marketTabShowsTheIndexPlates() {
        initQuote();
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new MarketFragment()).commitNow();
        assertTrue(host.findViewById(R.id.quotation_plate_sh) instanceof QuotationPlate);
        assertTrue(host.findViewById(R.id.mpv_industry_plate) instanceof MarketPlateView);
    }

    @Test
    public void searchKeyboardTypesIntoTheCodeField() {
        initQuote();
        SearchStockActivity activity = Robolectric.buildActivity(SearchStockActivity.class).setup().get();
        KeyboardView keyboard = (KeyboardView) activity.findViewById(R.id.kwl_ss_keyboard_view);
        assertEquals(View.VISIBLE, keyboard.getVisibility());
        // KeyboardView exposes its action listener only through a protected getter, so the getter
        // is called by reflection. The listener is then fed keys directly.
        KeyboardView.OnKeyboardActionListener keys = ReflectionHelpers.callInstanceMethod(keyboard, "getOnKeyboardActionListener");
        keys.onKey('6', null);
        keys.onKey('0', null);
        keys.onKey('0', null);
        keys.onKey('1', null);
        // After 6, 0, 0 and 1, delete removes the last character and leaves "600".
        keys.onKey(Keyboard.KEYCODE_DELETE, null);
        assertEquals("600", ((EditText) activity.findViewById(R.id.kwl_ss_etStockCode)).getText().toString());
        // Cancel hides the keyboard, so it goes from VISIBLE to GONE.
        keys.onKey(Keyboard.KEYCODE_CANCEL, null);
        assertEquals(View.GONE, keyboard.getVisibility());
    }

    @Test
    public void droppedRowIsSavedAndSyncedInTheNewOrder() {
        initQuote();
        // Every delegate method is empty except queryForEntities, which is the only call the drag
        // test records.
        AppInitializer.addListener(new DataDelegate() {
            public void fetchData(Context context, String currentType, String marketType, int repeatedCount) {
            }
            public void handleBundle(Context context, Bundle b) {
            }
            public void fetchMySelfList(Context context, ResultCallback<List<MySelfEntity>> callback) {
            }
            public void queryWithCode(Context context, String code, String market, String isStockQuery, CodeMessageCallback callback) {
            }
            public void queryWithCallback(Context context, String code, String market, CodeMessageCallback callback) {
            }
            public void queryForEntities(Context context, List<MySelfEntity> entities, CodeMessageCallback callback) {
                synced.add(new ArrayList<MySelfEntity>(entities));
                // The callback is answered at once with code 0 and an empty message.
                callback.onCodeMessage(0, "");
            }
        });
        MySelfDao dao = new MySelfDao();
        dao.clear();
        List<MySelfEntity> stocks = new ArrayList<MySelfEntity>();
        stocks.add(stock("600000"));
        stocks.add(stock("600001"));
        dao.saveAll(stocks);

        MyStockEditActivity activity = Robolectric.buildActivity(MyStockEditActivity.class).setup().get();
        DragSortListView list = (DragSortListView) activity.findViewById(R.id.kwl_mystock_edit_listview);
        // An exact 480 by 800 measure and layout give the rows real tops and heights. Without
        // them, both touches would land on the same y.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        // Header views sit before the data rows among the children, so the first stock row is the
        // child at index headers.
        int headers = list.getHeaderViewsCount();
        touch(list, MotionEvent.ACTION_DOWN, list.getChildAt(headers));
        // A press on the first stock row and a release on the second drop 600000 after 600001.
        touch(list, MotionEvent.ACTION_UP, list.getChildAt(headers + 1));
        // The finish button is found by its string resource text rather than by an id.
        findText(activity.getWindow().getDecorView(),
                activity.getString(R.string.kwl_mystockedit_finish_str)).performClick();

        // A single sync must carry the new order, 600001 then 600000, and the DAO must store that
        // same order.
        assertEquals(1, synced.size());
        assertEquals("600001", synced.get(0).get(0).SECU_CODE);
        assertEquals("600000", synced.get(0).get(1).SECU_CODE);
        List<MySelfEntity> stored = dao.getAll();
        assertEquals("600001", stored.get(0).SECU_CODE);
        assertEquals("600000", stored.get(1).SECU_CODE);
    }
}
