package com.quavebex.pouliseto;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.firebase.provider.FirebaseInitProvider;
import com.quavebex.pouliseto.activities.MainPoulisetoActivity;
import com.quavebex.pouliseto.custom.PoulisetoData;
import com.quavebex.pouliseto.custom.StorageAccess;
import com.quavebex.pouliseto.library.FacebookAccountAccess;
import com.quavebex.pouliseto.library.FusedLocationAccess;
import com.quavebex.pouliseto.library.MapData;
import com.quavebex.pouliseto.library.SharedPreferencesStorage;
import com.quavebex.pouliseto.rest.RestServices;
import com.quavebex.pouliseto.stub.Store;
import com.quavebex.pouliseto.stub.StubServer;
import com.quavebex.pouliseto.utilities.PoulisetoCacheData;

import com.squareup.picasso.PicassoProvider;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * Runs the app under Robolectric against the stubs/ server: the server starts once per test class,
 * pouliseto.server points the app at it, and the app's singletons start empty in each test. AsyncTasks
 * run on a pool the harness watches, so settle() waits until the background work and the main looper
 * are done.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHarness {
    protected static StubServer server;
    private ThreadPoolExecutor tasks;
    private final List<ActivityController<?>> controllers = new ArrayList<>();

    @BeforeClass
    public static void startServer() {
        server = StubServer.start(0);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void pointAppAtServer() throws Exception {
        System.setProperty("pouliseto.server", server.url());
        for (Class<?> singleton : new Class<?>[]{PoulisetoData.class, PoulisetoCacheData.class, MapData.class,
                SharedPreferencesStorage.class, FusedLocationAccess.class, FacebookAccountAccess.class,
                RestServices.class, StorageAccess.class}) {
            for (Field field : singleton.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())
                        && field.getType() == singleton) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
        // Android creates the manifest's content providers at start; Robolectric leaves that to the test.
        Robolectric.setupContentProvider(PicassoProvider.class, "com.quavebex.pouliseto.com.squareup.picasso");
        Robolectric.setupContentProvider(FirebaseInitProvider.class, "com.quavebex.pouliseto.firebaseinitprovider");
        tasks = new ThreadPoolExecutor(2, 2, 1, TimeUnit.SECONDS, new LinkedBlockingQueue<>());
        ShadowPausedAsyncTask.overrideExecutor(tasks);
    }

    @After
    public void closeScreens() {
        for (ActivityController<?> controller : controllers) {
            try {
                controller.pause().stop().destroy();
            } catch (RuntimeException ignored) {
                // already finished by the app
            }
        }
        tasks.shutdownNow();
    }

    protected Store store() {
        return server.store();
    }

    /** Starts a screen as Android would (create, start, resume) and lets its start-up work finish. */
    protected <T extends Activity> T launch(Class<T> screen, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(screen,
                intent == null ? new Intent() : intent).setup();
        controllers.add(controller);
        settle();
        return controller.get();
    }

    protected <T extends Activity> T launch(Class<T> screen) {
        return launch(screen, null);
    }

    /** Pauses and resumes a launched screen, as Android does when a dialog screen over it closes. */
    protected void returnTo(Activity activity) {
        for (ActivityController<?> controller : controllers) {
            if (controller.get() == activity) controller.pause().resume();
        }
        settle();
    }

    /** Logs the user in on the server and in the app, as a successful login does. */
    protected String loginAs(String email) {
        String session = store().openSession(email);
        PoulisetoData.getInstance().setSessionID(session);
        PoulisetoData.getInstance().setConfirmedPhone(true);
        PoulisetoData.getInstance().hasUserConnected = true;
        return session;
    }

    /** Logs the user in and starts the home screen with its categories loaded. */
    protected MainPoulisetoActivity launchHomeAs(String email) {
        loginAs(email);
        return launch(MainPoulisetoActivity.class);
    }

    /** Waits until no background task runs and the main looper is idle. */
    protected void settle() {
        long end = System.currentTimeMillis() + 20000;
        int quiet = 0;
        while (quiet < 3) {
            ShadowLooper.idleMainLooper();
            boolean busy = tasks.getActiveCount() > 0 || !tasks.getQueue().isEmpty()
                    || !shadowOf(Looper.getMainLooper()).isIdle();
            quiet = busy ? 0 : quiet + 1;
            if (System.currentTimeMillis() > end) fail("background work did not finish");
            sleep();
        }
    }

    /** Idles the main looper until the condition holds. */
    protected void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) fail("condition not reached");
            sleep();
        }
    }

    private static void sleep() {
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        view.performClick();
    }

    /** The next screen the given one started, or null. */
    protected static Intent started(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }
}
