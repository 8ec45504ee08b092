/*
 * Checks GameTask's twelve-character keyboard. It must begin with the answer and be padded only
 * with characters from the answer's alphabet. Its keys must appear across the buttons in that
 * alphabet's order. After shufflePosition, buttonPos must still hold each of 0 to 11 exactly once.
 */
package com.fenlalor.wtw2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fenlalor.wtw2.model.GameTask;

import org.junit.Test;

import java.util.Arrays;

public class GameTaskTest {
    static final String US = "abcdefghijklmnopqrstuvwxyz";
    static final String RU = "абвгдеёжзиклмнопрстуфхцшщъыьэюя";

    /** The keys as the buttons show them: button buttonPos[i] holds keyboard character i. */
    static String keys(GameTask task) {
        char[] shown = new char[12];
        for (int i = 0; i < 12; i++) {
            // buttonPos maps a keyboard index to a button slot, so writing through it gives the
            // text the buttons show. A repeated position would overwrite one slot and leave
            // another as '\0'.
            shown[task.buttonPos[i]] = task.keyboard.charAt(i);
        }
        return new String(shown);
    }

    static void assertKeyboard(String answer, String pool) {
        GameTask task = new GameTask(answer);
        assertEquals(12, task.keyboard.length());
        assertTrue(task.keyboard.startsWith(answer));
        String keys = keys(task);
        for (int i = 0; i < 12; i++) {
            // Each key must come from the pool and must sit at or after its left neighbour by pool
            // index. For "r2d2" the digits follow the letters in the pool, so any digits must come
            // last.
            assertTrue(keys, pool.indexOf(keys.charAt(i)) >= 0);
            if (i > 0) {
                assertTrue("alphabet order: " + keys, pool.indexOf(keys.charAt(i - 1)) <= pool.indexOf(keys.charAt(i)));
            }
        }
    }

    @Test
    public void keyboardHoldsTheAnswerPaddedFromItsAlphabetInOrder() {
        assertKeyboard("tree", US);
        assertKeyboard("дом", RU);
        assertKeyboard("r2d2", US + "0123456789");
    }

    @Test
    public void shuffleKeepsAPermutation() {
        GameTask task = new GameTask("tree");
        task.shufflePosition();
        int[] sorted = task.buttonPos.clone();
        Arrays.sort(sorted);
        for (int i = 0; i < 12; i++) {
            assertEquals(i, sorted[i]);
        }
    }
}
