package com.fenlalor.wtw2;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.fenlalor.wtw2.activity.MainMenuActivity;
import com.fenlalor.wtw2.activity.PlayActivity;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

/**
 * Starts the app as its users do and clears the app's singletons between tests, since the test
 * runner keeps static fields while each test gets a new application.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    @Before
    public void resetSingletons() throws Exception {
        clear("com.fenlalor.wtw2.manager.UserPreferences", "instance");
        clear("com.fenlalor.wtw2.manager.GameManager", "sInstance");
        clear("com.fenlalor.wtw2.manager.SoundManager", "instance");
        clear("com.fenlalor.wtw2.model.Store", "instance");
        clear("com.chartboost.sdk.Chartboost", "instance");
    }

    static void clear(String className, String field) throws Exception {
        Field f = Class.forName(className).getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, null);
    }

    /** The launcher intent opens the main menu. */
    protected MainMenuActivity launch() {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.fenlalor.wtw2");
        return (MainMenuActivity) Robolectric.buildActivity(MainMenuActivity.class, launcher).setup().get();
    }

    /** Launches the app, presses Play and opens the game screen it asks for. */
    protected PlayActivity play() {
        return (PlayActivity) startNext(launch(), R.id.playBtn);
    }

    /** Clicks a view of the activity and opens the activity that the click started. */
    protected Activity startNext(Activity from, int buttonId) {
        from.findViewById(buttonId).performClick();
        Intent next = shadowOf(from).getNextStartedActivity();
        try {
            Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            return Robolectric.buildActivity(type, next).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the main looper, waiting for background threads, until the condition holds. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        }
        assertTrue("timed out waiting", condition.call());
    }

    /** Lets animations and delayed posts run out. */
    protected static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
    }

    protected static boolean shown(View v) {
        return v.getVisibility() == View.VISIBLE;
    }
}
