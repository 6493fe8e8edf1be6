/*
 * Draws a color editor as stacked horizontal bars: hue, saturation and value bars form the color
 * panel, and an optional alpha bar sits below them. Each bar is a gradient over a checkerboard,
 * with a thumb at the current position. The color lives in four HSV-plus-alpha fields. Drawing,
 * touch handling and measuring all locate a bar by recomputing the shared rect through
 * setRectPosition. A touch on a bar sets that channel from the horizontal position, notifies
 * onColorChange with the composed ARGB color and redraws. HexTextWatcher links an EditText to the
 * picker in both directions as eight hex digits.
 */
package com.obsanix.dialogs;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.NoWhenBranchMatchedException;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.MutablePropertyReference1Impl;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.properties.ReadWriteProperty;
import kotlin.reflect.KProperty;
import kotlin.text.StringsKt;

import kotlin.jvm.internal.Intrinsics;


import com.obsanix.files.DebugLog;
import com.obsanix.files.LoggerHolder;
import com.obsanix.ui.CheckerDrawable;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Shader;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.EditText;

public final class ColorPicker extends android.view.View {

    private final float maxHue;
    private final float maxSaturation;
    private final float maxValue;
    private final int maxAlpha;

    /**
     * Each size is converted from dp to whole pixels on first access and then cached for the life
     * of the view.
     */
    private final Lazy barHeight$delegate;
    private final Lazy barSpacing$delegate;
    private final Lazy thumbStrokeWidth$delegate;
    private final Lazy drawingOffset$delegate;
    private final Lazy drawableAlpha$delegate;
    private final Lazy paintThumb$delegate;
    private final Lazy paintEdge$delegate;

    private final Paint paint;

    /**
     * Starts at 0, so bar outlines are fully transparent until setEdgeColor is called.
     */
    private int edgeColor;

    /**
     * Scratch rectangle shared by drawing and hit testing. setRectPosition overwrites it and
     * drawThumb shrinks it in place, so every user must reposition it before reading it.
     */
    private RectF rect;

    /**
     * Set on ACTION_DOWN and cleared on ACTION_UP. The bar that contains this down point stays the
     * one being edited for the whole drag.
     */
    private PointF touchPoint;
    private ColorPicker.Channel activeChannel;

    /**
     * Ranges follow the max fields: hue 0 to 360, saturation and value 0 to 1, alpha 0 to 255.
     */
    private float hue;
    private float saturation;
    private float value;
    private int alpha;

    private final ReadWriteProperty alphaPanelObserver;
    private final ReadWriteProperty colorPanelObserver;

    private Function1<? super Integer, Unit> onColorChange;

    /**
     * Returns the channel's upper bound when max is true, otherwise its current value, as a float
     * so callers can scale uniformly.
     */
    private final float channelLimit(ColorPicker.Channel channel, boolean max) {
        switch (channel) {
            case Hue:
                return max?this.maxHue:this.hue;
            case Saturation:
                return max?this.maxSaturation:this.saturation;
            case Value:
                return max?this.maxValue:this.value;
            case Alpha:
                return max?(float)this.maxAlpha:(float)this.alpha;
            default:
                throw new NoWhenBranchMatchedException();
        }
    }

    /**
     * Alpha is truncated toward zero, so a touch that maps to 127.9 stores 127.
     */
    private final void setChannelValue(ColorPicker.Channel channel, float v) {
        switch (channel) {
            case Hue:
                this.hue = v;
                break;
            case Saturation:
                this.saturation = v;
                break;
            case Value:
                this.value = v;
                break;
            case Alpha:
                this.alpha = (int) v;
                break;
            default:
                throw new NoWhenBranchMatchedException();
        }

    }

    /**
     * A null argument means "use the current field", so callers override only the channel they are
     * varying. For example, all nulls gives the current color.
     */
    private final int composeColor(Integer alpha, Float hue, Float saturation, Float value) {
        int color = Color.HSVToColor(alpha != null?alpha.intValue():this.alpha, new float[]{hue != null?hue.floatValue():this.hue, saturation != null?saturation.floatValue():this.saturation, value != null?value.floatValue():this.value});
        return color;
    }

