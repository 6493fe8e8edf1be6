/*
 * Draws each Icon as filled, block-shaped paths for the Pixel style: setFill and a 1/9 scale come
 * first, and most corners are whole-number points, which gives stepped outlines. IconStyle calls
 * the boxed Function3 overload, which unboxes progress and forwards to the float overload, whose
 * switch builds and draws the shape for each icon. Drawer and Pause move their corners with
 * progress. Arrow, Play, Prev and ScrollDown are made by re-entering this drawer through
 * IconStyle.Pixel.
 */
package com.obsanix.hikiplayer.ui;

import kotlin.Unit;
import kotlin.jvm.functions.Function3;
import kotlin.jvm.internal.Lambda;

/**
 * A stateless singleton; super(3) sets the Kotlin Lambda arity to three.
 */
final class PixelDraw extends Lambda<Unit> implements Function3<Icon, IconPainter, Float, Unit> {
    public static final PixelDraw INSTANCE = new PixelDraw();
    PixelDraw() { super(3); }

    @Override
    public Unit invoke(Icon icon, IconPainter pen, Float progress) {
        // A null progress throws NullPointerException here, before the pen is touched.
        invoke(icon, pen, progress.floatValue());
        return Unit.INSTANCE;
    }

    public final void invoke(Icon icon, IconPainter pen, float progress) {
        // Runs on every call, so the 1/18 scale and stroke width that Image and CursorNext set,
        // and SeekBg's half alpha, are replaced before the next icon. A null icon makes the switch
        // below throw NullPointerException.
        pen.setAlpha(1).setFill().setScale(1 / 9f);
        switch (icon) {
            case Drawer:
                // At progress 0 there are three full bars from x=2 to x=7 (top and bottom each
                // split at x=4): a drawer icon. At 1 the middle bar stays, the outer pieces shrink
                // to cells at (4,2) and (4,6), and the inner ones move to (3,3) and (3,5), forming
                // an arrowhead pointing left.
                pen.addRect(2, 4, 7, 5)
                        .addRectF(4, 2, 7 - 2 * progress, 3)
                        .addRectF(4, 6, 7 - 2 * progress, 7)
                        .addRectF(2 + progress, 2 + progress, 4, 3 + progress)
                        .addRectF(2 + progress, 6 - progress, 4, 7 - progress)
                        .draw();
                break;
            // Arrow is Drawer frozen at progress 1.
            case Arrow: IconStyle.Pixel.getOnDraw().invoke(Icon.Drawer, pen, 1f); break;
            case Pause:
                // At progress 0 the outline is the rectangle x 2..4, y 2..7, and the added
                // rectangle is x 5..7, giving two pause bars. At 1 the outline steps out to x=6
                // and then x=8 around rows 3..6, a stepped right-pointing triangle. The rectangle
                // collapses to x 5..8, y 4..5, inside the triangle's middle row.
                pen.moveTo(2 + progress, 2)
                        .lineToInt(4, 2).lineToInt(4, 3)
                        .lineTo(4 + 2f * progress, 3)
                        .lineTo(4 + 2f * progress, 4)
                        .lineTo(4 + progress * 4f, 4)
                        .lineTo(4 + progress * 4f, 5)
                        .lineTo(4 + 2f * progress, 5)
                        .lineTo(4 + 2f * progress, 6)
                        .lineToInt(4, 6).lineToInt(4, 7)
                        .lineTo(2 + progress, 7)
                        .close()
                        .addRectF(5, 2 + 2f * progress, 7 + progress, 7 - 2f * progress)
                        .draw();
                break;
            // Play is Pause at progress 1.
            case Play: IconStyle.Pixel.getOnDraw().invoke(Icon.Pause, pen, 1f); break;
            case Next:
                // A stepped triangle pointing right from x=2 to x=5, followed by a separate bar at
                // x 6..7, y 3..6.
                pen.moveToInt(2, 2).lineToInt(3, 2).lineToInt(3, 3).lineToInt(4, 3).lineToInt(4, 4).lineToInt(5, 4).lineToInt(5, 5).lineToInt(4, 5).lineToInt(4, 6).lineToInt(3, 6).lineToInt(3, 7).lineToInt(2, 7).addRect(6, 3, 7, 6).close().draw();
                break;
            // Prev is Next on the pen returned by rotate(180).
            case Prev: IconStyle.Pixel.getOnDraw().invoke(Icon.Next, pen.rotate(180), progress); break;
            case Repeat:
                pen.moveToInt(2, 2).lineToInt(7, 2).lineToInt(7, 5).lineToInt(5, 5).lineToInt(5, 4).lineToInt(6, 4).lineToInt(6, 3).lineToInt(3, 3).lineToInt(3, 6).lineToInt(7, 6).lineToInt(7, 7).lineToInt(2, 7).close().draw();
                break;
            // Fall-through groups share a shape: RepeatFile with Audio, RepeatFolder and GoFolder
            // with Folder, and RepeatAll and GoPlaylists with Playlists.
            case RepeatFile:
            case Audio:
                pen.moveToInt(2, 7).lineToInt(2, 5).lineToInt(4, 5).lineToInt(4, 2).lineToInt(7, 2).lineToInt(7, 3).lineToInt(5, 3).lineToInt(5, 7).close().draw();
                break;
            case RepeatFolder:
            case Folder:
            case GoFolder:
                pen.moveToInt(2, 2).lineToInt(4, 2).lineToInt(4, 3).lineToInt(7, 3).lineToInt(7, 7).lineToInt(2, 7).close().draw();
                break;
            case RepeatAll:
            case Playlists:
            case GoPlaylists:
                pen.addRect(2, 4, 5, 7).moveToInt(3, 2).lineToInt(7, 2).lineToInt(7, 6).lineToInt(6, 6).lineToInt(6, 3).lineToInt(3, 3).close().draw();
                break;
            case Shuffle:
                // Single cells from (2,2) down to (4,4) and back to (2,6) form a chevron, beside
                // two blocks at the right spanning x 5..7.
                pen.addPixel(2, 2).addPixel(3, 3).addPixel(4, 4).addPixel(3, 5).addPixel(2, 6).addRect(5, 2, 7, 4).addRect(5, 5, 7, 7).close().draw();
                break;
            case Sleep:
                pen.addRect(2, 2, 7, 3).addPixel(5, 3).addPixel(4, 4).addPixel(3, 5).addRect(2, 6, 7, 7).close().draw();
                break;
            case Equalizer:
                pen.addRect(2, 5, 3, 7).addRect(4, 2, 5, 7).addRect(6, 4, 7, 7).close().draw();
                break;
            case Lyrics:
                pen.moveToInt(2, 2)
                        .lineToInt(7, 2)
                        .lineToInt(7, 5)
                        .lineToInt(5, 5)
                        .lineToInt(5, 6)
                        .lineToInt(4, 6)
                        .lineToInt(4, 7)
                        .lineToInt(3, 7)
                        .lineToInt(3, 5)
                        .lineToInt(2, 5)
                        .close()
                        .draw();
                break;
            case Dot: pen.addPixel(4, 4).close().draw(); break;
            // SeekBg and SeekFg fill the same rectangle, x 3..6 and y 4..5, at half and full
            // alpha.
            case SeekBg: pen.setAlpha(0.5f).addRect(3, 4, 6, 5).close().draw(); break;
            case SeekFg: pen.addRect(3, 4, 6, 5).close().draw(); break;
            case SeekThumbNormal: pen.addRect(3, 3, 6, 6).close().draw(); break;
            // The 5x5 halo is drawn at half alpha first, then alpha goes back to 1 for the 3x3
            // square of SeekThumbNormal, so the solid square lies on top of the halo.
            case SeekThumbPressed: pen.setAlpha(0.5f).addRect(2, 2, 7, 7).close().draw().reset().setAlpha(1).addRect(3, 3, 6, 6).close().draw(); break;
            case Check: pen.addPixel(2, 5).addPixel(3, 6).addPixel(4, 5).addPixel(5, 4).addPixel(6, 3).draw(); break;
            case Video:
                pen.moveToInt(2, 2).lineToInt(7, 2).lineToInt(7, 7).lineToInt(2, 7).lineToInt(2, 3).lineToInt(4, 3).lineToInt(4, 6).lineToInt(5, 6).lineToInt(5, 5).lineToInt(6, 5).lineToInt(6, 4).lineToInt(5, 4).lineToInt(5, 3).lineToInt(2, 3).close().draw();
                break;
            case Image:
                // Halving the scale to 1/18 doubles the coordinate grid, so the rectangle 5..13
                // covers 2.5..6.5 in the 1/9 units the other icons use.
                pen.setScale(1 / 18f).setStrokeWidth(2).addRect(5, 5, 13, 13).draw();
                break;
            case File:
                pen.moveToInt(2, 2).lineToInt(2, 7).lineToInt(7, 7).lineToInt(7, 4).lineToInt(5, 4).lineToInt(5, 2).close().addRect(6, 2, 7, 3).draw();
                break;
            case Favorite:
                pen.moveToInt(2, 3).lineToInt(3, 3).lineToInt(3, 2).lineToInt(4, 2).lineToInt(4, 3).lineToInt(5, 3).lineToInt(5, 2).lineToInt(6, 2).lineToInt(6, 3).lineToInt(7, 3).lineToInt(7, 5).lineToInt(6, 5).lineToInt(6, 6).lineToInt(5, 6).lineToInt(5, 7).lineToInt(4, 7).lineToInt(4, 6).lineToInt(3, 6).lineToInt(3, 5).lineToInt(2, 5).close().draw();
                break;
            case SdCard:
                pen.moveToInt(7, 2).lineToInt(7, 7).lineToInt(2, 7).lineToInt(2, 4).lineToInt(3, 4).lineToInt(3, 3).lineToInt(4, 3).lineToInt(4, 2).close().draw();
                break;
            case Cursor:
                pen.addRect(3, 3, 6, 6).close().draw();
                break;
            case CursorNext:
                // On the 1/18 grid the rectangle 7..11 equals 3.5..5.5 in 1/9 units, so it sits
                // inside the area of Cursor's 3..6 square.
                pen.setScale(1 / 18f).setStrokeWidth(2).addRect(7, 7, 11, 11).draw();
                break;
            case ScrollUp:
                pen.addPixel(2, 5).addPixel(3, 4).addPixel(4, 3).addPixel(5, 4).addPixel(6, 5).draw();
                break;
            // ScrollDown is ScrollUp on the pen returned by rotate(180).
            case ScrollDown: IconStyle.Pixel.getOnDraw().invoke(Icon.ScrollUp, pen.rotate(180), progress); break;
            case DropDown:
                pen.moveToInt(3, 4).lineToInt(6, 4).lineToInt(6, 5).lineToInt(5, 5).lineToInt(5, 6).lineToInt(4, 6).lineToInt(4, 5).lineToInt(3, 5).close().draw();
                break;
            // Three 1x1 blocks at x=4, on rows 2, 4 and 6.
            case Overflow: pen.addRect(4, 2, 5, 3).addRect(4, 4, 5, 5).addRect(4, 6, 5, 7).draw(); break;
        }

    }
}
