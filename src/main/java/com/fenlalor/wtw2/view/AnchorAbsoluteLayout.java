/*
 * Serves as an anchor for absolutely placed children inside a RelativeLayout parent. While the
 * view has no parent, added children stay in it; once attached, onAttachedToWindow moves them out,
 * and later addView calls send them straight to the parent. addToParent turns each child's x and y
 * into left and top margins aligned with this view, and removeView falls back to the parent for
 * children that were moved. The parent must be a RelativeLayout, since each move casts getParent()
 * to it.
 */
package com.fenlalor.wtw2.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.RelativeLayout;

/**
 * Once attached, moves its children into the parent RelativeLayout,
 * positioned relative to this view's top-left corner.
 */
public class AnchorAbsoluteLayout extends AbsoluteLayout {
    public AnchorAbsoluteLayout(Context context) {
        super(context);
    }

    public AnchorAbsoluteLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AnchorAbsoluteLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void addView(View child) {
        if (getParent()==null) {
            super.addView(child);
        } else {
            addToParent(child, null);
        }
    }

    @Override
    public void addView(View child, ViewGroup.LayoutParams params) {
        if (getParent()==null) {
            super.addView(child, params);
        } else {
            // params must be AbsoluteLayout.LayoutParams here, or the cast throws
            // ClassCastException.
            addToParent(child, (AbsoluteLayout.LayoutParams) params);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (getParent() != null) {
            // Always takes index 0, because each removal shifts the remaining children down.
            while(getChildCount() != 0) {
                View child = getChildAt(0);
                // Read before removal so the child's x and y survive the move.
                AbsoluteLayout.LayoutParams lp = (AbsoluteLayout.LayoutParams) child.getLayoutParams();
                removeView(child);
                addToParent(child, lp);
            }
        }
    }

    private void addToParent(View v, AbsoluteLayout.LayoutParams sourceLP) {
        RelativeLayout.LayoutParams parentLP;
        if (sourceLP == null) {
            parentLP = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        } else {
            parentLP = new RelativeLayout.LayoutParams(sourceLP.width, sourceLP.height);
            // Example: x 10 and y 20 become margins of 10 and 20 from this view's left and top
            // edges.
            parentLP.leftMargin = sourceLP.x;
            parentLP.topMargin = sourceLP.y;
        }
        parentLP.addRule(RelativeLayout.ALIGN_TOP, getId());
        parentLP.addRule(RelativeLayout.ALIGN_LEFT, getId());
        ((RelativeLayout) getParent()).addView(v, parentLP);
    }

    @Override
    public void removeView(View view) {
        if (indexOfChild(view) >= 0) {
            super.removeView(view);
        } else if (getParent() != null) {
            ((RelativeLayout) getParent()).removeView(view);
        }
    }
}
