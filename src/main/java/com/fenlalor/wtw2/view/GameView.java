/*
 * Runs one stage by wiring the keyboard, answer view, images view, stage-won view and ad container
 * together and passing events to a GameListener, which must be set before setStage or any state
 * change. States reported by ResponceView drive sounds, coins, the stage's bonus and the stage-won
 * screen. On a correct answer the next stage's pictures are preloaded, and OK on the stage-won
 * view shows it through setStage. removeLetters and revealALetter spend coins on hints, keeping
 * keyboard buttons disabled until a delayed re-enable.
 */
package com.fenlalor.wtw2.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.fenlalor.wtw2.R;
import com.fenlalor.wtw2.manager.GameManager;
import com.fenlalor.wtw2.manager.SoundManager;
import com.fenlalor.wtw2.manager.UserPreferences;
import com.fenlalor.wtw2.model.Stage;
import com.fenlalor.wtw2.util.MathUtils;

/**
 * Manages GameImagesView, KeyboardView and ResponceView views
 */
public class GameView extends RelativeLayoutFromResource {
    KeyboardView keyboardView;
    GameImagesView imagesView;
    ResponceView responceView;
    StageWonView stageWonView;
    AdCont adCont;
    GameManager manager;
    GameListener gameListener;
    View responseBgView, stageWonBgView;
    Stage stage;
    public GameView(Context context) {
        super(context);
        sharedConstructor();
    }
    public GameView(Context context, AttributeSet attrs) {
        super(context, attrs);
        sharedConstructor();
    }
    public GameView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        sharedConstructor();
    }
    void sharedConstructor() {
        setContentView(R.layout.vv_game);
        manager = GameManager.getInstance(getContext());
        keyboardView = (KeyboardView) findViewById(R.id.alKeyboard);
        imagesView = (GameImagesView) findViewById(R.id.gameImages);
        responceView = (ResponceView) findViewById(R.id.responceView);
        responseBgView = findViewById(R.id.correctResponseBg);
        stageWonBgView = findViewById(R.id.stageWonBg);
        stageWonView = (StageWonView) findViewById(R.id.stageWonView);
        keyboardView.setKeyboardListener(keyboardListener);
        keyboardView.setResponceView(responceView);
        responceView.setButtonListener(responceButtonListener);
        responceView.setBgView(responseBgView);
        responceView.setKeyboardView(keyboardView);
        responceView.setButtonBgResources(R.drawable.dd_btn_bg_blue, R.drawable.dd_btn_bg_grey, R.drawable.dd_btn_bg_green, R.drawable.dd_btn_bg_red);
        stageWonView.setStageSolvedListener(stageSolvedListener);
        stageWonView.setBackgroundView(stageWonBgView);
        adCont = (AdCont) findViewById(R.id.ad_frame);
    }
    public void setActivity(Activity activity) {
        adCont.start(activity, keyboardView, stageWonView);
    }

    public void onDestroy() {
        adCont.destroy();
    }

    public void hideAds() {
        adCont.hideAds();
    }

    public void needMoreSpace(View source, int space) {//responceView asks for more room; taken from the keyboard and the images
        if (source.equals(responceView)) {
            // Half the request plus one is asked of the keyboard; what it does not give becomes
            // extra side margins on the square images view, which so also loses height. With space
            // 40 and 15 given, offset is 25 and each margin grows by 13.
            int scaledKeyboardBy = keyboardView.decreaseHeight(space / 2 + 1);
            int offset = space - scaledKeyboardBy;
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams)imagesView.getLayoutParams();
            lp.leftMargin += offset / 2 + 1;
            lp.rightMargin += offset / 2 + 1;
            requestLayout();
        }
    }

    /**
     * A null stage leaves this view and the stage field unchanged; otherwise the stage is shown
     * even when its pictures are missing.
     */
    public void setStage(Stage stage) {
        if (stage == null) {//last level cleared
            gameListener.onAllLevelsSolved();
        } else {
            gameListener.onNewStage(stage);
            if (!manager.areImagesAvailable(stage)) {
                gameListener.onNeedMoreImages(stage);
            }
            this.stage = stage;
            keyboardView.setLetters(stage.getLetters());
            imagesView.setStage(stage);
            responceView.setWord(stage.getWord());
            responceView.setCanTouchButtons(true);
            keyboardView.bringToFront();
        }
    }

    /**
     * Keeps the answer above its backdrop and locks its buttons while the stage-won view is up.
     */
    public void showStageSolved() {
        responseBgView.setVisibility(VISIBLE);
        responseBgView.bringToFront();
        responceView.bringToFront();
        responceView.setCanTouchButtons(false);
        stageWonView.show(stage);
    }

    public void hideStageSolved() {
        keyboardView.setVisibility(VISIBLE);
        responseBgView.setVisibility(INVISIBLE);
        stageWonBgView.setVisibility(INVISIBLE);
        stageWonView.setVisibility(GONE);
    }

    public void setKeyboardActive(boolean active) {
        keyboardView.setActive(active);
    }

    public void onResume() {
        imagesView.onResume();
    }

    /**
     * A stage whose pictures are not yet available is not preloaded; setStage loads it when shown.
     */
    public void prepareStage(Stage nextStage) {
        if (nextStage != null && GameManager.getInstance(getContext()).areImagesAvailable(nextStage)) {
            imagesView.prepareNextStage(nextStage);
        }
    }

    /**
     * getCurrentLevel is read after stageSolved ran, so it returns the following stage; if it is
     * the object prepareStage preloaded, its bitmaps show without reloading.
     */
    StageWonView.StageSolvedListener stageSolvedListener = new StageWonView.StageSolvedListener() {
        public void onStageSolvedViewOkPressed() {
            setStage(GameManager.getInstance(getContext()).getCurrentLevel());
            hideStageSolved();
            setKeyboardActive(true);
        }
    };

    ResponceView.ButtonListener responceButtonListener = new ResponceView.ButtonListener() {
        public void onNewState(State state, State oldState) {
            GameView.this.onNewState(state, oldState);
        }
    };

    KeyboardView.KeyboardListener keyboardListener = new KeyboardView.KeyboardListener() {
        public void onHintButtonClick(View view) {
            // Hints are ignored while either view is animating or once the answer is correct.
            if (!keyboardView.isActing() && !responceView.isActing() && responceView.getState() != State.Correct) {
                gameListener.onHintClicked();
            }
        }
    };

    public void onNewState(State state, State oldState) {
        switch (state) {
            // Coins are added with the bonus before stageSolved is recorded, and the next stage is
            // fetched only afterwards.
            case Correct:
                SoundManager.playCorrectAnswerSound();
                showStageSolved();
                UserPreferences.getInstance(getContext()).addCoins(stage.getBonus());
                GameManager.getInstance(getContext()).stageSolved(stage);
                responseBgView.setBackgroundResource(R.drawable.d_green_bg);
                keyboardView.setActive(false);
                Stage nextStage = GameManager.getInstance(getContext()).getCurrentLevel();
                prepareStage(nextStage);
                break;
            case Fail:
                SoundManager.playWrongAnswerSound();
                //lower bonus
                int bonus = stage.getBonus();
                // Failing never drops the bonus below 1: 3 becomes 2, then 1, and stays 1.
                if (bonus > 1) {
                    bonus--;
                    stage.setBonus(bonus);
                    GameManager.getInstance(getContext()).updateLevelBonus(stage);
                }
                responseBgView.setBackgroundResource(R.drawable.wrong_bg);
                responseBgView.setVisibility(VISIBLE);
                break;
            case None:
                // Only a None that follows Fail hides the failure backdrop.
                if (oldState == State.Fail) {
                    responseBgView.setVisibility(GONE);
                }
                break;
        }
        gameListener.onNewState(state);
    }

    public boolean isActuallyPlaying() {
        return stageWonView.getVisibility() != VISIBLE;
    }

    public void removeLetters() {
        keyboardView.disableButtons(true);
        char[] remainingLetters = responceView.clearCharacters().toLowerCase().toCharArray();
        final char[] letters = stage.getWord().toCharArray();
        // Each cleared character zeroes the first still-unzeroed equal character of a copy of the
        // word, so repeats match one for one: word "apple" with cleared "p" leaves a, 0, p, l, e.
        for (int i = 0; i < remainingLetters.length; i++) {
            char c = remainingLetters[i];

            for (int j = 0; j < letters.length; j++) {
                if (c == letters[j]) {
                    letters[j] = 0;
                    break;
                }
            }
        }
        // Starts after 150 ms, then retries every 51 ms until neither view is animating. Words of
        // 4 to 6 letters remove 6 keys, others 7; the price is charged here, the sound follows 300
        // ms later and buttons return after 600 ms.
        keyboardView.postDelayed(new Runnable() {
            public void run() {
                if (!responceView.isActing() && !keyboardView.isActing()) {
                    int numbToRemove = 7;
                    if (stage.getWord().length() > 3 && stage.getWord().length() <= 6) {
                        numbToRemove = 6;
                    }
                    keyboardView.hideAllBut(letters, numbToRemove);
                    int price = UserPreferences.getInstance(getContext()).getSettings().getRemoveLettersPrice();
                    UserPreferences.getInstance(getContext()).addCoins(-price);
                    keyboardView.postDelayed(new Runnable() {
                        public void run() {
                            SoundManager.playBombSound();
                        }
                    }, 300);
                    postEnableButtons(600);
                } else {//try harder
                    keyboardView.postDelayed(this, 51);
                }
            }
        }, 150);
    }

    /**
     * The first try runs at once on the calling thread. A position is drawn until
     * canRevealCharacter accepts it; after 100 draws it gives up with no charge, and coins are
     * taken only if clickButton reports the key was pressed.
     */
    public void revealALetter() {
        keyboardView.disableButtons(true);
        responceView.clearCharacters();
        //click button of the one chosen character
        new Runnable() {
            public void run() {
                if (!responceView.isActing() && !keyboardView.isActing()) {//give up after 100 random tries
                    int i = 0;
                    int pos;
                    do {
                        pos = MathUtils.random(stage.getWord().length() - 1);
                        if (++i > 100) {
                            postEnableButtons(100);
                            return;
                        }
                    } while (!responceView.canRevealCharacter(pos));
                    String character = stage.getWord().substring(pos, pos + 1);
                    int price = UserPreferences.getInstance(getContext()).getSettings().getRevealLetterPrice();
                    if (keyboardView.clickButton(character, pos)) {
                        UserPreferences.getInstance(getContext()).addCoins(-price);
                    }
                    postEnableButtons(300);
                } else {
                    responceView.postDelayed(this, 51);
                }
            }
        }.run();
    }

    /**
     * Posted on this view, so the re-enable runs on the UI thread after delay ms.
     */
    void postEnableButtons(int delay) {
        postDelayed(new Runnable() {
            public void run() {
                keyboardView.disableButtons(false);
            }
        }, delay);
    }

    public void setGameListener(GameListener gameListener) {
        this.gameListener = gameListener;
    }

    /**
     * Answer states that ResponceView reports to onNewState.
     */
    public enum State {None, Fail, Correct}

    public interface GameListener {
        void onHintClicked();
        void onAllLevelsSolved();
        void onNewStage(Stage stage);
        void onNewState(State state);
        void onNeedMoreImages(Stage stage);
    }
}
