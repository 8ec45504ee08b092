/*
 * Simple title-and-message dialog with one okay button. The two constructors differ only in taking
 * strings or string resource ids. Okay plays the button sound, dismisses, then runs the optional
 * listener.
 */
package com.fenlalor.wtw2.dialog;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.fenlalor.wtw2.R;
import com.fenlalor.wtw2.manager.SoundManager;

public class MessageDialog extends GameDialog {
    /**
     * A null okayListener makes the okay button just close the dialog.
     */
    public MessageDialog(Context context, String title, String message, final Runnable okayListener) {
        super(context);

        setContentView(R.layout.dd_message_dialog);
        ((TextView)findViewById(R.id.title)).setText(title);
        ((TextView)findViewById(R.id.message)).setText(message);
        findViewById(R.id.okayBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SoundManager.playButtonSound();
                // Dismissed before the listener runs, so the listener acts with this dialog
                // already closing.
                dismiss();
                if (okayListener != null)
                    okayListener.run();
            }
        });
    }

    public MessageDialog(Context context, int titleId, int messageId, final Runnable okayListener) {
        super(context);
        this.setContentView(R.layout.dd_message_dialog);
        ((TextView)findViewById(R.id.title)).setText(titleId);
        ((TextView)findViewById(R.id.message)).setText(messageId);
        findViewById(R.id.okayBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SoundManager.playButtonSound();
                dismiss();
                if (okayListener != null)
                    okayListener.run();
            }
        });
    }

    /**
     * Replaces the okay button label with the given string resource.
     */
    public void setOkButton(int resId) {
        TextView t = (TextView)findViewById(R.id.okayBtn);
        t.setText(resId);
    }
}
