/*
 * Checks three parts of the app through Robolectric: the settings dialog's sound and storage
 * switches, the daily reminder alarm and its notification, and the play keyboard's response to
 * screen lock, pause and dialogs. send() delivers broadcasts to the application and idles the main
 * looper, so receivers have run before each assertion. Private state is read by reflection through
 * field(), such as the sound pool's played list and the keyboard's isActive flag.
 */
package com.fenlalor.wtw2;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.SoundPool;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckBox;

import com.fenlalor.wtw2.activity.*;
import com.fenlalor.wtw2.dialog.SettingsDialog;
import com.fenlalor.wtw2.manager.*;
import com.fenlalor.wtw2.model.Settings;
import com.fenlalor.wtw2.view.KeyboardView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

import java.lang.reflect.Field;
import java.util.List;

public class MenuReminderLockTest extends AppTestBase {
    /**
     * One day in milliseconds: 24 × 60 × 60 × 1000 = 86,400,000.
     */
    static final long DAY = 24 * 60 * 60 * 1000L;
    final Application app = RuntimeEnvironment.getApplication();

    /** J12: settings dialog switches sound and download storage. */
    @Test
    public void settingsSwitchSoundAndStorage() throws Exception {
        MainMenuActivity menu = launch();
        menu.findViewById(R.id.settingsBtn).performClick();
        SettingsDialog dlg = (SettingsDialog) ShadowDialog.getLatestDialog();
        UserPreferences prefs = UserPreferences.getInstance(app);
        CheckBox sound = (CheckBox) dlg.findViewById(R.id.soundCheck);
        CheckBox ext = (CheckBox) dlg.findViewById(R.id.externalCheck);
        // The returned list is the shadow's own list, so its size keeps growing as later sounds
        // play.
        List<?> played = played();
        assertTrue(dlg.isShowing() && sound.isChecked());
        assertEquals(1, played.size()); // the Settings button's click

        sound.performClick(); // off: saved, its own click and every sound silent
        assertFalse(prefs.isSoundEnabled());
        playAll();
        assertEquals(1, played.size());
        sound.performClick(); // on: its click plus all seven play
        assertTrue(prefs.isSoundEnabled());
        playAll();
        // 1 earlier + 1 switch click + 7 from playAll = 9. The off click and the silent pass added
        // nothing.
        assertEquals(9, played.size());

        assertEquals(prefs.shouldUseExternalStorage(), ext.isChecked());
        ext.performClick();
        assertEquals(ext.isChecked(), prefs.shouldUseExternalStorage());
        GameManager gm = GameManager.getInstance(app);
        // The path of level 4's first image shows where downloads go: under the external files dir
        // only while the external switch is on.
        String next = gm.getImagePath(gm.getLevel(4).getImages()[0], prefs.shouldUseExternalStorage());
        assertEquals(ext.isChecked(), next.startsWith(app.getExternalFilesDir(null).getPath()));

        // Sound is switched off again before a new menu opens, so the reopened dialog must show it
        // unchecked.
        sound.performClick();
        launch().findViewById(R.id.settingsBtn).performClick(); // a new menu shows the saved switches
        dlg = (SettingsDialog) ShadowDialog.getLatestDialog();
        assertFalse(((CheckBox) dlg.findViewById(R.id.soundCheck)).isChecked());
        assertEquals(ext.isChecked(), ((CheckBox) dlg.findViewById(R.id.externalCheck)).isChecked());
    }

