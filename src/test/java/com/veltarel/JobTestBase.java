package com.veltarel;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.veltarel.Api.ServiceLoader;
import com.veltarel.activities.LoginActivity;
import com.veltarel.activities.MainActivity;
import com.veltarel.util.Util;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.Date;
import java.util.concurrent.Callable;

import backend.Backend;
import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;
import retrofit2.Retrofit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs each test against a fresh backend stand-in on 127.0.0.1:80, where the app's base_url points.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public abstract class JobTestBase {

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

    /** Lets the requests in flight finish and their answers run: waits until the app has no request left to the server. */
    protected static void settle() throws Exception {
        for (int i = 0; i < 25; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                Dispatcher requests = ((OkHttpClient) ((Retrofit) field(ServiceLoader.class, "retrofit")).callFactory()).dispatcher();
                return requests.runningCallsCount() + requests.queuedCallsCount() == 0 && shadowOf(Looper.getMainLooper()).isIdle();
            }
        });
    }

    /** The text of the TextView with this id under root. */
    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * The value of a field of owner or of its superclasses (a static one where owner is a class), which the app and
     * the stand-ins keep to themselves.
     */
    @SuppressWarnings("unchecked")
    protected static <T> T field(Object owner, String name) throws Exception {
        for (Class<?> type = owner instanceof Class ? (Class<?>) owner : owner.getClass(); ; type = type.getSuperclass()) {
            try {
                Field f = type.getDeclaredField(name);
                f.setAccessible(true);
                return (T) f.get(owner);
            } catch (NoSuchFieldException e) {
                if (type.getSuperclass() == null) {
                    throw e;
                }
            }
        }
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
