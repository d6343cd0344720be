/*
 * Builds the activity whose class is named by the activity system property, draws its window and
 * any showing dialog into target/screen.png, and prints the texts a user could see. For the alarm
 * ringing screen it first stores an enabled alarm and reads it back from the alarms cursor,
 * because that screen expects the alarm in its intent. Layout is forced by hand when the window
 * has not been laid out. The dialog is drawn after the window so that it sits on top.
 */
package com.oppo.alarmclock;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.oppo.alarmclock.alarmclock.Alarm;
import com.oppo.alarmclock.alarmclock.AlarmAlert;
import com.oppo.alarmclock.alarmclock.Alarms;
import com.oppo.alarmclock.alarmclock.Ui;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;

/** The start: builds the activity named by -Dactivity, draws it to target/screen.png, prints its texts. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class Start {
    @Test
    public void start() throws Exception {
        // Without the property the main clock opens; an unknown name makes Class.forName throw,
        // and a class that is not an Activity makes asSubclass throw ClassCastException.
        String name = System.getProperty("activity", "com.oppo.alarmclock.AlarmClock");
        Class<? extends Activity> cls = Class.forName(name).asSubclass(Activity.class);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), cls);
        // isAssignableFrom matches AlarmAlert and any subclass, so every ringing screen variant
        // gets the alarm extra.
        if (AlarmAlert.class.isAssignableFrom(cls)) {
            // the ringing screen is opened by AlarmReceiver with the stored alarm that rings
            ShadowChoreographer.setPaused(true);
            Alarm alarm = new Alarm();
            alarm.enabled = true;
            Alarms.addAlarmAndEnable(RuntimeEnvironment.getApplication(), alarm, true);
            Cursor cursor = Alarms.getAlarmsCursor(RuntimeEnvironment.getApplication().getContentResolver());
            // The last row of the alarms cursor is turned into an Alarm and passed as the extra.
            cursor.moveToLast();
            intent.putExtra("intent.extra.alarm", new Alarm(cursor));
            cursor.close();
        }
        Activity activity = Robolectric.buildActivity(cls, intent).setup().visible().get();
        Ui.settle();
        View root = activity.getWindow().getDecorView();
        // A width of zero means no layout pass ran, and createBitmap throws on a zero size, so the
        // root is measured and laid out at the display's full pixel size.
        if (root.getWidth() == 0) {
            DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
            root.measure(View.MeasureSpec.makeMeasureSpec(metrics.widthPixels, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(metrics.heightPixels, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, metrics.widthPixels, metrics.heightPixels);
        }
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        // A dialog has its own window outside the activity's decor view, so it must be drawn
        // separately.
        Dialog dialog = ShadowDialog.getLatestDialog();
        View dialogRoot = dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : null;
        if (dialogRoot != null) {
            // Centres the dialog on the screen. For example, a 720-pixel root and a 600-pixel
            // dialog give an x offset of (720 - 600) / 2 = 60.
            canvas.translate((root.getWidth() - dialogRoot.getWidth()) / 2f, (root.getHeight() - dialogRoot.getHeight()) / 2f);
            dialogRoot.draw(canvas);
        }
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            // PNG is lossless, so the quality value 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Started " + name + "; screen in target/screen.png; texts:");
        print(root);
        if (dialogRoot != null) {
            print(dialogRoot);
        }
    }

    /**
     * Walks the views depth first in child order. A view that is not VISIBLE hides its whole
     * subtree, and empty TextViews are skipped.
     */
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i));
            }
        }
    }
}
