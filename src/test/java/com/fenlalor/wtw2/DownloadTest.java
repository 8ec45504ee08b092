/*
 * Tests downloading the pictures of levels 4 to 6 from a local HTTP server that serves files from
 * stubs/images. The server starts once, when the class loads. Its first failing requests for FLAKY
 * answer 500, so tests can count retries through flakyRequests; failing is reset in finally
 * because static state outlives a test. openLevel4 opens the game at level 4 to get the download
 * dialog, and download presses OK and checks where each picture ended up.
 */
package com.fenlalor.wtw2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.fenlalor.wtw2.activity.PlayActivity;
import com.fenlalor.wtw2.dialog.DownloadImagesDialog;
import com.fenlalor.wtw2.manager.GameManager;
import com.fenlalor.wtw2.manager.UserPreferences;
import com.fenlalor.wtw2.model.Stage;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicInteger;

/** J11: levels 4-6 have their pictures only on the image server (stubs/images on 127.0.0.1). */
public class DownloadTest extends AppTestBase {

    static final String FLAKY = "l5_2.png";
    /**
     * Atomic and volatile because the server's handler thread updates and reads these while the
     * test thread resets them.
     */
    static final AtomicInteger flakyRequests = new AtomicInteger();
    static volatile int failing; // how many of the first requests for FLAKY fail

    // Started when the sandbox loads this class, so images.url is set before
    // DownloadImagesDialog reads it (its static URL_BASE is read once per sandbox).
    static {
        try {
            // Port 0 lets the system pick a free port, which is read back below to build the URL.
            HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.createContext("/", ex -> {
                // Drops the leading slash, so /l5_2.png names stubs/images/l5_2.png.
                String name = ex.getRequestURI().getPath().substring(1);
                File f = new File("stubs/images", name);
                int n = FLAKY.equals(name) ? flakyRequests.incrementAndGet() : 0;
                // Other files get n = 0 and are never failed on purpose. With failing = 1, FLAKY's
                // first request (n = 1) fails and the second (n = 2) is served.
                byte[] body = f.isFile() && (n == 0 || n > failing) ? Files.readAllBytes(f.toPath()) : null;
                // A file that exists but is held back answers 500, a missing file 404; a length of
                // -1 sends no body.
                ex.sendResponseHeaders(body == null ? (f.isFile() ? 500 : 404) : 200, body == null ? -1 : body.length);
                if (body != null) try (OutputStream out = ex.getResponseBody()) { out.write(body); }
                ex.close();
            });
            server.start();
            System.setProperty("images.url", "http://127.0.0.1:" + server.getAddress().getPort() + "/");
        } catch (Exception e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    GameManager games() {
        return GameManager.getInstance(RuntimeEnvironment.getApplication());
    }

    /** Opens level 4 (stored as the app stores it) and returns the dialog the game screen shows. */
    Dialog openLevel4(PlayActivity[] play) {
        games().setLevel(4);
        play[0] = play();
        Dialog dlg = ShadowDialog.getLatestDialog();
        assertTrue(dlg instanceof DownloadImagesDialog);
        assertTrue(dlg.isShowing());
        return dlg;
    }

    /** OK, then waits until the dialog closes itself; checks every picture of levels 4-6 is in place. */
    void download(Dialog dlg, GameManager.ImageLocation where) throws Exception {
        dlg.findViewById(R.id.okayBtn).performClick();
        assertFalse(shown(dlg.findViewById(R.id.okayBtn)));
        assertTrue(shown(dlg.findViewById(R.id.progressBarCont)));
        waitFor(() -> !dlg.isShowing());
        // Once done, the progress reads as a count over 3, and the bar has a width.
        assertTrue(((TextView) dlg.findViewById(R.id.progressText)).getText().toString().endsWith("/3"));
        assertTrue(dlg.findViewById(R.id.progressBarFill).getLayoutParams().width > 0);
        for (int level = 4; level <= 6; level++) {
            for (Stage.Image img : games().getLevel(level).getImages()) {
                assertEquals(img.getFileName(), where, games().getImageLocation(img));
            }
        }
    }

    @Test
    public void downloadsNextLevelsAndPlayGoesOn() throws Exception {
        PlayActivity[] play = new PlayActivity[1];
        download(openLevel4(play), GameManager.ImageLocation.Internal);
        settle();
        assertFalse(play[0].isFinishing());
        assertEquals("Level 4", ((TextView) play[0].findViewById(R.id.level)).getText().toString());
        ViewGroup game = (ViewGroup) play[0].findViewById(R.id.theGame);
        waitFor(() -> LaunchTest.imageIn(game, R.id.image1).getDrawable() != null);
        // the keyboard types: a key's letter goes into the first slot
        Button key = null;
        for (Button b : LaunchTest.buttons(game, false)) {
            // Keeps the last key whose letter occurs in HOUSE.
            if ("HOUSE".contains(b.getText())) key = b;
        }
        key.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        settle();
        // A pressed key hides, and its letter fills the only typed slot.
        assertFalse(shown(key));
        StringBuilder typed = new StringBuilder();
        for (Button slot : LaunchTest.buttons(game, true)) typed.append(slot.getText());
        assertEquals(key.getText().toString(), typed.toString());
        // a level looked at ahead of play is in the future until it is reached
        assertTrue(games().getLevel(5).isInFuture());
        games().setLevel(5);
        assertFalse(games().getLevel(5).isInFuture());
    }

    @Test
    public void externalStorageAndFailedDownloadRetried() throws Exception {
        UserPreferences.getInstance(RuntimeEnvironment.getApplication()).setUseExternalStorage(true);
        // One 500 for FLAKY and then success: two requests in all, and every picture on external
        // storage.
        failing = 1;
        flakyRequests.set(0);
        try {
            PlayActivity[] play = new PlayActivity[1];
            download(openLevel4(play), GameManager.ImageLocation.External);
            assertEquals(2, flakyRequests.get());
            assertFalse(play[0].isFinishing());
        } finally {
            failing = 0;
        }
    }

    @Test
    public void pictureThatNeverArrivesIsTriedTwiceThenGivenUp() throws Exception {
        // FLAKY never succeeds, and two requests show one retry before it is given up; the level-5
        // picture at index 1 stays None.
        failing = Integer.MAX_VALUE;
        flakyRequests.set(0);
        try {
            PlayActivity[] play = new PlayActivity[1];
            Dialog dlg = openLevel4(play);
            dlg.findViewById(R.id.okayBtn).performClick();
            waitFor(() -> !dlg.isShowing());
            assertEquals(2, flakyRequests.get());
            assertEquals(GameManager.ImageLocation.None, games().getImageLocation(games().getLevel(5).getImages()[1]));
            settle();
            assertFalse(play[0].isFinishing()); // level 4's pictures came: play goes on
        } finally {
            failing = 0;
        }
    }

    @Test
    public void closingWithoutPicturesFinishesGame() throws Exception {
        PlayActivity[] play = new PlayActivity[1];
        Dialog dlg = openLevel4(play);
        // Closing without downloading leaves level 4 without pictures, so the game screen
        // finishes.
        dlg.findViewById(R.id.btnClose).performClick();
        settle();
        assertFalse(dlg.isShowing());
        assertTrue(play[0].isFinishing());
    }
}
