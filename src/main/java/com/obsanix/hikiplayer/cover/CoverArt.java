/*
 * Pairs an image file with its decoded bitmap so the bitmap can be released once and its state
 * checked afterwards. Equality and hash come from the file alone, so two instances for the same
 * file are equal whatever bitmaps they hold or whether those were recycled.
 */
package com.obsanix.hikiplayer.cover;

import kotlin.Pair;

import kotlin.TuplesKt;
import kotlin.jvm.internal.Intrinsics;


import android.graphics.Bitmap;

import com.obsanix.files.PrettyPrinter;

import java.io.File;

public final class CoverArt {
    private final File file;
    private Bitmap bitmap;

    public CoverArt(File file, Bitmap bitmap) {
        this.file = file;
        this.bitmap = bitmap;
    }

    public final File getFile() {
        return this.file;
    }

    public final Bitmap getBitmap() {
        return this.bitmap;
    }

    /**
     * Recycles at most once: the first call nulls the field, so isAlive turns false and later
     * calls do nothing.
     */
    public final void recycle() {
        if (isAlive()) {
            Bitmap bitmap = this.bitmap;
            if (bitmap != null) {
                bitmap.recycle();
            }
            this.bitmap = null;
        }
    }

    /**
     * False both when no bitmap is held and when the held bitmap was already recycled through
     * another reference.
     */
    public final boolean isAlive() {
        Bitmap bitmap = this.bitmap;
        if (bitmap != null) {
            return !bitmap.isRecycled();
        }
        return false;
    }

    @Override
    public boolean equals(Object other) {
        return this == other || ((other instanceof CoverArt) && Intrinsics.areEqual(this.file, ((CoverArt) other).file));
    }

    @Override
    public int hashCode() {
        File file = this.file;
        return file != null ? file.hashCode() : 0;
    }

    @Override
    public String toString() {
        PrettyPrinter prettyPrinter = PrettyPrinter.INSTANCE;
        Pair[] pairs = new Pair[3];
        pairs[0] = TuplesKt.to("file", this.file);
        pairs[1] = TuplesKt.to("bitmap.isNull", this.bitmap == null);
        pairs[2] = TuplesKt.to("bitmap.isRecycled", this.bitmap != null ? Boolean.valueOf(this.bitmap.isRecycled()) : null);
        return prettyPrinter.formatCall(this, pairs);
    }
}
