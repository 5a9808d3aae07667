/*
 * Exercises KeyBoardEditText on a plain activity. field builds one from the inputMethod, isRandom
 * and optional maxLength attributes, adds it to the content layout, opens its keyboard and idles
 * the main looper, so the pad becomes the latest popup window. click presses a key by id and type
 * presses keys by their shown label. The tests check the field text, getPwd, the hide listener,
 * the letter pad's flippers, the random digit labels, the length cap with masking, and the
 * leading-zero rule for decimal input.
 */
package com.pingan.safekeyboard.keyborad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.garrira.android.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class KeyBoardEditTextTest {
    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The LinearLayout content view is the parent that field adds each KeyBoardEditText to.
        activity.setContentView(new LinearLayout(activity));
    }

    /**
     * The attribute values are given as strings, as in XML. maxLength is only added when it is not
     * null, so null leaves the field's own default.
     */
    private KeyBoardEditText field(String inputMethod, String isRandom, String maxLength) {
        Robolectric.AttributeSetBuilder b = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.inputMethod, inputMethod).addAttribute(R.attr.isRandom, isRandom);
        if (maxLength != null) b.addAttribute(R.attr.maxLength, maxLength);
        KeyBoardEditText field = new KeyBoardEditText(activity, b.build());
        ((LinearLayout) ((android.view.ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0)).addView(field);
        field.showKeyBoardView();
        shadowOf(Looper.getMainLooper()).idle();
        return field;
    }

    /**
     * Only the most recently shown popup is returned, so this is the pad of the last field that
     * was built.
     */
    private PopupWindow pad() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    private void click(int id) {
        pad().getContentView().findViewById(id).performClick();
    }

    /**
     * Matches keys by their shown label rather than by id, so it works on a shuffled pad; a
     * character with no matching key is skipped. Example: with a maximum length of 3, typing 1234
     * presses four keys but only 123 is kept.
     */
    private void type(String digits) {
        for (char c : digits.toCharArray()) {
            for (int id : new int[]{R.id.btn0, R.id.btn1, R.id.btn2, R.id.btn3, R.id.btn4, R.id.btn5, R.id.btn6,
                    R.id.btn7, R.id.btn8, R.id.btn9}) {
                TextView key = (TextView) pad().getContentView().findViewById(id);
                if (key.getText().toString().equals(String.valueOf(c))) {
                    key.performClick();
                    break;
                }
            }
        }
    }

    @Test
    public void digitPadTypesEncryptedTextAndSureHidesIt() {
        KeyBoardEditText field = field("0", "false", null);
        final List<Boolean> hides = new ArrayList<Boolean>();
        field.setOnHideKeyBoardsListener(new KeyBoardEditText.OnHideKeyBoardsListener() {
            public void onHideKeyBoards(boolean isShow) {
                hides.add(isShow);
            }
        });
        assertTrue(pad().isShowing());
        click(R.id.btn1);
        click(R.id.btn2);
        click(R.id.btn3);
        assertEquals("123", field.getText().toString());
        assertEquals("123", field.getPwd());
        // The sure key must hide the pad and call the listener exactly once, with true.
        click(R.id.btnsure);
        assertFalse(pad().isShowing());
        assertEquals(Arrays.asList(true), hides);
    }

    @Test
    public void letterPadSwitchesToSignsAndSlidesToNextPage() {
        field("2", "false", null);
        click(R.id.linearSwiChar);
        ViewFlipper pads = (ViewFlipper) pad().getContentView();
        // After linearSwiChar the outer flipper shows child 2 and the inner charViewFlipper starts
        // at child 0; linearDown then moves it to child 1 with an in animation set.
        assertEquals(2, pads.getDisplayedChild());
        ViewFlipper signs = (ViewFlipper) pads.findViewById(R.id.charViewFlipper);
        assertEquals(0, signs.getDisplayedChild());
        click(R.id.linearDown);
        assertEquals(1, signs.getDisplayedChild());
        assertNotNull(signs.getInAnimation());
    }

    @Test
    public void randomDigitPadHoldsEachDigitOnce() {
        field("0", "true", null);
        List<String> labels = new ArrayList<String>();
        for (int id : new int[]{R.id.btn0, R.id.btn1, R.id.btn2, R.id.btn3, R.id.btn4, R.id.btn5, R.id.btn6,
                R.id.btn7, R.id.btn8, R.id.btn9}) {
            labels.add(((TextView) pad().getContentView().findViewById(id)).getText().toString());
        }
        // Sorting undoes the shuffle, so the check passes only if each digit from 0 to 9 labels
        // exactly one key.
        java.util.Collections.sort(labels);
        assertEquals(Arrays.asList("0", "1", "2", "3", "4", "5", "6", "7", "8", "9"), labels);
    }

    @Test
    public void maxLengthStopsKeysAndPasswordMasksButKeepsText() {
        KeyBoardEditText field = field("0", "true", "3");
        type("1234");
        assertEquals("123", field.getText().toString());
        // Masking only changes the transformation method, so the first shown character becomes an
        // asterisk while the text and getPwd still hold 123.
        field.setPassword(true);
        TextView inner = (TextView) field.findViewById(R.id.keyboardEditText);
        assertEquals('*', inner.getTransformationMethod().getTransformation(inner.getText(), inner).charAt(0));
        assertEquals("123", field.getPwd());
    }

    @Test
    public void decimalFieldWithoutLeadingZeroClearsATypedZero() {
        KeyBoardEditText field = field("0", "false", null);
        // With a leading zero refused, a typed 0 is cleared: typing 0 leaves the text empty, and a
        // following 5 gives 5.
        field.setStartZero(false);
        field.setDecimal(true);
        field.findViewById(R.id.keyboardEditText).requestFocus();
        type("0");
        assertEquals("", field.getText().toString());
        type("5");
        assertEquals("5", field.getText().toString());
    }
}
