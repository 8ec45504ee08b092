/*
 * Runs the play screen. It wires the game view and header view to listener objects, and turns game
 * events into rate prompts, interstitial ads and managed dialogs. Three flags decide when the
 * on-screen keyboard may come back on: dialogVisible, isScreenUnlocked and isActive. Lifecycle
 * callbacks, dialog prepare and dismiss, and screen-lock callbacks from the application all update
 * them. The keyboard is only enabled when no dialog is up, the screen is unlocked and a stage is
 * actually being played. A preference listener is registered in onResume and removed in onPause,
 * and it keeps the coin display and ad hiding in step with stored preferences.
 */
package com.fenlalor.wtw2.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.chartboost.sdk.Chartboost;
import com.fenlalor.wtw2.R;
import com.fenlalor.wtw2.TheApp;
import com.fenlalor.wtw2.core.Resources;
import com.fenlalor.wtw2.dialog.BuyCoinsDialog;
import com.fenlalor.wtw2.dialog.DownloadImagesDialog;
import com.fenlalor.wtw2.dialog.MessageDialog;
import com.fenlalor.wtw2.dialog.RateUsDialog;
import com.fenlalor.wtw2.dialog.UseHintsDialog;
import com.fenlalor.wtw2.g_billing.GInAppStoreV3;
import com.fenlalor.wtw2.manager.GameManager;
import com.fenlalor.wtw2.manager.NotificationsManager;
import com.fenlalor.wtw2.manager.SoundManager;
import com.fenlalor.wtw2.manager.UserPreferences;
import com.fenlalor.wtw2.model.Settings;
import com.fenlalor.wtw2.model.Stage;
import com.fenlalor.wtw2.view.GameHeaderView;
import com.fenlalor.wtw2.view.GameView;
import com.fenlalor.wtw2.view.ScaleUtil;

public class PlayActivity extends Activity implements ScreenLockDetectionListener {


    GameHeaderView headerView;
    GameView theGame;
    /**
     * Assigned only in gameListener.onNewStage, so it stays null until the game view reports its
     * first stage. The hint listener, hint dialog preparation, rate prompt and interstitial check
     * all read it.
     */
    Stage stage;
    /**
     * Set to true in onPrepareDialog for every managed dialog and cleared by the dismiss
     * listeners. While true, neither onResume nor onScreenChangeState turns the keyboard on.
     */
    boolean dialogVisible = false;
    /**
     * Starts true so the first onResume can enable the keyboard before any screen callback has
     * arrived.
     */
    boolean isScreenUnlocked = true;
    /**
     * False between onPause and onResume. Only onScreenChangeState needs it, because onResume sets
     * it before running its own check.
     */
    boolean isActive = true;

    /**
     * Ids for the managed dialogs. The same id flows through showDialog, onCreateDialog and
     * onPrepareDialog.
     */
    private static final int HINT_DIALOG = 1001;
    private static final int BUY_DIALOG = 1002;
    private static final int DOWNLOAD_LEVELS_DIALOG = 1003;
    /**
     * The two cache names alternate, so the next ad is cached under a different name from the one
     * just shown.
     */
    private static final String CHARTBOOST_CACHE1 = "cb1";
    private static final String CHARTBOOST_CACHE2 = "cb2";


    Chartboost mChartBoost;
    /**
     * Holds the name last passed to cacheInterstitial. It stays null when onCreate skipped caching
     * because ads were hidden or disabled.
     */
    String mCurrentCbCache;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SoundManager.getInstance(getApplicationContext()); // just init the sound manager
        setContentView(R.layout.ll_activity_game_2);
        ScaleUtil.scaleRoot(findViewById(R.id.root), false, Resources.getFont(this));
        UserPreferences prefs = UserPreferences.getInstance(this);

        // The activity and listener are attached before setStage below, so any callbacks the stage
        // load triggers reach gameListener.
        theGame = (GameView) findViewById(R.id.theGame);
        theGame.setActivity(this);
        theGame.setGameListener(gameListener);

