// Stand-in for the phone framework's bottom option bar: inflates a menu resource and shows one button per
// visible item; a tap on an enabled item goes to the listener. The buttons show what the setters last set; a
// change made off the UI thread is shown on it.
package com.oppo.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupMenu;

import java.util.ArrayList;
import java.util.List;

public class OppoOptionMenuBar extends LinearLayout {

    public interface OnOptionsItemSelectedListener {
        boolean onOptionsItemSelected(OppoMenuItem item);
    }

    // slots of the major (first majorCount) items: 0 the only one, 1 left, 2 middle, 3 right
    private static final int SLOT_DEFAULT = 0;
    private static final int SLOT_LEFT = 1;
    private static final int SLOT_MIDDLE = 2;
    private static final int SLOT_RIGHT = 3;

    private final List<OppoMenuItem> mItems = new ArrayList<OppoMenuItem>();
    private final List<Button> mButtons = new ArrayList<Button>();
    private final Drawable[] mMajorBackgrounds = new Drawable[4];
    private final ColorStateList[] mMajorTextColors = new ColorStateList[4];
    private final ColorStateList mDefaultTextColor;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    // set from the alarm tab's init thread
    private volatile OnOptionsItemSelectedListener mListener;
    private int mMajorCount;

    private final Runnable mRender = new Runnable() {
        @Override
        public void run() {
            render();
        }
    };

    public OppoOptionMenuBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        Button sample = new Button(context);
        mDefaultTextColor = sample.getTextColors();
        for (int i = 0; i < mMajorBackgrounds.length; i++) {
            mMajorBackgrounds[i] = new Button(context).getBackground();
            mMajorTextColors[i] = mDefaultTextColor;
        }
    }

    public void setMenuItems(int menuRes, int majorCount) {
        Menu menu = new PopupMenu(getContext(), this).getMenu();
        new MenuInflater(getContext()).inflate(menuRes, menu);
        mItems.clear();
        for (int i = 0; i < menu.size(); i++) {
            mItems.add(new OppoMenuItem(getContext(), menu.getItem(i)));
        }
        mMajorCount = majorCount;
    }

    public void setMenuItems(int menuRes, int majorCount, boolean unused) {
        setMenuItems(menuRes, majorCount);
    }

    public OppoMenuItem findMenuItem(int id) {
        for (OppoMenuItem item : mItems) {
            if (item.getItemId() == id) {
                return item;
            }
        }
        return null;
    }

    public void setMenuItemVisible(int id, boolean visible) {
        OppoMenuItem item = findMenuItem(id);
        if (item != null) {
            item.setVisible(visible);
            invalidateOptionMenuBar();
        }
    }

    public void setMenuItemEnabled(int id, boolean enabled) {
        OppoMenuItem item = findMenuItem(id);
        if (item != null) {
            item.setEnabled(enabled);
            invalidateOptionMenuBar();
        }
    }

    public void setOnOptionsItemSelectedListener(OnOptionsItemSelectedListener listener) {
        mListener = listener;
    }

    // The callers ask for no hold-back between taps (0).
    public void setClickDuration(long duration) {
    }

    public Drawable getItemDefaultBgDrawable() {
        return mMajorBackgrounds[SLOT_DEFAULT];
    }

    public Drawable getItemMiddleBgDrawable() {
        return mMajorBackgrounds[SLOT_MIDDLE];
    }

    public Drawable getItemRightBgDrawable() {
        return mMajorBackgrounds[SLOT_RIGHT];
    }

    public void setMajorMenuItemBackground(Drawable single, Drawable left, Drawable middle, Drawable right) {
        mMajorBackgrounds[SLOT_DEFAULT] = single;
        mMajorBackgrounds[SLOT_LEFT] = left;
        mMajorBackgrounds[SLOT_MIDDLE] = middle;
        mMajorBackgrounds[SLOT_RIGHT] = right;
    }

    public ColorStateList getMajorOperationTextColor() {
        return mDefaultTextColor;
    }

    public void setMajorOperationTextColor(ColorStateList single, ColorStateList left, ColorStateList middle,
            ColorStateList right) {
        mMajorTextColors[SLOT_DEFAULT] = single;
        mMajorTextColors[SLOT_LEFT] = left;
        mMajorTextColors[SLOT_MIDDLE] = middle;
        mMajorTextColors[SLOT_RIGHT] = right;
    }

    public void invalidateOptionMenuBar() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            render();
        } else {
            mMainHandler.post(mRender);
        }
    }

    // Called when the page holding the bar is selected / left; nothing to do here.
    public void register() {
    }

    public void unRegister() {
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        render();
    }

    private void render() {
        List<OppoMenuItem> items = mItems;
        if (mButtons.size() != items.size() || (!items.isEmpty() && mButtons.get(0).getTag() != items.get(0))) {
            removeAllViews();
            mButtons.clear();
            for (final OppoMenuItem item : items) {
                Button button = new Button(getContext());
                button.setTag(item);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onItemClick(item);
                    }
                });
                addView(button, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
                mButtons.add(button);
            }
        }
        for (int i = 0; i < items.size(); i++) {
            OppoMenuItem item = items.get(i);
            Button button = mButtons.get(i);
            button.setText(item.getTitle());
            button.setEnabled(item.isEnabled());
            button.setVisibility(item.isVisible() ? VISIBLE : GONE);
            if (i < mMajorCount) {
                int slot = mMajorCount == 1 ? SLOT_DEFAULT
                        : i == 0 ? SLOT_LEFT : i == mMajorCount - 1 ? SLOT_RIGHT : SLOT_MIDDLE;
                Drawable bg = mMajorBackgrounds[slot];
                if (bg != null && bg.getConstantState() != null) {
                    bg = bg.getConstantState().newDrawable(getResources());
                }
                button.setBackground(bg);
                button.setTextColor(mMajorTextColors[slot] != null ? mMajorTextColors[slot] : mDefaultTextColor);
            }
        }
    }

    private void onItemClick(OppoMenuItem item) {
        OnOptionsItemSelectedListener listener = mListener;
        if (listener == null || !item.isEnabled() || !item.isVisible()) {
            return;
        }
        listener.onOptionsItemSelected(item);
    }
}
