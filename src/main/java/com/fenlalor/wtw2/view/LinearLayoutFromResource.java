package com.fenlalor.wtw2.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Linear layout whose children and background are taken from a layout
 * resource that itself is a linear layout.
 */
public abstract class LinearLayoutFromResource extends LinearLayout {

    public LinearLayoutFromResource(Context context) {
        super(context);
    }

    public LinearLayoutFromResource(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LinearLayoutFromResource(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * The resource root must be a LinearLayout. Index 0 is taken each time because removing it
     * shifts the rest down, which keeps the original child order.
     */
    protected void setContentView(int resource){
        LinearLayout r = (LinearLayout)View.inflate(getContext(),resource,null);
        while (r.getChildCount()>0){
            View child = r.getChildAt(0);
            r.removeView(child);
            addView(child);
        }
        if (r.getBackground()!=null){
            this.setBackgroundDrawable(r.getBackground());
        }
    }
}