    /**
     * Bounds are truncated to whole pixels, so the checkerboard may sit up to a pixel inside a
     * fractional rect.
     */
    private final void drawCheckerboard(Canvas canvas, RectF r) {
        CheckerDrawable drawable = this.getDrawableAlpha();
        drawable.setBounds((int) r.left, (int) r.top, (int)r.right, (int)r.bottom);
        drawable.draw(canvas);
    }

    /**
     * Reshapes r in place into a narrow rounded bar at the thumb position. It is taller than the
     * bar by one stroke width above and below, and two stroke widths wide.
     */
    private final void drawThumb(Canvas canvas, RectF r, ColorPicker.Channel channel) {
        float x = this.positionOf(r, channel);
        r.top -= (float)this.getThumbStrokeWidth();
        r.bottom += (float)this.getThumbStrokeWidth();
        r.left = x - (float)this.getThumbStrokeWidth();
        r.right = x + (float)this.getThumbStrokeWidth();
        canvas.drawRoundRect(r, (float)this.getThumbStrokeWidth(), (float)this.getThumbStrokeWidth(), this.getPaintThumb());
    }

    /**
     * Maps the current value to an x coordinate. For example, saturation 0.5 on a rect with left
     * 10 and width 200 gives 0.5*200/1 + 10 = 110. The result is truncated to an int.
     */
    private final int positionOf(RectF r, ColorPicker.Channel channel) {
        float local = this.channelLimit(channel, false) * r.width();
        float relative = local / this.channelLimit(channel, true);
        float position = relative + r.left;
        return (int)position;
    }

    // Places the rect on the bar row of the given channel.
    private final void setRectPosition(ColorPicker.Channel channel) {

        int row;
        if(Channel.Hue != channel) {
            if(Channel.Saturation == channel) {
                row = 1;
            } else if(Channel.Value == channel) {
                row = 2;
            } else {
                // The alpha bar takes the fourth row only when the color bars are shown; otherwise
                // it moves up into the first row.
                row = Channel.Alpha == channel && isColorPanelVisible()?3:0;
            }
        } else {
            row = 0;
        }

        float left = this.getPaddingLeft() + this.getDrawingOffset();
        // Rows are spaced by bar height plus spacing. At density 1 with no padding (offset 4,
        // height 24, spacing 12), row 2 gives top 4+48+24 = 76 and bottom 100.
        float top = this.getPaddingTop() + this.getDrawingOffset() + this.getBarHeight() * row + this.getBarSpacing() * row;
        float right = this.getWidth() - this.getDrawingOffset() - this.getPaddingRight();
        float bottom = this.getPaddingTop() + this.getDrawingOffset() + this.getBarHeight() * row + this.getBarSpacing() * row + this.getBarHeight();

        this.rect.set(left, top, right, bottom);
    }

    private final void drawPanel(Canvas canvas, ColorPicker.Channel channel) {

        this.setRectPosition(channel);
        // The checkerboard goes down first so translucent parts of the gradient show it through.
        this.drawCheckerboard(canvas, this.rect);
        Shader shader;
        if(channel == Channel.Hue) {
            float cornerLx = this.rect.left;
            float cornerLy = this.rect.top;
            float cornerRx = this.rect.right;
            float cornerRy = this.rect.top;

            // One stop per whole degree from 0 to 360, spread evenly across the width because
            // positions are null. The stops keep the current alpha, saturation and value.
            int[] colors = new int[361];
            for(int index = 0; index < colors.length; ++index) {
                colors[index] = this.composeColor(null, (float) index, null, null);
            }
            shader = new LinearGradient(cornerLx, cornerLy, cornerRx, cornerRy, colors, null, Shader.TileMode.CLAMP);
        } else {

            float cornerLx = this.rect.left;
            float cornerLy = this.rect.top;
            float cornerRx = this.rect.right;
            float cornerRy = this.rect.top;

            // Gradient runs from the channel's minimum to its maximum, other channels as currently set
            int startColor = this.composeColor(channel == Channel.Alpha?Integer.valueOf(0):null, null, channel == Channel.Saturation?Float.valueOf(0.0F):null, channel == Channel.Value?Float.valueOf(0.0F):null);
            // Only the edited channel is pushed to its maximum. Hue is never overridden here, so
            // saturation, value and alpha bars show the current hue.
            Integer endAlpha = channel == Channel.Alpha?Integer.valueOf(this.maxAlpha):null;
            Float endSaturation = channel == Channel.Saturation?Float.valueOf(this.maxSaturation):null;
            Float endValue = channel == Channel.Value?Float.valueOf(this.maxValue):null;
            int endColor = this.composeColor(endAlpha, null, endSaturation, endValue);
            shader = new LinearGradient(cornerLx, cornerLy, cornerRx, cornerRy, startColor, endColor, Shader.TileMode.CLAMP);

        }

        this.paint.setShader(shader);
        canvas.drawRect(this.rect, this.paint);
        Paint paintEdge = this.getPaintEdge();
        // The edge color is applied on every draw because setEdgeColor only stores the value.
        paintEdge.setColor(this.edgeColor);
        canvas.drawRect(this.rect, paintEdge);
        // Must come last: drawThumb mutates rect, so nothing after it may reuse the bar bounds.
        this.drawThumb(canvas, this.rect, channel);
    }

