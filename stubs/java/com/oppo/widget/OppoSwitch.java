// Stand-in for the phone framework's on/off switch: a plain Switch.
package com.oppo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Switch;

public class OppoSwitch extends Switch {

    public OppoSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
