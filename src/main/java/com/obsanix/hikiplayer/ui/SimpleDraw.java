/*
 * Draws each Icon as filled shapes for the Simple style; LinearDraw also calls it for Drawer and
 * Arrow. Every call first sets alpha to 1, fill mode, butt caps and a 1/16 scale, then the switch
 * builds paths in whole or half units and draws them. Drawer and Pause move their points with
 * progress, so Arrow and Play are those shapes at progress 1, reached by re-entering through
 * IconStyle.Simple. Prev and ScrollDown re-enter with the pen rotated 180. Some icons draw twice,
 * calling reset() and changing stroke width or alpha between the passes.
 */
package com.obsanix.hikiplayer.ui;

import android.graphics.Paint;

import kotlin.Unit;
import kotlin.jvm.functions.Function3;
import kotlin.jvm.internal.Lambda;

/**
 * A stateless singleton; super(3) sets the Kotlin Lambda arity to three.
 */
final class SimpleDraw extends Lambda<Unit> implements Function3<Icon, IconPainter, Float, Unit> {
    public static final SimpleDraw INSTANCE = new SimpleDraw();
    SimpleDraw() { super(3); }

    @Override
    public Unit invoke(Icon icon, IconPainter pen, Float progress) {
        // A null progress throws NullPointerException from floatValue.
        invoke(icon, pen, progress.floatValue());
        return Unit.INSTANCE;
    }

