/*
 * Crops a bitmap to a circle with Glide's circleCrop, then strokes a border ring over the edge of
 * the result. The constructor converts the width from dp to px once and prepares the stroke paint.
 * equals, hashCode and updateDiskCacheKey all depend on the same two values, the px width and the
 * color. Glide therefore treats instances with equal values as one transformation in its memory
 * and disk caches.
 */
package com.jaltano.wallpaper.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

import java.nio.ByteBuffer;
import java.security.MessageDigest;

/**
 * Glide圆形图片加边框
 */
public class GlideCircleWithBorder extends BitmapTransformation {
    private static final String ID = "com.jaltano.wallpaper.view.GlideCircleWithBorder";
    private static final byte[] ID_BYTES = ID.getBytes(CHARSET);

    private final float borderWidth;//边框宽度 px
    private final int borderColor;
    private final Paint borderPaint;

    /**
     * @param borderWidth 边框宽度 dp
     * @param borderColor 边框颜色
     */
    public GlideCircleWithBorder(Context context, int borderWidth, int borderColor) {
        // The px width is density times dp: 2 dp on a density-3 screen gives a 6 px stroke.
        // Because the parameter is an int, fractional dp widths cannot be requested.
        this.borderWidth = context.getResources().getDisplayMetrics().density * borderWidth;
        this.borderColor = borderColor;
        borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(this.borderWidth);
        borderPaint.setColor(borderColor);
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        Bitmap circle = TransformationUtils.circleCrop(pool, toTransform, outWidth, outHeight);
        if (borderWidth > 0) {
            float size = Math.min(circle.getWidth(), circle.getHeight());
            Canvas canvas = new Canvas(circle);
            // A stroke is centred on its path, so the radius is shortened by half the stroke width
            // to keep the ring inside the bitmap. A 100 px circle with a 6 px border gets radius
            // 47, and the stroke covers 44 to 50.
            canvas.drawCircle(circle.getWidth() / 2f, circle.getHeight() / 2f, (size - borderWidth) / 2f, borderPaint);
            canvas.setBitmap(null);
        }
        return circle;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof GlideCircleWithBorder) {
            GlideCircleWithBorder other = (GlideCircleWithBorder) o;
            return borderWidth == other.borderWidth && borderColor == other.borderColor;
        }
        return false;
    }

    @Override
    public int hashCode() {
        return ID.hashCode() * 31 * 31 + Float.floatToIntBits(borderWidth) * 31 + borderColor;
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        messageDigest.update(ID_BYTES);
        // Eight bytes: four for the float width followed by four for the int color, the same two
        // values equals compares.
        messageDigest.update(ByteBuffer.allocate(8).putFloat(borderWidth).putInt(borderColor).array());
    }
}
