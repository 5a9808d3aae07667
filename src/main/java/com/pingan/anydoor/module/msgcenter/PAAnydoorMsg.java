package com.pingan.anydoor.module.msgcenter;

/** The host's hook on the message centre: told when the state of the messages changes. */
public final class PAAnydoorMsg {

    private static final PAAnydoorMsg INSTANCE = new PAAnydoorMsg();

    private MsgStateChangeListener mMsgStateChangeListener;

    public interface MsgStateChangeListener {
        void onStateChanged();
    }

    private PAAnydoorMsg() {
    }

    public static PAAnydoorMsg getInstance() {
        return INSTANCE;
    }

    public MsgStateChangeListener getmMsgStateChangeListener() {
        return mMsgStateChangeListener;
    }

    public void setmMsgStateChangeListener(MsgStateChangeListener listener) {
        mMsgStateChangeListener = listener;
    }
}
