/*
 * Plays levels 1 and 2 through the game view. It checks typing and untyping letters, the coins and
 * level advance after a correct answer, the bonus falling from 3 to 1 after wrong answers, the
 * enlarged picture, and the end screen past the last level. open() must run first in each test,
 * since it sets the play and game fields that slots, key, type and typed read. Saved progress is
 * checked in the default shared preferences. The volume of the last sound played is read by
 * reflection to tell which sound it was.
 */
package com.fenlalor.wtw2;

import static com.fenlalor.wtw2.LaunchTest.buttons;
import static com.fenlalor.wtw2.LaunchTest.imageIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.media.SoundPool;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenlalor.wtw2.activity.PlayActivity;
import com.fenlalor.wtw2.manager.GameManager;
import com.fenlalor.wtw2.manager.SoundManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSoundPool;

import java.lang.reflect.Field;
import java.util.List;

public class PlayLoopTest extends AppTestBase {
    PlayActivity play;
    ViewGroup game;

    /** Opens the game screen and waits until level's pictures and keys are shown. */
    void open() throws Exception {
        play = play();
        game = (ViewGroup) play.findViewById(R.id.theGame);
        waitFor(() -> imageIn(game, R.id.image4) != null && imageIn(game, R.id.image4).getDrawable() != null);
        settle();
    }

    static void touch(View v) {
        // Sends a bare ACTION_DOWN with zero times, then settles so the game's response is applied
        // before any check.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        settle();
    }

    /** Answer slots, left to right. */
    List<Button> slots() {
        return buttons(game, true);
    }

    Button key(char c) {
        for (Button k : buttons(game, false)) {
            // Only visible keys count, so a key already typed, which is hidden, is never picked
            // again. No match fails the test.
            if (shown(k) && k.getText().toString().equals(String.valueOf(c))) return k;
        }
        throw new AssertionError("no key " + c);
    }

    void type(String word) {
        for (char c : word.toCharArray()) touch(key(c));
    }

    String typed() {
        StringBuilder sb = new StringBuilder();
        for (Button s : slots()) sb.append(s.getText());
        return sb.toString();
    }

    /** A wrong word of the answer's length, from the shown keys. */
    String wrongWord(String answer) {
        StringBuilder sb = new StringBuilder();
        for (Button k : buttons(game, false)) if (shown(k)) sb.append(k.getText());
        // Takes the first answer-length run of visible key letters. If that run equals the answer,
        // it shifts by one: visible "TREEAB…" gives "REEA". At least one more visible key than the
        // answer's length is needed.
        String w = sb.substring(0, answer.length());
        return w.equals(answer) ? sb.substring(1, answer.length() + 1) : w;
    }

    static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    String text(int id) {
        return ((TextView) play.findViewById(id)).getText().toString();
    }

    @Test
    public void typeAndUntype() throws Exception {
        open();
        Button t = key('T');
        touch(t);
        assertEquals("T", slots().get(0).getText().toString());
        assertFalse(shown(t));
        touch(key('R'));
        assertEquals("TR", typed());
        touch(slots().get(0));
        assertEquals("R", typed());
        assertEquals("", slots().get(0).getText().toString());
        assertTrue(shown(t));
        assertEquals("T", t.getText().toString());
        touch(key('E')); // refills the first empty slot
        assertEquals("E", slots().get(0).getText().toString());
        assertEquals("ER", typed());
    }

    @Test
    public void solveShowsCoinsAndNextLevel() throws Exception {
        open();
        type("TREE");
        View won = play.findViewById(R.id.stageWonView);
        assertTrue(shown(won));
        for (int id : new int[]{R.id.coin1, R.id.coin2, R.id.coin3}) assertTrue(shown(won.findViewById(id)));
        // Level 1 with no mistakes pays the full bonus of 3 coins and saves level 2 as the current
        // level.
        assertEquals("3", text(R.id.coins));
        assertEquals(2, prefs().getInt(GameManager.CURRENT_LEVEL, 1));
        assertEquals(2f, lastVolume(), 0f); // the correct-answer sound

        won.findViewById(R.id.okayBtn).performClick();
        // Level 2 is ready once its fourth picture carries the tag l2_4.png.
        waitFor(() -> "l2_4.png".equals(imageIn(game, R.id.image4).getTag()));
        settle();
        assertFalse(shown(won));
        assertEquals("Level 2", text(R.id.level));
        assertEquals(5, slots().size());
        assertEquals("", typed());
        type("WATER");
        assertTrue(shown(won));
        // 3 + 3 = 6 coins after level 2 with no mistakes.
        assertEquals("6", text(R.id.coins));
    }

