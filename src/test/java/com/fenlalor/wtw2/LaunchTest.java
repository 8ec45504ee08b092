/*
 * Opens the play screen on a fresh install and checks level 1. The header reads Level 1 with 0
 * coins, all four pictures load, twelve visible keys contain the letters of TREE, and four empty
 * answer slots wait. Its static helpers find the game's image views and split the game view's
 * buttons into keys and slots ordered left to right. The other test classes reuse those helpers.
 */
package com.fenlalor.wtw2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenlalor.wtw2.activity.PlayActivity;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class LaunchTest extends AppTestBase {

    @Test
    public void launcherOpensMainMenuAndPlayShowsLevelOne() throws Exception {
        final PlayActivity play = play();

        assertEquals("Level 1", ((TextView) play.findViewById(R.id.level)).getText().toString());
        assertEquals("0", ((TextView) play.findViewById(R.id.coins)).getText().toString());

        final ViewGroup game = (ViewGroup) play.findViewById(R.id.theGame);
        // Polls through waitFor until all four image views exist and have drawables, since the
        // keys are read only after that.
        waitFor(() -> {
            for (int id : new int[]{R.id.image1, R.id.image2, R.id.image3, R.id.image4}) {
                ImageView image = imageIn(game, id);
                if (image == null || image.getDrawable() == null) return false;
            }
            return true;
        });

        settle();
        List<Button> keys = buttons(game, false);
        assertEquals(12, keys.size());
        StringBuilder letters = new StringBuilder();
        for (Button key : keys) {
            assertEquals(View.VISIBLE, key.getVisibility());
            letters.append(key.getText());
        }
        // Each matched letter is removed, so TREE's second E needs a second E key. When indexOf
        // returns -1 the value passed becomes null, and assertNotNull fails.
        for (char c : "TREE".toCharArray()) {
            int at = letters.indexOf(String.valueOf(c));
            assertNotNull(at >= 0 ? c : null);
            letters.deleteCharAt(at);
        }
        List<Button> slots = buttons(game, true);
        // Prints the screen state to the test output; nothing here is asserted.
        System.out.println("Game screen: " + ((TextView) play.findViewById(R.id.level)).getText()
                + ", coins " + ((TextView) play.findViewById(R.id.coins)).getText()
                + ", keys " + letters(keys) + ", " + slots.size() + " empty answer slots");
        assertEquals(4, slots.size());
        for (Button slot : slots) {
            assertEquals("", slot.getText().toString());
        }
    }

    static String letters(List<Button> keys) {
        StringBuilder sb = new StringBuilder();
        for (Button key : keys) sb.append(key.getText());
        return sb.toString();
    }

    /** The image view the game shows under the placeholder's id (the placeholder has no drawable). */
    static ImageView imageIn(ViewGroup game, int id) {
        // Searches only direct children and returns the first ImageView with that id, or null when
        // none matches.
        for (int i = 0; i < game.getChildCount(); i++) {
            View v = game.getChildAt(i);
            if (v.getId() == id && v instanceof ImageView) return (ImageView) v;
        }
        return null;
    }

    /** The letter keys (slots false) or answer slots (slots true, left to right) that the game view holds. */
    static List<Button> buttons(ViewGroup game, boolean slots) {
        List<Button> list = new ArrayList<>();
        for (int i = 0; i < game.getChildCount(); i++) {
            View v = game.getChildAt(i);
            // Slots carry the id responce_leter, so comparing against the slots flag keeps one
            // group and drops the other.
            if (v instanceof Button && (v.getId() == R.id.responce_leter) == slots) list.add((Button) v);
        }
        // Orders buttons by leftMargin, so slots come out left to right. Every button must carry
        // RelativeLayout.LayoutParams, or the cast throws.
        list.sort((a, b) -> ((RelativeLayout.LayoutParams) a.getLayoutParams()).leftMargin
                - ((RelativeLayout.LayoutParams) b.getLayoutParams()).leftMargin);
        return list;
    }
}
