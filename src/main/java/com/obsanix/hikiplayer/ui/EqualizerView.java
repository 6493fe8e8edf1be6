package com.obsanix.hikiplayer.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.view.MotionEvent;
import android.view.View;

import com.obsanix.hikiplayer.cover.EqualizerController;

import kotlin.Pair;
import kotlin.TuplesKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.IntProgression;
import kotlin.ranges.IntRange;
import kotlin.ranges.RangesKt;

import org.jetbrains.annotations.NotNull;

/**
 * A view which renders and edits a multiband equalizer.
 *
 * Band count, frequencies, levels and level range come from [EqualizerController].
 *
 * @constructor Creates from the app context.
 */
public final class EqualizerView extends View {
    /** A callback invoked when the user changes a level. */
    @NotNull
    public Function0<Unit> getOnChange() {
        return onChange;
    }
    public void setOnChange(@NotNull Function0<Unit> value) {
        Intrinsics.checkParameterIsNotNull(value, "<set-?>");
        onChange = value;
    }
    @NotNull private Function0<Unit> onChange;


    /** Lower bound of band level range, in mB (dB in hundredths). */
    private int minDb;

    /** Higher bound of band level range, in mB (dB in hundredths). */
    private int maxDb;

    /** The center frequency of each band, in Hz. */
    private int[] bandFrequencies;

    /** Current band levels, in mB. */
    @NotNull
    public int[] getLevels() {
        return levels;
    }
    public void setLevels(@NotNull int[] value) {
        Intrinsics.checkParameterIsNotNull(value, "<set-?>");
        levels = value;
    }
    @NotNull private int[] levels;

    /** The X position of handles. */
    private float[] xPositions;

    /** The Y position of handles. */
    private float[] yPositions;

    /** The X position of control points. */
    private float[] controlX;

    /** The Y position of control points. */
    private float[] controlY;

    /** Reused output pair of control points for [computeBezier]. */
    private Pair<? extends Point, ? extends Point> curvePoints;

    private final Path path = new Path();
    private final Paint paint = new Paint();

    /** The index of the band being dragged. */
    private int selectedBand;

    /** The color of grid and band lines. */
    private int lineColor;

    /** The color of the zero level line and the border. */
    private int zeroLineColor;

    /** The color of the handles and their labels. */
    private int handleColor;

    /** The color of the curve and the axis labels. */
    private int curveColor;

