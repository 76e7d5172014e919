package ru.lanvivan.vvvshop;

import android.app.Activity;
import android.app.ActivityThread;
import android.app.Application;
import android.app.Instrumentation;
import android.os.AsyncTask;
import android.os.Bundle;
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
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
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
        // The backend is started once per class; the reset before each test gives every test a
        // fresh one.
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
        // This must come before the test builds anything, so that getInstance creates the
        // singletons again for this test's application.
        resetSingletons();
        // as on a device without Google's services: Facebook's AppEventsLogger binds the advertising-id service,
        // which Robolectric would otherwise "connect" with a null binder
        shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
        // The callbacks are registered for each test and unregistered in closeAll, so they only
        // see this test's activities.
        RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(activities);
    }

    /**
     * A test's work still running would end in the next test and write into its app (through the app's
     * singletons): the app's threads and tasks end here, then the test's activities are closed as Android
     * would close them (their onPause/onStop/onDestroy stop their location listeners and timers).
     */
    @After
    public void finishBackgroundTasks() {
        // Tasks end first, so none of them writes into an activity already destroyed. Closing can
        // start or end more work in onStop and onDestroy, hence the second wait.
        waitForBackgroundTasks();
        activities.closeAll();
        waitForBackgroundTasks();
    }

    /** Waits until the app's own threads (e.g. a location request) and the AsyncTasks queued so far have ended and posted their results. */
    public static void waitForBackgroundTasks() {
        // Results posted to the main looper can start new threads, so this repeats until no app
        // thread is busy.
        do {
            waitFor("the app's threads " + busyAppThreads(), () -> busyAppThreads().isEmpty());
            AtomicBoolean done = new AtomicBoolean();
            // SERIAL_EXECUTOR runs one task at a time in order, so this marker runs only after
            // every AsyncTask queued before it.
            AsyncTask.SERIAL_EXECUTOR.execute(() -> done.set(true));
            waitFor("the background tasks", done::get);
            // The results those tasks posted to the main looper are delivered here.
            shadowOf(Looper.getMainLooper()).idle();
        } while (!busyAppThreads().isEmpty());
    }

    /** The threads other than the test's own that are running the app's code. */
    private static List<String> busyAppThreads() {
        List<String> busy = new ArrayList<>();
        for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
            // The test thread always has app-package frames (AppTest itself), so it is left out.
            if (thread.getKey() == Thread.currentThread()) continue;
            for (StackTraceElement frame : thread.getValue()) {
                String name = frame.getClassName();
                // One matching frame anywhere in the stack marks the thread. The break keeps a
                // single entry per thread.
                if (name.startsWith("ru.lanvivan.vvvshop.") || name.startsWith("ru.ellenia.in.")
                        || name.startsWith("com.evtato.android.")) {
                    busy.add(thread.getKey().getName() + " in " + frame);
                    break;
                }
            }
        }
        return busy;
    }

    private final OpenActivities activities = new OpenActivities();

    /** The activities of the test that were never destroyed, with how far they got. */
    private static class OpenActivities implements Application.ActivityLifecycleCallbacks {
        /**
         * The states are ordered, so a >= check tells which callbacks an activity has already had.
         */
        private static final int CREATED = 0, STARTED = 1, RESUMED = 2;
        private final Map<Activity, Integer> open = new LinkedHashMap<>();

        void closeAll() {
            // This comes first so that the callbacks triggered below no longer change the map; the
            // map is cleared at the end instead.
            RuntimeEnvironment.getApplication().unregisterActivityLifecycleCallbacks(this);
            Instrumentation instrumentation = ((ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation();
            // The LinkedHashMap keeps creation order, so reversing it closes the newest first, as
            // a back stack unwinds.
            List<Activity> newestFirst = new ArrayList<>(open.keySet());
            Collections.reverse(newestFirst);
            for (Activity activity : newestFirst) {
                int state = open.get(activity);
                // Only the callbacks not yet had are called: a paused activity skips onPause, and
                // a stopped one goes straight to onDestroy.
                if (state >= RESUMED) instrumentation.callActivityOnPause(activity);
                if (state >= STARTED) instrumentation.callActivityOnStop(activity);
                instrumentation.callActivityOnDestroy(activity);
                // Work that the activity posted while being destroyed runs before the next
                // activity is closed.
                shadowOf(Looper.getMainLooper()).idle();
            }
            open.clear();
        }

        @Override public void onActivityCreated(Activity activity, Bundle state) { open.put(activity, CREATED); }
        @Override public void onActivityStarted(Activity activity) { open.put(activity, STARTED); }
        @Override public void onActivityResumed(Activity activity) { open.put(activity, RESUMED); }
        @Override public void onActivityPaused(Activity activity) { open.put(activity, STARTED); }
        @Override public void onActivityStopped(Activity activity) { open.put(activity, CREATED); }
        @Override public void onActivitySaveInstanceState(Activity activity, Bundle state) { }
        @Override public void onActivityDestroyed(Activity activity) { open.remove(activity); }
    }

    public static void resetSingletons() {
        try {
            for (String[] singleton : SINGLETONS) {
                // A renamed class or field fails every test with an AssertionError instead of
                // leaving a stale instance behind.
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
        // Each wait has a 15-second limit, after which the test fails naming what was waited for.
        long end = System.currentTimeMillis() + 15000;
        try {
            while (System.currentTimeMillis() < end) {
                ShadowLooper.idleMainLooper();
                shadowOf(Looper.getMainLooper()).idle();
                if (condition.call()) {
                    return;
                }
                // The sleep lets the real threads progress. A condition that throws fails at once,
                // with the description as the message.
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new AssertionError(what, e);
        }
        fail("timed out waiting for " + what);
    }
}
