/*
 * Builds a GSM SMS-DELIVER PDU by hand with a UCS-2 body and sends it as an SMS_RECEIVED
 * broadcast. An OtpAutoFiller bound to an EditText must put the six-digit code from the message
 * into that field.
 */
package com.garrira.android.common.component;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;

@RunWith(RobolectricTestRunner.class)
@Config(application = CoreTestApp.class)
public class OtpAutoFillerTest {

    @Test
    public void receivedSmsCodeFillsTheBoundInput() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        EditText input = new EditText(activity);
        activity.setContentView(input);
        // The input shown on the activity is bound with the second argument 0.
        new OtpAutoFiller().bindInput(input, 0);

        Intent sms = new Intent("android.provider.Telephony.SMS_RECEIVED");
        // The intent carries the PDUs as an Object array of byte arrays, and its format extra says
        // "3gpp".
        sms.putExtra("pdus", new Object[] {deliverPdu("10690000", "【示例平台】您的验证码是123456，5分钟内有效")});
        sms.putExtra("format", "3gpp");
        activity.sendBroadcast(sms);
        // The field is checked only after the main looper is drained.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("123456", input.getText().toString());
    }

    /** A GSM SMS-DELIVER PDU with a UCS-2 body. */
    private static byte[] deliverPdu(String from, String body) {
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        pdu.write(0x00); // no SMSC
        pdu.write(0x04); // SMS-DELIVER
        // The address length counts digits, not bytes: 8 for "10690000".
        pdu.write(from.length());
        pdu.write(0x81); // unknown numbering plan
        // An odd number of digits gets an "F" filler so they pair up. "10690000" has 8 digits and
        // needs none.
        String digits = from.length() % 2 == 0 ? from : from + "F";
        for (int i = 0; i < digits.length(); i += 2) {
            // Each pair is stored with its digits swapped across the nibbles, so "10" becomes the
            // byte 0x01.
            pdu.write(Character.digit(digits.charAt(i + 1), 16) << 4 | Character.digit(digits.charAt(i), 16));
        }
        pdu.write(0x00); // protocol id
        pdu.write(0x08); // UCS-2
        // The seven-byte timestamp field that follows the coding scheme in this PDU type.
        byte[] time = {0x62, 0x21, 0x41, 0x21, 0x43, 0x65, 0x23};
        pdu.write(time, 0, time.length);
        // The length byte counts octets. The 25-character body here takes 50 bytes in UTF-16BE,
        // and write keeps only the low 8 bits of its argument.
        byte[] text = body.getBytes(Charset.forName("UTF-16BE"));
        pdu.write(text.length);
        pdu.write(text, 0, text.length);
        return pdu.toByteArray();
    }
}
