package com.caldazo.walkr.view;

import android.view.View;

/**
 * Ripple shown over a tapped view. A visual effect only; here it draws nothing.
 */
public class RippleAnimation {

    public static RippleAnimation create(View view) {
        return new RippleAnimation();
    }

    public RippleAnimation setDuration(long duration) {
        return this;
    }

    public void start() {
    }
}
