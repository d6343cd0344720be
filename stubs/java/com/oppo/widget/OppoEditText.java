// Stand-in for the phone framework's text field: a plain EditText.
package com.oppo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

public class OppoEditText extends EditText {

    public OppoEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
