/*
 * Checks two widgets built straight on the application context: LimitEditText's counter of
 * characters left under its maximum, and the adapter of ChatRecordView, which builds one row for
 * each added message.
 */
package com.garrira.android.v2.base.ui.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.garrira.android.component.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class InputAndChatWidgetsTest {

    @Test
    public void limitEditTextCountsTheCharactersLeft() {
        LimitEditText input = new LimitEditText(RuntimeEnvironment.getApplication());
        input.setMaxLength(10);
        // With a maximum of 10, "abc" leaves 10 - 3 = 7.
        input.getEditText().setText("abc");
        assertEquals("7", input.getLimitTv().getText().toString());
        // the length filter stops input at the maximum
        input.getEditText().setText("abcdefghijklmn");
        // The 14-character text is cut to 10, so 0 are left.
        assertEquals("0", input.getLimitTv().getText().toString());
    }

    @Test
    public void chatRecordViewShowsEachMessageOnItsSide() {
        ChatRecordView chat = new ChatRecordView(RuntimeEnvironment.getApplication());
        // The boolean flag picks the side the row is drawn on.
        chat.addMessage(new ChatRecordView.ChatMessage("hello", true));
        chat.addMessage(new ChatRecordView.ChatMessage("hi", false));

        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
        // Passing a null convertView makes the adapter inflate a new row for each position.
        View left = chat.getAdapter().getView(0, null, parent);
        View right = chat.getAdapter().getView(1, null, parent);
        assertEquals("hello", ((TextView) left.findViewById(R.id.view_chat_record_msg)).getText().toString());
        assertEquals("hi", ((TextView) right.findViewById(R.id.view_chat_record_msg)).getText().toString());
        // The second message's row also has an icon view.
        assertNotNull(right.findViewById(R.id.view_chat_record_icon));
    }
}
