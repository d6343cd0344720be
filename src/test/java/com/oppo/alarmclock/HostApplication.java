package com.oppo.alarmclock;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;

import com.oppo.alarmclock.Timer.TimerService;
import com.oppo.alarmclock.stopwatch.StopWatchService;

import org.robolectric.Robolectric;

import java.io.File;

/**
 * The host's part of the phone (Robolectric only): the phone's framework resources (package 0x0c),
 * built from stubs/oppo-framework-res, are loaded beside the app's own, and the app's bound services
 * are created and handed to those who bind them, as the phone does.
 */
public class HostApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        getAssets().addAssetPath(new File("target/oppo-framework-res.apk").getAbsolutePath());
        bindable(TimerService.class);
        bindable(StopWatchService.class);
    }

    private void bindable(Class<? extends Service> cls) {
        Intent intent = new Intent(this, cls);
        Service service = Robolectric.buildService(cls, intent).create().get();
        shadowOf(this).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(this, cls),
                service.onBind(intent));
    }
}