        headerView = (GameHeaderView) findViewById(R.id.header);
        headerView.setHeaderListener(headerListener);
        // Keeps the header drawn above the game view within their shared parent.
        headerView.bringToFront();

        ((TheApp)getApplication()).setScreenListener(this);

        // Loads whatever level GameManager currently holds as the starting stage.
        theGame.setStage(GameManager.getInstance(getApplicationContext()).getCurrentLevel());

        mChartBoost = Chartboost.sharedChartboost();


        // Registers this activity with the shared ad instance. Because the delegate is null, no ad
        // events are reported back here.
        mChartBoost.onCreate(
                this,                                       //Activity
                "YOUR_CHARTBOOST_APP_ID",                   //chartboost AppID
                "YOUR_CHARTBOOST_APP_SIGNATURE",            //chartboost AppSig
                null);                                                 //ChartboostDelegate
        mChartBoost.startSession();   // make sure to start a new session since they've started a new activity


        // An interval of zero disables interstitials, both here and in checkAndShowInterstitial.
        if (!prefs.shouldHideAds() && prefs.getSettings().getShowInterstitialEvery() != 0) { // start caching the first ad
            mCurrentCbCache = CHARTBOOST_CACHE1;
            mChartBoost.cacheInterstitial(mCurrentCbCache);


        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            // Pairs with the registration in onResume. While paused, coin and ad-hiding changes
            // are not heard.
            PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).unregisterOnSharedPreferenceChangeListener(prefListener);
        } catch (Exception e) {
            // We can't do anything if the removal of the listener doesn't work...
        }
        // The keyboard is off while paused. onResume may turn it back on.
        theGame.setKeyboardActive(false);
        isActive = false;
    }

    /**
     * This is an override for Chartboost. or else when you hit back
     * the interstitial wouldn't go away
     **/
    @Override
    public void onBackPressed() {
        if (!mChartBoost.onBackPressed()) {
            // If an interstitial was on screen, exit the chartboost(close the interstitial) else exit the activity
            super.onBackPressed();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        mChartBoost.onStart(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        theGame.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // handle preference changes
        PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).registerOnSharedPreferenceChangeListener(prefListener);
        // Re-reads coins on resume, because coin changes made while paused were missed while the
        // listener was unregistered.
        headerView.setCoins(UserPreferences.getInstance(this).getCoins());
        theGame.onResume();

        isActive = true;
        // The same three conditions as onScreenChangeState. isActive was just set, so it needs no
        // check here.
        if (!dialogVisible && isScreenUnlocked && theGame.isActuallyPlaying()) {
            theGame.setKeyboardActive(true);
        }
    }

    /**
     * A COINS change refreshes the header. A HIDE_AD change that turns hiding on hides ads in the
     * game view. Turning hiding off does nothing here.
     */
    SharedPreferences.OnSharedPreferenceChangeListener prefListener = new SharedPreferences.OnSharedPreferenceChangeListener() {

        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            if (UserPreferences.COINS.equals(key)) {
                headerView.setCoins(UserPreferences.getInstance(PlayActivity.this).getCoins());
            } else if (UserPreferences.HIDE_AD.equals(key)) {
                // Falls back to false when the key has been removed, so ads are left as they are.
                boolean hide = sharedPreferences.getBoolean(key, false);
                if (hide) {
                    theGame.hideAds();
                }
            }
        }
    };


    /**
     * Shared by the hint and buy dialogs. It re-enables the keyboard on dismiss only while the
     * screen is unlocked and a stage is being played.
     */
    DialogInterface.OnDismissListener dialogDismissListener = new DialogInterface.OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface dialog) {
            if (isScreenUnlocked && theGame.isActuallyPlaying()) {
                theGame.setKeyboardActive(true);
            }
            // Cleared even when the keyboard stays off, so a later unlock or resume can still
            // enable it.
            dialogVisible = false;
        }
    };

    GameHeaderView.HeaderListener headerListener = new GameHeaderView.HeaderListener() {

        @Override
        public void onCoinsPressed() {
            SoundManager.playButtonSound();
            // Managed dialogs are created once and then reused, so the buy dialog keeps its
            // instance across shows, unlike the hint dialog.
            showDialog(BUY_DIALOG);
        }

        @Override
        public void onBackPressed() {
            SoundManager.playButtonSound();
            // go back home
            finish();
        }
    };

    /**
     * Button 1 removes letters and marks the bomb as used on the current stage. onPrepareDialog
     * passes that flag to the hint dialog the next time it opens. Button 2 reveals one letter.
     */
    UseHintsDialog.DialogListener useHintsDialogListener = new UseHintsDialog.DialogListener() {
        @Override
        public void onButton1Pressed() {
            theGame.removeLetters();
            stage.setBombUsed(true);
        }

        @Override
        public void onButton2Pressed() {
            SoundManager.playHintSound();
            theGame.revealALetter();
        }
    };

    /**
     * Check to see if we should display an interstitial. if so, show it and start to cache the
     * next interstitial into the other cache so it doesn't show up right after this one.
     *
     * @return true if an interstitial is showing, otherwise false.
     */
    boolean checkAndShowInterstitial(Stage stage) {
        UserPreferences prefs = UserPreferences.getInstance(this);
        boolean isShowing = false;
        if (!prefs.shouldHideAds()) {
            Settings settings = prefs.getSettings();
            int showInterstitialEvery = settings.getShowInterstitialEvery();
            // The zero check also keeps the modulo from dividing by zero. With an interval of 3,
            // stages 3, 6 and 9 trigger an ad and stage 4 does not.
            if (showInterstitialEvery != 0 &&
                    stage.getNumber() % showInterstitialEvery == 0) {
                mChartBoost.showInterstitial();
                // Flips between the two cache names. Starting from null it picks
                // CHARTBOOST_CACHE1.
                mCurrentCbCache = (mCurrentCbCache == CHARTBOOST_CACHE1) ? CHARTBOOST_CACHE2 : CHARTBOOST_CACHE1;
                mChartBoost.cacheInterstitial(mCurrentCbCache); //pre-cache the other interstitial ad
                isShowing = true;
            }
        }
        return isShowing;
    }


    /**
     * Returns true when the rate dialog was shown. The caller then skips the interstitial so the
     * two never stack. For example, with rateUsEvery 10, stage 20 and canRate true, the dialog
     * shows. An interval of 0 or less disables it.
     */
    boolean checkAndShowRateUs() {
        int rateUsEvery = UserPreferences.getInstance(this).getSettings().getRateUsEvery();
        boolean canRate = UserPreferences.getInstance(this).canRate();
        boolean shouldShow = rateUsEvery > 0 && canRate && stage.getNumber() % rateUsEvery == 0;

        if (shouldShow) {
            new RateUsDialog(this,
                    new Runnable() {
                        @Override
                        public void run() {
                            Intent i = new Intent(Intent.ACTION_VIEW);
                            // Builds a store link for this app's own package name.
                            i.setData(Uri.parse("market://details?id=" + getPackageName()));
                            try {
                                startActivity(i);
                            } catch (ActivityNotFoundException e) {
                                // No app can handle the market link, so the rating is not recorded.
                                return;
                            }
                            // Only reached after the store activity was started successfully.
                            UserPreferences.getInstance(PlayActivity.this).setRated();
                        }
                    }).show();
            return true;
        }
        return false;
    }

    private GameView.GameListener gameListener = new GameView.GameListener() {

        @Override
        public void onNewState(GameView.State newState) {
            // Only the Correct state is handled and all other states are ignored. The rate prompt
            // takes priority, and the interstitial check runs only when no rate prompt appeared.
            switch (newState) {
                case Correct:
                    // ad shown after a level completes:
                    if (!checkAndShowRateUs()) {
                        checkAndShowInterstitial(stage);
                    }
                    break;
            }
        }

        @Override
        public void onAllLevelsSolved() {
            // Dismissing the message dialog in any way ends the activity.
            Dialog dlg = new MessageDialog(PlayActivity.this, R.string.won_dialog_title, R.string.won_dialog_message, null);
            dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    finish();
                }
            });
            dlg.show();
        }

        // The newStage argument is not used. The download dialog's dismiss listener re-reads the
        // current level from GameManager instead.
        @Override
        public void onNeedMoreImages(Stage newStage) {
            // need to download some more images
            showDialog(DOWNLOAD_LEVELS_DIALOG);
        }

        @Override
        public void onNewStage(Stage stage) {
            // Stored for the hint, rate and interstitial logic, and shown in the header.
            PlayActivity.this.stage = stage;
            headerView.setStage(stage);
        }

        @Override
        public void onHintClicked() {
            removeDialog(HINT_DIALOG); // built anew, so onPrepareDialog runs on every show
            showDialog(HINT_DIALOG);
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The billing store gets the first look at results. Only the results it does not handle go
        // to the superclass.
        if (!GInAppStoreV3.getInstance(getApplicationContext()).onActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Returns null for any id not listed below.
        Dialog dlg = null;

        switch ( id ) {
            case HINT_DIALOG:
                dlg = new UseHintsDialog(this, useHintsDialogListener);
                dlg.setOwnerActivity(this);
                dlg.setOnDismissListener(dialogDismissListener);
                break;
            case BUY_DIALOG:
                dlg = new BuyCoinsDialog(this);
                dlg.setOwnerActivity(this);
                dlg.setOnDismissListener(dialogDismissListener);
                break;
            // On dismiss, if images for the current level are still unavailable, the activity
            // finishes. Otherwise it loads that level and turns the keyboard back on.
            // dialogVisible is cleared only on that second path.
            case DOWNLOAD_LEVELS_DIALOG:
                dlg = new DownloadImagesDialog(this);
                dlg.setOwnerActivity(this);
                dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {

                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        Stage s = GameManager.getInstance(PlayActivity.this).getCurrentLevel();
                        if (!GameManager.getInstance(PlayActivity.this).areImagesAvailable(s)) {
                            finish(); // couldn't download, so finish this activity
                        } else {
                            theGame.setStage(s); // get latest stage
                            theGame.setKeyboardActive(true);
                            dialogVisible = false;
                        }
                    }
                });
                break;
        }

        return dlg;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        // Runs before every show of a managed dialog, so the flag is set before the dialog
        // appears.
        dialogVisible = true;
        switch (id) {
            // This case has no break. It falls through, so the keyboard is switched off for all
            // three dialogs after the bomb state is passed in.
            case HINT_DIALOG:
                ((UseHintsDialog) dialog).setBombUsed(stage.isBombUsed());
            case BUY_DIALOG:
            case DOWNLOAD_LEVELS_DIALOG:
                theGame.setKeyboardActive(false);
                break;
        }
        super.onPrepareDialog(id, dialog);
    }

    @Override
    public void onScreenChangeState(boolean screenOn, boolean screenUnlocked) {
        isScreenUnlocked = screenUnlocked;
        // The isActive check keeps an unlock that arrives while paused from enabling the keyboard.
        if (isActive && !dialogVisible && isScreenUnlocked && theGame.isActuallyPlaying()) {
            theGame.setKeyboardActive(true);
        }
    }

    @Override
    protected void onStop() {
        // Records the last-run time and schedules the next notification every time the activity
        // stops.
        UserPreferences.getInstance(this).setLastRun(System.currentTimeMillis());
        NotificationsManager.scheduleNextNotification(this);
        super.onStop();
        mChartBoost.onStop(this);
    }
}
