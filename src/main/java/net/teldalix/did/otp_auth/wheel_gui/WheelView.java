package net.teldalix.did.otp_auth.wheel_gui;
// SKELETON (issue 4): signatures only until the OTP work lands

import android.content.Context;
import android.view.View;
import android.view.animation.Interpolator;

import net.teldalix.did.otp_auth.wheel_gui.adapter.TokenWheelAdapter;

public class WheelView extends View {
    public WheelView(Context context) { super(context); throw new UnsupportedOperationException("SKELETON"); }
    public void setViewAdapter(TokenWheelAdapter adapter) { throw new UnsupportedOperationException("SKELETON"); }
    public void setVisibleItems(int count) { throw new UnsupportedOperationException("SKELETON"); }
    public void setCyclic(boolean cyclic) { throw new UnsupportedOperationException("SKELETON"); }
    public void setInterpolator(Interpolator interpolator) { throw new UnsupportedOperationException("SKELETON"); }
    public void setCurrentItem(int index) { throw new UnsupportedOperationException("SKELETON"); }
    public void setCurrentItem(int index, boolean animated) { throw new UnsupportedOperationException("SKELETON"); }
}
