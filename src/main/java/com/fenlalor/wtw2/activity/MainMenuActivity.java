/*
 * Entry screen of the app. onCreate inflates and scales the menu, then wires Play to start
 * PlayActivity and Settings to open a SettingsDialog, each playing the button sound first. The
 * reminder notification follows the screen's visibility: onResume clears it and onStop schedules
 * the next, so each return to the menu removes what leaving it set up.
 */
package com.fenlalor.wtw2.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.fenlalor.wtw2.R;
import com.fenlalor.wtw2.core.Resources;
import com.fenlalor.wtw2.dialog.SettingsDialog;
import com.fenlalor.wtw2.manager.NotificationsManager;
import com.fenlalor.wtw2.manager.SoundManager;
import com.fenlalor.wtw2.view.ScaleUtil;

/**
 * Launcher screen: Play opens the game screen and Settings the settings dialog. Showing it clears
 * the reminder notification; leaving it schedules the next one.
 */
public class MainMenuActivity extends Activity {

    private static final int SETTINGS_DIALOG = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Called before any click handler can run; the returned instance is not kept here.
        SoundManager.getInstance(getApplicationContext());
        setContentView(R.layout.ll_main_menu);
        ScaleUtil.scaleRoot(findViewById(R.id.root), false, Resources.getFont(this));

        findViewById(R.id.playBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SoundManager.playButtonSound();
                startActivity(new Intent(MainMenuActivity.this, PlayActivity.class));
            }
        });
        findViewById(R.id.settingsBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SoundManager.playButtonSound();
                // Managed dialog: the platform calls onCreateDialog once per id and shows that
                // same instance again on later calls.
                showDialog(SETTINGS_DIALOG);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        NotificationsManager.clearNotification(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // This also runs when PlayActivity covers the menu; coming back then triggers onResume,
        // which clears the notification again.
        NotificationsManager.scheduleNextNotification(this);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dlg = new SettingsDialog(this);
        dlg.setOwnerActivity(this);
        return dlg;
    }
}