    private final float valueAt(RectF r, float x, ColorPicker.Channel channel) {
        float localx = r.left;
        // Clamps x into the bar before scaling. For example, with left 10 and width 200, x = 5
        // gives 0 and x = 250 gives the full width.
        float rx = x < localx?0.0F:(x > r.right?r.width():x - r.left);
        // With left 10, width 200 and x = 110 on the hue bar, the result is 100*360/200 = 180.
        return rx * this.channelLimit(channel, true) / r.width();
    }

    private final boolean handleTouch(final MotionEvent event) {
        boolean used = false;
        // The row is chosen by the stored down point, while the new value comes from the current
        // event's x. A drag that leaves the bar vertically therefore keeps editing the same
        // channel.
        PointF point = this.touchPoint;
        if(point != null) {
            ColorPicker.Channel[] channels = ColorPicker.Channel.values();
            for(int index = 0; index < channels.length; ++index) {
                final ColorPicker.Channel channel = channels[index];
                this.setRectPosition(channel);
                // The alpha bar is hit-tested regardless of its visibility flag. The other bars
                // only count while the color panel is visible.
                if((channel == Channel.Alpha || this.isColorPanelVisible())
                        && this.rect.contains(point.x, point.y)) {
                    this.activeChannel = channel;
                    this.setChannelValue(channel, this.valueAt(this.rect, event.getX(), channel));
                    used = true;
                }
            }
        }
        return used;
    }

