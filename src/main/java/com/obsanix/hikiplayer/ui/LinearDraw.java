/*
 * Draws each Icon as thin stroked lines for the Linear style, with the pen at a 1/8 scale.
 * IconStyle stores the boxed Function3 overload, which unboxes progress and forwards to the float
 * overload. That overload configures the pen, then builds and draws the path for the requested
 * icon. Some icons come from calling back through IconStyle: Drawer and Arrow borrow SimpleDraw,
 * while Play, Prev and ScrollDown reuse this class's own shapes.
 */
package com.obsanix.hikiplayer.ui;

import kotlin.Unit;
import kotlin.jvm.functions.Function3;
import kotlin.jvm.internal.Lambda;

/**
 * A stateless singleton; super(3) gives the Kotlin Lambda its arity of three parameters.
 */
final class LinearDraw extends Lambda<Unit> implements Function3<Icon, IconPainter, Float, Unit> {
    public static final LinearDraw INSTANCE = new LinearDraw();
    LinearDraw() { super(3); }

    @Override
    public Unit invoke(Icon icon, IconPainter pen, Float progress) {
        // A null progress makes floatValue throw NullPointerException before anything is drawn.
        invoke(icon, pen, progress.floatValue());
        return Unit.INSTANCE;
    }

    /**
     * The pen is changed in place through chained calls. A null icon makes the switch throw
     * NullPointerException, and an Icon with no case below gets only the setup.
     */
    public final void invoke(Icon icon, IconPainter pen, float progress) {
        // Alpha, scale and stroke width are set again on every call, so changes a case makes
        // (SeekBg's half alpha, Shuffle's 1/16 scale) do not carry into the next icon drawn with
        // this pen.
        pen.setAlpha(1).setScale(1f/8f).setStrokeWidth(0.5f);
        switch (icon) {
            // Drawer and Arrow are handed to SimpleDraw, which reconfigures the pen itself (fill,
            // 1/16 scale), so they look the same in both styles.
            case Drawer: IconStyle.Simple.getOnDraw().invoke(Icon.Drawer, pen, progress); break;
            case Arrow: IconStyle.Simple.getOnDraw().invoke(Icon.Arrow, pen, progress); break;
            // At progress 0 both subpaths are vertical lines, at x=3 and x=5 from y=2 to y=6,
            // giving pause bars. At 1 the first becomes the triangle (3,2)-(6,4)-(3,6), and the
            // second shrinks to the point (6,4), the triangle's tip.
            case Pause:
                pen.moveToInt(3, 2)
                        .lineTo(3 + 3f * progress, 4)
                        .lineToInt(3, 6)
                        .close()
                        .moveTo(5 + progress, 2 + 2f * progress)
                        .lineTo(5 + progress, 6 - 2f * progress)
                        .draw();
                break;
            // Play is the Pause shape at progress 1, so moving progress from 0 to 1 morphs pause
            // into play.
            case Play: IconStyle.Linear.getOnDraw().invoke(Icon.Pause, pen, 1f); break;
            case Next:
                pen.moveToInt(6, 2)
                        .lineToInt(6, 4)
                        .lineToInt(3, 2)
                        .lineToInt(3, 6)
                        .lineToInt(6, 4)
                        .lineToInt(6, 6)
                        .draw();
                break;
            // Prev is the Next shape drawn on the pen returned by rotate(180), so it is turned
            // half a turn. ScrollDown below does the same with ScrollUp.
            case Prev: IconStyle.Linear.getOnDraw().invoke(Icon.Next, pen.rotate(180), progress); break;
            // A downward arrowhead with its tip at (6,5), then a short line up to (6,4). That
            // point is the 0-angle point of the arc's box 2..6, so the ring starts where the
            // arrow's stem ends.
            case Repeat:
                pen.moveToInt(5, 4).lineToInt(6, 5).lineToInt(7, 4)
                        .moveToInt(6, 5).lineToInt(6, 4).arcTo(2, 2, 6, 6, 0, -290)
                        .draw();
                break;
            // Stacked case labels fall through to one shared shape. RepeatFile looks like Audio,
            // RepeatFolder and GoFolder look like Folder, and RepeatAll and GoPlaylists look like
            // Playlists.
            case RepeatFile:
            case Audio:
                // The stem ends at (4,5), the 0-angle point of the arc box (2,4)-(4,6), so the
                // note head joins the stem without a gap.
                pen.moveToInt(4, 3).lineToInt(6, 3)
                        .lineToInt(6, 2).lineToInt(4, 2).lineToInt(4, 5)
                        .arcTo(2, 4, 4, 6, 0, 350)
                        .draw();
                break;
            case RepeatFolder:
            case Folder:
            case GoFolder:
                pen.moveToInt(2, 2).lineToInt(4, 2).lineToInt(5, 3)
                        .lineToInt(2, 3).lineToInt(6, 3).lineToInt(6, 6).lineToInt(2, 6).close()
                        .draw();
                break;
            case RepeatAll:
            case Playlists:
            case GoPlaylists:
                pen.addRect(2, 3, 5, 6)
                        .moveToInt(3, 2).lineToInt(6, 2).lineToInt(6, 5)
                        .draw();
                break;
            // Switches to a 1/16 scale with stroke 1 so it can use the same two half-arc
            // coordinates as SimpleDraw's Shuffle. Each chevron's shaft ends at (10,5) or (10,11),
            // which are the ends of the first arc.
            case Shuffle:
                pen.setScale(1f/16f).setStrokeWidth(1)
                        .moveToInt(10, 3).lineToInt(12, 5).lineToInt(10, 7)
                        .moveToInt(12, 5).lineToInt(10, 5)
                        .moveToInt(10, 9).lineToInt(12, 11).lineToInt(10, 13)
                        .moveToInt(12, 11).lineToInt(10, 11).arcTo(7, 5, 13, 11, 90, 180)
                        .moveToInt(4, 5).arcTo(1, 5, 7, 11, -90, 180)
                        .draw();
                break;
            // Two Z strokes: a lower-left one from (2,3.5) to (4,6) and an upper-right one from
            // (4,2) to (6,4.5).
            case Sleep:
                pen.moveTo(2, 3.5f)
                        .lineTo(3.5f, 3.5f)
                        .lineToInt(2, 6)
                        .lineToInt(4, 6)
                        .moveToInt(4, 2)
                        .lineTo(5.5f, 2f)
                        .lineTo(4, 4.5f)
                        .lineTo(6, 4.5f)
                        .draw();
                break;
            case Equalizer:
                pen.moveToInt(2, 4).lineToInt(2, 6)
                        .moveToInt(4, 2).lineToInt(4, 6)
                        .moveToInt(6, 3).lineToInt(6, 6)
                        .draw();
                break;
            case Lyrics:
                pen.moveToInt(2, 2).lineToInt(6, 2).lineToInt(6, 5).lineToInt(5, 5)
                        .lineToInt(4, 6).lineToInt(3, 5).lineToInt(2, 5).close().draw();
                break;
            case Dot: pen.addCircle(4, 4, 0.5f).draw(); break;
            // SeekBg and SeekFg draw the same line from x=3 to x=5 and differ only in alpha, half
            // versus full.
            case SeekBg: pen.setAlpha(0.5f).moveToInt(3, 4).lineToInt(5, 4).draw(); break;
            case SeekFg: pen.moveToInt(3, 4).lineToInt(5, 4).draw(); break;
            // The normal thumb spans y 3..5 and the pressed one y 2..6, so pressing lengthens it
            // by one unit at each end.
            case SeekThumbNormal: pen.moveToInt(4, 3).lineToInt(4, 5).draw(); break;
            case SeekThumbPressed: pen.moveToInt(4, 2).lineToInt(4, 6).draw(); break;
            case Check: pen.moveToInt(2, 5).lineToInt(4, 6).lineToInt(6, 2).draw(); break;
            case Video:
                pen.addRect(2, 2, 6, 6)
                        .moveToInt(3, 3).lineToInt(5, 4).lineToInt(3, 5).close()
                        .draw();
                break;
            case Image:
                pen.addRect(2, 2, 6, 6)
                        .moveToInt(2,5).lineToInt(4, 3).lineToInt(5, 4).lineToInt(6, 3)
                        .draw();
                break;
            case File:
                pen.moveToInt(2, 2)
                        .lineToInt(4, 2)
                        .lineToInt(6, 4)
                        .lineToInt(6, 6)
                        .lineToInt(2, 6)
                        .close()
                        .moveToInt(4, 2)
                        .lineToInt(4, 4)
                        .lineToInt(6, 4)
                        .draw();
                break;
            case Favorite:
                pen.moveToInt(2, 3).lineToInt(3, 2).lineToInt(4, 3).lineToInt(5,2).lineToInt(6, 3)
                        .lineToInt(6, 4).lineToInt(4, 6).lineToInt(2, 4).close().draw();
                break;
            case SdCard:
                pen.moveToInt(6, 2).lineToInt(6, 6).lineToInt(2, 6).lineToInt(2, 3).lineToInt(3, 2).close().draw();
                break;
            case Cursor:
                pen.addOvalInt(2, 2, 6, 6).draw();
                break;
            case CursorNext:
                // CursorNext is the Cursor ring plus an inner oval on the box 3..5.
                pen.addOvalInt(2, 2, 6, 6).addOvalInt(3, 3, 5, 5).draw();
                break;
            case ScrollUp:
                pen.moveToInt(2, 5)
                        .lineToInt(4, 3)
                        .lineToInt(6, 5)
                        .draw();
                break;
            case ScrollDown: IconStyle.Linear.getOnDraw().invoke(Icon.ScrollUp, pen.rotate(180), progress); break;
            case DropDown:
                pen.moveToInt(3, 4)
                        .lineToInt(4, 5)
                        .lineToInt(5, 4).draw();
                break;
            case Overflow:
                pen.addCircle(4, 2, 0.5f).addCircle(4, 4, 0.5f).addCircle(4, 6, 0.5f)
                        .draw();
                break;
        }
    }
}
