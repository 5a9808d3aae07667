/*
 * Opens the dream finance questionnaire through JumpRouter with two questions, then builds the
 * activity the router started and finds the question fragment in it. pick() taps an answer in a
 * page's list and idles the looper. The test then checks the pager: the page index text, a submit
 * button shown only on the last page, that an answer moves forward except on the last page, and
 * the previous button. Submitting starts the result page and leaves the chosen values, joined by
 * commas, in the fragment's arguments.
 */
package com.garrira.android.v2.app.finance.dreamfinance.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.garrira.android.common.component.CoreTestApp;
import com.garrira.android.component.R;
import com.garrira.android.v2.app.api.entity.other.QuestionItem;
import com.garrira.android.v2.app.finance.dreamfinance.ui.activity.DreamFinanceResultActivity;
import com.garrira.android.v2.base.component.jump.JumpRouter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The dream finance questionnaire pager: one question a page, an answer moves on, the last page submits one answer per page. */
@RunWith(RobolectricTestRunner.class)
@Config(application = CoreTestApp.class)
public class DreamFinanceQuestionFragmentTest {

    /**
     * Builds a question whose answers are named "answer " plus each value; the value itself is
     * what ends up in answerList.
     */
    private static QuestionItem question(String text, String... values) {
        QuestionItem item = new QuestionItem();
        item.questContent = text;
        item.answersList = new ArrayList<>();
        for (String value : values) {
            QuestionItem.Answer answer = new QuestionItem.Answer();
            answer.answerName = "answer " + value;
            answer.answerValue = value;
            item.answersList.add(answer);
        }
        return item;
    }

    /**
     * performItemClick needs a row view, so the adapter makes one at that index; the position is
     * also passed as the id.
     */
    private static void pick(View page, int index) {
        ListView list = page.findViewById(R.id.vote_submit_listview);
        list.performItemClick(list.getAdapter().getView(index, null, list), index, index);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void answeringMovesOnAndTheLastPageSubmitsEveryAnswer() {
        FragmentActivity top = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ArrayList<QuestionItem> questions = new ArrayList<>();
        questions.add(question("Q1", "a1", "a2"));
        questions.add(question("Q2", "b1", "b2", "b3"));
        Bundle args = new Bundle();
        args.putSerializable("questionItemList", questions);
        args.putString("plans_name", "House");
        // The questions travel as one serializable list, along with the plan name House.
        JumpRouter.with(top).setArguments(args).setTag(DreamFinanceQuestionFragment.class.getSimpleName()).addFragment(DreamFinanceQuestionFragment.class);
        shadowOf(Looper.getMainLooper()).idle();
        // addFragment starts a host activity rather than adding to top, so that activity is built
        // from the recorded intent.
        Intent started = shadowOf(top).getNextStartedActivity();
        assertNotNull("question page not opened", started);
        FragmentActivity host = (FragmentActivity) Robolectric.buildActivity(classOf(started), started).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // If several question fragments were attached, the last one found is used.
        DreamFinanceQuestionFragment page = null;
        for (Fragment f : host.getSupportFragmentManager().getFragments()) {
            if (f instanceof DreamFinanceQuestionFragment) page = (DreamFinanceQuestionFragment) f;
        }
        assertNotNull("question fragment not shown", page);
        assertEquals(2, page.viewPager.getAdapter().getCount());
        View first = page.pageViews.get(0);
        assertEquals("Q1", ((TextView) first.findViewById(R.id.vote_submit_question)).getText().toString());
        // The index reads "current/total", so the first of two pages shows 1/2.
        assertEquals("1/2", ((TextView) first.findViewById(R.id.vote_submit_linear_index)).getText().toString());
        // Submit is hidden on every page but the last.
        assertEquals(View.GONE, first.findViewById(R.id.vote_submit).getVisibility());

        // Choosing a2 on the first page moves the pager to page 1.
        pick(first, 1);
        assertEquals(1, page.viewPager.getCurrentItem());
        View last = page.pageViews.get(1);
        assertEquals("Q2", ((TextView) last.findViewById(R.id.vote_submit_question)).getText().toString());
        assertEquals(View.VISIBLE, last.findViewById(R.id.vote_submit).getVisibility());

        // The previous button goes back one page; setCurrentItem returns to the last page before
        // its answer is chosen.
        last.findViewById(R.id.vote_submit_linear_previous).performClick();
        assertEquals(0, page.viewPager.getCurrentItem());
        page.viewPager.setCurrentItem(1);
        // Choosing b3 on the last page does not move the pager, and it enables submit.
        pick(last, 2);
        assertEquals("the last page stays", 1, page.viewPager.getCurrentItem());
        assertTrue(last.findViewById(R.id.vote_submit).isEnabled());
        last.findViewById(R.id.vote_submit).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent result = shadowOf(host).getNextStartedActivity();
        assertNotNull("result page not opened", result);
        assertEquals(DreamFinanceResultActivity.class.getName(), result.getComponent().getClassName());
        // One answer per page in page order: a2 from Q1 and b3 from Q2 give "a2,b3".
        assertEquals("a2,b3", page.getArguments().getString("answerList"));
    }

    /**
     * Resolves the started intent's component class so Robolectric can build it; a missing class
     * fails the test as an AssertionError.
     */
    @SuppressWarnings("unchecked")
    private static Class<? extends FragmentActivity> classOf(Intent intent) {
        try {
            return (Class<? extends FragmentActivity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }
}
