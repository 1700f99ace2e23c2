// Stand-in for the pinch-zoom GestureImageView (not served here): an ImageView that fits its image,
// zooms it by pinching between the min and max scale (1 = fitted) and pans it by dragging. When not
// strict, a pinch may pass the limits and springs back to them when the fingers lift.
package com.polites.android;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

public class GestureImageView extends ImageView {
    private final Matrix matrix = new Matrix();
    private final ScaleGestureDetector scaler;
    private final GestureDetector dragger;
    private float minScale = 0.75f, maxScale = 5f, scale = 1f, panX, panY;
    private boolean strict;

    public GestureImageView(Context context) {
        this(context, null);
    }

    public GestureImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        scaler = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector d) {
                float lo = strict ? minScale : minScale / 2, hi = strict ? maxScale : maxScale * 2;
                zoomTo(Math.max(lo, Math.min(hi, scale * d.getScaleFactor())), d.getFocusX(), d.getFocusY());
                return true;
            }
        });
        dragger = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                panX -= dx;
                panY -= dy;
                apply();
                return true;
            }
        });
    }

    public void setMinScale(float min) {
        minScale = min;
    }

    public void setMaxScale(float max) {
        maxScale = max;
    }

    public void setStrict(boolean strict) {
        this.strict = strict;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        if (matrix != null) reset(); // null while ImageView's constructor sets an image
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        reset();
    }

    private void reset() {
        scale = 1f;
        panX = panY = 0f;
        apply();
    }

    // Keeps the view point (fx, fy) over the same image point while the scale changes.
    private void zoomTo(float s, float fx, float fy) {
        panX = fx - (fx - panX) * s / scale;
        panY = fy - (fy - panY) * s / scale;
        scale = s;
        apply();
    }

    private void apply() {
        Drawable d = getDrawable();
        int vw = getWidth(), vh = getHeight();
        matrix.reset();
        if (d != null && vw > 0 && vh > 0 && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0) {
            float fit = Math.min((float) vw / d.getIntrinsicWidth(), (float) vh / d.getIntrinsicHeight());
            matrix.setScale(fit, fit);
            matrix.postTranslate((vw - d.getIntrinsicWidth() * fit) / 2, (vh - d.getIntrinsicHeight() * fit) / 2);
        }
        matrix.postScale(scale, scale);
        matrix.postTranslate(panX, panY);
        setImageMatrix(matrix);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        scaler.onTouchEvent(e);
        dragger.onTouchEvent(e);
        if (e.getActionMasked() == MotionEvent.ACTION_UP) {
            float settled = Math.max(minScale, Math.min(maxScale, scale));
            if (settled != scale) zoomTo(settled, getWidth() / 2f, getHeight() / 2f);
        }
        return true;
    }
}
