/*
 * Watches the SMS content provider and checks, on each change, whether the first row the query
 * returns is a sent message to one of the given contacts. On the first match it posts that address
 * to the handler and ignores all later changes.
 */
package com.garrira.android.invitation.selfinvitation;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import com.garrira.android.invitation.cache.InviteContact;
import com.garrira.android.util.helper.StringUtils;

import java.util.HashSet;
import java.util.Set;

public class SmsSenderObserver extends ContentObserver {
    private Context context;
    private Handler handler;
    private Set<InviteContact> entries = new HashSet<>();
    /**
     * Set once a match has been posted, so the handler gets at most one message per observer.
     */
    private boolean matched = false;

    public SmsSenderObserver(Context context, Handler handler, Set<InviteContact> entries) {
        super(handler);
        this.context = context;
        this.handler = handler;
        this.entries = entries;
    }

    @Override
    public void onChange(boolean selfChange) {
        if(matched || entries == null) {
            return;
        }

        String address = getLatestSmsAddress(context);

        if(StringUtils.isNotEmpty(address)) {
            for(InviteContact entry : entries) {
                // Matching is exact string equality, so the same number written in a different
                // format does not match.
                if(entry != null && entry.mobile.equals(address)) {
                    Message msg = Message.obtain();
                    msg.obj = address;
                    handler.sendMessage(msg);
                    matched = true;
                    break;
                }
            }
        }
    }

    private String getLatestSmsAddress(Context context) {
        String address = "";
        Uri uri = Uri.parse("content://sms");
        // The query has no selection or sort order, so the provider decides which row comes first,
        // and only that row is examined.
        Cursor cursor = context.getContentResolver()
                .query(uri, null, null, null, null);

        //判断当前信息游标是否有内容
        if(cursor.moveToNext()) {
            String protocal = cursor.getString(cursor.getColumnIndex("protocol"));
            int type = cursor.getInt(cursor.getColumnIndex("type"));

            // type 2 is a sent message
            if(protocal == null && type == 2) {
                address = cursor.getString(cursor.getColumnIndex("address"));
            }
        }
        cursor.close();

        return address;
    }
}
