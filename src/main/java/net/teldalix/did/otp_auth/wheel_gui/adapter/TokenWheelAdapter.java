package net.teldalix.did.otp_auth.wheel_gui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;

/**
 * The numbers from minValue to maxValue as the items of a WheelView, drawn with the given text
 * size (px) and colour. The colour comes as "#RRGGBB" or "AARRGGBB" with or without '#'.
 */
public class TokenWheelAdapter {

    private int minValue;

    private int maxValue;

    private Paint textPaint;

    /**
     * The fourth argument is not used.
     */
    public TokenWheelAdapter(Context context, int minValue, int maxValue, int unused, int textSize, String textColor) {
        this.minValue = minValue;
        this.maxValue = maxValue;
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextSize(textSize);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setColor(Color.parseColor(textColor.startsWith("#") ? textColor : "#" + textColor));
    }

    public int getItemsCount() {
        return maxValue - minValue + 1;
    }

    public String getItemText(int index) {
        return Integer.toString(minValue + index);
    }

    public Paint getTextPaint() {
        return textPaint;
    }
}
