/*
 * Custom TextView that lays out and paints its text itself. setText runs the string through
 * LinkTextAnalyzer to get a Spannable and a list of StockTheme ranges. computeHeight wraps the
 * characters into the lines list by measuring each one with textPaint, and onDraw paints those
 * lines one character at a time, colouring characters inside StockTheme ranges and ending the last
 * allowed line with "..." when more lines exist. Touches map Y to a line and X to an offset in the
 * whole text: a BackgroundColorSpan under the DOWN is pressed, and a ClickableSpan is fired on UP.
 * Every computeHeight call, including the one from onMeasure, rebuilds lines, so drawing and
 * hit-testing use the last computed wrap.
 */
package com.garrira.android.stock.page.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.Spannable;
import android.text.TextPaint;
import android.text.style.BackgroundColorSpan;
import android.text.style.CharacterStyle;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.garrira.android.stock.model.a.StockTheme;
import com.garrira.android.stock.util.LinkTextAnalyzer;
import com.garrira.android.stock.util.StatTracker;

import java.util.ArrayList;
import java.util.regex.Pattern;

public class FormatTextView extends TextView {
    /**
     * Passed to StatTracker when a link span is clicked; set through setForegnId.
     */
    private String foreignId;
    /**
     * Caps both the drawn lines and the measured height; Integer.MAX_VALUE from init means no cap.
     */
    private int maxLine;

    /**
     * Span found under the last DOWN; its background is reset on UP or CANCEL.
     */
    private BackgroundColorSpan highlightSpan;
    /**
     * True only when the DOWN of the current gesture hit a BackgroundColorSpan; a click on UP
     * requires it.
     */
    boolean spanPressed;

    /**
     * 渲染后每行文本显示内容
     */
    private ArrayList<String> lines;

    /**
     * 最后一行内容，行结束后置空
     */
    private StringBuffer lineBuffer;

    /**
     * Pixel gap added below each line, so each line takes textSize + lineSpace pixels.
     */
    private float lineSpace;

    /**
     * 字号大小
     */
    private float textSize;

    /**
     * 字型颜色
     */
    private int textColor;

    /**
     * 实际需要显示的文本
     */
    private CharSequence text;

    private boolean ellipsizeEnabled;

    /**
     * When true, onDraw draws a line under each highlighted character.
     */
    private boolean showUnderLine;

    /**
     * 画笔
     */
    private Paint textPaint;

    /**
     * Paint for characters inside StockTheme ranges; onDraw changes its colour per character and
     * also uses it to measure every character's advance.
     */
    private Paint highlightPaint;

    /**
     * 话题样式
     */
    private ArrayList<StockTheme> highlights;

    /**
     * Kept for the dp conversion in setLineSpace.
     */
    private Context context;

    /**
     * Shared analyzer from the last setText; updateLines reads the links it parsed.
     */
    private LinkTextAnalyzer textParser;

    public FormatTextView(Context context) {
        super(context);
        init(context);
    }

    public FormatTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public FormatTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Copies the TextView's own text size and default colour into textPaint so custom drawing
     * matches the XML attributes; highlightPaint starts blue, but onDraw sets its colour per
     * range.
     */
    private void init(Context context) {
        this.textPaint = new Paint();
        this.highlightPaint = new Paint();
        this.lineSpace = 18;
        this.showUnderLine = false;
        this.maxLine = Integer.MAX_VALUE;

        this.context = context;
        // Replaces the 18 set above with 9 dp in pixels, e.g. 14 px at density 1.5.
        lineSpace = FormatTextView.dpToPx(context, 9);
        textColor = getTextColors().getDefaultColor();
        textSize = getTextSize();

        textPaint.setTextSize(textSize);
        textPaint.setColor(textColor);
        textPaint.setAntiAlias(true);

        highlightPaint.setTextSize(textSize);
        highlightPaint.setColor(Color.BLUE);
        highlightPaint.setAntiAlias(true);
    }

    /**
     * 设置行距
     */
    public void setLineSpace(int lineSpace) {
        // Takes dp; no relayout is requested here, so the new spacing applies at the next measure
        // and draw.
        this.lineSpace = FormatTextView.dpToPx(context, lineSpace);
    }

    /**
     * 设置话题是否显示下划线
     */
    public void setShowUnderLine(final boolean showUnderLine) {
        this.showUnderLine = showUnderLine;
        // Underlines only affect drawing, so a redraw is enough.
        invalidate();
    }

