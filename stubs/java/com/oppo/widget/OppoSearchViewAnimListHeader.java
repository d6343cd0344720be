// Stand-in for the phone framework's search prompt at the top of a list: a tappable text ("Search" when the
// layout gives none) that the activity turns into its search bar.
package com.oppo.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

public class OppoSearchViewAnimListHeader extends TextView {

    public OppoSearchViewAnimListHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
        setGravity(Gravity.CENTER_VERTICAL);
        if (TextUtils.isEmpty(getText()) && TextUtils.isEmpty(getHint())) {
            setHint(android.R.string.search_go);
        }
    }
}