    public ColorPicker(Context ctx) {
        super(ctx);
        // These maxima are the upper ends of every gradient, thumb position and touch mapping.
        maxHue = 360f;
        maxSaturation = 1.0f;
        maxValue = 1.0f;
        maxAlpha = 255;

        final class BarHeightDimen extends Lambda implements Function0 {
            BarHeightDimen() {
                super(0);
            }

            @Override
            public Object invoke() {
                Resources resources = ColorPicker.this.getResources();
                // Converts dp to pixels with rounding. For example, at density 2.0 the bar height
                // is (int)(48.5) = 48 px.
                return (int) (24 * resources.getDisplayMetrics().density + 0.5F);
            }
        }

        final class BarSpacingDimen extends Lambda implements Function0 {
            BarSpacingDimen() {
                super(0);
            }

            @Override
            public Object invoke() {
                Resources resources = ColorPicker.this.getResources();
                return (int) (12 * resources.getDisplayMetrics().density + 0.5F);
            }
        }

        final class ThumbStrokeDimen extends Lambda implements Function0 {
            ThumbStrokeDimen() {
                super(0);
            }

            @Override
            public Object invoke() {
                Resources resources = ColorPicker.this.getResources();
                return (int) (2 * resources.getDisplayMetrics().density + 0.5F);
            }
        }

        final class DrawingOffsetDimen extends Lambda implements Function0 {
            DrawingOffsetDimen() {
                super(0);
            }

            @Override
            public Object invoke() {
                Resources resources = ColorPicker.this.getResources();
                return (int) (4 * resources.getDisplayMetrics().density + 0.5F);
            }
        }

        final class DrawableAlphaInit extends Lambda implements Function0 {
            DrawableAlphaInit() {
                super(0);
            }

            @Override
            public Object invoke() {
                Resources resources = ColorPicker.this.getResources();
                int tileSize = (int) (6 * resources.getDisplayMetrics().density + 0.5F);
                // Tiles are 6 dp, alternating white and light gray, drawn behind each bar so
                // transparency is visible.
                return new CheckerDrawable(tileSize, Color.WHITE, Color.LTGRAY);
            }
        }

        final class ThumbPaintInit extends Lambda implements Function0 {
            ThumbPaintInit() {
                super(0);
            }

            @Override
            public Object invoke() {
                Paint thumbPaint = new Paint();
                thumbPaint.setColor(Color.WHITE);
                thumbPaint.setStyle(Paint.Style.STROKE);
                thumbPaint.setAntiAlias(true);
                // Reads the lazily computed stroke width, so the thumb outline matches the spacing
                // used in drawThumb.
                thumbPaint.setStrokeWidth(ColorPicker.this.getThumbStrokeWidth());
                return thumbPaint;
            }
        }

        final class EdgePaintInit extends Lambda implements Function0 {
            EdgePaintInit() {
                super(0);
            }

            @Override
            public Object invoke() {
                Paint edgePaint = new Paint();
                edgePaint.setStyle(Paint.Style.STROKE);
                edgePaint.setAntiAlias(true);
                Resources resources = ColorPicker.this.getResources();
                edgePaint.setStrokeWidth((int) (1 * resources.getDisplayMetrics().density + 0.5F));
                return edgePaint;
            }
        }

        barHeight$delegate = LazyKt.lazy((Function0)(new BarHeightDimen()));
        barSpacing$delegate = LazyKt.lazy((Function0)(new BarSpacingDimen()));
        thumbStrokeWidth$delegate = LazyKt.lazy((Function0)(new ThumbStrokeDimen()));
        drawingOffset$delegate = LazyKt.lazy((Function0)(new DrawingOffsetDimen()));
        drawableAlpha$delegate = LazyKt.lazy((Function0)(new DrawableAlphaInit()));
        paintThumb$delegate = LazyKt.lazy((Function0)(new ThumbPaintInit()));
        paintEdge$delegate = LazyKt.lazy((Function0)(new EdgePaintInit()));
        paint = new Paint();
        rect = new RectF();
        activeChannel = Channel.Hue;
        // Every channel starts at its maximum, so each thumb begins at the right end of its bar.
        hue = maxHue;
        saturation = maxSaturation;
        value = maxValue;
        alpha = maxAlpha;
        // The alpha bar starts hidden and the color bars start shown. Both flags go through the
        // observers so later changes trigger relayout.
        Boolean alphaInitial = Boolean.valueOf(false);
        alphaPanelObserver = (ReadWriteProperty)(new AlphaPanelObserver(alphaInitial, alphaInitial, this));
        Boolean colorInitial = Boolean.valueOf(true);
        colorPanelObserver = (ReadWriteProperty)(new ColorPanelObserver(colorInitial, colorInitial, this));
        // A do-nothing listener stands in until setOnColorChange is called, so invoke never needs
        // a null check.
        onColorChange = (Function1)NoopColorListener.INSTANCE;
        // Clears the will-not-draw flag so the framework calls onDraw for this view.
        this.setWillNotDraw(false);

    }

    public final Function1<Integer, Unit> getOnColorChange() {
        return (Function1<Integer, Unit>) this.onColorChange;
    }

    public final void setOnColorChange(Function1<? super Integer, Unit> listener) {
        Intrinsics.checkNotNullParameter(listener, "<set-?>");
        this.onColorChange = listener;
    }

    public final int getEdgeColor() {
        return this.edgeColor;
    }

    /**
     * Does not invalidate; the new edge color appears on the next redraw.
     */
    public final void setEdgeColor(int edgeColor) {
        this.edgeColor = edgeColor;
    }

    public final int getColor() {
        return this.composeColor((Integer)null, (Float)null, (Float)null, (Float)null);
    }

    public final void setColor(int color) {
        float[] hsv = new float[] {0f, 0f, 0f};
        // Splits the ARGB int into red, green and blue bytes for conversion. The top byte becomes
        // alpha directly.
        Color.RGBToHSV(color >> 16 & 255, color >> 8 & 255, color >> 0 & 255, hsv);
        alpha = color >> 24 & 255;
        hue = hsv[0];
        saturation = hsv[1];
        value = hsv[2];
        // The listener receives the color exactly as passed in, not a value recomposed from the
        // HSV fields.
        onColorChange.invoke(color);
        this.invalidate();
    }