    /**
     * 设置是否省略未显示内容
     */
    public void setEllipsizeEnable(boolean ellipsizeEnabled) {
        this.ellipsizeEnabled = ellipsizeEnabled;
    }

    /**
     * 设置最大显示行数
     */
    public void setMaxLine(final int maxLine) {
        this.maxLine = maxLine;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // super.onMeasure runs first for the TextView's internal state; its size is then replaced
        // by this view's own values.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        final int width = measureWidth(widthMeasureSpec);
        final int height = measureHeight(heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    /**
     * 测量计算宽度
     */
    private int measureWidth(int widthMeasureSpec) {
        // AT_MOST and UNSPECIFIED both return 300 px; only EXACTLY uses the parent's size.
        int result = 300;

        int specMode = MeasureSpec.getMode(widthMeasureSpec);
        int specSize = MeasureSpec.getSize(widthMeasureSpec);

        switch (specMode) {
            case MeasureSpec.EXACTLY:
                result = specSize;
                break;
        }

        return result;
    }

    public void setText(String text) {
        // The analyzer is shared, so parseLinks must run before toSpannable and updateLines, which
        // read the links just parsed.
        textParser = LinkTextAnalyzer.getInstance();
        textParser.parseLinks(text);
        this.text = textParser.toSpannable(text);
        updateLines();

        // Builds lines now; the returned height is discarded because onMeasure computes it again.
        computeHeight();
        super.setText(text);
    }

    /**
     * 测量计算高度
     */
    private int measureHeight(int heightMeasureSpec) {
        // Runs even for EXACTLY, because it also rebuilds the lines used by onDraw and touch
        // handling.
        int result = computeHeight();

        int specMode = MeasureSpec.getMode(heightMeasureSpec);
        int specSize = MeasureSpec.getSize(heightMeasureSpec);

        switch (specMode) {
            case MeasureSpec.EXACTLY:
                result = specSize;
                break;
        }

        return result;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();

        // Only spannable text consumes touches. MOVE leaves the value true, so the rest of the
        // gesture keeps arriving.
        boolean definitelyHandled = this.text instanceof Spannable;
        if (definitelyHandled) {
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    // Reset on every DOWN, so an UP never clicks unless this gesture's DOWN
                    // pressed a span.
                    spanPressed = false;
                    definitelyHandled = handleTouch(event, action);
                    break;
                case MotionEvent.ACTION_MOVE:
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    if (highlightSpan != null) {
                        // Clears the pressed background before the UP or CANCEL hit-test.
                        setSpanBackground(Color.TRANSPARENT);
                    }

                    // CANCEL also goes through handleTouch, but only UP can click, so a cancel
                    // just resets the look.
                    definitelyHandled = handleTouch(event, action);
                    break;
            }
        }

        return definitelyHandled;
    }

    /**
     * Converts the touch to a text offset and tests it against every CharacterStyle span, treating
     * the end as inclusive: a span over 4..9 still matches a touch on offset 9. Returns true when
     * any span acted.
     */
    private boolean handleTouch(MotionEvent event, int action) {
        boolean definitelyHandled = false;
        Spannable s = (Spannable) this.text;
        CharacterStyle[] spans = s.getSpans(0, text.length(), CharacterStyle.class);
        int size = spans.length;

        int line = lineAt((int) event.getY());
        int start = offsetForX(line, (int) event.getX());

        for (int i = 0; i < size; i++) {
            CharacterStyle span = spans[i];
            int spanStart = s.getSpanStart(span);
            int spanEnd = s.getSpanEnd(span);
            if (start >= spanStart && start <= spanEnd) {
                if (span instanceof BackgroundColorSpan && action == MotionEvent.ACTION_DOWN) {
                    spanPressed = true;
                    highlightSpan = (BackgroundColorSpan) span;
                    // Paints the pressed state onto the span and redraws.
                    setSpanBackground(0xFFC4D6DC);
                    definitelyHandled = true;
                } else if (span instanceof ClickableSpan && action == MotionEvent.ACTION_UP && spanPressed) {
                    ((ClickableSpan) span).onClick(this);
                    String url = ((URLSpan) span).getURL();
                    // Each click is reported to StatTracker with foreignId and the span's URL.
                    StatTracker.trackAddress("stock_live", "live_detail_url", this.foreignId, url);
                    definitelyHandled = true;
                }
            }
        }

        return definitelyHandled;
    }

    /**
     * Callers must ensure highlightSpan is set: one checks it and the other has just assigned it.
     */
    private void setSpanBackground(int color) {
        TextPaint tp = new TextPaint();
        tp.bgColor = color;
        highlightSpan.updateDrawState(tp);
        invalidate();
    }

    /**
     * 对资讯内容进行处理
     */
    private void updateLines() {
        // highlights is refreshed only for Spannable text; otherwise the previous list stays.
        if (text instanceof Spannable) {
            highlights = textParser.getLinks();
        }
    }

    /**
     * 计算显示文本高度
     */
    private int computeHeight() {
        int totalHeight = 0;

        // The wrap width comes from the parent's measured width minus this view's padding, not
        // from this view's own spec.
        float viewWidth = getParent() == null ? 0f : ((View) getParent()).getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
        lines = new ArrayList<String>();
        // With no text, or before the parent has a width, a fixed 500 px height is returned and
        // lines stays empty.
        if (text == null || viewWidth <= 0f) {
            totalHeight = 500;
        } else {
            float lineWidth = 0f;
            float letterWidth = 0f;
            char[] letters = text.toString().toCharArray();
            lineBuffer = new StringBuffer();
            int length = letters.length;
            for (int i = 0; i < length; i++) {
                letterWidth = textPaint.measureText(letters, i, 1);

                // First case: the character does not fit in the remaining width, so it starts the
                // next line.
                if (viewWidth - lineWidth < letterWidth) {
                    flushLine();
                    lineBuffer.append(letters[i]);
                    lineWidth = 0 + letterWidth;
                } else if (viewWidth - lineWidth < 2 * letterWidth) {
                    // 标点或转折前的字符
                    if (isPunctuation(letters[i])) {
                        // Second case: there is room for this character but not two. Punctuation
                        // stays at the end of this line, so it does not start the next one.
                        lineBuffer.append(letters[i]);
                        flushLine();
                        lineWidth = 0f;
                    } else if (isBreakAhead(i, letters)) {
                        // If the next character is a lone punctuation mark, this character moves
                        // down with it so that the pair starts the new line together.
                        flushLine();
                        lineBuffer.append(letters[i]);
                        lineWidth = 0 + letterWidth;
                    } else {
                        // Otherwise the character closes this line.
                        lineBuffer.append(letters[i]);
                        flushLine();
                        lineWidth = 0f;
                    }
                } else if (viewWidth - lineWidth < measureWordWidth(i, letters)) {
                    // Third case: a run of digits and punctuation starting here is wider than the
                    // remaining space, so it moves to fresh lines. A run wider than the view is
                    // cut into chunks of about one view width. For a 700 px run in a 300 px view:
                    // 300, then 300, then a final 100 that stays open with lineWidth 100.
                    int wordWidth = measureWordWidth(i, letters);
                    // 大于1行的单独占一段
                    int wordLenth = 0;
                    // This local count shadows the lines field. The countdown allows at most count
                    // + 1 chunks.
                    int lines = (int) (wordWidth / viewWidth);
                    for (int x = lines; x >= 0 && wordWidth > 0; x--) {
                        if (wordWidth <= viewWidth) {
                            flushLine();
                            wordLenth += appendChars(wordWidth, letters, i + wordLenth, lineBuffer);
                            lineWidth = 0 + wordWidth;
                            // wordWidth becomes zero here, which ends the loop.
                            wordWidth = (int) (wordWidth - lineWidth);
                        } else {
                            flushLine();
                            wordLenth += appendChars((int) viewWidth, letters, i + wordLenth, lineBuffer);
                            lineWidth = 0 + viewWidth;
                            wordWidth = measureWordWidth(i + wordLenth, letters);
                        }
                    }
                    // Skips the characters already appended, minus one for the loop's own
                    // increment.
                    i += (wordLenth - 1);
                } else {
                    // Fourth case: a newline stays in the line string and closes it. Summing line
                    // lengths in offsetForX therefore still gives offsets into the text.
                    if (letters[i] == '\n') {
                        lineBuffer.append(letters, i, 1);
                        flushLine();
                        lineWidth = 0f;
                    } else {
                        lineBuffer.append(letters, i, 1);
                        lineWidth += letterWidth;
                        if (i == length - 1) {
                            // The last character closes its own line, leaving the buffer empty for
                            // the check below.
                            flushLine();
                            lineWidth = 0f;
                        }
                    }
                }
            }
            // Flushes characters left by a final branch that did not close its line.
            if (lineBuffer.length() > 0) {
                flushLine();
            }
            // Padding plus (int)(textSize + lineSpace) per line, capped at maxLine. With textSize
            // 40, lineSpace 18, 5 lines, maxLine 3 and no padding, the height is 58 * 3 = 174.
            totalHeight = getPaddingTop() + ((int) (textSize + lineSpace)) * Math.min(maxLine, lines.size()) + getPaddingBottom();
        }
        return totalHeight;
    }

    /**
     * Appends characters from index i until their summed width reaches wordWidth and returns how
     * many were taken. The last character may overshoot: a 300 px limit with 40 px characters
     * takes 8 of them (320 px).
     */
    private int appendChars(int wordWidth, char[] letters, int i, StringBuffer line) {
        int length = 0;
        float lineWidth = 0;
        while (lineWidth < wordWidth) {
            lineWidth += textPaint.measureText(letters, i, 1);
            line.append(letters[i]);
            i++;
            length++;
        }
        return length;
    }

    /**
     * Commits the buffer as a line even when it is empty, so back-to-back flushes add blank lines.
     */
    private void flushLine() {
        String lineString = lineBuffer.toString();
        lines.add(lineString);

        lineBuffer = new StringBuffer();
    }

    /**
     * True only when the next character is punctuation and the one after it, if any, is not. At
     * 'a' in "a,b" it is true; in "a,," it is false; at the last index it is false.
     */
    private boolean isBreakAhead(int i, char[] letters) {
        boolean breakAhead = false;
        int length = letters.length;

        if (i + 1 < length) {
            breakAhead = isPunctuation(letters[i + 1]);
        }

        if (i + 2 < length) {
            char c = letters[i + 2];
            if (breakAhead && isPunctuation(c)) {
                breakAhead = false;
            }
        }
        return breakAhead;
    }

    /**
     * 获取第index行文字底部
     */
    private int lineBottom(int index) {
        // Baseline y of a line. With top padding 10, textSize 40 and lineSpace 18, index 2 gives
        // 10 + 120 + 36 = 166. onDraw uses the same formula.
        return (int) (getPaddingTop() + (index + 1) * textSize + index * lineSpace);
    }

    /**
     * 根据Y坐标计算位于第几行
     */
    private int lineAt(int y) {
        int lineNum = lines == null ? 0 : lines.size();
        for (int r = 0; r < lineNum; r++) {
            int bottom = lineBottom(r);

            if (r == 0 && y >= getPaddingTop() && y <= bottom) {
                return r;
            }
            if (y >= lineBottom(r - 1) && y <= bottom) {
                return r;
            }
        }

        return 0;
    }

    /**
     * 判断位于指定行的字符索引位置
     */
    private int offsetForX(int line, int x) {
        int lineNum = lines == null ? 0 : lines.size();
        if (line < lineNum) {
            CharSequence s = lines.get(line);
            int len = s.length();
            int wid = 0;
            int j = 0;
            for (j = 0; j < len; j++) {
                wid += textPaint.measureText(String.valueOf(s.charAt(j)));
                if (wid >= x) {
                    break;
                }
            }
            // 超出行尾时按行首处理
            if (j >= len) {
                j = 0;
            }

            int yu = 0;
            int start = 0;
            for (int k = 0; k < line; k++) {
                yu = start + lines.get(k).length();
                start = yu;
            }

            j = j + yu;
            return j;
        }
        return 0;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float x, y;
        // id counts the characters drawn so far and serves as the text offset matched against
        // StockTheme ranges.
        int lineNum = lines == null ? 0 : Math.min(maxLine, lines.size());
        int id = 0;
        for (int l = 0; l < lineNum; l++) {
            x = getPaddingLeft();
            CharSequence s = lines.get(l);
            int len = s.length();
            float xl = 0f;
            y = (int) (getPaddingTop() + (l + 1) * textSize + l * lineSpace);
            for (int j = 0; j < len; j++) {
                String token = String.valueOf(s.charAt(j));
                // Both paints share textSize, so measuring with highlightPaint is also valid for
                // plain characters.
                xl = highlightPaint.measureText(token);

                // On the last allowed line, a newline character is drawn as "...".
                if (isLastLineNewline(l, token)) {
                    token = "...";
                } else if (isEllipsisNeeded(l, len, j, x, token)) {
                    token = "...";
                } else if (isTruncatedAt(l, len, j)) {
                    canvas.drawText(token, x, y, textPaint);
                    canvas.drawText("...", (int) xl + x, y, textPaint);
                    id++;
                    return;
                }

                // Finds the StockTheme whose range covers this character's offset id.
                StockTheme span = findSpanAt(id, (int) x, (int) y);
                if (span != null) {
                    int textColor = span.getNormalColor();
                    int bgColor = span.getFlag();
                    highlightPaint.setColor(bgColor);
                    highlightPaint.setStrokeWidth(1);
                    // The background spans from the text top (baseline minus textSize) to halfway
                    // into the line gap.
                    canvas.drawRect(x, y - textSize, x + xl, y + lineSpace / 2, highlightPaint);

                    highlightPaint.setColor(textColor);
                    canvas.drawText(token, x, y, highlightPaint);

                    if (showUnderLine) {
                        highlightPaint.setStrokeWidth(2);
                        textColor = span.getHighlightColor();
                        highlightPaint.setColor(textColor);
                        // The underline sits at the same half-gap height as the background's
                        // bottom edge.
                        canvas.drawLine(x, y + lineSpace / 2, x + xl, y + lineSpace / 2, highlightPaint);
                    }

                    // Advances by the width truncated to whole pixels, like the plain branch.
                    x = x + (int) xl;
                    id++;
                } else {
                    canvas.drawText(token, x, y, textPaint);
                    x = x + (int) xl;
                    id++;
                }
            }

        }
    }

    /**
     * Available width here comes from this view's measured width, unlike computeHeight, which uses
     * the parent's.
     */
    private boolean isEllipsisNeeded(int l, int len, int j, float x, String token) {
        return (l == maxLine - 1 && j == len - 1 && ((getMeasuredWidth() - getPaddingLeft() - getPaddingRight()) - x < textPaint.measureText(token) * 2) && lines.size() > maxLine);
    }

    private boolean isTruncatedAt(int l, int len, int j) {
        return (l == maxLine - 1 && j == len - 1 && lines.size() > maxLine);
    }

    private boolean isLastLineNewline(int l, String token) {
        return l == maxLine - 1 && token.equals("\n");
    }

    /**
     * Returns the first StockTheme whose half-open range from getMarketId() to getSortIndex()
     * contains id; e.g. 5..9 matches ids 5 to 8.
     */
    private StockTheme findSpanAt(int id, int x, int y) {
        if (highlights != null) {
            for (int i = 0; i < highlights.size(); i++) {

                StockTheme temp = highlights.get(i);
                int start = temp.getMarketId();
                int end = temp.getSortIndex();

                if (id >= start && id < end) {
                    return temp;
                }
            }
        }
        return null;
    }

    /**
     * 计算数字及标点连续串宽度
     */
    private int measureWordWidth(int j, char[] letters) {
        // Sums the widths of the run of digits and punctuation starting at j into an int. It
        // returns 0 when letters[j] is neither, so the third wrapping case fires only for such
        // runs.
        int wordWidth = 0;
        int length = letters.length;
        for (int i = j; i < length; i++) {
            char c = letters[i];
            if (Character.isDigit(c) || isPunctuation(c)) {
                wordWidth += textPaint.measureText(String.valueOf(c));
            } else {
                break;
            }
        }
        return wordWidth;
    }

    /**
     * The pattern is compiled on every call and matches one mark from a set of ASCII and
     * full-width punctuation, plus '%', '$' and '￥'.
     */
    boolean isPunctuation(final char c) {
        String p = String.valueOf(c);
        Pattern pattern = Pattern.compile("[()''/。，\\-；;？%、！!：,.|（）‘【】$\"￥]");
        return pattern.matcher(p).find();
    }

    /**
     * Rounds to the nearest pixel: 9 dp at density 1.5 gives 13.5 + 0.5, which is 14.
     */
    public static int dpToPx(Context context, float dp) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }

    /**
     * Stored for the StatTracker call made on link clicks.
     */
    public void setForegnId(String id) {
        this.foreignId = id;
    }
}
