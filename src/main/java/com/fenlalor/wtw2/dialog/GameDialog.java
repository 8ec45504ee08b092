/*
 * Base for the game's dialogs: applies the transparent dialog style, scales each content layout
 * with the shared game font, and wires an optional close button. When a layout has root and
 * contents views, show() makes a tap on the root dismiss the dialog only if setCancelable(true)
 * was called before showing.
 */
package com.fenlalor.wtw2.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.fenlalor.wtw2.R;
import com.fenlalor.wtw2.core.Resources;
import com.fenlalor.wtw2.manager.SoundManager;
import com.fenlalor.wtw2.view.ScaleUtil;

public class GameDialog extends Dialog {

    boolean mCancellable;

    public GameDialog(Context context) {
        super(context, R.style.Dialog_transparents);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);

        // Runs for every layout set through here, so each dialog's views are scaled and given the
        // game font before subclasses touch them.
        ScaleUtil.scaleRoot(findViewById(R.id.root), false, Resources.getFont(getContext()));

        // Layouts without a btnClose view simply get no close handler.
        View btnClose = findViewById(R.id.btnClose);
        if (btnClose != null) {
            btnClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SoundManager.playButtonSound();
                    dismiss();
                }
            });
        }
    }

    @Override
    public void show() {
        super.show();

        View root = findViewById(R.id.root);
        View contents = findViewById(R.id.contents);

        if (root != null && contents != null) {
            // Decided at show time from the flag recorded by setCancelable, so that call must come
            // before show().
            if (this.mCancellable) {
                root.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                    }
                });
                // swallow clicks on the contents so they don't reach the root
                contents.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
            } else {
                root.setOnClickListener(null);
            }
        }
    }

    @Override
    public void setCancelable(boolean flag) {
        // Kept locally because show() needs the flag when wiring the outside-tap handler.
        super.setCancelable(flag);

        this.mCancellable = flag;
    }
}
