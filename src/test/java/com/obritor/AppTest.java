/*
 * Gives every job test an app running under Robolectric with its start-up permissions granted,
 * unique users in the shared Backend, and helpers that drive screens by view id. Every action that
 * can start network work (start, click, wait) ends in idle(). idle() runs the main looper until
 * NetServer reports no pending request, so assertions made afterwards see the answers and their
 * effects on screen. signIn goes through LoginActivity itself and then empties the
 * started-activity queue, so a later started() or next() sees only activities that the test's own
 * actions started.
 */
package com.obritor;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.util.Map;
import java.util.function.BooleanSupplier;

import com.obritor.dogfood.R;
import com.obritor.server.Accounts;
import com.obritor.server.Backend;
import com.obritor.ui.login.LoginActivity;
import com.obritor.support.net.NetServer;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the job tests: the app runs in Robolectric against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public abstract class AppTest {
    /**
     * One Backend instance serves every helper here; subclasses seed data into it directly and
     * read back what the app wrote.
     */
    protected final Backend backend = Backend.get();

    /** The user allowed what the app asks for at start. */
    @Before
    public void allowPermissions() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                "android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION",
                "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE",
                "android.permission.READ_PHONE_STATE", "android.permission.CAMERA", "android.permission.CALL_PHONE");
    }

    /**
     * Static, so numbers keep rising across test instances in one JVM. newPhone also skips any
     * number already registered, so a Backend that outlives a test cannot hand out a duplicate.
     */
    private static int phones = 0;

    /** A mobile number no user has yet. */
    protected String newPhone() {
        String phone;
        do {
            // "139" plus the counter zero-padded to eight digits gives eleven digits: the third
            // number made is 13900000003.
            phone = String.format("139%08d", ++phones);
        } while (backend.userByMobile(phone) != null);
        return phone;
    }

    /** A new user of the type (1 personal, 2 merchant, 3 media) with password 123456. */
    protected Map<String, Object> newUser(String type) {
        // The nickname uses the counter that newPhone has just bumped, because Java evaluates
        // arguments left to right: the user with 13900000003 gets suffix 3.
        return Accounts.addUser(backend, newPhone(), "123456", "用户" + phones, type);
    }

    /** Logs the user in through the login screen, as a user does; MainActivity is started. */
    protected void signIn(Map<String, Object> user) {
        LoginActivity login = start(LoginActivity.class);
        type(login, R.id.account, (String) user.get("mobile"));
        type(login, R.id.pwd, (String) user.get("password"));
        click(login, R.id.login);
        // Proves the login finished by comparing the stored login id with the user's backend id.
        assertEquals(user.get("id"), com.obritor.base.Config.getLoginInfo().getId());
        // Login starts MainActivity; clearing the queue keeps it from being taken for the next
        // activity a test expects.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
    }

    /** Runs the main looper until every request has been answered and delivered. */
    protected void idle() {
        // The limit is wall-clock time because the loop sleeps between rounds and never advances
        // the looper clock.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            ShadowLooper.idleMainLooper();
            if (NetServer.pendingCount() == 0) {
                // A second pass after the count first reaches zero delivers callbacks posted by
                // the answer just handled. Only when the count is still zero after that, meaning
                // those callbacks sent no new request, does idle return.
                ShadowLooper.idleMainLooper();
                if (NetServer.pendingCount() == 0) {
                    return;
                }
            }
            if (System.currentTimeMillis() > end) {
                fail("no answer from the backend stand-in");
            }
            try {
                // A short real sleep gives pending requests time to be answered before the next
                // check.
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Advances the main looper's clock. */
    protected void wait(int millis) {
        // idleFor moves the looper clock forward and runs delayed posts that fall due within the
        // span; idle() then settles any requests they started.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(millis));
        idle();
    }

    protected <T extends Activity> T start(Class<T> cls) {
        return start(cls, new Intent(RuntimeEnvironment.getApplication(), cls));
    }

    protected <T extends Activity> T start(Class<T> cls, Intent intent) {
        // setup() takes the activity through create, start, resume and visible; idle() then lets
        // requests fired during setup finish before the caller inspects the screen.
        T act = Robolectric.buildActivity(cls, intent).setup().get();
        idle();
        return act;
    }

    /** The intent of the activity that the app started next, which must be of the class. */
    protected static Intent started(Class<?> cls) {
        // getNextStartedActivity pops the queue, so each call consumes one started activity, and
        // calls must follow the order in which the app started them.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("no activity started", intent);
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** The activity that the app started next, built and shown. */
    protected <T extends Activity> T next(Class<T> expected) {
        // Builds the popped intent into a live activity, so the extras the app passed reach it as
        // they would on a device.
        return start(expected, started(expected));
    }

    protected void click(Activity act, int id) {
        View v = act.findViewById(id);
        // Fails with the numeric id when the view is missing, instead of with a
        // NullPointerException.
        assertNotNull("no view " + id, v);
        v.performClick();
        idle();
    }

    /**
     * Sets the text without idling. A caller that expects a text watcher to send a request calls
     * idle() itself afterwards.
     */
    protected void type(Activity act, int id, String text) {
        ((TextView) act.findViewById(id)).setText(text);
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected static String text(Activity act, int id) {
        // Searches from the decor view, so ids anywhere in the window are found.
        return text(act.getWindow().getDecorView(), id);
    }

    protected static String id(Map<String, Object> record) {
        // String.valueOf turns a missing id into the text "null" instead of throwing.
        return String.valueOf(record.get("id"));
    }

    /** Polls until the condition holds, running the main looper; fails after 10 s. */
    protected void until(BooleanSupplier done) {
        // The condition is checked before the first sleep, so a condition that already holds
        // returns at once. Each round sleeps 10 ms and then idles, and that idle may itself wait
        // up to 15 s.
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            idle();
        }
    }

    protected String toast() {
        return ShadowToast.getTextOfLatestToast();
    }
}
