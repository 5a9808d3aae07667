/*
 * Holds chart drawing settings on top of CurveStyle. Only createDefault can build an instance,
 * since the constructor is private. It reads the display density first, so every length default
 * and length setter multiplies by density and stores pixels. Colors, counts and zoom steps are
 * stored unchanged. toStyle hands the inherited CurveStyle part on as a separate object.
 */
package com.garrira.android.myaccount.widget.curve;

import android.content.Context;
import android.graphics.RectF;

public class CurveSettings extends CurveStyle {
    /**
     * Four lengths stored after density scaling; getBounds hands out this RectF itself, so caller
     * edits change the settings.
     */
    private RectF bounds = new RectF();
    private float tickLength;
    private float labelMargin;
    private float minRange;
    private float maxRange;
    private float innerWidth;
    private float outerWidth;
    private float labelSize2;
    private float pointRadius;
    /**
     * Plain fractions, never density-scaled.
     */
    private float zoomStepXDefault = 0.1f;
    private float zoomStepYDefault = 0.1f;
    private int titleColor;
    private float titleSize;
    private float titleMargin;
    private float titleOffset;
    private int legendColor;
    private int legendTextColor;
    private float labelSpacing;
    private int axisColor;
    private float axisWidth;
    private float secondaryLineWidth;
    private int secondaryColor;
    private int highlightColor;
    private float highlightWidth;
    private float[] xValues;
    private float[] yValues;
    private int maxSeries;
    private int gridColor;
    private int gridRows;
    private int gridCols;
    private float lineWidth;
    private int labelColor;
    private float dotRadius;
    private float offsetY;
    private float offsetX;
    private int fillColor;
    private int strokeColor;
    private float maxValue;
    private float shadowWidth;
    private float shadowOffset;
    private int selectedColor;
    private int gridLineColor;
    private float gridLabelSize;
    private int lineColor;
    private int tickColor;
    private int markerColor;
    private float markerStroke;
    private float legendSize;
    private int shadowColor;
    private float gridLabelPadding;

    /**
     * Passing null keeps the CurveStyle defaults, density 1 and no flags, until createDefault
     * overwrites them.
     */
    private CurveSettings() {
        super(null);
    }

    /**
     * At density 2, setBounds(22, 22, 22, 22) stores 44 on every side.
     */
    public void setBounds(float left, float top, float right, float bottom){
        bounds.set(scaleValue(left), scaleValue(top), scaleValue(right), scaleValue(bottom));
    }

    public RectF getBounds(){
        return bounds;
    }

    /**
     * Counts such as this and the grid size are stored unscaled.
     */
    public void setMaxSeries(int max){
        maxSeries = max;
    }

    public int getMaxSeries(){
        return maxSeries;
    }

    public void setAxisColor(int color){
        axisColor = color;
    }

    public int getAxisColor(){
        return axisColor;
    }

    /**
     * Length setters like this store value × density, so they take unscaled units and getters
     * return pixels; at density 2 a width of 1.2 becomes 2.4.
     */
    public void setAxisWidth(float value){
        axisWidth = scaleValue(value);
    }

    public float getAxisWidth(){
        return axisWidth;
    }

    public float getLabelSpacing(){
        return labelSpacing;
    }

    public void setZoomStep(float zx, float zy){
        zoomStepXDefault = zx;
        zoomStepYDefault = zy;
    }

    public float getZoomStepX(){
        return zoomStepXDefault;
    }

    public float getZoomStepY(){
        return zoomStepYDefault;
    }

    public void setGridColor(int color){
        gridColor = color;
    }

    public int getGridColor(){
        return gridColor;
    }

    public void setGridLabelSize(float size){
        gridLabelSize = scaleValue(size);
    }

    public float getGridLabelSize(){
        return gridLabelSize;
    }

    public float getGridLabelPadding(){
        return gridLabelPadding;
    }

    public void setPointRadius(float radius){
        pointRadius = scaleValue(radius);
    }

    public float getPointRadius(){
        return pointRadius;
    }

    public void setLabelColor(int color){
        labelColor = color;
    }

    public int getLabelColor(){
        return labelColor;
    }

    /**
     * Writes labelSize2, not CurveStyle's labelSize; toStyle copies only the latter, so a style
     * built from these settings keeps the default label size.
     */
    public void setLabelSize(float size){
        labelSize2 = scaleValue(size);
    }

