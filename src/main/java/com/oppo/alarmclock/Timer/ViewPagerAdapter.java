/*
 * Pager adapter that shows a fixed list of views, one page per list element; the object kept for
 * each page is the view itself, which isViewFromObject checks by identity.
 */
package com.oppo.alarmclock.Timer;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import java.util.ArrayList;

public class ViewPagerAdapter<T> extends PagerAdapter {
    private ArrayList<T> mViewList;

    public ViewPagerAdapter(ArrayList<T> lists) {
        mViewList = lists;
    }

    @Override
    public int getCount() {
        return mViewList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(View container, int position) {
        // Since getCount equals the list size, position is always below it and the modulo returns
        // position unchanged.
        T v = mViewList.get(position % mViewList.size());
        if (((View) v).getParent() != null) {
            ((ViewPager) container).removeView((View) v);
        }
        ((ViewPager) container).addView((View) v, 0);
        return v;
    }

    // Views stay attached; instantiateItem detaches them before re-adding.
    @Override
    public void destroyItem(View container, int position, Object object) {
    }
}
