/*
 * Hint picker offering two paid hints whose prices come from the server settings. Each button
 * compares the user's coins with its price at click time: too few coins opens the coin shop on
 * top, otherwise the dialog closes and tells the listener which hint was chosen. Spending coins is
 * left to the listener.
 */
package com.fenlalor.wtw2.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.fenlalor.wtw2.R;
import com.fenlalor.wtw2.manager.SoundManager;
import com.fenlalor.wtw2.manager.UserPreferences;
import com.fenlalor.wtw2.model.Settings;

public class UseHintsDialog extends GameDialog {

    /**
     * Callbacks for the two hints; called only after the coin check passes and this dialog is
     * dismissed.
     */
    public interface DialogListener {
        void onButton1Pressed();
        void onButton2Pressed();
    }

    DialogListener mListener;

    /**
     * Prices are read once at construction; button1 is the remove-letters price, button2 the
     * reveal-letter price.
     */
    int mButton1Cost;
    int mButton2Cost;

    public UseHintsDialog(Context context, DialogListener listener) {
        super(context);

        mListener = listener;

        Settings settings = UserPreferences.getInstance(context).getSettings();
        mButton1Cost = settings.getRemoveLettersPrice();
        mButton2Cost = settings.getRevealLetterPrice();

        setContentView(R.layout.dd_hints_dialog);
        findViewById(R.id.button1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Coins are read at each click, so a purchase made in the shop counts on the next
                // tap. With 30 coins and a cost of 50, the shop opens and this dialog stays open.
                int coins = UserPreferences.getInstance(getContext()).getCoins();
                if (coins < UseHintsDialog.this.mButton1Cost) {
                    SoundManager.playButtonSound();
                    Dialog dlg = new BuyCoinsDialog(getContext());
                    // The owner activity is passed on because BuyCoinsDialog hands it to the store
                    // when buying.
                    dlg.setOwnerActivity(getOwnerActivity());
                    dlg.show();
                } else {
                    // Coins are not deducted here; the listener is responsible for that.
                    UseHintsDialog.this.dismiss();
                    UseHintsDialog.this.mListener.onButton1Pressed();
                }

            }
        });

        findViewById(R.id.button2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int coins = UserPreferences.getInstance(getContext()).getCoins();
                if (coins < UseHintsDialog.this.mButton2Cost) {
                    SoundManager.playButtonSound();
                    Dialog dlg =  new BuyCoinsDialog(getContext());
                    dlg.setOwnerActivity(getOwnerActivity());
                    dlg.show();
                } else {
                    UseHintsDialog.this.dismiss();
                    UseHintsDialog.this.mListener.onButton2Pressed();
                }

            }
        });

        ((TextView)findViewById(R.id.button1_price)).setText(Integer.toString(mButton1Cost));
        ((TextView)findViewById(R.id.button2_price)).setText(Integer.toString(mButton2Cost));
    }

    /**
     * Disables the remove-letters button when true and re-enables it when false.
     */
    public void setBombUsed(boolean bombUsed) {
        findViewById(R.id.button1).setEnabled(!bombUsed);
    }
}
