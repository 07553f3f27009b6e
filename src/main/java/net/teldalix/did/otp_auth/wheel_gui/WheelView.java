package net.teldalix.did.otp_auth.wheel_gui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;
import android.view.animation.Interpolator;

import net.teldalix.did.otp_auth.wheel_gui.adapter.TokenWheelAdapter;

/**
 * A drum of the adapter's items, one above the other, showing visibleItems of them around the
 * current one. Moving to another item rolls the drum there; a cyclic drum always rolls forward,
 * past its last item to the first. It takes no touch input.
 */
public class WheelView extends View {

    private static final int ROLL_MILLIS = 400;

    private TokenWheelAdapter adapter;

    private int visibleItems = 1;

    private boolean cyclic;

    private Interpolator interpolator;

    private int currentItem;

    /**
     * The item at the centre, counted in items; between two whole numbers while rolling, and
     * past the item count while a cyclic drum rolls over its end.
     */
    private float position;

    private ValueAnimator roll;

    public WheelView(Context context) {
        super(context);
    }

    public void setViewAdapter(TokenWheelAdapter adapter) {
        this.adapter = adapter;
        requestLayout();
        invalidate();
    }

    public void setVisibleItems(int count) {
        visibleItems = count;
        requestLayout();
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
    }

    public void setInterpolator(Interpolator interpolator) {
        this.interpolator = interpolator;
    }

    public void setCurrentItem(int index) {
        setCurrentItem(index, false);
    }

    /**
     * On a cyclic drum the index is taken modulo the item count.
     */
    public void setCurrentItem(int index, boolean animated) {
        int count = adapter.getItemsCount();
        if (cyclic) {
            index = ((index % count) + count) % count;
        }
        if (roll != null) {
            roll.end();
        }
        float target = index;
        if (cyclic && index < currentItem) {
            target = index + count;
        }
        currentItem = index;

        if (!animated || target == position) {
            position = index;
            invalidate();
            return;
        }
        roll = ValueAnimator.ofFloat(position, target);
        roll.setDuration(ROLL_MILLIS);
        roll.setInterpolator(interpolator);
        roll.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                position = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        roll.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                position = currentItem;
                invalidate();
            }
        });
        roll.start();
    }

    private float itemHeight() {
        Paint.FontMetrics metrics = adapter.getTextPaint().getFontMetrics();
        return metrics.descent - metrics.ascent;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float width = 0;
        for (int i = 0; i < adapter.getItemsCount(); i++) {
            width = Math.max(width, adapter.getTextPaint().measureText(adapter.getItemText(i)));
        }
        setMeasuredDimension(resolveSize((int) Math.ceil(width), widthMeasureSpec),
                resolveSize((int) Math.ceil(itemHeight() * visibleItems), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Paint paint = adapter.getTextPaint();
        Paint.FontMetrics metrics = paint.getFontMetrics();
        float itemHeight = itemHeight();
        int count = adapter.getItemsCount();
        // Baseline of the item whose centre is at the centre of the view.
        float baseline = getHeight() / 2f - (metrics.ascent + metrics.descent) / 2f;

        int first = (int) Math.floor(position - visibleItems / 2f);
        int last = (int) Math.ceil(position + visibleItems / 2f);
        for (int k = first; k <= last; k++) {
            // Only items that overlap the view are drawn.
            if (Math.abs(k - position) >= (visibleItems + 1) / 2f) {
                continue;
            }
            int index = cyclic ? ((k % count) + count) % count : k;
            if (index < 0 || index >= count) {
                continue;
            }
            canvas.drawText(adapter.getItemText(index), getWidth() / 2f, baseline + (k - position) * itemHeight, paint);
        }
    }
}
