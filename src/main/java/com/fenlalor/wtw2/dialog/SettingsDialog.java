/*
 * Settings dialog with two toggles, sound and external storage, each initialized from
 * UserPreferences and written back on every click.
 */
package com.fenlalor.wtw2.dialog;

import android.content.Context;
import android.view.View;
import android.widget.Checkable;

import com.fenlalor.wtw2.R;
import com.fenlalor.wtw2.manager.SoundManager;
import com.fenlalor.wtw2.manager.UserPreferences;

public class SettingsDialog extends GameDialog {

    public SettingsDialog(Context context) {
        super(context);

        setContentView(R.layout.dd_settings);

        ((Checkable) (findViewById(R.id.soundCheck))).setChecked(UserPreferences.getInstance(getContext()).isSoundEnabled());
        // The view's checked state at click time is saved as the new sound setting, then the
        // button sound is played.
        findViewById(R.id.soundCheck).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Checkable c = (Checkable) v;
                boolean b = c.isChecked();
                UserPreferences.getInstance(getContext()).setSoundEnabled(b);
                SoundManager.playButtonSound();
            }
        });

        ((Checkable) (findViewById(R.id.externalCheck))).setChecked(UserPreferences.getInstance(getContext()).shouldUseExternalStorage());
        findViewById(R.id.externalCheck).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Checkable c = (Checkable) v;
                boolean b = c.isChecked();
                // DownloadImagesDialog reads this choice on each show, so the change applies to
                // the next download run.
                UserPreferences.getInstance(getContext()).setUseExternalStorage(b);
                SoundManager.playButtonSound();
            }
        });
    }

}