    public float getLabelSize2(){
        return labelSize2;
    }

    public float getLabelMargin(){
        return labelMargin;
    }

    public void setTickLength(float len){
        tickLength = scaleValue(len);
    }

    public float getTickLength(){
        return tickLength;
    }

    public void setGridSize(int rows, int cols){
        gridRows = rows;
        gridCols = cols;
    }

    public int getGridRows(){
        return gridRows;
    }

    public int getGridCols(){
        return gridCols;
    }

    /**
     * The arrays are kept as passed, with no copy, and the getters return them as they are.
     */
    public void setValues(float[] xValues, float[] yValues){
        this.xValues = xValues;
        this.yValues = yValues;
    }

    public float[] getXValues(){
        return this.xValues;
    }

    public float[] getYValues(){
        return this.yValues;
    }

    public void setLineColor(int color){
        lineColor = color;
    }

    public int getLineColor(){
        return lineColor;
    }

    public void setLineWidth(float width){
        lineWidth = scaleValue(width);
    }

    public float getLineWidth(){
        return lineWidth;
    }

    public int getSecondaryColor(){
        return secondaryColor;
    }

    public void setSecondaryLineWidth(float width){
        secondaryLineWidth = scaleValue(width);
    }

    public float getSecondaryLineWidth(){
        return secondaryLineWidth;
    }

    public float getDotRadius(){
        return dotRadius;
    }

    /** The lower end of the value range, scaled as setRange scales it. */
    public void setMinValue(float min){
        minRange = scaleValue(min);
    }

    /** The chart's background, drawn as its fill. */
    public void setBackgroundColor(int color){
        fillColor = color;
    }

    /** Grid labels are drawn at least at the label size. */
    public float getMinLabelSize(){
        return labelSize2;
    }

    public void setMaxValue(float max){
        maxValue = scaleValue(max);
    }

    public float getMaxValue(){
        return maxValue;
    }

    /**
     * At density 2, setRange(10, 200) stores 20 and 400.
     */
    public void setRange(float min, float max){
        minRange = scaleValue(min);
        maxRange = scaleValue(max);
    }

    public float getMinRange(){
        return minRange;
    }

    public float getMaxRange(){
        return maxRange;
    }

    public float getOffsetX(){
        return offsetX;
    }

    public float getOffsetY(){
        return offsetY;
    }

    public int getFillColor(){
        return fillColor;
    }

    public int getStrokeColor(){
        return strokeColor;
    }

    public void setTickColor(int color){
        tickColor = color;
    }

    public int getTickColor(){
        return tickColor;
    }

    public int getSelectedColor() {
        return selectedColor;
    }

    public void setMarkerColor(int color){
        markerColor = color;
    }

    public int getMarkerColor() {
        return markerColor;
    }

    public void setMarkerStroke(float stroke){
        markerStroke = scaleValue(stroke);
    }

    public float getMarkerStroke(){
        return markerStroke;
    }


    public float getInnerWidth(){
        return innerWidth;
    }

    public float getOuterWidth(){
        return outerWidth;
    }

    /**
     * A scaled pixel length, separate from the unscaled outerMargin fraction in CurveStyle.
     */
    public void setOuterWidth(float width){
        outerWidth = scaleValue(width);
    }

    public float getHighlightWidth(){
        return highlightWidth;
    }

    public int getHighlightColor() {
        return highlightColor;
    }

    public int getGridLineColor() {
        return gridLineColor;
    }

    public int getShadowColor() {
        return shadowColor;
    }

    public void setShadowWidth(float width){
        shadowWidth = scaleValue(width);
    }

    public float getShadowWidth(){
        return shadowWidth;
    }

    public void setShadowOffset(float offset){
        shadowOffset = scaleValue(offset);
    }

    public float getShadowOffset(){
        return shadowOffset;
    }

    public void setLegendSize(float size){
        legendSize = scaleValue(size);
    }

    public float getLegendSize(){
        return legendSize;
    }

    public void setLegendColor(int color){
        legendColor = color;
    }

    public int getLegendColor(){
        return legendColor;
    }

    public int getLegendTextColor(){
        return legendTextColor;
    }

    public void setTitleColor(int color){
        titleColor = color;
    }

