package com.dalbelio.QtMerge;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;

import java.util.concurrent.FutureTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.internal.bytecode.RobolectricInternals;
import org.robolectric.shadows.ShadowLog;

/** The start: launches the app from its manifest as Android's launcher does and prints its log. */
@RunWith(RobolectricTestRunner.class)
public class Start {
    /** Starts the package's launcher activity, then lets its background task and main looper run. */
    static QtMergeActivity launch() throws Exception {
        // As in a new process, the activity's static flags start at their first values.
        RobolectricInternals.performStaticInitialization(QtMergeActivity.class);
        Context context = RuntimeEnvironment.getApplication();
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> activity = Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
        QtMergeActivity started = (QtMergeActivity) Robolectric.buildActivity(activity, launcher).setup().get();
        settle();
        return started;
    }

    /** Waits for the background tasks queued so far, then runs what is posted to the main looper. */
    static void settle() throws Exception {
        FutureTask<Void> queued = new FutureTask<>(() -> null);
        AsyncTask.SERIAL_EXECUTOR.execute(queued);
        queued.get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void start() throws Exception {
        launch();
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) System.out.println(item.tag + ": " + item.msg);
    }
}
