/*
 * Fills the whole canvas with one stored color, then draws a white stroked chevron near the right
 * edge. Each call to onDraw builds new paints. The shape and paint passed in are ignored, and all
 * sizes come from the canvas rather than from the drawable's bounds.
 */
package com.zaldedor.sdk.library;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.graphics.drawable.shapes.Shape;

public class ButtonArrow extends ShapeDrawable
{
    private int backgroundColor;

    public ButtonArrow(int backgroundColor)
    {
        super(new RectShape());
        this.backgroundColor = backgroundColor;
    }

    @Override
    protected void onDraw(Shape shape, Canvas canvas, Paint paint)
    {
        Paint backgroundPaint = new Paint();
        backgroundPaint.setStyle(Paint.Style.FILL);
        backgroundPaint.setColor(backgroundColor);

        Paint chevronPaint = new Paint();
        chevronPaint.setColor(Color.WHITE);
        chevronPaint.setStyle(Paint.Style.STROKE);
        chevronPaint.setStrokeWidth(5);

        Path path = new Path();
        // The chevron runs from 90% to 93% of the width and from 35% to 65% of the height,
        // pointing right. For example, on a 200x100 canvas it goes (180,35) → (186,50) → (180,65).
        path.moveTo(canvas.getWidth() * 0.9f, canvas.getHeight() * 0.35f);
        path.lineTo(canvas.getWidth() * 0.93f,canvas.getHeight() * 0.5f);
        path.lineTo(canvas.getWidth() * 0.9f,canvas.getHeight() * 0.65f);

        // The background must be drawn before the path; drawing it second would cover the chevron.
        canvas.drawRect(new Rect( 0,0, canvas.getWidth(), canvas.getHeight()), backgroundPaint);
        canvas.drawPath(path, chevronPaint);
    }

}
