/*
 * Draws a filled rounded rectangle whose paint carries a shadow layer taken from a ShadowConfig.
 * The rectangle is inset from the drawable bounds by the config padding, leaving room for the
 * blur. The inset rect is rebuilt in onBoundsChange each time the bounds become non-empty, and
 * draw only paints that stored rect.
 */
package com.view.shadow;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

/**
 * 阴影drawable
 */
public class ShadowDrawable extends Drawable {

    private int inset;
    private Paint paint;
    private RectF bounds;
    private float rx, ry;
    private ShadowConfig config;
    private int width, height;

    public ShadowDrawable(ShadowConfig config, int color, float rx, float ry) {
        this.config = config;

        // The inset is read once here, so later changes to the config do not move the rectangle.
        inset = this.config.getPadding();
        this.rx = rx;
        this.ry = ry;

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setDither(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(color);

        // Shadow blur, offset and colour come from the config, while the fill colour is the
        // separate color argument.
        paint.setShadowLayer(config.getRadius(), config.getDx(), config.getDy(), config.getColor());

        bounds = new RectF();
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.drawRoundRect(bounds, rx, ry, paint);
    }

    @Override
    public void setAlpha(int alpha) {

    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {

    }

    @Override
    public int getOpacity() {
        return 0;
    }

    private RectF tmpBounds = new RectF();

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);

        // Empty or inverted bounds are ignored and leave the previous rect in place.
        if (bounds.right - bounds.left > 0 && bounds.bottom - bounds.top > 0) {
            tmpBounds.left = bounds.left;
            tmpBounds.right = bounds.right;
            tmpBounds.top = bounds.top;
            tmpBounds.bottom = bounds.bottom;

            width = (int) (tmpBounds.right - tmpBounds.left);
            height = (int) (tmpBounds.bottom - tmpBounds.top);

            // The rect is measured from 0,0 rather than from bounds.left/top: for bounds 200x100
            // and inset 14 it is 14,14 to 186,86.
            this.bounds = new RectF(inset, inset, width - inset, height - inset);

            invalidateSelf();
        }
    }
}
