/*
 * Displays a drawable through an image matrix that the view drives itself. fitImage resets the
 * matrix so the drawable fits the view with its aspect ratio kept and the zoom back at 1. It runs
 * on init, on every new drawable or resource and on every resize. onTouchEvent passes every event
 * to the pinch detector, whose onScale scales about the fingers' focus, and pans with one tracked
 * pointer; both then call fixTranslation so the image stays over the view. getZoomedRect and
 * getScrollPosition map the view back onto the drawable, and the listener hears of each matrix
 * change.
 */
package dorretro.g99.activity;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * ImageView that fits its drawable, then zooms with a pinch (1x to 4x of the fitted size) and pans
 * with a drag. Every new drawable or size change fits the image again.
 */
public class TouchImageView extends ImageView {

    public interface OnTouchImageViewListener {
        void onMove();
    }

    /**
     * Limits zoom relative to the fitted size, not to the drawable's own pixels.
     */
    private static final float MAX_ZOOM = 4f;

    // Not initialised inline: ImageView's constructor may call setImageDrawable before they exist.
    private Matrix matrix;
    private float[] values;
    private PointF last;
    private ScaleGestureDetector scaleDetector;
    private OnTouchImageViewListener listener;
    /**
     * Relative to the fit: 1 after fitImage, never above MAX_ZOOM or below 1 through onScale.
     */
    private float zoom = 1f;
    /**
     * -1 means no finger is tracked; findPointerIndex then gives a negative index and moves are
     * ignored.
     */
    private int activePointer = -1;

    public TouchImageView(Context context) {
        super(context);
        init(context);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        matrix = new Matrix();
        values = new float[9];
        last = new PointF();
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Example: zoom 3.5 with a scale factor of 1.5 asks for 5.25, which is clamped to
                // 4, so the matrix scales by 4 / 3.5, about 1.14, and lands exactly on MAX_ZOOM.
                float target = Math.max(1f, Math.min(MAX_ZOOM, zoom * detector.getScaleFactor()));
                float factor = target / zoom;
                zoom = target;
                matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                // Scaling about the focus point can open a gap at an edge; fixTranslation shifts
                // the image back.
                fixTranslation();
                return true;
            }
        });
        // Fits any drawable that was set before init ran, since fitImage skips its work while
        // matrix is null.
        fitImage();
    }

    public void setOnTouchImageViewListener(OnTouchImageViewListener listener) {
        this.listener = listener;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        fitImage();
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        fitImage();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitImage();
    }

    /** Scales the drawable to fit the view, centred, and resets the zoom to 1. */
    private void fitImage() {
        if (matrix == null) {
            return;
        }
        zoom = 1f;
        matrix.reset();
        Drawable d = getDrawable();
        // Without a drawable that has a size, and a view that has been laid out, the matrix stays
        // the identity.
        if (d != null && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0 && getWidth() > 0 && getHeight() > 0) {
            float dw = d.getIntrinsicWidth(), dh = d.getIntrinsicHeight();
            // Example: a 2000x1000 drawable in a 1000x1000 view scales by 0.5 to 1000x500 and
            // moves down by 250 to centre it.
            float scale = Math.min(getWidth() / dw, getHeight() / dh);
            matrix.setScale(scale, scale);
            matrix.postTranslate((getWidth() - dw * scale) / 2f, (getHeight() - dh * scale) / 2f);
        }
        setImageMatrix(matrix);
        if (listener != null) {
            listener.onMove();
        }
    }

    /** Keeps the image over the view: centred on an axis where it is smaller, else no gap at the edges. */
    private void fixTranslation() {
        Drawable d = getDrawable();
        if (d != null) {
            matrix.getValues(values);
            // The content size is the intrinsic size times the current scale, so it grows with
            // zoom.
            float dx = fix(values[Matrix.MTRANS_X], getWidth(), d.getIntrinsicWidth() * values[Matrix.MSCALE_X]);
            float dy = fix(values[Matrix.MTRANS_Y], getHeight(), d.getIntrinsicHeight() * values[Matrix.MSCALE_Y]);
            matrix.postTranslate(dx, dy);
        }
        setImageMatrix(matrix);
        if (listener != null) {
            listener.onMove();
        }
    }

    private static float fix(float trans, float viewSize, float contentSize) {
        float min, max;
        // Example: with view 1000 and content 600, min and max are both 200, so trans 150 returns
        // 50. With content 1500 the allowed range is -500 to 0, so trans 20 returns -20.
        if (contentSize <= viewSize) {
            min = max = (viewSize - contentSize) / 2f;
        } else {
            min = viewSize - contentSize;
            max = 0f;
        }
        if (trans < min) {
            return min - trans;
        }
        if (trans > max) {
            return max - trans;
        }
        return 0f;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector sees every event first, including those that also pan.
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                activePointer = event.getPointerId(0);
                last.set(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_MOVE: {
                int index = event.findPointerIndex(activePointer);
                if (index < 0) {
                    break;
                }
                float x = event.getX(index), y = event.getY(index);
                if (!scaleDetector.isInProgress()) {
                    // During a pinch only last is updated, so panning resumes from the finger's
                    // current position without a jump.
                    matrix.postTranslate(x - last.x, y - last.y);
                    fixTranslation();
                }
                last.set(x, y);
                break;
            }
            case MotionEvent.ACTION_POINTER_UP:
                // When the tracked finger lifts, follow a remaining one without a jump.
                if (event.getPointerId(event.getActionIndex()) == activePointer) {
                    // Picks index 1 if the lifted finger was at index 0, otherwise index 0.
                    int other = event.getActionIndex() == 0 ? 1 : 0;
                    activePointer = event.getPointerId(other);
                    last.set(event.getX(other), event.getY(other));
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                activePointer = -1;
                break;
        }
        // Returning true for every event keeps the whole gesture coming to this view.
        return true;
    }

    public float getCurrentZoom() {
        return zoom;
    }

    /**
     * An exact comparison works because fitImage sets exactly 1f and onScale clamps to exactly 1f
     * at the bottom.
     */
    public boolean isZoomed() {
        return zoom != 1f;
    }

    /** The visible part of the drawable, each edge as a fraction 0..1 of its width or height. */
    public RectF getZoomedRect() {
        Drawable d = getDrawable();
        // The inverse turns view coordinates into drawable pixels; a matrix that cannot be
        // inverted falls back to the whole image.
        Matrix inverse = new Matrix();
        if (d == null || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0
                || getWidth() == 0 || getHeight() == 0 || !matrix.invert(inverse)) {
            return new RectF(0f, 0f, 1f, 1f);
        }
        RectF rect = new RectF(0f, 0f, getWidth(), getHeight());
        inverse.mapRect(rect);
        float dw = d.getIntrinsicWidth(), dh = d.getIntrinsicHeight();
        // Example: a fitted square image at zoom 2, centred, shows 0.25 to 0.75 on each axis.
        rect.set(clamp(rect.left / dw), clamp(rect.top / dh), clamp(rect.right / dw), clamp(rect.bottom / dh));
        return rect;
    }

    /** The centre of the visible part, as fractions 0..1 of the drawable. */
    public PointF getScrollPosition() {
        RectF rect = getZoomedRect();
        // Gives 0.5, 0.5 whenever getZoomedRect falls back to the whole image.
        return new PointF(rect.centerX(), rect.centerY());
    }

    private static float clamp(float value) {
        return Math.max(0f, Math.min(1f, value));
    }
}
