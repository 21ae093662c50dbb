/*
 * Draws a vertical picker wheel: a window of visibleCount strings laid on a cylinder. The row
 * between two divider lines is drawn in the selected paint, and rows whose text ends in the
 * selected or a neighbouring channel number are recoloured. All motion is kept in one shared int,
 * scrollOffset: touch moves add to it on the UI thread, and a fling or release schedules FlingTask
 * or SettleTask on a single background scheduler. Each onDraw rebuilds currentIndex and
 * itemSelectedIndex from it. setItems must come before measuring and before setChannel, because
 * the dimensions and the channel bounds come from the item list.
 */
package com.mimero.smartvus3;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class LoopView extends View {

    /**
     * CLICK keeps the offset computed from the tap point, while FLING and DAGGLE make settleScroll
     * recompute it from scrollOffset to snap to the nearest row.
     */
    public static enum ScrollType {
        CLICK, FLING, DAGGLE
    }

    // text start position
    int  leftPadding  = 0;
    /**
     * computeDimensions raises rightPadding to at least 5% of the widest text plus one pixel; both
     * paddings also replace View's own padding through getPaddingLeft and getPaddingRight.
     */
    int  rightPadding = 0;

    // items
    List< String > items;
    // width
    int            maxTextWidth;
    // height
    int            maxTextHeight;
    // text size
    int            textSize;
    // first divider line position
    int            firstLineY;
    // second divider line position
    int            secondLineY;
    // text color of the neighbouring channels
    int            highlightColor;
    // initialize position
    int            initPosition;
    // whether the items wrap around
    boolean     isLoop;
    // select item callback
    ItemSelectionCallback listener;

    /**
     * Raw screen Y of the previous down or move event, so each ACTION_MOVE adds only the distance
     * moved since the last event.
     */
    private float lastTouchY;

    // translate the text to cylinder
    int radius;
    /**
     * Doubles as the view's measured height: the arc covering visibleCount - 1 row pitches is bent
     * into a half circle, so diameter is 2 * arcLength / π.
     */
    int diameter;
    int arcLength;
    /**
     * visibleCount / 2 is the middle row of the window, which is row 4 when the count is 9.
     */
    int visibleCount = 9; // 可见的项目数

    private GestureDetector         gestureDetector;
    Handler handler;
    // execute timer animation
    ScheduledExecutorService scheduler         = Executors
            .newSingleThreadScheduledExecutor();
    // scheduler task
    private ScheduledFuture< ? >     scheduledTask;

    /**
     * Written by onDraw whenever a row lies wholly between the dividers, so it changes only when a
     * draw happens.
     */
    private int     itemSelectedIndex;

    // maximum view size
    int                    width;

    /**
     * Pixel distance handed to the next SettleTask; onTouchEvent sets it from the tap point, and
     * settleScroll overwrites it for FLING and DAGGLE.
     */
    private int                        pendingOffset = 0;

    // time of the last ACTION_DOWN
    long touchDownTime = 0L;

    int currentIndex; // 当前选中的项目，从0开始，始终在中间位置

    /**
     * A 1-based channel number matched against the end of each row's text after a space; a
     * matching row is drawn red unless it is also in channelList.
     */
    int selectedChannel = 1; // 当前选中的Channel

    int selectedColor;
    int normalColor;
    int dividerColor;
    // number of whole items scrolled
    int scrolledItemCount;
    Context context;

    /**
     * Neighbouring channel numbers rebuilt by setChannel; matching rows take highlightColor, which
     * is applied after the red check and so wins over it.
     */
    List< Integer > channelList = new ArrayList<>();


    /**
     * The row pitch in pixels is lineSpacing * maxTextHeight, so the default of 2 leaves one text
     * height of gap per row.
     */
    float                 lineSpacing;  // 行间距倍数
    // normal text paint
    Paint normalPaint;

    // 累计滚动距离
    int scrollOffset;

    // view should be instantiated in the code
    public LoopView(Context context) {
        super(context);
        init(context);
    }

    // view should be instantiated in layout.xml
    public LoopView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public LoopView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        handler = new LoopViewHandler(this);
        gestureDetector = new GestureDetector(context, new FlingListener(this));
        gestureDetector.setIsLongpressEnabled(false);
        lineSpacing = 2;
        isLoop = true;
        visibleCount = 9;
        textSize = 0;
        normalColor = 0xffafafaf;
        selectedColor = 0xff313131;
        dividerColor = 0xffc5c5c5;
        highlightColor = 0xffffa500; //橙色标志
        scrollOffset = 0;
        // -1 is the marker that computeDimensions replaces with the middle item when looping, or
        // with 0 otherwise.
        initPosition = -1; // 默认选中的项目

        // The paints must exist before setTextSize, which writes the new size into them.
        initPaints();
        setTextSize(16);
    }

    private void initPaints() {
        // normal text paint
        normalPaint = new Paint();
        normalPaint.setColor(normalColor);
        normalPaint.setAntiAlias(true);
        normalPaint.setTypeface(Typeface.MONOSPACE);
        normalPaint.setTextSize(this.textSize);

        // center text paint, slightly widened
        selectedPaint = new Paint();
        selectedPaint.setColor(selectedColor);
        selectedPaint.setAntiAlias(true);
        selectedPaint.setTextScaleX(1.05f);
        selectedPaint.setTypeface(Typeface.MONOSPACE);
        selectedPaint.setTextSize(this.textSize);

        // divider fill color
        linePaint = new Paint();
        linePaint.setColor(dividerColor);
        linePaint.setAntiAlias(true);

        // 使用软件绘制
        if (Build.VERSION.SDK_INT >= 11) {
            // setLayerType exists from API level 11, so older platforms skip this call.
            this.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
    }

    // center item's text paint
    Paint  selectedPaint;
    // divider paint
    Paint linePaint;
    //最大的文本宽、高
    private void measureMaxTextBounds() {
        // Widths come from each item's own bounds, but the height always comes from the same fixed
        // two-character sample, so every row gets one height whatever its content. Both maxima are
        // only ever raised here, never lowered.
        Rect rect = new Rect();
        for (int i = 0; i < items.size(); i++) {
            String item = items.get(i);
            selectedPaint.getTextBounds(item, 0, item.length(), rect);
            if (rect.width() > maxTextWidth) {
                maxTextWidth = rect.width();
            }
            selectedPaint.getTextBounds("星期", 0, 2, rect);
            if (rect.height() > maxTextHeight) {
                maxTextHeight = rect.height();
            }
        }

    }
    //计算控件高度 宽度 和 中间那条线的Y
    private void computeDimensions() {
        // Without items there is nothing to measure, so the previous sizes stay; onMeasure then
        // reports 0 x 0 before the first setItems.
        if (null == items) {
            return;
        }
        // 最大文本的高度和宽度
        measureMaxTextBounds();
        // 弧长 S=α＊r ＝ item个数 * item间距
        arcLength = (int) (maxTextHeight * lineSpacing * (visibleCount - 1));

        // 求直径
        diameter = (int) (arcLength * 2 / Math.PI);
        // 求半径
        radius = (int) (arcLength / Math.PI);

        //拿最大的文本宽度  * 系数 得  pading
        int minPadding = (int) (maxTextWidth * 0.05) + 1;
        // Example: a widest text of 200 px gives minPadding 11, and any larger rightPadding is
        // kept.
        if (rightPadding <= minPadding) {
            rightPadding = minPadding;
        }
        // calculate the view width and height

        //控件宽度
        width = maxTextWidth + leftPadding + rightPadding;
        // Example: maxTextHeight 40, lineSpacing 2 and visibleCount 9 give arcLength 640, diameter
        // 407 and radius 203. The dividers then sit at 163 and 243, one 80-pixel row apart and
        // centred in the height.
        firstLineY = (int) ((diameter - lineSpacing * maxTextHeight) / 2.0F);
        secondLineY = (int) ((diameter + lineSpacing * maxTextHeight) / 2.0F);

        // Only the -1 marker is replaced, so a position set through setInitPosition survives;
        // (size + 1) / 2 gives index 5 for both 9 and 10 looping items.
        if (initPosition == -1) {
            if (isLoop) {
                initPosition = (items.size() + 1) / 2;
            } else {
                initPosition = 0;
            }

        }

        // 当前选中的项目，始终在中间的位置
        currentIndex = initPosition;
    }

    // 停止定时器。
    public void cancelScroll() {
        // Cancelling with interruption stops further runs of the fixed-delay task. It runs on
        // every touch down and before each new schedule, so at most one animation task is active.
        if (scheduledTask != null && !scheduledTask.isCancelled()) {
            scheduledTask.cancel(true);
            scheduledTask = null;
        }
    }

    // 开始惯性滚动
    protected final void startFling(float velocityY) {
        cancelScroll();
        // Runs FlingTask with the fling velocity at once and then 20 ms after each run ends, on
        // the scheduler's single thread rather than the UI thread.
        scheduledTask = scheduler.scheduleWithFixedDelay(new FlingTask(this, velocityY),
                0,
                20,
                TimeUnit.MILLISECONDS);
    }

    // 停止时复位
    void settleScroll(ScrollType scrollType) {
        cancelScroll();
        if (scrollType == ScrollType.FLING
                || scrollType == ScrollType.DAGGLE) {
            float itemHeight = lineSpacing * maxTextHeight;
            // Java's % keeps the sign of the dividend, so adding one row and taking % again gives
            // a remainder in [0, itemHeight) for negative offsets too.
            pendingOffset = (int) (((scrollOffset % itemHeight) + itemHeight) % itemHeight);
            // Example with an 80 px row: scrollOffset 170 leaves 10, so pendingOffset is -10 and
            // the wheel returns to 160. 130 leaves 50, more than half a row, so it becomes +30 to
            // reach 160. -130 leaves 30 and gives -30, to -160.
            if (pendingOffset > (itemHeight / 2.0f)) {
                pendingOffset = (int) (itemHeight - pendingOffset);
            } else {
                pendingOffset = -pendingOffset;
            }
        }

        // For CLICK, pendingOffset is whatever onTouchEvent set; SettleTask steps every 10 ms,
        // twice as often as a fling step.
        scheduledTask = scheduler.scheduleWithFixedDelay(
                new SettleTask(this, pendingOffset),
                0,
                10,
                TimeUnit.MILLISECONDS);
    }


    // notify the listener of the selected item
    protected final void notifyItemSelected() {
        // run asynchronously
        if (listener != null) {
            // View.postDelayed runs SelectionNotifier on the UI thread 200 ms later, and nothing
            // is posted when there is no listener.
            int delayMillis = 200;
            postDelayed(new SelectionNotifier(this), delayMillis);
        }
    }

    // set callback
    public final void setListener(ItemSelectionCallback listener) {
        this.listener = listener;
    }

    // set items
    public final void setItems(List< String > items) {
        this.items = items;
        // invalidate only redraws; the measured size follows when onMeasure next runs, which
        // recomputes the same values.
        computeDimensions();
        invalidate();
    }

    // set initial position
    public final void setInitPosition(int initPosition) {
        // Takes effect at the next setItems or measure, which copy it into currentIndex; onDraw
        // also counts scrolled rows from it.
        this.initPosition = initPosition;
    }

    // stop the items from wrapping around
    public final void disableLoop() {
        // Changes the default start position only if called before the dimensions are computed;
        // drag clamping and row filling read the flag on every event and draw.
        this.isLoop = false;
    }

    // set text size
    public final void setTextSize(float size) {
        if (size > 0.0F) {
            // Converts dp to pixels with the display density, so 16 at density 2 gives 32.
            // Non-positive sizes are ignored, and text bounds are measured again only at the next
            // computeDimensions.
            textSize = (int) (context.getResources().getDisplayMetrics().density * size);
            normalPaint.setTextSize(this.textSize);
            selectedPaint.setTextSize(this.textSize);
        }
    }

    @Override
    public int getPaddingLeft() {
        // Returns the field rather than View's own padding, so padding given through setPadding is
        // not reported here.
        return leftPadding;
    }

    @Override
    public int getPaddingRight() {
        return rightPadding;
    }

    // get current position
    public final int getSelectedItem() {
        // Index of the row last drawn wholly between the dividers, which is not necessarily
        // currentIndex.
        return itemSelectedIndex;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Nothing is drawn until setItems, since every later step divides or indexes by the item
        // list.
        if (items == null) {
            return;
        }

        String[] rowTexts = new String[visibleCount];

        // justify the item whit current position
        scrolledItemCount = (int) (scrollOffset / (lineSpacing * maxTextHeight));
        // Example with 10 looping items, initPosition 5 and -7 rows scrolled: 5 + (-7 % 10) = -2,
        // which the wrap below turns into 8.
        currentIndex = initPosition + scrolledItemCount % items.size();
        // Without looping, the index is clamped to the ends of the list instead of wrapped.
        if (!isLoop){
            if (currentIndex < 0) currentIndex = 0;
            if (currentIndex > items.size() - 1) currentIndex = items.size() - 1;
        } else {
            currentIndex = currentIndex < 0 ? currentIndex + items.size() : currentIndex;
            currentIndex = currentIndex > items.size() - 1 ? currentIndex - items.size() : currentIndex;
        }

        int itemHeight = (int) (lineSpacing * maxTextHeight);
        // Pixels into the current row; the value is negative when scrollOffset is negative, and it
        // shifts every row's angle below.
        int scrollOffsetY = (int) (scrollOffset % (lineSpacing * maxTextHeight));

        //画选项x轴偏差
        int textX = leftPadding;


        for (int i = 0; i < visibleCount; i++) {
            // Row visibleCount / 2 shows currentIndex; with 9 rows and currentIndex 8 of 10
            // looping items, rows 0 to 8 show items 4 to 9 and then 0 to 2.
            int index = currentIndex - (visibleCount / 2 - i);

            //数据源循环
            if (isLoop) {
                if (index < 0) {
                    index = items.size() + index;
                }
                if (index > items.size() - 1) {
                    index = index - items.size();
                }

                rowTexts[i] = items.get(index);
            } else if (index < 0) {
                // Without looping, rows past either end of the list stay blank instead of
                // wrapping.
                rowTexts[i] = "";
            } else if (index > items.size() - 1) {
                rowTexts[i] = "";
            } else {
                rowTexts[i] = items.get(index);
            }
        }

        // The dividers mark the band in which the centre row is drawn with the selected paint.
        canvas.drawLine(0, firstLineY, width, firstLineY, linePaint);
        canvas.drawLine(0, secondLineY, width, secondLineY, linePaint);

        //画所有item
        for (int i = 0; i < visibleCount; i++) {
            canvas.save();

            float itemHeight1 = lineSpacing * maxTextHeight;
            // Each row's place along the arc becomes an angle from the top of the cylinder. With
            // 80 px rows, arcLength 640 and no partial scroll, row 4 sits at π/2 and faces the
            // viewer, while rows 0 and 8 sit at 0 and π and are skipped below.
            double angle = ((itemHeight1 * i) - scrollOffsetY) * Math.PI / arcLength;
            final float degreesFromCenter = (float) (90.0 - angle / Math.PI * 180.0); // 偏移角度换算

            Log.d("EEE", "! " + i + " : " + rowTexts[i] + " ; " + rowTexts[i].endsWith(" 1") + " ; " + selectedChannel + " ; " + rowTexts[i].endsWith(" " + selectedChannel));
            // At ±90° the row is edge-on at the top or bottom, so it is left out; the restore
            // after the branch still balances the save.
            if (degreesFromCenter >= 90f ||
                    degreesFromCenter <= -90f) {
                // 超出可见半圆，不绘制
            } else {

                // Projects the arc position onto the cylinder's height and lifts the row by half a
                // scaled text height. For row 4 with radius 203 and text height 40 this gives 203
                // - 0 - 20 = 183, inside the 163 to 243 band.
                int translateY = (int) (radius - Math.cos(angle) * radius - (Math.sin(angle) * maxTextHeight) / 2D);
                // sin(angle) flattens rows toward the top and bottom edges; it is 1 at the centre.
                float scaleY = (float) Math.sin(angle);

                // justify the item translateY location
                canvas.translate(0.0f, translateY);
                canvas.scale(1.0F, scaleY);

                // 跨越第一条线的内容
                if (translateY <= firstLineY && translateY + maxTextHeight >= firstLineY) {

                    // 第一条线以上的部分
                    canvas.save();
                    // A row crossing the upper divider is drawn twice, clipped at the divider: the
                    // part above with the normal paint and the part below with the selected paint.
                    canvas.clipRect(0, 0, width, firstLineY - translateY);
                    // Colour order for each draw: red for selectedChannel, otherwise the paint's
                    // base colour, and then highlightColor for any neighbour in channelList, which
                    // overrides both.
                    if (rowTexts[i].endsWith(" " + selectedChannel)) {
                        normalPaint.setColor(0xffFF0000);
                    } else {
                        normalPaint.setColor(normalColor);
                    }
                    for (Integer it : channelList){ if (rowTexts[i].endsWith(" " + it)) normalPaint.setColor(highlightColor); }
                    canvas.drawText(rowTexts[i], textX, maxTextHeight, normalPaint);
                    canvas.restore();

                    // 第一条线以下的部分
                    canvas.save();
                    canvas.clipRect(0, firstLineY - translateY, width, (int) (itemHeight));
                    if (rowTexts[i].endsWith(" " + selectedChannel)) {
                        selectedPaint.setColor(0xffFF0000);
                    } else {
                        selectedPaint.setColor(selectedColor);
                    }
                    for (Integer it : channelList){ if (rowTexts[i].endsWith(" " + it)) selectedPaint.setColor(highlightColor); }
                    canvas.drawText(rowTexts[i], textX, maxTextHeight, selectedPaint);
                    canvas.restore();

                } else
                    // 跨越第二条线的内容
                    if (translateY <= secondLineY && translateY + maxTextHeight >= secondLineY) {
                        // 第二条线以上的部分
                        canvas.save();
                        // Mirrors the upper-divider case: the selected paint above the lower
                        // divider and the normal paint below it.
                        canvas.clipRect(0, 0, width, secondLineY - translateY);
                        if (rowTexts[i].endsWith(" " + selectedChannel)) {
                            selectedPaint.setColor(0xffFF0000);
                        } else {
                            selectedPaint.setColor(selectedColor);
                        }
                        for (Integer it : channelList){ if (rowTexts[i].endsWith(" " + it)) selectedPaint.setColor(highlightColor); }
                        canvas.drawText(rowTexts[i], textX, maxTextHeight, selectedPaint);
                        canvas.restore();

                        // 第二条线以下的部分
                        canvas.save();
                        canvas.clipRect(0, secondLineY - translateY, width, (int) (itemHeight));

                        if (rowTexts[i].endsWith(" " + selectedChannel)) {
                            normalPaint.setColor(0xffFF0000);
                        } else {
                            normalPaint.setColor(normalColor);
                        }
                        for (Integer it : channelList){ if (rowTexts[i].endsWith(" " + it)) normalPaint.setColor(highlightColor); }
                        canvas.drawText(rowTexts[i], textX, maxTextHeight, normalPaint);
                        canvas.restore();
                    } else if (translateY >= firstLineY && translateY + maxTextHeight <= secondLineY) {
                        // 设置截取范围为整个item
                        canvas.clipRect(0, 0, width, (int) itemHeight);

                        if (rowTexts[i].endsWith(" " + selectedChannel)) {
                            selectedPaint.setColor(0xffFF0000);
                        } else {
                            selectedPaint.setColor(selectedColor);
                        }
                        // Only this branch, a row wholly between the dividers, sets
                        // itemSelectedIndex; with duplicate texts, indexOf gives the first match.
                        for (Integer it : channelList){ if (rowTexts[i].endsWith(" " + it)) selectedPaint.setColor(highlightColor); }
                        // 中间选中文本
                        canvas.drawText(rowTexts[i], textX, maxTextHeight, selectedPaint);
                        // 求最终item索引
                        itemSelectedIndex = items.indexOf(rowTexts[i]);
                    } else {
                        // 设置截取范围为整个item
                        canvas.clipRect(0, 0, width, (int) itemHeight);
                        // 设置默认字体颜色
                        if (rowTexts[i].endsWith(" " + selectedChannel)) {
                            normalPaint.setColor(0xffFF0000);
                        } else {
                            normalPaint.setColor(normalColor);
                        }
                        for (Integer it : channelList){ if (rowTexts[i].endsWith(" " + it)) normalPaint.setColor(highlightColor); }
                        // 非选中文本
                        canvas.drawText(rowTexts[i], textX, maxTextHeight, normalPaint);
                    }
            }
            // Undoes this row's translate, scale and clip, so the next row starts again from the
            // canvas origin.
            canvas.restore();
        }
    }

    // 计算高度和宽度
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The measure specs are ignored: the view always asks for the widest text plus padding by
        // the cylinder's diameter.
        computeDimensions();
        setMeasuredDimension(width, diameter);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // The detector sees every event first, and its result decides whether a release still
        // needs settling here.
        boolean eventConsumed = gestureDetector.onTouchEvent(event);
        float itemHeight = lineSpacing * maxTextHeight;

        switch (event.getActionMasked()) {

            case MotionEvent.ACTION_DOWN:
                touchDownTime = System.currentTimeMillis();
                // A touch stops any running fling or settle, so the finger takes over the wheel.
                cancelScroll();
                lastTouchY = event.getRawY();
                break;

            // A second finger touching or lifting leaves the drag as it is.
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_POINTER_UP:
                break;

            case MotionEvent.ACTION_UP:
            // default sends every other action, including cancel, through the release path.
            default:
                if (!eventConsumed) { // 没有滑行后续操作的话，执行
                    float y = event.getY();

                    // arc length from the top of the cylinder to the touch point
                    double L = Math.acos((radius - y) / radius) * radius;
                    // Example with radius 203 and 80 px rows: a tap at y 300 gives L ≈ 420 and
                    // circlePosition 5, one past centre row 4. pendingOffset is then 80 minus the
                    // partial offset, so the tapped row settles in the centre.
                    int circlePosition = (int) ((L + itemHeight / 2f) / itemHeight);
                    float offset = ((scrollOffset % itemHeight) + itemHeight) % itemHeight;
                    pendingOffset = (int) ((circlePosition - visibleCount / 2) * itemHeight - offset);

                    // A press held longer than 120 ms counts as a drag, and settleScroll then
                    // replaces the tap-based offset with a snap to the nearest row; a shorter
                    // press keeps the tap-based offset.
                    settleScroll(System.currentTimeMillis() - touchDownTime > 120 ?
                            ScrollType.DAGGLE : ScrollType.CLICK);
                }

                break;

            case MotionEvent.ACTION_MOVE:
                float rawY = event.getRawY();

                // A finger moving up gives a positive deltaY and advances to later items.
                float deltaY = lastTouchY - rawY;
                lastTouchY = event.getRawY();
                // The compound assignment casts back to int, so fractional pixels are dropped on
                // each move.
                scrollOffset += deltaY;
                // limit the  area
                if (!isLoop) {
                    // The limits keep the centre on a real item: with 10 items, initPosition 0 and
                    // 80 px rows, scrollOffset stays within 0 to 720.
                    float top = -initPosition * itemHeight;
                    float bottom = (items.size() - 1 - initPosition)
                            * itemHeight;
                    if (scrollOffset < top) {
                        scrollOffset = (int) top;
                    } else if (scrollOffset > bottom) {
                        scrollOffset = (int) bottom;
                    }
                }
                break;

        }

        // Every event is reported as handled, so the view keeps receiving the rest of the gesture.
        invalidate();
        return true;
    }

    // The view is gone for good, so its animation thread is released, along with the steps it
    // has queued.
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        scheduler.shutdownNow();
        handler.removeCallbacksAndMessages(null);
    }

    public void setChannel(int channel) {
        // Needs items to be set, because the upper edge is items.size(). Channel 1 gets only 2 as
        // a neighbour, the last channel only the one before it, and any other channel both sides,
        // so 5 of 10 gives 4 and 6. The new colours show at the next redraw.
        selectedChannel = channel;
        if (channel == 1) {
            channelList.clear();
            channelList.add(channel + 1);
        } else if (channel == items.size()) {
            channelList.clear();
            channelList.add(channel - 1);
        } else {
            channelList.clear();
            channelList.add(channel - 1);
            channelList.add(channel + 1);
        }
    }

}