    /** J14: the reminder is scheduled after a run, reschedules early, notifies when due. */
    @Test
    public void dailyReminder() throws Exception {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowNotificationManager notes = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        // The menu is built from the launcher intent, as when the system starts the app.
        ActivityController<MainMenuActivity> menu = Robolectric.buildActivity(MainMenuActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup();
        ActivityController<PlayActivity> play = startPlay(menu.get());
        menu.pause().stop(); // never played yet: nothing scheduled
        assertNull(alarms.peekNextScheduledAlarm());

        play.pause().stop();
        // Stopping play writes LAST_RUN, and the alarm is due exactly one day after it.
        long lastRun = PreferenceManager.getDefaultSharedPreferences(app).getLong(UserPreferences.LAST_RUN, 0);
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertEquals(lastRun + DAY, alarm.triggerAtTime);
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        send(fired); // early: scheduled again, no notification
        assertEquals(lastRun + DAY, alarms.getNextScheduledAlarm().triggerAtTime);
        assertEquals(0, notes.size());

        // Moving the last run back a day and a second makes the same alarm intent due.
        UserPreferences.getInstance(app).setLastRun(System.currentTimeMillis() - DAY - 1000);
        send(fired); // due: notification with the default message
        Notification n = notes.getAllNotifications().get(0);
        assertEquals(app.getString(R.string.app_name), n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(app.getString(R.string.notification_message), n.extras.getString(Notification.EXTRA_TEXT));

        // The JSON supplies a notification_message that replaces the default text. setOld and save
        // run in the app's order before the reload.
        Settings remote = new Settings(new JSONObject("{latest_version:2,coins_items:[],reveal_price:1,"
                + "remove_price:2,notification_message:'Come back'}"));
        remote.setOld(Settings.load(app));
        remote.save(app);
        UserPreferences.reloadSettings();
        send(fired);
        n = notes.getAllNotifications().get(0);
        assertEquals("Come back", n.extras.getString(Notification.EXTRA_TEXT));

        n.contentIntent.send(); // the tap opens the main menu, which clears it
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(MainMenuActivity.class.getName(), open.getComponent().getClassName());
        Robolectric.buildActivity(MainMenuActivity.class, open).setup();
        assertEquals(0, notes.size());
    }

    /** J15: the keyboard stays off while locked, paused or behind a dialog. */
    @Test
    public void keyboardFollowsScreenLock() throws Exception {
        ActivityController<PlayActivity> play = startPlay(launch());
        settle();
        View keyboard = play.get().findViewById(R.id.alKeyboard);
        assertTrue(active(keyboard));

        screenOffThenOn(play, true); // resumed behind the lock
        assertFalse(active(keyboard));
        screen(Intent.ACTION_USER_PRESENT);
        assertTrue(active(keyboard));

        screen(Intent.ACTION_SCREEN_OFF);
        play.pause();
        screen(Intent.ACTION_USER_PRESENT); // unlocked while paused
        assertFalse(active(keyboard));
        play.resume();
        assertTrue(active(keyboard));

        screenOffThenOn(play, false); // screen on without a lock
        assertTrue(active(keyboard));

        play.get().findViewById(R.id.coins).performClick(); // coin shop dialog
        assertFalse(active(keyboard));
        // Unlocking while the shop dialog is still open must not turn the keyboard back on.
        screenOffThenOn(play, true);
        screen(Intent.ACTION_USER_PRESENT);
        assertFalse(active(keyboard));
    }

    /**
     * Steps through screen off, pause, lock state, resume and screen on in that order. When locked
     * is true, the keyguard is in restricted input mode at resume.
     */
    void screenOffThenOn(ActivityController<PlayActivity> play, boolean locked) {
        screen(Intent.ACTION_SCREEN_OFF);
        play.pause();
        shadowOf((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).setinRestrictedInputMode(locked);
        play.resume();
        screen(Intent.ACTION_SCREEN_ON);
    }

    void screen(String action) {
        send(new Intent(action));
    }

    void send(Intent intent) { // as the system delivers a broadcast
        app.sendBroadcast(intent);
        // Idling the main looper runs the registered receivers before the caller asserts.
        shadowOf(app.getMainLooper()).idle();
    }

    ActivityController<PlayActivity> startPlay(MainMenuActivity menu) {
        menu.findViewById(R.id.playBtn).performClick();
        // Play is built from the intent the menu's button started, not from a fresh intent.
        return Robolectric.buildActivity(PlayActivity.class, shadowOf(menu).getNextStartedActivity()).setup();
    }

    static boolean active(View keyboard) throws Exception {
        return field(KeyboardView.class, "isActive").getBoolean(keyboard);
    }

    /**
     * Looks up a field declared on exactly class c, not on its superclasses, and opens it for
     * access. A missing name throws NoSuchFieldException.
     */
    static Field field(Class<?> c, String name) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    /** The sound pool's plays (all ids are 0 here, so the shadow's own list). */
    static List<?> played() throws Exception {
        // Reads the SoundManager singleton from its static instance field, then its soundPool,
        // then the shadow's playedSounds.
        Object sm = field(SoundManager.class, "instance").get(null);
        ShadowSoundPool pool = shadowOf((SoundPool) field(SoundManager.class, "soundPool").get(sm));
        return (List<?>) field(ShadowSoundPool.class, "playedSounds").get(pool);
    }

    static void playAll() { // key, correct, wrong, hint, bomb (both), purchase
        // Seven calls in all; the settings test's count of 9 depends on this number.
        SoundManager.playButtonSound(); SoundManager.playCorrectAnswerSound(); SoundManager.playWrongAnswerSound();
        SoundManager.playHintSound(); SoundManager.playBombSound(); SoundManager.playBombSound(0.4f, 0.9f);
        SoundManager.playPurchaseSound();
    }
}
