/*
 * Carries one detected face's result back to the caller: an optional Bitmap, the face rectangle as
 * four ints, and nine float measures of pose, image quality and motion. It moves between
 * components as a Parcelable. The Parcel constructor must read the fields in exactly the order
 * writeToParcel writes them: the bitmap first, then the four rectangle ints, then the floats.
 * CREATOR, an EAuthFaceInfoCreator, rebuilds instances through that constructor.
 */
package com.pingan.eauthsdk.api;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

//use for return face info
public class EAuthFaceInfo implements Parcelable {
    /**
     * Android looks up this public static field by the name CREATOR when unparceling, for example
     * in EAuthResponse's readParcelable call, so it must keep that name.
     */
    public static final Parcelable.Creator CREATOR = new EAuthFaceInfoCreator();
    /**
     * May stay null. Parcel.writeParcelable records a null, and readParcelable then returns null.
     */
    private Bitmap bitmapImage;
    private int rect_x;     //face rect x axis
    private int rect_y;     //face rect y axis
    private int rect_w;     //face rect width
    private int rect_h;     //face rect height
    private float yaw;     //face axis yaw
    private float pitch;   //face axis pitch
    private float rotate;   //face rotate
    private float brightness; //face brightness
    private float motion_blurness; //face blurness
    private float eye_hwratio; //eye hwratio
    private float mouth_motion; //mouth action
    private float head_motion; //head action

    /**
     * Leaves every number at 0 and the bitmap null until the setters fill them.
     */
    public EAuthFaceInfo() {

    }

    /**
     * Each read mirrors writeToParcel position for position. A field added to one side but not the
     * other shifts every later value into the wrong field. The Bitmap class loader is passed so
     * that the nested bitmap can be recreated.
     */
    public EAuthFaceInfo(Parcel in){
        this.bitmapImage = in.readParcelable(Bitmap.class.getClassLoader());
        this.rect_x = in.readInt();
        this.rect_y = in.readInt();
        this.rect_w = in.readInt();
        this.rect_h = in.readInt();
        this.yaw = in.readFloat();
        this.pitch = in.readFloat();
        this.rotate = in.readFloat();
        this.brightness = in.readFloat();
        this.motion_blurness = in.readFloat();
        this.eye_hwratio = in.readFloat();
        this.mouth_motion = in.readFloat();
        this.head_motion = in.readFloat();
    }

    /**
     * Returns 0 because no file descriptors are written into the parcel.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    public float getBrightness() {
        return brightness;
    }

    public void setBrightness(float brightness) {
        this.brightness = brightness;
    }

    public float getMouth_motion() {
        return mouth_motion;
    }

    public void setMouth_motion(float mouth_motion) {
        this.mouth_motion = mouth_motion;
    }

    public float getHead_motion() {
        return head_motion;
    }

    public void setHead_motion(float head_motion) {
        this.head_motion = head_motion;
    }

    public float getMotion_blurness() {
        return motion_blurness;
    }

    public void setMotion_blurness(float motion_blurness) {
        this.motion_blurness = motion_blurness;
    }

    public float getEye_hwratio() {
        return eye_hwratio;
    }

    public void setEye_hwratio(float eye_hwratio) {
        this.eye_hwratio = eye_hwratio;
    }

    public float getYaw() {
        return yaw;
    }

    public void setYaw(float yaw) {
        this.yaw = yaw;
    }

    public float getPitch() {
        return pitch;
    }

    public void setPitch(float pitch) {
        this.pitch = pitch;
    }

    public float getRotate() {
        return rotate;
    }

    public void setRotate(float rotate) {
        this.rotate = rotate;
    }

    public int getRect_x() {
        return rect_x;
    }

    public void setRect_x(int rect_x) {
        this.rect_x = rect_x;
    }

    public int getRect_y() {
        return rect_y;
    }

    public void setRect_y(int rect_y) {
        this.rect_y = rect_y;
    }

    public int getRect_w() {
        return rect_w;
    }

    public void setRect_w(int rect_w) {
        this.rect_w = rect_w;
    }

    public int getRect_h() {
        return rect_h;
    }

    public void setRect_h(int rect_h) {
        this.rect_h = rect_h;
    }

    public Bitmap getBitmapImage() {
        return bitmapImage;
    }

    public void setBitmapImage(Bitmap bitmapImage) {
        this.bitmapImage = bitmapImage;
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {

        // The flags are passed on so that the nested bitmap is written under the same flags as
        // this object.
        dest.writeParcelable(bitmapImage, flags);
        // The four rectangle ints come next in x, y, w, h order, followed by the eight floats,
        // matching the reads in the Parcel constructor.
        dest.writeInt(rect_x);
        dest.writeInt(rect_y);
        dest.writeInt(rect_w);
        dest.writeInt(rect_h);
        dest.writeFloat(yaw);
        dest.writeFloat(pitch);
        dest.writeFloat(rotate);
        dest.writeFloat(brightness);
        dest.writeFloat(motion_blurness);
        dest.writeFloat(eye_hwratio);
        dest.writeFloat(mouth_motion);
        dest.writeFloat(head_motion);

    }
}
