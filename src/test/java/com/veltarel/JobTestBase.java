package com.veltarel;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.veltarel.activities.LoginActivity;
import com.veltarel.activities.MainActivity;
import com.veltarel.util.Util;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Date;
import java.util.concurrent.Callable;

import backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs each test against a fresh backend stand-in on 127.0.0.1:80, where the app's base_url points.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public abstract class JobTestBase {

    static {
        // Retrofit hands its answers to Android's main thread only when it sees the Dalvik VM; under Robolectric the
        // JVM names itself, and the answers would run on OkHttp's threads, where no view may be touched.
        System.setProperty("java.vm.name", "Dalvik");
    }

    protected Backend backend;

    @Before
    public void startBackend() {
        backend = Backend.start(80);
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    /** Runs the main looper until the condition holds (answers from the server arrive on it). */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (Boolean.TRUE.equals(condition.call())) {
                return;
            }
            Thread.sleep(20);
        }
        fail("condition not met in time");
    }

    /** Lets the requests in flight finish and their answers run. */
    protected static void settle() throws Exception {
        for (int i = 0; i < 25; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The text of the TextView with this id under root. */
    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Signs in through the login screen as a user does; returns the intent of the main screen it opens. */
    protected static Intent signIn(String user, String password) throws Exception {
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.tv_username)).setText(user);
        ((EditText) login.findViewById(R.id.tv_password)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return login.isFinishing();
            }
        });
        Intent main = shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // As if the app-update dialog had been shown today, so that it does not pop up over other jobs' screens.
        Util.writeObject(login, "previous_date", new Date());
        return main;
    }

    protected static Intent signIn() throws Exception {
        return signIn("fleet@example.com", "fleet123");
    }

    /** Starts the activity an intent names, as Android would. */
    protected static <T extends Activity> T open(Intent intent) throws Exception {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        @SuppressWarnings("unchecked")
        T activity = (T) Robolectric.buildActivity(type, intent).setup().get();
        settle();
        return activity;
    }
}
