/*
 * Plain holder of layout options the host app sets before the panel's view is built. The getters
 * return exactly what the setters stored, with no checks or conversion.
 */
package com.pingan.anydoor.common.model;

/**
 * How the host app places the panel's view: position ("top" or "bottom"), paddings, single line,
 * full-screen shade and visibility. Handed to PAAnydoor.createAnydoorView.
 */
public class AnyDoorViewConfig {

    /**
     * Stored as given; nothing here checks that it is "top" or "bottom".
     */
    private String mPosition;

    /**
     * Both paddings stay 0 until set, and no range is enforced.
     */
    private int mTopPadding;

    private int mBottomPadding;

    private boolean singleLine;

    private boolean fullScreenShade;

    /**
     * Defaults to false like the other flags, until setVisible(true) is called.
     */
    private boolean visible;

    public String getmPosition() {
        return mPosition;
    }

    public void setmPosition(String position) {
        mPosition = position;
    }

    public int getmTopPadding() {
        return mTopPadding;
    }

    public void setmTopPadding(int topPadding) {
        mTopPadding = topPadding;
    }

    public int getmBottomPadding() {
        return mBottomPadding;
    }

    public void setmBottomPadding(int bottomPadding) {
        mBottomPadding = bottomPadding;
    }

    public boolean isSingleLine() {
        return singleLine;
    }

    public void setSingleLine(boolean singleLine) {
        this.singleLine = singleLine;
    }

    public boolean isFullScreenShade() {
        return fullScreenShade;
    }

    public void setFullScreenShade(boolean fullScreenShade) {
        this.fullScreenShade = fullScreenShade;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }
}
