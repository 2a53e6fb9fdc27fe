// Stand-in for the capture and encode library: a watermark picture and where the renderer puts it.
package com.oblatix.mediarecoder.entity;

import android.graphics.Bitmap;

public class Watermark {
    public final Bitmap markImg;
    public final int width;
    public final int height;
    public final int orientation;
    public final int vMargin;
    public final int hMargin;

    public Watermark(Bitmap markImg, int width, int height, int orientation, int vMargin, int hMargin) {
        this.markImg = markImg;
        this.width = width;
        this.height = height;
        this.orientation = orientation;
        this.vMargin = vMargin;
        this.hMargin = hMargin;
    }
}
