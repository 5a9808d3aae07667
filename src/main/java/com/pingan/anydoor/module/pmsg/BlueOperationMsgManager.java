/*
 * Keeps a sorted in-memory list of operation messages, fetched from the server and cached in the
 * encrypted table t_oprmsg. checkAndRequest decides from stored timestamps and the last result
 * whether to fetch. BlueOperationMsgCallback then calls parseJson2DB, which writes the table only
 * when the body's data version changes, and initData, which reloads and sorts the list.
 * getOperationMsgs merges that list with the first message-center alert into display items. The
 * requesting flag and lastReqFinishTime are shared with the callback, which clears and sets them
 * when a request ends.
 */
package com.pingan.anydoor.module.pmsg;

import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;

import com.garnonia.hyperion.core.hfasynchttp.http.HFRequestParam;
import com.garnonia.hyperion.core.hfdatabase.HFDBResultSet;
import com.garnonia.hyperion.core.hfeventbus.event.EventBus;
import com.garnonia.hyperion.core.hfjson.HFJson;
import com.garnonia.hyperion.core.hflog.HFLogger;
import com.pingan.anydoor.PAAnydoor;
import com.pingan.anydoor.common.ADConfigManager;
import com.pingan.anydoor.common.InitialConfig;
import com.pingan.anydoor.common.db.AnydoorDbHelper;
import com.pingan.anydoor.common.db.DBManager;
import com.pingan.anydoor.common.eventbus.BusEvent;
import com.pingan.anydoor.common.http.HttpClient2;
import com.pingan.anydoor.common.model.AnydoorInfo;
import com.pingan.anydoor.common.utils.CommonTools;
import com.pingan.anydoor.common.utils.PreferencesUtils;
import com.pingan.anydoor.module.msgcenter.MsgDisplayCache;
import com.pingan.anydoor.module.msgcenter.module.MsgItem;
import com.pingan.anydoor.module.pmsg.model.BlueOperationMassage;
import com.pingan.anydoor.module.pmsg.model.BlueOperationMsgBody;
import com.pingan.anydoor.module.pmsg.model.BlueOperationMsgVo;
import com.pingan.anydoor.module.pmsg.model.OperationMsg;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public final class BlueOperationMsgManager {

    private static final String TAG = "ADBlueOperationMsgManager";
    /**
     * Replaced as a whole by initData and read by getOperationMsgs; null until initData first
     * runs, which getOperationMsgs treats as empty.
     */
    private List<BlueOperationMsgVo> messageList;
    private static int InstantLevel = 1;
    private static int HigherLevel = 2;

    /**
     * Minimum gap of 600000 ms before checkAndRequest fetches again, measured from the persisted
     * success time.
     */
    private long SUCCESS_REQ_INTERVAL = 10 * 60 * 1000;//10 minute
    /**
     * Retry gap after a failed request, measured from the in-memory lastReqFinishTime; that field
     * starts at 0 in a new process, so the first check after a failure can retry at once.
     */
    private long failReqInterval = 60 * 1000;//1 minute
    long lastReqFinishTime = 0;
    /**
     * Set before a request is sent and cleared by the callback, so the guarded senders start no
     * second request while one is in flight.
     */
    boolean requesting = false;

    /**
     * Holder idiom: the instance is created on the first getInstance call, under the JVM's
     * class-initialisation locking.
     */
    private static final class InstanceHolder {
        private static final BlueOperationMsgManager INSTANCE = new BlueOperationMsgManager();

        private InstanceHolder() {
        }
    }

    private BlueOperationMsgManager() {
    }

    public static final BlueOperationMsgManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Rebuilds messageList from t_oprmsg, decrypting every column, then sorts the messages by
     * msgIndex.
     */
    public final void initData(){
        double sTime = System.currentTimeMillis();
        List<BlueOperationMsgVo> msgs = new ArrayList<>();

        // The connection is opened for the query and closed afterwards, whether or not a cursor
        // came back.
        DBManager.getInstance().open();
        HFDBResultSet cursor = DBManager.getInstance().execQuery("select * from t_oprmsg");
        if(cursor != null) {
            // The row under the cursor is read before next is called, so one message is built for
            // each row the loop visits.
            do {
                BlueOperationMsgVo msg = new BlueOperationMsgVo();
                msg.setContent(cursor != null && !TextUtils.isEmpty("content")
                        ? AnydoorDbHelper.OprMsgTable.decrypt(cursor.getStringValue(cursor.getColumnIndexByKey("content"))) : "");
                msg.setId(cursor != null && !TextUtils.isEmpty("id")
                        ? AnydoorDbHelper.OprMsgTable.decrypt(cursor.getStringValue(cursor.getColumnIndexByKey("id"))) : "");
                msg.setIndex(cursor != null && !TextUtils.isEmpty("msgIndex")
                        ? AnydoorDbHelper.OprMsgTable.decrypt(cursor.getStringValue(cursor.getColumnIndexByKey("msgIndex"))) : "");
                msg.setUrl(cursor != null && !TextUtils.isEmpty("url")
                        ? AnydoorDbHelper.OprMsgTable.decrypt(cursor.getStringValue(cursor.getColumnIndexByKey("url"))) : "");
                msg.setStartColor(cursor != null && !TextUtils.isEmpty("startColor")
                        ? AnydoorDbHelper.OprMsgTable.decrypt(cursor.getStringValue(cursor.getColumnIndexByKey("startColor"))) : "");
                msg.setEndColor(cursor != null && !TextUtils.isEmpty("endColor")
                        ? AnydoorDbHelper.OprMsgTable.decrypt(cursor.getStringValue(cursor.getColumnIndexByKey("endColor"))) : "");
                msgs.add(msg);
            } while (cursor.next());
            cursor.close();
        }
        DBManager.getInstance().close();
        /* 对消息进行排序 */
        Collections.sort(msgs, new Comparator(){
            @Override
            public int compare(Object lhs, Object rhs) {
                return compareByIndex((BlueOperationMsgVo) lhs,(BlueOperationMsgVo) rhs);
            }
            private int compareByIndex(BlueOperationMsgVo lhs, BlueOperationMsgVo rhs){
                int idx = 0;
                try {
                    if(lhs != null && rhs != null){
                        // Numeric ascending order: indexes "3" and "10" give 3 - 10 = -7, so "3"
                        // comes first. An index that fails to parse logs the error and returns 0,
                        // so the pair counts as equal.
                        idx = Integer.parseInt(lhs.getIndex()) - Integer.parseInt(rhs.getIndex());
                    }
                }catch (Exception e){
                    HFLogger.e(TAG,e);
                }
                return idx;
            }
        });
        messageList = msgs;
        double eTime = System.currentTimeMillis();
        HFLogger.i("processTime","BlueOperationMsgVo="+(eTime - sTime));
    }

    /**
     * 检查请求蓝色消息
     */
    public final void checkAndRequest(){
        long currrtTime = System.currentTimeMillis();
        Context context = PAAnydoor.getInstance().getContext();
        // Last success time persisted by the callback. It is 0 when there is no context or no
        // success yet, so the interval counts as already passed.
        long reqTime = context != null
                ? context.getSharedPreferences("anyDoor_preferences", Context.MODE_PRIVATE).getLong("buleMessageReqTime", 0L) : 0L;
        Context resultContext = PAAnydoor.getInstance().getContext();
        boolean requestResult = resultContext != null
                && resultContext.getSharedPreferences("anyDoor_preferences", Context.MODE_PRIVATE).getBoolean("buleMessageReqRsult", false);
        // Example: after a failed request with lastReqFinishTime = 1000 and now = 62001, the gap
        // of 61001 exceeds 60000, so a retry is allowed even inside the 10 minute window.
        boolean pastFailReqInterval = (!requestResult && Math.abs(currrtTime-lastReqFinishTime)>failReqInterval);
        if((Math.abs(currrtTime-reqTime)> SUCCESS_REQ_INTERVAL) || pastFailReqInterval) {

            String blueMsgUrl = ADConfigManager.getInstance().getConfigUrl("URL_BULE_OPERATE_MSG");
            AnydoorInfo anydoorInfo = PAAnydoor.getInstance().getAnydoorInfo();
            String network = CommonTools.getNetworkType3(PAAnydoor.getInstance().getContext());
            // Skips sending when there is no network, a request is in flight, the URL is missing
            // or AnydoorInfo is incomplete. Nothing is recorded in that case, so the next call
            // checks again.
            if (!"INVALID".equals(network)
                    && !requesting && !TextUtils.isEmpty(blueMsgUrl) && AnydoorDbHelper.InitialConfigTable.isInfoComplete(anydoorInfo)) {
                HFRequestParam params = AnydoorDbHelper.InitialConfigTable.buildRequestParam(anydoorInfo);
                HFLogger.i(TAG, "Request BlueOperationMsg----->  " + blueMsgUrl + "?" + params);
                // Set before dispatch so a call arriving before the callback cannot start another
                // request.
                requesting = true;
                HttpClient2.getInstance().request(blueMsgUrl, params, new BlueOperationMsgCallback(this));
            }
        }
    }

    /**
     * Stores a response only when it parses, its code is "0", it has a body, and the body's
     * dataVersion differs from the stored one; otherwise the table is left as it is.
     */
    void parseJson2DB(String json) {
        if (!TextUtils.isEmpty(json)) {
            BlueOperationMassage blueOperationMassage = null;
            try {
                blueOperationMassage = HFJson.parse(json, BlueOperationMassage.class);
            } catch (IOException e) {
                HFLogger.e(TAG,e);
            }
            if (blueOperationMassage != null) {
                String code = blueOperationMassage.getCode();
                if (!TextUtils.isEmpty(code) && "0".equals(code)) {
                    BlueOperationMsgBody body = blueOperationMassage.getBody();
                    if (body != null) {
                        Context context = PAAnydoor.getInstance().getContext();
                        String version;
                        if (context == null) {
                            version = "";
                        } else {
                            version = context.getSharedPreferences("anyDoor_preferences", Context.MODE_PRIVATE).getString("dataVersion", "");
                        }
                        String dataVersion = body.getDataVersion();
                        // A version equal to the stored one means the cached rows are current, so
                        // nothing is written. The new version is saved before the rows are
                        // written.
                        if(version!=null&&!version.equals(dataVersion)){
                            PreferencesUtils.putString(PAAnydoor.getInstance().getContext(),"dataVersion",dataVersion);
                            List<BlueOperationMsgVo> list = body.getData();
                            List<ContentValues> cvs = buildContentValues(list);
                            HFLogger.i(TAG, "Save the operation message to database---------->");
                            // Passes the rows built below; a null or empty data list gives an
                            // empty row list here.
                            DBManager.getInstance().replaceTableData("t_oprmsg",null,cvs,1);
                        }
                    }
                }
            }
        }
    }

    /**
     * Turns each message into a row of encrypted columns, the same columns initData decrypts;
     * content is cut to 100 characters first.
     */
    static List<ContentValues> buildContentValues(List<BlueOperationMsgVo> list) {
        List<ContentValues> cvs = new ArrayList<>();
        if (list != null && list.size() > 0) {
            try {
                int size = list.size();
                for (int i = 0; i < size; i++) {
                    BlueOperationMsgVo data = list.get(i);
                    ContentValues cv = new ContentValues();
                    String content = data.getContent();
                    // Example: a 130-character content keeps characters 0 to 99; shorter or empty
                    // content is stored unchanged.
                    if (!TextUtils.isEmpty(content) && content.length() > 100)
                        content = content.substring(0, 100);
                    cv.put("content", AnydoorDbHelper.OprMsgTable.encrypt(content));
                    cv.put("id", AnydoorDbHelper.OprMsgTable.encrypt(data.getId()));
                    cv.put("msgIndex", AnydoorDbHelper.OprMsgTable.encrypt(data.getIndex()));
                    cv.put("url", AnydoorDbHelper.OprMsgTable.encrypt(data.getUrl()));
                    cv.put("startColor", AnydoorDbHelper.OprMsgTable.encrypt(data.getStartColor()));
                    cv.put("endColor", AnydoorDbHelper.OprMsgTable.encrypt(data.getEndColor()));
                    cvs.add(cv);
                }
            } catch (Exception e) {
                HFLogger.e(TAG,e);
            }
        }
        return cvs;
    }

    /**
     * Sends the request under the same guards as checkAndRequest, without its interval checks.
     */
    private void requestOperationMsg(final boolean isInfoChange){
        String blueMsgUrl = ADConfigManager.getInstance().getConfigUrl("URL_BULE_OPERATE_MSG");
        AnydoorInfo anydoorInfo = PAAnydoor.getInstance().getAnydoorInfo();
        String network = CommonTools.getNetworkType3(PAAnydoor.getInstance().getContext());
        if(!"INVALID".equals(network)
                && !requesting && !TextUtils.isEmpty(blueMsgUrl) && AnydoorDbHelper.InitialConfigTable.isInfoComplete(anydoorInfo)){
            HFRequestParam params = AnydoorDbHelper.InitialConfigTable.buildRequestParam(anydoorInfo);
            HFLogger.i(TAG,"Request BlueOperationMsg----->  " + blueMsgUrl + "?" + params);
            requesting = true;
            HttpClient2.getInstance().request(blueMsgUrl, params, new BlueOperationMsgCallback(this));
        }
    }

    /**
     * 通知数据变更
     */
    static void notifyDataChanged() {
        // Posted by the callback after initData, so subscribers that call getOperationMsgs get the
        // reloaded list.
        EventBus.getDefault().post(new BusEvent(5, null));
    }

    /**
     * Builds display items: an optional message-center entry first, then one entry for each stored
     * message with non-empty content, in sorted order.
     */
    public final List<OperationMsg> getOperationMsgs() {
        List<OperationMsg> oprMsgList = new ArrayList<>();
        // The message-center entry is added only when the switch reads "Y", ignoring case, and the
        // alert list is not empty.
        boolean msgCenterSwitch = "Y".equalsIgnoreCase(InitialConfig.getInstance().getMsgCenterSwitch());
        if(msgCenterSwitch){
            List<MsgItem> msgList = MsgDisplayCache.getInstance().getAltMsgList();
            if(msgList!=null&&msgList.size()>0){
                // Only the first alert is shown. Its content becomes the title, while the URL
                // comes from the config, not from the alert.
                MsgItem msgItem = msgList.get(0);
                OperationMsg msg = new OperationMsg();
                if(msgItem!=null){
                    msg.setTitle(msgItem.getMsgContent());
                }
                msg.setUrl(InitialConfig.getInstance().getMsgCenterUrl());
                msg.setUnreadMsg(true);
                // Type 2 marks the message-center entry, which is flagged unread; stored messages
                // below get type 1 and are not flagged unread.
                msg.setType(2);
                oprMsgList.add(0,msg);
            }
        }
        if(messageList!=null && messageList.size()>0){
            for(BlueOperationMsgVo blueMsg : messageList) {
                OperationMsg msg = new OperationMsg();
                // Messages with empty content are dropped, so the result may be shorter than
                // messageList.
                if (!TextUtils.isEmpty(blueMsg.getContent())) {
                    msg.setTitle(blueMsg.getContent());
                    msg.setUrl(blueMsg.getUrl());
                    msg.setStartColor(blueMsg.getStartColor());
                    msg.setEndColor(blueMsg.getEndColor());
                    msg.setUnreadMsg(false);
                    msg.setType(1);
                    oprMsgList.add(msg);
                }
            }
        }
        return oprMsgList;
    }


}
