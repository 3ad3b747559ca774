// Stand-in for the image cropper: CropImageView (not served by any reachable registry); shows the image and its crop window.
package com.theartofdev.edmodo.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;

public class CropImageView extends View {
    /** ON draws the thirds lines inside the crop window; this window is not dragged, so ON_TOUCH draws none. */
    public enum Guidelines { OFF, ON_TOUCH, ON }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final RectF imageRect = new RectF();
    private Bitmap bitmap;
    private Rect cropRect;
    private Guidelines guidelines = Guidelines.ON_TOUCH;

    /**
     * Only the Context constructor exists, unlike the library's CropImageView, which also has an
     * AttributeSet constructor so it can be declared in an XML layout.
     */
    public CropImageView(Context context) {
        super(context);
    }

    /** cropRect is in the bitmap's pixels. */
    void setImage(Bitmap bitmap, Rect cropRect, Guidelines guidelines) {
        this.bitmap = bitmap;
        this.cropRect = cropRect;
        this.guidelines = guidelines;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap == null || getWidth() == 0 || getHeight() == 0) return;
        float s = Math.min(getWidth() / (float) bitmap.getWidth(), getHeight() / (float) bitmap.getHeight());
        float dx = (getWidth() - bitmap.getWidth() * s) / 2, dy = (getHeight() - bitmap.getHeight() * s) / 2;
        imageRect.set(dx, dy, dx + bitmap.getWidth() * s, dy + bitmap.getHeight() * s);
        canvas.drawBitmap(bitmap, null, imageRect, paint);

        float l = dx + cropRect.left * s, t = dy + cropRect.top * s, r = dx + cropRect.right * s, b = dy + cropRect.bottom * s;
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0x99000000);
        canvas.drawRect(imageRect.left, imageRect.top, imageRect.right, t, paint);
        canvas.drawRect(imageRect.left, b, imageRect.right, imageRect.bottom, paint);
        canvas.drawRect(imageRect.left, t, l, b, paint);
        canvas.drawRect(r, t, imageRect.right, b, paint);

        float density = getResources().getDisplayMetrics().density;
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(2 * density);
        canvas.drawRect(l, t, r, b, paint);
        if (guidelines == Guidelines.ON) {
            paint.setStrokeWidth(density);
            for (int i = 1; i < 3; i++) {
                canvas.drawLine(l + (r - l) * i / 3, t, l + (r - l) * i / 3, b, paint);
                canvas.drawLine(l, t + (b - t) * i / 3, r, t + (b - t) * i / 3, paint);
            }
        }
    }
}
