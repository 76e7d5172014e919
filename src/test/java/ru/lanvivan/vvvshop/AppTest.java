package ru.lanvivan.vvvshop;

import android.os.AsyncTask;
import android.os.Looper;

import backend.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the app's tests: the backend replacement runs, fresh for each test, and the app's
 * background tasks are waited for on the main looper.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    @BeforeClass
    public static void startBackend() {
        BackendServer.start();
    }

    /** Singletons of the app that would otherwise carry one test's application into the next. */
    private static final String[][] SINGLETONS = {
            {"com.evtato.android.commons.db.AppDatabase", "instance"},
            {"ru.lanvivan.vvvshop.other.FlipcatModel", "instance"},
            {"ru.lanvivan.vvvshop.db.FilterSettings", "instance"},
            {"ru.lanvivan.vvvshop.db.DetectLastScreen", "instance"},
    };

    @Before
    public void resetBackendAndApp() {
        BackendServer.reset();
        resetSingletons();
        // as on a device without Google's services: Facebook's AppEventsLogger binds the advertising-id service,
        // which Robolectric would otherwise "connect" with a null binder
        shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
    }

    /** A test's tasks still running would end in the next test and write into its app: let them end here. */
    @After
    public void finishBackgroundTasks() {
        waitForBackgroundTasks();
    }

    /** Waits until the AsyncTasks queued so far have run and posted their results. */
    public static void waitForBackgroundTasks() {
        AtomicBoolean done = new AtomicBoolean();
        AsyncTask.SERIAL_EXECUTOR.execute(() -> done.set(true));
        waitFor("the background tasks", done::get);
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void resetSingletons() {
        try {
            for (String[] singleton : SINGLETONS) {
                Field field = Class.forName(singleton[0]).getDeclaredField(singleton[1]);
                field.setAccessible(true);
                field.set(null, null);
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the main looper until the condition holds (the app's tasks run on real threads). */
    public static void waitFor(String what, Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 15000;
        try {
            while (System.currentTimeMillis() < end) {
                ShadowLooper.idleMainLooper();
                shadowOf(Looper.getMainLooper()).idle();
                if (condition.call()) {
                    return;
                }
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new AssertionError(what, e);
        }
        fail("timed out waiting for " + what);
    }
}