    public EqualizerView(Context ctx) {
        super(ctx);
        Intrinsics.checkParameterIsNotNull(ctx, "ctx");
        minDb = -10;
        maxDb = 10;
        xPositions = new float[0];
        yPositions = new float[0];
        controlX = new float[0];
        controlY = new float[0];
        curvePoints = TuplesKt.to(new Point(0, 0), new Point(0, 0));
        bandFrequencies = new int[0];
        // -1 means no band is selected until the first ACTION_DOWN.
        selectedBand = -1;
        lineColor = 0xFF222222;
        zeroLineColor = lineColor;
        handleColor = Color.WHITE;
        curveColor = 0xFF666666;
        // The default callback has no effect.
        onChange = (Function0<Unit>) NoOpCallback.INSTANCE;
        levels = new int[0];

        // Without this, a plain View skips onDraw.
        setWillNotDraw(false);
        paint.setAntiAlias(true);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    /** Reads bands, their frequencies, levels and level range from [audioEffects]. */
    public void updateEffects(@NotNull EqualizerController audioEffects) {
        Intrinsics.checkParameterIsNotNull(audioEffects, "audioEffects");
        int count = audioEffects.getNumberOfBands();
        IntRange range = audioEffects.getBandLevelRange();
        // With zero bands, the range and all arrays keep their previous values, but the view is
        // still redrawn.
        if (count > 0) {
            minDb = range.getFirst();
            maxDb = range.getLast();
            bandFrequencies = new int[count];
            for (int i = 0; i < bandFrequencies.length; i++) {
                // The result is stored and labeled as Hz.
                bandFrequencies[i] = audioEffects.getCenterFreq(i) / 1_000;
            }
            levels = new int[count];
            for (int i = 0; i < levels.length; i++) {
                levels[i] = audioEffects.getBandLevel(i);
            }
            xPositions = new float[count];
            for (int i = 0; i < xPositions.length; i++) {
                xPositions[i] = 0;
            }
            yPositions = new float[count];
            for (int i = 0; i < yPositions.length; i++) {
                yPositions[i] = 0;
            }
            // Two control points per interior band. For example, 5 bands give 6 entries.
            controlX = new float[2 * Math.max(count - 2, 0)];
            for (int i = 0; i < controlX.length; i++) {
                controlX[i] = 0;
            }
            controlY = new float[2 * Math.max(count - 2, 0)];
            for (int i = 0; i < controlY.length; i++) {
                controlY[i] = 0;
            }
        }
        postInvalidate();
    }

    private void setPaint(boolean stroke, float strokeWidth, int color) {
        paint.setStyle(stroke ? Paint.Style.STROKE : Paint.Style.FILL);
        paint.setColor(color);
        paint.setStrokeWidth(strokeWidth);
    }

    private void drawGrid(Canvas canvas) {
        float w = canvas.getWidth();
        float h = canvas.getHeight();
        // 1 dp rounded to whole pixels. For example, density 2.75 gives 3 px.
        float lw = (int) (1 * getResources().getDisplayMetrics().density + 0.5f);
        // Grid:
        if (minDb < maxDb) {
            // One tenth of the range. For example, -1500..1500 gives step 300 and lines at -1200,
            // -900, … 1200.
            int step = (maxDb - minDb) / 10;
            IntProgression levelLines = RangesKt.step(RangesKt.until(minDb + step, maxDb), step);
            for (int i: levelLines) {
                float y = levelToY(i) * h;
                setPaint(true, lw, i == 0 ? zeroLineColor : lineColor);
                canvas.drawLine(0, y, w - 1, y, paint);
                setPaint(true, 0, curveColor);
                // mB divided by 100 gives a whole-dB label, so -1200 shows as -12.
                String s = String.format("%d", i / 100);
                canvas.drawText(s, (int) (10 * getResources().getDisplayMetrics().density + 0.5f),
                                y + (int) (3 * getResources().getDisplayMetrics().density + 0.5f), paint);
            }
        }
        // Levels:
        for (int i = 0; i < levels.length; i++) {
            // Band centers. For example, w=1000 with 5 bands gives 100, 300, 500, 700, 900.
            float x = (i + 0.5f) * w / levels.length;
            float y = levelToY(levels[i]) * h;
            setPaint(true, lw, lineColor);
            canvas.drawLine(x, 0, x, h, paint);
            setPaint(true, 0, curveColor);
            // Below 1000 the label shows plain Hz. Otherwise it shows whole kHz, so 14500 shows as
            // "14 kHz".
            String s = (bandFrequencies[i] < 1_000 ? bandFrequencies[i] + " " : bandFrequencies[i] / 1_000 + " k") + "Hz";
            canvas.drawText(s, x, h - (int) (4 * getResources().getDisplayMetrics().density + 0.5f), paint);
            // drawCurve reads these positions, so drawGrid must run before it.
            xPositions[i] = x;
            yPositions[i] = y;
        }
    }

    /** Tension constant. */
    private static final float bezierT = 0.5f;

    /** Cubic bezier curve that uses 2 control points and passes over all points of source data set. */
    private void drawCurve(Canvas canvas) {
        if (levels.length < 3) return;
        for (int i = 0; i < levels.length - 2; i++) {
            computeBezier((int) xPositions[i], (int) yPositions[i], (int) xPositions[i + 1],
                          (int) yPositions[i + 1], (int) xPositions[i + 2], (int) yPositions[i + 2],
                          bezierT, curvePoints);
            // Entry 2i is the control point before point i+1, and entry 2i+1 is the one after it.
            controlX[2 * i] = curvePoints.getFirst().x;
            controlY[2 * i] = curvePoints.getFirst().y;
            controlX[2 * i + 1] = curvePoints.getSecond().x;
            controlY[2 * i + 1] = curvePoints.getSecond().y;
        }
        for (int i: new IntRange(1, levels.length - 3)) {
            path.moveTo(xPositions[i], yPositions[i]);
            // The segment from i to i+1 uses the control after point i and the control before
            // point i+1.
            path.cubicTo(controlX[2 * i - 1], controlY[2 * i - 1], controlX[2 * i], controlY[2 * i],
                         xPositions[i + 1], yPositions[i + 1]);
        }
        // Borders:
        path.moveTo(xPositions[0], yPositions[0]);
        // The end segments are quadratic and use only the single inner control point next to them.
        path.quadTo(controlX[0], controlY[0], xPositions[1], yPositions[1]);
        path.moveTo(xPositions[levels.length - 1], yPositions[levels.length - 1]);
        // Index 2n-5 is the control point after point n-2.
        path.quadTo(controlX[2 * levels.length - 5], controlY[2 * levels.length - 5],
                    xPositions[levels.length - 2], yPositions[levels.length - 2]);
        setPaint(true, (int) (4 * getResources().getDisplayMetrics().density + 0.5f), curveColor);
        canvas.drawPath(path, paint);
    }

    private void drawHandles(Canvas canvas) {
        // Handle radius of 8 dp, rounded to whole pixels.
        float r = (int) (8 * getResources().getDisplayMetrics().density + 0.5f);
        for (int i = 0; i < levels.length; i++) {
            float x = (i + 0.5f) * canvas.getWidth() / levels.length;
            float y = levelToY(levels[i]) * canvas.getHeight();
            setPaint(false, 0, handleColor);
            canvas.drawCircle(x, y, r, paint);
            setPaint(true, 0, handleColor);
            String s = String.format("%1.1f", levels[i] / 100f);
            // Labels of negative levels go 2r above the handle. All others go 3r below it.
            canvas.drawText(s, x, y + (levels[i] < 0 ? -2 : 3) * r, paint);
        }
    }

    private void drawBorder(Canvas canvas) {
        setPaint(true, (int) (2 * getResources().getDisplayMetrics().density + 0.5f), zeroLineColor);
        canvas.drawRect(0, 0, canvas.getWidth(), canvas.getHeight(), paint);
    }

    @Override protected void onDraw(Canvas canvas) {
        Intrinsics.checkParameterIsNotNull(canvas, "canvas");
        super.onDraw(canvas);
        // The path accumulates across calls, so it must be emptied before each redraw.
        path.reset();
        paint.setTextSize((int) (10 * getResources().getDisplayMetrics().density + 0.5f));

        // The order sets both layering and data flow: the grid fills the positions the curve uses,
        // and the border is drawn last.
        drawGrid(canvas);
        drawCurve(canvas);
        drawHandles(canvas);
        drawBorder(canvas);
    }

    @Override public boolean onTouchEvent(MotionEvent event) {
        Intrinsics.checkParameterIsNotNull(event, "event");
        // With no bands or an empty level range, touches still return true but change nothing.
        if (isEnabled() && !(levels.length == 0) && minDb < maxDb) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                // The band is chosen only on ACTION_DOWN, so a drag keeps editing that band even
                // if it moves sideways.
                int x = (int) (event.getX() / (getWidth() / levels.length));
                selectedBand = RangesKt.coerceIn(x, 0, levels.length - 1);
            }
            // Maps Y to a level, top to bottom. For a range of -1500..1500 and height 300, Y=0
            // gives 1500, Y=150 gives 0 and Y=300 gives -1500.
            int y = (int) (event.getY() / getHeight() * (minDb - maxDb) + maxDb);
            y = RangesKt.coerceIn(y, minDb, maxDb);
            // Skips the write while no band has been selected.
            if (0 <= selectedBand && levels.length > selectedBand) {
                levels[selectedBand] = y;
            }
            onChange.invoke();
            postInvalidate();
        }
        // Always consumes the event, even when disabled, so the view still receives the rest of
        // the gesture.
        return true;
    }

    /**
     * Computes cubic Bezier spline control points from a set of xy points which pass through them.
     * @param x0  The first xy point.
     * @param y0  The first xy point.
     * @param x1  The second xy point.
     * @param y1  The second xy point.
     * @param x2  The third xy point.
     * @param y2  The third xy point.
     * @param tension  The tension, value between 0.0-1.0. Influence the curve around particular points.
     * @param controls  The output, two corresponding Bezier control points.
     */
    private void computeBezier(int x0, int y0, int x1, int y1, int x2, int y2, float tension,
                               Pair<? extends Point, ? extends Point> controls) {
        double d1 = Math.sqrt(Math.pow(x1 - x0, 2) + Math.pow(y1 - y0, 2));
        double d2 = Math.sqrt(Math.pow(x2 - x1, 2) + Math.pow(y2 - y1, 2));

        // Splits the tension by relative segment length. With equal distances and a tension of
        // 0.5, f1 = f2 = 0.25.
        double f1 = tension * d1 / (d1 + d2);
        double f2 = tension - f1;

        // Both control points lie on a line through the middle point, parallel to the line from
        // the first point to the third.
        controls.getFirst().set((int) (x1 + f1 * (x0 - x2)), (int) (y1 + f1 * (y0 - y2)));
        controls.getSecond().set((int) (x1 - f2 * (x0 - x2)), (int) (y1 - f2 * (y0 - y2)));
    }

    /** Maps a level to a relative Y in [0;1], 0 being the top (the highest level). */
    private float levelToY(float level) {
        // For a range of -1500..1500, level 1500 maps to 0, level 0 to 0.5 and level -1500 to 1.
        // An empty range puts everything at 0.
        return minDb < maxDb ? 1 - ((level - minDb) / (maxDb - minDb)) : 0;
    }
}
