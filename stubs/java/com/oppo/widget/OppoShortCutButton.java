// Stand-in for the phone framework's confirm/cancel button pair: the confirm button has id 1, the cancel
// button id 2; the listener gets the button tapped.
package com.oppo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

public class OppoShortCutButton extends LinearLayout {

    public interface OnShortCutButtonListener {
        void onShortCutButtonClick(View v);
    }

    private static final int ID_POSITIVE = 1;
    private static final int ID_NEGATIVE = 2;

    private final Button mPositive;
    private OnShortCutButtonListener mListener;

    public OppoShortCutButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        addButton(context, ID_NEGATIVE, android.R.string.cancel);
        mPositive = addButton(context, ID_POSITIVE, android.R.string.ok);
    }

    private Button addButton(Context context, int id, int text) {
        Button button = new Button(context);
        button.setId(id);
        button.setText(text);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onShortCutButtonClick(v);
                }
            }
        });
        addView(button, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        return button;
    }

    public void setShortButtonListener(OnShortCutButtonListener listener) {
        mListener = listener;
    }

    public void setButtonPositiveEnbale(boolean enabled) {
        mPositive.setEnabled(enabled);
    }
}
