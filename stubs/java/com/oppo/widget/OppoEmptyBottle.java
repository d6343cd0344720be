// Stand-in for the phone framework's empty-list picture: a centred text with the message, faded in by startAnim().
package com.oppo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

public class OppoEmptyBottle extends TextView {

    public OppoEmptyBottle(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
    }

    public void setMessage(int resId) {
        setText(resId);
    }

    public void startAnim() {
        startAnimation(AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_in));
    }
}
