/*
 * Rate-us variant of the message dialog, restyled with a yellow, enlarged title without top margin
 * and a centered message.
 */
package com.fenlalor.wtw2.dialog;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenlalor.wtw2.R;

public class RateUsDialog extends MessageDialog {
    public RateUsDialog(Context context, final Runnable okayListener) {
        super (context, R.string.rate_us_title, R.string.rate_us_message, okayListener);

        TextView title = (TextView)findViewById(R.id.title);
        title.setTextColor(Color.YELLOW);

        ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) title.getLayoutParams();
        mlp.topMargin = 0;
        // Scales from the current pixel size, e.g. a 40 px title becomes 60 px.
        title.setTextSize(TypedValue.COMPLEX_UNIT_PX, title.getTextSize() * 1.5f);

        TextView message = (TextView)findViewById(R.id.message);
        message.setGravity(Gravity.CENTER_HORIZONTAL);
    }
}
