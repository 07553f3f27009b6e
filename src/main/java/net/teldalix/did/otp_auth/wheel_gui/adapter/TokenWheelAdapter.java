package net.teldalix.did.otp_auth.wheel_gui.adapter;
// SKELETON (issue 4): signatures only until the OTP work lands

import android.content.Context;

public class TokenWheelAdapter {
    public TokenWheelAdapter(Context context, int minValue, int maxValue, int unused, int textSize, String textColor) { throw new UnsupportedOperationException("SKELETON"); }
}
