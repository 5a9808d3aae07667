package jv.framework.model;

import jv.util.SizeUtility;

/**
 * Model of a view built from JSON: frameString "x,y,w,h" (dp, percentages of the app size, -1 and
 * -2 for match and wrap) becomes frameRect once the JSON is read.
 */
public class JVViewModel extends JVModel {
    public String tag;
    public String frameString;
    public String[] frameRect;

    @Override
    protected void modelDidCreateFromJsonObject() {
        super.modelDidCreateFromJsonObject();
        if (frameString != null) {
            frameRect = SizeUtility.rectFromMyFrameStr(frameString);
        }
    }
}
