/*
 * Checks TitleView twice under Robolectric. First it is built from a hand-made attribute set, and
 * its title and right TextViews must show the given texts and colours. Then it is built on a
 * context that is not an activity, its left side is set to act as back, and it is added to an
 * activity; a click on the left container must finish that activity.
 */
package extra.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ContextWrapper;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.garrira.android.common.activity.BaseActivity2;
import com.garrira.android.common.component.CoreTestApp;
import com.garrira.android.component.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A layout's title bar: its TitleView attributes give the title, the right text and their colours. */
@RunWith(RobolectricTestRunner.class)
@Config(application = CoreTestApp.class)
public class TitleViewTest {

    @Test
    public void layoutAttributesSetTheTitleAndRightText() {
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        // Only titleText, titleTextColor and rightText are set, so any other attribute keeps the
        // view's default.
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.titleText, "我的资产")
                .addAttribute(R.attr.titleTextColor, "#FF112233")
                .addAttribute(R.attr.rightText, "明细")
                .build();
        TitleView title = new TitleView(page, attrs);
        assertEquals("我的资产", title.getTitleTv().getText().toString());
        // 0xFF112233 is the ARGB int of the "#FF112233" string given for titleTextColor. As a Java
        // int literal it is negative, and getCurrentTextColor returns the same signed value.
        assertEquals(0xFF112233, title.getTitleTv().getCurrentTextColor());
        assertEquals("明细", title.getRightTv().getText().toString());
        // No rightTextColor attribute was given, so the right text is expected to fall back to the
        // white colour resource.
        assertEquals(page.getResources().getColor(R.color.white), title.getRightTv().getCurrentTextColor());
    }

    @Test
    public void leftAsBackOutsideAPageBacksOutOfTheTopPage() {
        BaseActivity2 page = Robolectric.buildActivity(BaseActivity2.class).setup().get();
        // The view's context wraps the application, not the activity. The back click is expected
        // to reach the activity the view was added to.
        TitleView title = new TitleView(new ContextWrapper(page.getApplication()));
        title.setLeftClickAsBack(true);
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT.
        page.addContentView(title, new ViewGroup.LayoutParams(-1, -2));
        title.getLeftContainer().performClick();
        assertTrue(page.isFinishing());
    }
}