    public int getTitleColor(){
        return titleColor;
    }

    public float getTitleSize(){
        return titleSize;
    }

    public void setTitleMargin(float size){
        this.titleMargin = scaleValue(size);
    }

    public float getTitleMargin(){
        return titleMargin;
    }

    public void setTitleOffset(float offset){
        titleOffset = scaleValue(offset);
    }

    public float getTitleOffset(){
        return this.titleOffset;
    }

    /**
     * context must be non-null, since its density is read before any scaled default is set.
     */
    public static CurveSettings createDefault(Context context){
        CurveSettings config = new CurveSettings();
        config.density = context.getResources().getDisplayMetrics().density;
        // All flag bits are switched on, then the six bits named in CurveStyle and the 0x200400
        // mask are taken off again.
        config.flags.setFlags(Integer.MAX_VALUE);
        config.flags.remove(config.flagWaitOne | config.flagWaitTwo | config.flagCleanUp | config.flagCleanDown | config.flagExtra16 | config.flagExtra32);
        config.flags.remove(0x200400);
        config.maxSeries = 2;
        config.axisColor = 0xff333333;
        config.axisWidth = config.scaleValue(1.2f);
        config.labelSpacing = config.scaleValue(10);
        config.bounds.set(config.scaleValue(22.0f), config.scaleValue(22.0f), config.scaleValue(22.0f), config.scaleValue(22.0f));
        config.setZoomStep(0.1f, 0.1f);
        config.gridRows = 5;
        config.lineColor = 0xff697d91;
        config.lineWidth = config.scaleValue(0.35f);
        config.gridCols = 3;
        config.secondaryColor = 0xff9dacb6;
        config.secondaryLineWidth = config.scaleValue(0.35f);
        config.gridColor = 0xff333333;
        config.gridLabelSize = config.scaleValue(13f);
        config.labelColor = 0xff666666;
        config.labelSize2 = config.scaleValue(11f);
        config.pointRadius = config.scaleValue(4);
        config.tickLength = config.scaleValue(5f);
        // The margins are unscaled fractions; CurveSeries.getScale multiplies the outer one by
        // pixels per unit.
        config.innerMargin = 0.6f;
        config.dotRadius = config.scaleValue(1f);
        config.maxValue = config.scaleValue(100);
        config.minRange = config.scaleValue(10f);
        config.maxRange = config.scaleValue(200f);
        config.outerMargin = 0.6f;
        config.offsetX = 0;
        config.offsetY = 0;
        config.zoom = config.scaleValue(15);
        config.baseColor = 0xff0000aa;
        config.labelSize = config.scaleValue(12);
        config.accentColor = 0xffff0000;
        // zoom ends as scaleValue(9), replacing the value of 15 set above.
        config.zoom = config.scaleValue(9);
        config.baseline = config.scaleValue(1.2f);
        config.fillColor = 0x33000000;
        config.strokeColor = 0xff006600;
        // Each width, radius, size and margin here goes through scaleValue, so at density 3 a
        // highlight width of 1.5 becomes 4.5 pixels.
        config.highlightWidth = config.scaleValue(1.5f);
        config.selectedColor = 0xff0af0f0;
        config.innerWidth = config.scaleValue(0.85f);
        config.markerColor = 0xff0000ff;
        config.outerWidth = config.scaleValue(0.75f);
        config.tickColor = 0xffa436af;
        config.markerStroke = config.scaleValue(2);
        config.highlightColor = 0xff5c6bc2;
        config.gridLineColor = 0xff00ff00;
        config.shadowWidth = config.scaleValue(0.5f);
        config.shadowOffset = config.scaleValue(9f);
        config.shadowColor = 0xFFFC7946;
        config.legendSize = config.scaleValue(11f);
        config.legendColor = 0xaa5c6bc2;
        config.legendTextColor = 0xFF0000FF;
        config.titleSize = config.scaleValue(0.45f);
        config.titleMargin = config.scaleValue(8);
        config.titleColor = 0xff0c79ff;
        config.titleOffset = config.scaleValue(10);
        return config;
    }

    /**
     * Builds a CurveStyle from only the inherited fields; the colors array is shared and the flags
     * are obtained again from their bit value.
     */
    public CurveStyle toStyle(){
        return new CurveStyle(this);
    }
}