    public final void invoke(Icon icon, IconPainter pen, float progress) {
        // This setup is repeated on every call, so the square caps, stroke widths and half alpha
        // that individual cases set do not carry into later icons. A null icon makes the switch
        // throw NullPointerException.
        pen.setAlpha(1.0f).setFill().setStrokeCap(Paint.Cap.BUTT).setScale(1f/16f);
        switch (icon) {
            case Drawer:
                // At progress 0 there are three horizontal lines from x=4 to x=12, at y 5, 8 and
                // 11 (a menu icon). At 1 the middle line starts at 4.5, and the outer lines run
                // from (4,8) to (8,4) and (8,12), making a left-pointing arrow with its tip at
                // (4,8).
                pen.setStrokeWidth(1)
                        .setStrokeCap(Paint.Cap.SQUARE)
                        .moveTo(4 + 0.5f * progress, 8)
                        .lineToInt(12, 8)
                        .moveTo(4, 5 + 3f * progress)
                        .lineTo(12f - 4f * progress, 5 - progress)
                        .moveTo(4, 11 - 3f * progress)
                        .lineTo(12f - 4f * progress, 11 + progress)
                        .draw();
                break;
            // Arrow is Drawer at progress 1.
            case Arrow: IconStyle.Simple.getOnDraw().invoke(Icon.Drawer, pen, 1f); break;
            case Pause:
                // At progress 0 the polygon is the rectangle x 4..7, y 4..12, and the added
                // rectangle is x 9..12, giving two bars. At 1 the polygon becomes the triangle
                // (5,4)-(12,8)-(5,12), and the rectangle collapses to zero height at y=8.
                pen.moveTo(4 + progress, 4)
                        .lineTo(7 +  5f * progress, 4 + 4f * progress)
                        .lineTo(7 +  5f * progress, 12 - 4f * progress)
                        .lineTo(4 + progress, 12)
                        .close()
                        .addRectF(9, 4 + 4f * progress, 12, 12 - 4f * progress)
                        .draw();
                break;
            // Play is Pause at progress 1.
            case Play: IconStyle.Simple.getOnDraw().invoke(Icon.Pause, pen, 1f); break;
            case Next:
                // A single outline: a triangle pointing to x=12, merged with a bar at x 12..13, y
                // 5..11. The half units 7.5 and 8.5 are where the triangle's edges meet the bar.
                pen.moveToInt(6, 4)
                        .lineTo(12, 7.5f)
                        .lineToInt(12, 5)
                        .lineToInt(13, 5)
                        .lineToInt(13, 11)
                        .lineToInt(12, 11)
                        .lineTo(12, 8.5f)
                        .lineToInt(6, 12)
                        .close()
                        .draw();
                break;
            // Prev is Next on the pen returned by rotate(180).
            case Prev: IconStyle.Simple.getOnDraw().invoke(Icon.Next, pen.rotate(180), progress); break;
            case Repeat:
                // The filled arrowhead is drawn first, then the path is reset and stroke width 1
                // is set for the ring. The ring's box 4..12 has its 0-angle point at (12,8), the
                // middle of the head's top edge.
                pen.moveToInt(10, 8).lineToInt(14, 8).lineToInt(12, 11).close().draw()
                        .reset().setStrokeWidth(1).arcTo(4, 4, 12, 12, 0, -300).draw();
                break;
            case RepeatFile:
            case Audio:
                // The stem runs down to (9,10.5), which is the 0-angle point of the arc box
                // (4,8)-(9,13), centre (6.5,10.5) and radius 2.5, so the note head continues the
                // stem.
                pen.moveToInt(8, 9)
                        .lineToInt(8, 3)
                        .lineToInt(12, 3)
                        .lineToInt(12, 5)
                        .lineToInt(9, 5)
                        .lineTo(9, 10.5f)
                        .arcTo(4, 8, 9, 13, 0, 315)
                        .close()
                        .draw();
                break;
            case RepeatFolder:
            case Folder:
            case GoFolder:
                pen.moveToInt(3, 3)
                        .lineToInt(7, 3)
                        .lineToInt(9, 5)
                        .lineToInt(13, 5)
                        .lineToInt(13, 13)
                        .lineToInt(3, 13)
                        .close()
                        .draw();
                break;
            case RepeatAll:
            case Playlists:
            case GoPlaylists:
                // A square at x 3..10, y 6..13 in front of an L-shaped sheet two units wide whose
                // outer corner is (13,3).
                pen.addRect(3, 6, 10, 13)
                        .moveToInt(5, 3)
                        .lineToInt(13, 3)
                        .lineToInt(13, 11)
                        .lineToInt(11, 11)
                        .lineToInt(11, 5)
                        .lineToInt(5, 5)
                        .close()
                        .draw();
                break;
            case Shuffle:
                // The two arrowheads are filled first, with their bases at x=10 centred on y=5 and
                // y=11. After reset, the first half-arc starts at (10,11) and curves through (7,8)
                // to (10,5), joining both bases. The second starts at (4,5) and meets the first at
                // (7,8).
                pen.moveToInt(10, 3).lineToInt(10, 7).lineToInt(13, 5).close()
                        .moveToInt(10, 9).lineToInt(10, 13).lineToInt(13, 11).draw()
                        .reset().setStrokeWidth(1).arcTo(7, 5, 13, 11, 90, 180)
                        .moveToInt(4, 5).arcTo(1, 5, 7, 11, -90, 180)
                        .draw();
                break;
            case Sleep:
                // Two Z strokes, width 1.3: one in the lower left from (3,7) to (8,12) and one in
                // the upper right from (8,4) to (13,9).
                pen.setStrokeWidth(1.3f)
                        .moveToInt(3, 7)
                        .lineToInt(7, 7)
                        .lineToInt(4, 12)
                        .lineToInt(8, 12)
                        .moveToInt(8, 4)
                        .lineToInt(12, 4)
                        .lineToInt(9, 9)
                        .lineToInt(13, 9)
                        .draw();
                break;
            case Equalizer:
                pen.addRect(4, 8, 6, 12).addRect(7, 3, 9, 12).addRect(10, 5, 12, 12).draw();
                break;
            case Lyrics:
                pen.moveToInt(3, 3).lineToInt(13, 3).lineToInt(13, 10).lineToInt(10, 10)
                        .lineToInt(8, 13).lineToInt(6, 10).lineToInt(3, 10).close().draw();
                break;
            // Dot is a radius-1 circle at the centre (8,8) of the 16-unit grid.
            case Dot: pen.addCircleInt(8, 8, 1).draw(); break;
            // SeekBg and SeekFg draw the same 2-wide line from x=6 to x=10, at half and full
            // alpha.
            case SeekBg: pen.setAlpha(0.5f).setStrokeWidth(2).moveToInt(6, 8).lineToInt(10, 8).draw(); break;
            case SeekFg: pen.setStrokeWidth(2).moveToInt(6, 8).lineToInt(10, 8).draw(); break;
            case SeekThumbNormal: pen.addCircleInt(8, 8, 3).draw(); break;
            // A half-alpha circle of radius 5 is drawn first, then the radius-3 circle of
            // SeekThumbNormal at full alpha on top of it.
            case SeekThumbPressed: pen.setAlpha(0.5f).addCircleInt(8, 8, 5).draw().reset().setAlpha(1).addCircleInt(8, 8, 3).draw(); break;
            case Check: pen.setStrokeWidth(1.25f).moveToInt(3, 9).lineToInt( 6, 12).lineToInt(13, 5).draw(); break;
            case Video:
                pen.addRect(3, 3, 6, 13)
                        .moveToInt(13, 3)
                        .lineToInt(6, 3).lineToInt(6, 5).lineToInt(11, 8).lineToInt(6, 11).lineToInt(6, 13).lineToInt(13, 13)
                        .close()
                        .draw();
                break;
            case Image:
                // One outline goes round the outer square 3..13, then back round the inner square
                // 5..11 in the opposite direction. Filling it leaves a frame two units wide.
                pen.moveToInt(3, 3)
                        .lineToInt(13, 3)
                        .lineToInt(13, 13)
                        .lineToInt(3, 13)
                        .lineToInt(3, 5)
                        .lineToInt(5, 5)
                        .lineToInt(5, 11)
                        .lineToInt(11, 11)
                        .lineToInt(11, 5)
                        .lineToInt(3, 5).close()
                        .draw();
                break;
            case File:
                // The page outline leaves its top-right corner cut out, and the second closed
                // triangle, (9,3)-(9,7)-(13,7), fills that corner as the fold.
                pen.moveToInt(3, 3)
                        .lineToInt(3, 13)
                        .lineToInt(13, 13)
                        .lineToInt(13, 8)
                        .lineToInt(8, 8)
                        .lineToInt(8, 3)
                        .close()
                        .moveToInt(9, 3)
                        .lineToInt(9, 7)
                        .lineToInt(13, 7)
                        .close()
                        .draw();
                break;
            case Favorite:
                pen.moveToInt(3, 6).lineToInt(6, 3).lineToInt(8, 5).lineToInt(10, 3).lineToInt(13, 6).lineToInt(13, 8).lineToInt(8, 13).lineToInt(3, 8).close().draw();
                break;
            case SdCard:
                pen.moveToInt(13, 3).lineToInt(13, 13).lineToInt(3, 13).lineToInt(3, 6).lineToInt(6, 3).close().draw();
                break;
            case Cursor:
                // The oval is inset 4 units from each edge of the 16-unit grid, giving the box
                // 4..12.
                pen.addOval(0+4, 0+4, 16-4, 16-4).draw();
                break;
            case CursorNext:
                pen.setStrokeWidth(2).addOvalInt(5, 5, 11, 11).draw();
                break;
            case ScrollUp:
                pen.setStrokeWidth(1)
                        .moveToInt(5, 9)
                        .lineToInt(8, 6)
                        .lineToInt(11, 9)
                        .draw();
                break;
            // ScrollDown is ScrollUp on the pen returned by rotate(180).
            case ScrollDown: IconStyle.Simple.getOnDraw().invoke(Icon.ScrollUp, pen.rotate(180), progress); break;
            case DropDown:
                // 8+2 puts the triangle's tip at x=10, midway between its top corners at x=7 and
                // x=13.
                pen.moveToInt(7, 9)
                        .lineToInt(8+2, 12)
                        .lineToInt(13, 9)
                        .close().draw();
                break;
            case Overflow:
                // Three radius-1 dots at x=8, on rows 4, 8 and 12.
                pen.addCircleInt(8, 4, 1).addCircleInt(8, 8, 1).addCircleInt(8, 12, 1)
                        .draw();
                break;
        }
    }
}