    @Test
    public void wrongAnswerLowersBonusToOne() throws Exception {
        open();
        View bg = play.findViewById(R.id.correctResponseBg);
        // Each wrong word lowers the saved bonus by one, from 3 to 2 to 1, and a third wrong word
        // leaves it at 1.
        for (int bonus : new int[]{2, 1, 1}) {
            type(wrongWord("TREE"));
            assertTrue(shown(bg));
            assertEquals(4f, lastVolume(), 0f); // the wrong-answer sound
            assertEquals(R.drawable.wrong_bg, shadowOf(bg.getBackground()).getCreatedFromResId());
            assertEquals(bonus, prefs().getInt(GameManager.CURRENT_BONUS, 3));
            // Untyping the last slot hides the wrong-answer background. The other three slots are
            // cleared so the next round starts empty.
            touch(slots().get(3));
            assertFalse(shown(bg));
            touch(slots().get(0));
            touch(slots().get(1));
            touch(slots().get(2));
            assertEquals("", typed());
        }
        type("TREE");
        View won = play.findViewById(R.id.stageWonView);
        assertTrue(shown(won.findViewById(R.id.coin1)));
        assertFalse(shown(won.findViewById(R.id.coin2)));
        // A bonus of 1 shows one coin, and the total starts from 0, so it reads 1.
        assertEquals("1", text(R.id.coins));
    }

    @Test
    public void tapPictureShowsItLarge() throws Exception {
        open();
        ImageView large = (ImageView) play.findViewById(R.id.largeImage);
        imageIn(game, R.id.image3).performClick();
        settle();
        assertTrue(shown(large));
        // The tapped picture's credit text is shown with the large image.
        assertEquals("Placeholder picture 3 of level 1", text(R.id.copyRight));
        assertTrue(shown(play.findViewById(R.id.copyRight)));
        large.performClick();
        settle();
        assertFalse(shown(large));
        assertFalse(shown(play.findViewById(R.id.copyRight)));
    }

    @Test
    public void pastLastLevelShowsWonAndCloses() throws Exception {
        int last = 1;
        while (GameManager.getInstance(RuntimeEnvironment.getApplication()).getLevel(last + 1) != null) last++;
        prefs().edit().putInt(GameManager.CURRENT_LEVEL, last + 1).commit();
        play = play();
        Dialog won = ShadowDialog.getLatestDialog();
        assertEquals(play.getString(R.string.won_dialog_message),
                ((TextView) won.findViewById(R.id.message)).getText().toString());
        // The activity stays open until the won dialog's okay button is pressed.
        assertFalse(play.isFinishing());
        won.findViewById(R.id.okayBtn).performClick();
        settle();
        assertTrue(play.isFinishing());
    }

    /** Volume of the last sound the game's pool played (each game sound has its own). */
    static float lastVolume() throws Exception {
        Object sp = field(SoundManager.class, field(SoundManager.class, null, "instance"), "soundPool");
        List<?> played = (List<?>) field(ShadowSoundPool.class, shadowOf((SoundPool) sp), "playedSounds");
        // The left volume of the last playback tells which sound played: 2 for the correct answer
        // and 4 for a wrong one in these tests.
        return ((ShadowSoundPool.Playback) played.get(played.size() - 1)).leftVolume;
    }

    /**
     * Unlike MenuReminderLockTest.field, this returns the field's value on o; pass null for a
     * static field.
     */
    static Object field(Class<?> c, Object o, String name) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }
}
