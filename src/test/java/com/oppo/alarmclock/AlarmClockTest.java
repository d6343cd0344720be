/*
 * Drives AlarmClock under Robolectric through two notification intents and an exit broadcast. It
 * checks the selected tab after each intent and that the activity finishes after the broadcast.
 */
package com.oppo.alarmclock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;

import com.oppo.alarmclock.alarmclock.Ui;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The app opens on the tab a notification names; the exit broadcast closes it. */
@RunWith(RobolectricTestRunner.class)
public class AlarmClockTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private static String tab(AlarmClock clock) {
        // Joins the action bar's selected tab and the pager's page, so "2/2" means both show index
        // 2 and the two agree.
        return clock.getActionBar().getSelectedNavigationIndex() + "/"
                + ((ViewPager) clock.findViewById(R.id.main_fram)).getCurrentItem();
    }

    @Test
    public void notificationIntentsOpenTheTimerOrStopwatchTabAndExitClosesTheApp() {
        Intent timer = new Intent(AlarmClock.ACTION_START2);
        // First confirms the manifest routes ACTION_START2 to AlarmClock.
        assertEquals(AlarmClock.class.getName(), app.getPackageManager().resolveActivity(timer, 0).activityInfo.name);
        ActivityController<AlarmClock> controller = Robolectric.buildActivity(AlarmClock.class, timer).setup();
        Ui.settle();
        assertEquals("2/2", tab(controller.get()));

        // newIntent delivers the second intent to the same running activity rather than starting
        // another.
        controller.newIntent(new Intent(AlarmClock.ACTION_START3));
        Ui.settle();
        assertEquals("3/3", tab(controller.get()));

        app.sendBroadcast(new Intent("com.oppo.alarmclock.exit"));
        // Idling the main looper lets the broadcast reach its receiver before isFinishing is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(controller.get().isFinishing());
    }
}
