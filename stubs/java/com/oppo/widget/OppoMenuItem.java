// Stand-in for the phone framework's option-bar item: id, title, enabled and visible state of one menu <item>.
package com.oppo.widget;

import android.content.Context;
import android.view.MenuItem;

public class OppoMenuItem {

    private final Context mContext;
    private final int mId;
    private CharSequence mTitle;
    private boolean mEnabled;
    private boolean mVisible;

    OppoMenuItem(Context context, MenuItem item) {
        mContext = context;
        mId = item.getItemId();
        mTitle = item.getTitle();
        mEnabled = item.isEnabled();
        mVisible = item.isVisible();
    }

    public int getItemId() {
        return mId;
    }

    public OppoMenuItem setTitle(int resId) {
        mTitle = mContext.getText(resId);
        return this;
    }

    public CharSequence getTitle() {
        return mTitle;
    }

    public OppoMenuItem setEnabled(boolean enabled) {
        mEnabled = enabled;
        return this;
    }

    public boolean isEnabled() {
        return mEnabled;
    }

    public OppoMenuItem setVisible(boolean visible) {
        mVisible = visible;
        return this;
    }

    public boolean isVisible() {
        return mVisible;
    }
}