    protected void onDraw(Canvas canvas) {
        Intrinsics.checkNotNullParameter(canvas, "canvas");
        for (Channel channel : Channel.values()) {
            // The alpha bar follows its own flag. Hue, saturation and value follow the color panel
            // flag.
            if (channel == Channel.Alpha && this.isAlphaPanelVisible() || channel != Channel.Alpha && this.isColorPanelVisible()) {
                this.drawPanel(canvas, channel);
            }
        }
    }

    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int mode = android.view.View.MeasureSpec.getMode(widthMeasureSpec);
        int width;
        // Integer.MIN_VALUE is MeasureSpec.AT_MOST and 1073741824 is EXACTLY. In both cases the
        // given size is used; an unspecified width falls back to 180 dp.
        if (mode == Integer.MIN_VALUE || mode == 1073741824) {
            width = android.view.View.MeasureSpec.getSize(widthMeasureSpec);
        } else {
            Resources resources = this.getResources();
            width = (int)(180 * resources.getDisplayMetrics().density + 0.5F);
        }

        // At density 1 with both panels shown and no padding, the height is 3*24+2*12 + 24 + 12 +
        // 2*4 = 140 px.
        this.setMeasuredDimension(width, (this.isColorPanelVisible()?this.getBarHeight() * 3 + this.getBarSpacing() * 2:0) + (this.isAlphaPanelVisible()?this.getBarHeight():0) + (!this.isColorPanelVisible() || !this.isAlphaPanelVisible()?0:this.getBarSpacing()) + this.getDrawingOffset() * 2 + this.getPaddingTop() + this.getPaddingBottom());
    }

    public boolean onTouchEvent(MotionEvent event) {
        Intrinsics.checkNotNullParameter(event, "event");
        boolean handled = false;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The down point is stored before handleTouch runs, because the hit test reads
                // touchPoint.
                touchPoint = new PointF(event.getX(), event.getY());
                handled = this.handleTouch(event);
                break;
            case MotionEvent.ACTION_UP:
                // Clearing touchPoint first makes handleTouch return false. A release never
                // changes the color and falls through to the default View handling.
                touchPoint = (PointF)null;
                handled = this.handleTouch(event);
                break;
            case MotionEvent.ACTION_MOVE:
                handled = this.handleTouch(event);
                break;
        }

        // The listener is notified only when some bar took the touch. Returning true keeps this
        // view receiving the rest of the gesture.
        if(handled) {
            this.onColorChange.invoke(this.getColor());
            this.invalidate();
            return true;
        } else {
            return super.onTouchEvent(event);
        }
    }

    private final int getBarHeight() {
        Lazy delegate = this.barHeight$delegate;
        return ((Number) delegate.getValue()).intValue();
    }

    private final int getBarSpacing() {
        Lazy delegate = this.barSpacing$delegate;
        return ((Number)delegate.getValue()).intValue();
    }

    private final int getThumbStrokeWidth() {
        Lazy delegate = this.thumbStrokeWidth$delegate;
        return ((Number) delegate.getValue()).intValue();
    }

    private final int getDrawingOffset() {
        Lazy delegate = this.drawingOffset$delegate;
        return ((Number) delegate.getValue()).intValue();
    }

    private final CheckerDrawable getDrawableAlpha() {
        Lazy delegate = this.drawableAlpha$delegate;
        return (CheckerDrawable) delegate.getValue();
    }

    private final Paint getPaintThumb() {
        Lazy delegate = this.paintThumb$delegate;
        return (Paint) delegate.getValue();
    }

    private final Paint getPaintEdge() {
        Lazy delegate = this.paintEdge$delegate;
        return (Paint) delegate.getValue();
    }

    public final boolean isAlphaPanelVisible() {
        // Reads through the delegate with the matching entry of properties, so the observer sees
        // the right property.
        return ((Boolean)alphaPanelObserver.getValue(this, properties[7])).booleanValue();
    }

    public final void setAlphaPanelVisible(boolean visible) {
        // Goes through AlphaPanelObserver, which requests layout only when the value really
        // changes. No invalidate is issued here.
        this.alphaPanelObserver.setValue(this, properties[7], Boolean.valueOf(visible));
    }

    public final boolean isColorPanelVisible() {
        return ((Boolean)this.colorPanelObserver.getValue(this, properties[8])).booleanValue();
    }

    public final void setColorPanelVisible(boolean visible) {
        this.colorPanelObserver.setValue(this, properties[8], Boolean.valueOf(visible));
    }

    /**
     * The panel visibility accessors index this array at 7 and 8, so its order must match them.
     */
    static final KProperty[] properties = new KProperty[]{(KProperty) Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(ColorPicker.class), "barHeight", "getBarHeight()I")), (KProperty) Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(ColorPicker.class), "barSpacing", "getBarSpacing()I")), (KProperty) Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(ColorPicker.class), "thumbStrokeWidth", "getThumbStrokeWidth()I")), (KProperty) Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(ColorPicker.class), "drawingOffset", "getDrawingOffset()I")), (KProperty) Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(ColorPicker.class), "drawableAlpha", "getDrawableAlpha()Lcom/obsanix/tools/view/SquareTileDrawable;")), (KProperty) Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(ColorPicker.class), "paintThumb", "getPaintThumb()Landroid/graphics/Paint;")), (KProperty) Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(ColorPicker.class), "paintEdge", "getPaintEdge()Landroid/graphics/Paint;")), (KProperty) Reflection.mutableProperty1(new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(ColorPicker.class), "isAlphaPanelVisible", "isAlphaPanelVisible()Z")), (KProperty) Reflection.mutableProperty1(new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(ColorPicker.class), "isColorPanelVisible", "isColorPanelVisible()Z"))};

    /**
     * Two-way bridge between an EditText and the picker. Typed text is parsed into setColor, and
     * updateText writes the picker's color back into the field.
     */
    public static final class HexTextWatcher implements TextWatcher {
        private boolean updating;
        private final ColorPicker colorPicker;

        public HexTextWatcher(ColorPicker colorPicker) {
            super();
            Intrinsics.checkNotNullParameter(colorPicker, "colorPicker");
            this.colorPicker = colorPicker;
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            Intrinsics.checkNotNullParameter(s, "p1");
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
            Intrinsics.checkNotNullParameter(s, "p1");
        }

        public void afterTextChanged(Editable editable) {
            Intrinsics.checkNotNullParameter(editable, "editable");
            // Marks that a text edit is being applied, so an updateText call made from inside
            // setColor's listener leaves the field alone.
            this.updating = true;
            LoggerHolder loggerHolder = LoggerHolder.INSTANCE;
            Integer color = null;
            try {
                // Short input is padded on the right to eight digits read as AARRGGBB. For
                // example, "80ff" becomes "#80ff0000", half-transparent red. Input longer than
                // eight characters or with non-hex characters fails to parse.
                color = Color.parseColor("#" + StringsKt.padEnd(editable.toString(), 8, '0'));
            }
            catch (Exception err) {
                DebugLog logger = loggerHolder.getLogger();
                if (logger != null && logger.isTraceEnabled()) {
                    String message = "tryIgnore " + err;
                    String location = logger.callerTag(new Throwable());
                    String threadName = Thread.currentThread().getName();
                    Log.e(logger.getTag(), location + " " + threadName + " " + message);
                }
                // On a parse failure the picker is left unchanged; the error is only logged when
                // trace logging is on.
                color = null;
            }

            if(color != null)
                this.colorPicker.setColor(color);

            this.updating = false;
        }

        public final void updateText(EditText edit) {
            Intrinsics.checkNotNullParameter(edit, "edit");
            TextWatcher tw = (TextWatcher)this;

            if (!this.updating) {
                // The watcher is detached while the text is replaced, so the rewrite does not loop
                // back through afterTextChanged into setColor.
                edit.removeTextChangedListener(tw);
                edit.setText("");
                // toHexString drops leading zeros, so padding restores eight digits. For example,
                // 0x0000ff00 gives "ff00", which becomes "0000ff00".
                edit.append(StringsKt.padStart(Integer.toHexString(this.colorPicker.getColor()), 8, '0'));
                edit.addTextChangedListener(tw);
            }

        }
    }
    /**
     * Declaration order sets the order in which bars are drawn and hit-tested.
     */
    enum Channel {
        Hue,
        Saturation,
        Value,
        Alpha;

    }
}
