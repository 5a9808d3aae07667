package com.pingan.eauthsdk.api;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Options passed to the detection activity
 */
public class EAuthRequest implements Parcelable {
    /**
     * These bounds are used only by setTimeOut. MINI_TIME is also the default for outTime.
     */
    private final static int MINI_TIME = 15;
    private final static int MAX_TIME = 30;
    public static final Parcelable.Creator CREATOR = new EAuthRequestCreator();
    private boolean isShowCountDown = true;//whether to display the detection count down operation(default is display)
    private boolean isOpenSound = false;//whether to open the prompt in the detection process voice(default is no opening)
    private boolean isAddActive = false;//whether to open the action detection in detection(default is no open)
    private boolean isMouseActive = false;//whether to open mouth action detection(default is no open)
    private boolean isHeadActive = false;//whether to open the head rocking action detection(default is no open)
    private String text;//show wording
    private boolean showLTRBWarn = false;//whether to display the view frame exceeds the warning (default is not to display)
    /**
     * Starts at 15. Only setTimeOut or unparceling changes it.
     */
    private int outTime = MINI_TIME;
    private boolean isUpsideDown = false;//whether to use the SDK judgement images up down(default is not to use)
    private boolean useBackCamera = false;//whether uses the rear camera(default is the front camera)

    public EAuthRequest() {

    }

    /**
     * The read order must match writeToParcel: five flags, text, showLTRBWarn, outTime, then two
     * flags. This path skips the range check in setTimeOut, so outTime is whatever was written.
     */
    public EAuthRequest(Parcel in) {
        this.isShowCountDown = in.readByte() != 0;
        this.isOpenSound = in.readByte() != 0;
        this.isAddActive = in.readByte() != 0;
        this.isMouseActive = in.readByte() != 0;
        this.isHeadActive = in.readByte() != 0;
        // A null text is carried through writeString and readString as null.
        this.text = in.readString();
        this.showLTRBWarn = in.readByte() != 0;
        this.outTime = in.readInt();
        this.isUpsideDown = in.readByte() != 0;
        this.useBackCamera = in.readByte() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }


    public boolean getUseBackCamera() {
        return useBackCamera;
    }

    public void setUseBackCamera(boolean useBackCamera) {
        this.useBackCamera = useBackCamera;
    }

    public boolean getUpsideDown() {
        return isUpsideDown;
    }

    public void setUpsideDown(boolean upsideDown) {
        isUpsideDown = upsideDown;
    }


    public int getOutTime() {
        return outTime;
    }

    /**
     * Accepts 16 through 30 inclusive, because the lower bound is exclusive. Any other value is
     * ignored and the previous value stays. For example, setTimeOut(10) or setTimeOut(31) leaves
     * 15.
     */
    public void setTimeOut(int t) {
        if (t > MINI_TIME && t <= MAX_TIME)
            this.outTime = t;
    }

    public boolean getShowLTRBWarn() {
        return showLTRBWarn;
    }

    public void setShowLTRBWarn(boolean showLTRBWarn) {
        this.showLTRBWarn = showLTRBWarn;
    }

    public boolean isHeadActive() {
        return isHeadActive;
    }

    public void setHeadActive(boolean headActive) {
        isHeadActive = headActive;
    }

    public boolean isMouseActive() {
        return isMouseActive;
    }

    public void setMouseActive(boolean mouseActive) {
        isMouseActive = mouseActive;
    }

    public boolean isAddActive() {
        return isAddActive;
    }

    public void setAddActive(boolean addActive) {
        isAddActive = addActive;
    }

    public boolean isOpenSound() {
        return isOpenSound;
    }

    public void setOpenSound(boolean openSound) {
        isOpenSound = openSound;
    }

    public boolean isShowCountDown() {
        return isShowCountDown;
    }

    public void setShowCountDown(boolean showCountDown) {
        isShowCountDown = showCountDown;
    }


    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Booleans are stored as bytes 1 or 0. The reader treats any non-zero byte as true.
        dest.writeByte((byte) (isShowCountDown ? 1 : 0));
        dest.writeByte((byte) (isOpenSound ? 1 : 0));
        dest.writeByte((byte) (isAddActive ? 1 : 0));
        dest.writeByte((byte) (isMouseActive ? 1 : 0));
        dest.writeByte((byte) (isHeadActive ? 1 : 0));
        dest.writeString(text);
        dest.writeByte((byte) (showLTRBWarn ? 1 : 0));
        dest.writeInt(outTime);
        dest.writeByte((byte) (isUpsideDown ? 1 : 0));
        dest.writeByte((byte) (useBackCamera ? 1 : 0));
    }


}
