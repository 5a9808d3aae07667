/*
 * Checks that ArcherEngine.parseArcherJsonObject builds Android views from a JSON description. The
 * "class" key picks the view type, "frameString" gives the frame, and a "child" array nests views
 * inside a group. The built root is attached to the parent that is passed in, and buttons report
 * clicks to the delegate handed to the parser. A class name that resolves to nothing yields null.
 * setUp initialises SizeUtility with the application before each test runs.
 */
package archer.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import archer.view.ArcherButton;
import archer.view.ArcherLabel;
import archer.view.ArcherViewGroup;
import extra.view.LuInputView;
import extra.view.LuPasswordTextField;
import jv.util.SizeUtility;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ArcherEngineTest {

    /**
     * Collects each view passed to archerBtnClicked, in call order, so a test can check both how
     * many clicks arrived and which button sent them.
     */
    private final List<View> clicks = new ArrayList<>();
    private final ArcherButton.ArcherButtonInterface delegate = new ArcherButton.ArcherButtonInterface() {
        @Override
        public void archerBtnClicked(View btn) {
            clicks.add(btn);
        }
    };

    @Before
    public void setUp() {
        // The application delegate does this at start.
        SizeUtility.init(RuntimeEnvironment.getApplication());
    }

    @Test
    public void buttonInAGroupIsBuiltAndItsClickReachesTheDelegate() throws Exception {
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
        // Each test gives the parent explicit 320x480 layout params before parsing, so the parser
        // always receives a container with known layout params.
        parent.setLayoutParams(new ViewGroup.LayoutParams(320, 480));
        JSONObject json = new JSONObject("{\"class\":\"archer.view.ArcherViewGroup\",\"frameString\":\"0,0,320,100\","
                + "\"child\":[{\"class\":\"archer.view.ArcherButton\",\"frameString\":\"10,10,100,44\",\"title\":\"OK\"}]}");

        // The parent is the last argument. The assertions below expect the parser to attach the
        // root view to it at index 0 and also return that same view.
        View view = ArcherEngine.sharedInstance().parseArcherJsonObject(RuntimeEnvironment.getApplication(), json, delegate, parent);

        assertTrue(view instanceof ArcherViewGroup);
        assertSame(view, parent.getChildAt(0));
        ArcherViewGroup group = (ArcherViewGroup) view;
        assertEquals(1, group.getChildCount());
        ArcherButton button = (ArcherButton) group.getChildAt(0);
        assertEquals("OK", button.getText());

        // The click must reach the delegate that was given to the parser, so exactly one recorded
        // click is expected, and it must be this same button object.
        button.performClick();
        assertEquals(1, clicks.size());
        assertSame(button, clicks.get(0));
    }

    @Test
    public void luInputViewOfTypeOneBuildsATitledPasswordField() throws Exception {
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
        parent.setLayoutParams(new ViewGroup.LayoutParams(320, 480));
        JSONObject json = new JSONObject("{\"class\":\"extra.view.LuInputView\",\"frameString\":\"0,0,320,50\",\"type\":\"1\","
                + "\"leftTitle\":\"PIN\",\"leftWidth\":\"80\",\"inputWidth\":\"200\",\"fontSize\":\"14\",\"placeholderColor\":\"999999\"}");

        // Type "1" with a leftTitle is expected to produce a password field as the input view and
        // a label holding the title as the view's second child, at index 1.
        LuInputView input = (LuInputView) ArcherEngine.sharedInstance().parseArcherJsonObject(RuntimeEnvironment.getApplication(), json, delegate, parent);

        assertTrue(input.getInputView() instanceof LuPasswordTextField);
        assertEquals("PIN", ((ArcherLabel) input.getChildAt(1)).getText().toString());
    }

    @Test
    public void unknownClassGivesNoView() throws Exception {
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
        parent.setLayoutParams(new ViewGroup.LayoutParams(320, 480));
        JSONObject json = new JSONObject("{\"class\":\"archer.view.NoSuchView\"}");

        // The class named here does not exist, so the parser returns null and, as the next line
        // checks, adds nothing to the parent.
        assertNull(ArcherEngine.sharedInstance().parseArcherJsonObject(RuntimeEnvironment.getApplication(), json, delegate, parent));
        assertEquals(0, parent.getChildCount());
    }
}
