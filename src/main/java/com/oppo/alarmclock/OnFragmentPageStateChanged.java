package com.oppo.alarmclock;

/**
 * Told when the fragment's tab page becomes the selected one and when it stops being so.
 */
public interface OnFragmentPageStateChanged {
    void onFragmentSelected();

    void onFragmentUnselected();
}
