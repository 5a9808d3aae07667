/*
 * Draws a vertical wheel of strings centred on the selected index, and lets the user drag it to
 * change the selection. Rows above and below the centre shrink and fade as they get further from
 * it. Touch events update scrollOffset and selectedIndex: each time the offset passes half a row
 * spacing (2.8 × minTextSize), the selection moves by one and the offset is shifted back by a full
 * spacing. On release, a Timer-driven ScrollTask posts to scrollHandler every 10 ms; the handler
 * steps the offset 2 px toward zero and then notifies the OnSelectListener. Items containing "$$$"
 * that split into exactly three parts are drawn as three pieces, and nothing is drawn until
 * onMeasure has set sizes from the measured height.
 */
package com.garrira.android.common.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.garrira.android.util.helper.DensityUtil;
import com.garrira.android.util.helper.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class CustomPickerView extends View {
  private List<String> items;
  /**
   * Text size in pixels for the centre row; onMeasure replaces it with viewHeight / 8 + 2.
   */
  private float itemSize = 40;
  /**
   * onMeasure sets this to half of itemSize, and it also sets the row spacing of 2.8 ×
   * minTextSize.
   */
  private float minTextSize = 20;// The min font size limit.
  /**
   * Alpha rises linearly from minAlpha at scale 0 to maxAlpha at scale 1.
   */
  private float maxAlpha = 255;
  private float minAlpha = 120;
  private Paint paint;
  private Paint selectedPaint;
  private Paint unselectedPaint;
  private int selectedColor = 0xFFA421;
  private int unselectedColor = 0x697D91;
  /**
   * Horizontal shift in pixels for the first two parts of a split centre item; it is set to 20 dp
   * each time one is drawn.
   */
  private float partGap = 0;
  /**
   * Same shift for split neighbour rows, set to 12 dp.
   */
  private float subPartGap = 0;

  private int viewWidth;
  private int viewHeight;

  private int baseColor = 0x13334D;

  /**
   * Index drawn at the centre. Drags and setSelected can push it out of range, so drawWheel and
   * handleUp clamp it.
   */
  private int selectedIndex;
  private int itemCount;
  /**
   * Positive values move the content down; handleMove keeps the value within about half a row
   * spacing.
   */
  private float scrollOffset = 0f;// The offset of the scroll
  private float lastTouchY;
  /**
   * Selection at touch-down, compared on release to decide whether a release with no settle
   * animation notifies the listener.
   */
  private int downIndex;

  private ScrollTask scrollTask;
  private Timer timer;

  private OnSelectListener listener;

  /**
   * Drawing waits for this flag because viewHeight, itemSize and minTextSize are only valid after
   * onMeasure.
   */
  private boolean measured = false;

  public interface OnSelectListener {
    void onSelect(int selectedIndex);
  }

  public void setOnSelectListener(OnSelectListener listener) {
    this.listener = listener;
  }

  public void notifySelected() {
    if (listener != null)
      listener.onSelect(selectedIndex);
  }

  /**
   * Null or empty lists are ignored and the previous data is kept. The list reference itself is
   * kept, and itemCount is captured here. The selection starts at the middle: 5 items give index
   * 2, and 4 items also give index 2.
   */
  public void setData(List<String> items) {
    if (items == null || items.size() <= 0)
      return;

    this.items = items;
    itemCount = this.items.size();
    selectedIndex = items.size() / 2;
    invalidate();
  }

  /**
   * selectedPaint and unselectedPaint exist only after this runs with a non-null typeface. Parts 1
   * and 2 of "$$$" items are drawn with them, or with the base paint while they are absent.
   */
  public void setDataAndTypeface(List<String> items, Typeface tf) {
    setData(items);

    // Only selectedPaint receives the typeface; unselectedPaint keeps the default one.
    if (tf != null) {
      this.selectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
      selectedPaint.setTypeface(tf);
      selectedPaint.setStyle(Paint.Style.FILL);
      selectedPaint.setTextAlign(Paint.Align.CENTER);
      selectedPaint.setColor(this.selectedColor);

      this.unselectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
      unselectedPaint.setStyle(Paint.Style.FILL);
      unselectedPaint.setTextAlign(Paint.Align.CENTER);
      unselectedPaint.setColor(this.unselectedColor);
    }
  }

  /**
   * No range check is made here; drawWheel clamps the value on the next draw.
   */
  public void setSelected(int selected) {
    this.selectedIndex = selected;
    invalidate();
  }

  // To set the selected item by value.
  public void setSelected(String item) {
    // Only the first equal item is selected; if nothing matches, the selection is unchanged.
    for (int i = 0; i < this.items.size(); ++i) {
      if (this.items.get(i).equals(item)) {
        setSelected(i);
        break;
      }
    }
  }

  private void selectNext() {
    selectedIndex++;
  }

  private void selectPrevious() {
    selectedIndex--;
  }

  public CustomPickerView(Context context) {
    super(context);
    init();
  }

  public CustomPickerView(Context context, AttributeSet attrs) {
    super(context, attrs);
    init();
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    this.viewHeight = getMeasuredHeight();
    this.viewWidth = getMeasuredWidth();
    // Example: a measured height of 400 gives itemSize 52, minTextSize 26 and a row spacing of
    // 72.8 px.
    this.itemSize = viewHeight / 8f + 2f;
    this.minTextSize = itemSize / 2f;
    measured = true;
    this.invalidate();
  }

  private void init() {
    timer = new Timer();

    items = new ArrayList<String>();

    paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    paint.setStyle(Paint.Style.FILL);
    paint.setTextAlign(Paint.Align.CENTER);
    paint.setColor(baseColor);
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    if(measured)
      drawWheel(canvas);
  }
  private void drawWheel(Canvas canvas) {
    if (items.isEmpty())
      return;
    // Clamp into [0, itemCount - 1] before indexing.
    if(selectedIndex >= itemCount)
      selectedIndex = itemCount - 1;
    if (selectedIndex < 0)
      selectedIndex = 0;
    String tmpStr = items.get(selectedIndex);
    if (StringUtils.isNotEmpty(tmpStr)) {
      int index$ = tmpStr.indexOf("$$$");
      // The item is split only when "$$$" comes after the first character. If the split does not
      // give exactly three parts, the centre row draws nothing; String.split drops trailing empty
      // strings, so "a$$$b$$$" gives two parts.
      if (index$ > 0) {
        String[] strs = tmpStr.split("\\$\\$\\$");
        if (strs != null && strs.length == 3) {
          partGap = DensityUtil.dipToPixels(20f);
          for (int idx = 0; idx < strs.length; idx++) {
            drawItem(canvas, idx, strs[idx]);
          }
        }
      } else {
        drawItem(canvas, -1, tmpStr);
      }
      // draw upper
      for (int i = 1; selectedIndex - i >= 0; i++) {
        drawNeighbor(canvas, i, -1);
      }

      // draw lower
      for (int i = 1; selectedIndex + i < items.size(); i++) {
        drawNeighbor(canvas, i, 1);
      }
    }

  }

  /**
   * partIndex -1 draws the whole string centred. Parts 0 to 2 are drawn at half size: part 0 ends
   * partGap left of centre, part 1 starts there, and part 2 is centred on a lower line.
   */
  private void drawItem(Canvas canvas, int partIndex, String text) {
    Paint tempPaint = null;
    float baseY = 0;
    float baseX = (float) (viewWidth / 2.0);
    // At offset 0 the scale is 1, so the text is itemSize and fully opaque; at a quarter of the
    // view height or more it drops to 0.
    float scale = computeScale(viewHeight / 4f, scrollOffset);
    float size = (itemSize - minTextSize) * scale + minTextSize;
    baseY = (float) (viewHeight / 2.0 + scrollOffset);
    Paint.FontMetricsInt fmi = null;
    int distanceY = DensityUtil.dipToPixels(4f);
    float textWidth;
    switch (partIndex) {
    case 0:
      tempPaint = paint;
      fmi = tempPaint.getFontMetricsInt();
      tempPaint.setTextSize(size / 2f);
      textWidth = tempPaint.measureText(text);
      baseX = baseX - partGap - (textWidth / 2f);
      baseY -= distanceY;
      break;
    case 1:
      tempPaint = selectedPaint != null ? selectedPaint : paint;
      tempPaint.setTextSize(size / 2f);
      fmi = tempPaint.getFontMetricsInt();
      textWidth = tempPaint.measureText(text);
      baseX = baseX - partGap + (textWidth / 2f);
      baseY -= distanceY;
      break;
    case 2:
      tempPaint = unselectedPaint != null ? unselectedPaint : paint;
      tempPaint.setTextSize(size / 2f);
      fmi = tempPaint.getFontMetricsInt();
      textWidth = tempPaint.measureText(text);
      // Subtracting twice the midpoint of top and bottom pushes part 2 one centring step below the
      // line of parts 0 and 1; the 4 dp shifts then open a gap between them.
      baseY = (float) (baseY - (fmi.top / 2.0 + fmi.bottom / 2.0) * 2);
      baseY += distanceY;
      break;
    default:
      tempPaint = paint;
      tempPaint.setTextSize(size);
      fmi = tempPaint.getFontMetricsInt();
      textWidth = tempPaint.measureText(text);
      // Subtracting the midpoint of top and bottom centres the glyph box on baseY. For example,
      // top -30 and bottom 8 move the baseline down by 11 px.
      baseY = (float) (baseY - (fmi.top / 2.0 + fmi.bottom / 2.0));
      break;
    }

    // Example: scale 1 gives alpha 255, and scale 0.5 gives 0.5 × 135 + 120, which is 187.
    tempPaint.setAlpha((int) (scale * (maxAlpha - minAlpha) + minAlpha));
    // Truncate text that does not fit the view width
    if ((tempPaint.getFontSpacing() + textWidth) > viewWidth) {
      float otherTextWidth = paint.getFontSpacing()
          + textWidth - viewWidth;
      float otherPerChar = textWidth / (float) text.length();
      int invalidChar = (int) (otherTextWidth / otherPerChar);
      text = text.substring(0, text.length() - invalidChar - 1) + "...";
    }
    canvas.drawText(text, baseX, baseY, tempPaint);
  }

  /**
   * i is the distance in rows from the centre; direction -1 means above and +1 means below.
   */
  private void drawNeighbor(Canvas canvas, int i, int direction) {
    String neighbor = items.get(selectedIndex + direction * i);
    if (neighbor.indexOf("$$$") > 0) {
      String[] strs = neighbor.split("\\$\\$\\$");
      if (strs != null && strs.length == 3) {
        subPartGap = DensityUtil.dipToPixels(12f);
        for (int idx = 0; idx < strs.length; idx++) {
          drawItemAt(canvas, idx, strs[idx], i, direction);
        }
      }
    } else {
      drawItemAt(canvas, -1, neighbor, i, direction);
    }

  }

  private void drawItemAt(Canvas canvas, int partIndex, String itemStr,
      int stage, int direction) {
    Paint paintTmp = null;
    // Distance of this row from the centre. Example: minTextSize 26, stage 1, direction -1 and
    // offset 10 give 72.8 - 10 = 62.8, so a downward drag brings the row above closer to the
    // centre.
    float step = 2.8f * minTextSize * stage + direction * scrollOffset;
    // With a height of 400 (half 100) and step 62.8, the scale is about 0.61, giving a text size
    // of about 41.8.
    float scale = computeScale(viewHeight / 4f, step);
    float size = (itemSize - minTextSize) * scale + minTextSize;
    float pointX = (float) (viewWidth / 2.0);
    float pointY = (float) (viewHeight / 2.0 + step * direction);
    Paint.FontMetricsInt fm = null;
    int highlight_offset = DensityUtil.dipToPixels(2f);
    switch (partIndex) {
    case 0:
      paintTmp = paint;
      fm = paintTmp.getFontMetricsInt();
      paintTmp.setTextSize(size / 2f);
      float beforeWidth = paintTmp.measureText(itemStr);
      pointX = pointX - subPartGap - beforeWidth / 2f;
      pointY -= highlight_offset;
      break;
    case 1:
      paintTmp = selectedPaint != null ? selectedPaint : paint;
      paintTmp.setTextSize(size / 2f);
      fm = paintTmp.getFontMetricsInt();
      float selectedWidth = paintTmp.measureText(itemStr);
      pointX = pointX - subPartGap + selectedWidth / 2f;
      pointY -= highlight_offset;
      break;
    case 2:
      paintTmp = unselectedPaint != null ? unselectedPaint : paint;
      paintTmp.setTextSize(size / 2f);
      fm = paintTmp.getFontMetricsInt();
      paintTmp.measureText(itemStr);
      pointY = (float) (pointY - (fm.top / 2.0 + fm.bottom / 2.0) * 2);
      pointY += highlight_offset;
      break;
    default:
      paintTmp = paint;
      paintTmp.setTextSize(size);
      fm = paintTmp.getFontMetricsInt();
      paintTmp.measureText(itemStr);
      pointY = (float) (pointY - (fm.top / 2.0 + fm.bottom / 2.0));
      break;
    }
    paintTmp.setAlpha((int) (scale * (maxAlpha - minAlpha) + minAlpha));
    canvas.drawText(itemStr, pointX, pointY, paintTmp);
  }

  /**
   * Parabolic falloff 1 - (y/half)²: the sign of y does not matter, and any |y| ≥ half gives 0.
   */
  private float computeScale(float half, float y) {
    float s = (float) (1 - Math.pow(y / half, 2));
    if (s < 0)
      return 0;
    return s;
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    // Other actions, such as CANCEL, are ignored; returning true keeps the rest of the gesture
    // coming to this view.
    switch (event.getActionMasked()) {
      case MotionEvent.ACTION_DOWN:
        handleDown(event);
        break;
      case MotionEvent.ACTION_MOVE:
        handleMove(event);
        break;
      case MotionEvent.ACTION_UP:
        handleUp(event);
        break;
    }
    return true;
  }

  /**
   * Cancelling the settle animation lets the finger take over from the current offset.
   */
  private void handleDown(MotionEvent event) {
    if (scrollTask != null) {
      scrollTask.cancel();
      scrollTask = null;
    }
    lastTouchY = event.getY();
    downIndex = selectedIndex;
  }

  /**
   * Pixels the content can still travel before the end item reaches the centre: with isUpper true
   * toward the last item, otherwise toward the first. Example: 10 items, index 3, spacing 72.8 and
   * offset 0 give 436.8 upward and 218.4 downward.
   */
  private float getEdgeDistance(boolean isUpper) {
    return  isUpper ?
        ((items.size() - 1 - selectedIndex) * (minTextSize * 2.8f) + scrollOffset):(selectedIndex * (minTextSize * 2.8f) - scrollOffset);
  }

  private void handleMove(MotionEvent event) {
    float moveDistance = event.getY()-lastTouchY;
    // An upward or zero move is measured against the last item, and a downward move against the
    // first.
    float remainDis = getEdgeDistance(moveDistance <= 0.0001) + 0;
    int oldSelectedIndex = selectedIndex ;
    // A move longer than the remaining distance snaps straight to the first or last item with zero
    // offset.
    if(Math.abs(moveDistance) > remainDis){
      if(moveDistance > 0.0001){
        selectedIndex = 0;
      }else{
        selectedIndex = items.size() - 1;
      }
      scrollOffset = 0;
      lastTouchY = event.getY();
      invalidate();
    }else{
      scrollOffset += event.getY() - lastTouchY;
      // Past either end the move is undone, and lastTouchY is left unchanged, so the next move is
      // measured from the same point.
      if ((selectedIndex == 0 && scrollOffset > 0.0001) || (selectedIndex == itemCount - 1 && scrollOffset < 0.0001)) {
        scrollOffset -= event.getY() - lastTouchY;
      } else {
        // Changing row by one and shifting the offset by a full spacing keeps the drawn content
        // still. Example: spacing 72.8 and offset 40 select the previous row and set the offset to
        // -32.8.
        if (scrollOffset > (minTextSize * 2.8f / 2)) {
          selectPrevious();
          scrollOffset -= minTextSize * 2.8f;
        } else if (scrollOffset < (-minTextSize * 2.8f / 2)) {
          selectNext();
          scrollOffset += minTextSize * 2.8f;
        }
        lastTouchY = event.getY();
        invalidate();
      }
    }
  }

  private void handleUp(MotionEvent event) {

    if(selectedIndex<0)
      selectedIndex = 0;
    if(selectedIndex >= items.size())
      selectedIndex = items.size() - 1;
    // A near-zero offset needs no settle; onSelect is called only if the selection moved.
    if(Math.abs(scrollOffset)<0.0001){
      scrollOffset = 0;
      if (selectedIndex != downIndex)
        notifySelected();
      return;
    }
    if (scrollTask != null) {
      scrollTask.cancel();
      scrollTask = null;
    }
    // The task runs on the Timer thread and only posts a message, so the offset changes and
    // invalidate happen on scrollHandler's thread.
    scrollTask = new ScrollTask(scrollHandler);
    timer.schedule(scrollTask, 0,10);
    
  }

  /**
   * Each tick moves the offset 2 px toward zero; from 30 px it reaches 0 after 15 ticks and stops
   * on the next one. The listener is called only while a task is still set, so once per settle.
   */
  Handler scrollHandler = new Handler() {
    @Override
    public void handleMessage(Message msg) {
      if (Math.abs(scrollOffset) < 2) {
        scrollOffset = 0;
        if (scrollTask != null) {
          scrollTask.cancel();
          scrollTask = null;
          notifySelected();
        }
      } else {
        scrollOffset -= scrollOffset / Math.abs(scrollOffset) * 2;
      }
      invalidate();
    }
  };

  static class ScrollTask extends TimerTask {
    Handler handler;
    public ScrollTask(Handler handler) {
      this.handler = handler;
    }
    @Override
    public void run() {
      handler.sendMessage(handler.obtainMessage());
    }
  }
}
