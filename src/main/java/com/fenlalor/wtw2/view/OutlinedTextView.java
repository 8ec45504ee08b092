/*
 * Draws its text itself in two passes: a stroke-style StaticLayout in strokeColor, then the fill
 * layout over it, so the outline sits behind the letters. Both layouts are cached. Any setter that
 * changes the text, size, face, color, shadow, scale or line limit nulls mTextLayout, and onDraw
 * then rebuilds both from the measured width. The paints belong to this class rather than
 * TextView, and when isPaintPrepared is false the rebuild calls preparePaint first. Every compound
 * padding grows by strokeWidth so the outline fits inside the bounds.
 */
package com.fenlalor.wtw2.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import com.fenlalor.wtw2.R;

/**
 * Displays text with an outline drawn around it.
 */
public class OutlinedTextView extends TextView {
   protected int strokeColor = 0;
   protected int strokeWidth = 0;
   private TextPaint textPaint = new TextPaint();
   private TextPaint outlinePaint = new TextPaint();
   /**
    * Line limit for drawing, where 0 means no limit; it comes from android:maxLines or
    * setMaxLines.
    */
   int maxLines = 0;
    Layout mTextLayout;
    Layout mStrokeLayout;
    boolean isPaintPrepared;
    int shadowColor;
    float shadowRadius;
    float shadowDy;
    float shadowDx;
    /**
     * Mirrored from setLineSpacing so the StaticLayouts match TextView's spacing.
     */
    float mLineAdd=0;
    float mLineMult=1;


   /**
    * No preparePaint call here and the stroke stays 0; the paints are set up at the first layout
    * build, since isPaintPrepared starts false.
    */
   public OutlinedTextView(Context context) {
      super(context);
   }
   
   public OutlinedTextView(Context context, AttributeSet attrs) {
      super(context, attrs);
      TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.OutlinedTextView);
      strokeColor = array.getColor(R.styleable.OutlinedTextView_strokeColor, Color.TRANSPARENT);
      strokeWidth = array.getDimensionPixelSize(R.styleable.OutlinedTextView_strokeWidth, 0);
       maxLines = array.getInt(R.styleable.OutlinedTextView_android_maxLines,0);
      array.recycle();
       setHorizontallyScrolling(false);
       preparePaint();
   }
   
   public OutlinedTextView(Context context, AttributeSet attrs, int defStyle) {
      super(context, attrs, defStyle);
      TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.OutlinedTextView);
      strokeColor = array.getColor(R.styleable.OutlinedTextView_strokeColor, Color.TRANSPARENT);
      strokeWidth = array.getDimensionPixelSize(R.styleable.OutlinedTextView_strokeWidth, 0);
       maxLines = array.getInt(R.styleable.OutlinedTextView_android_maxLines,0);
      array.recycle();
       setHorizontallyScrolling(false);
       preparePaint();
   }

   /**
    * Changes both the outline and its padding, so a new measure and a redraw are requested.
    */
   public void setStroke(int color, int width) {
      strokeColor = color;
      strokeWidth = width;
      mTextLayout = null;
      isPaintPrepared = false;
      this.requestLayout();
      this.invalidate();
   }

    @Override
    public void setShadowLayer(float radius, float dx, float dy, int color) {
        super.setShadowLayer(radius, dx, dy, color);
        this.shadowColor = color;
        this.shadowRadius = radius;
        this.shadowDx = dx;
        this.shadowDy = dy;
        isPaintPrepared = false;
        mTextLayout = null;
    }

    @Override
    public void setMaxLines(int maxlines) {
        super.setMaxLines(maxlines);
        maxLines  = maxlines;
        mTextLayout = null;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Dropping the layout makes the next draw wrap to the new measured width.
        mTextLayout = null;
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

    }



    /**
     * Each side grows by strokeWidth, which also narrows the wrapping width in makeNewLayout.
     */
    @Override
   public int getCompoundPaddingTop() {
      return super.getCompoundPaddingTop() + strokeWidth;
   }

    public int getCompoundPaddingBottom() {
        return super.getCompoundPaddingBottom() + strokeWidth;
    }

    public int getCompoundPaddingLeft() {
        return super.getCompoundPaddingLeft() + strokeWidth;
    }

    public int getCompoundPaddingRight() {
        return super.getCompoundPaddingRight() + strokeWidth;
    }

    /**
     * Builds the fill layout at the text width and the outline layout 2*strokeWidth wider, with
     * both aligned by the horizontal gravity. Measured width 200, padding 10 per side and stroke 3
     * give w = 200 - 13 - 13 = 174 and an outline width of 180.
     */
    void makeNewLayout(int w_measured)
    {
        int gravity = getGravity();

        Layout.Alignment align;
        switch (gravity & Gravity.HORIZONTAL_GRAVITY_MASK) {
            case Gravity.CENTER_HORIZONTAL:
                align = Layout.Alignment.ALIGN_CENTER;
                break;
            case Gravity.RIGHT:
                align = Layout.Alignment.ALIGN_OPPOSITE;
                break;
            default:
                align = Layout.Alignment.ALIGN_NORMAL;
        }
        int w = w_measured - getCompoundPaddingLeft() - getCompoundPaddingRight() ;
        if (!isPaintPrepared||textPaint==null||outlinePaint==null) {
            preparePaint();
        }
        CharSequence text = getText();
        mTextLayout = new StaticLayout(text, textPaint, w, align, mLineMult, mLineAdd, true);
        // Only the first maxLines lines are drawn, as many as TextView measured.
        if (maxLines > 0 && mTextLayout.getLineCount() > maxLines) {
            text = text.subSequence(0, mTextLayout.getLineEnd(maxLines - 1));
            mTextLayout = new StaticLayout(text, textPaint, w, align, mLineMult, mLineAdd, true);
        }
        mStrokeLayout = new StaticLayout(text, outlinePaint, w + (strokeWidth * 2), align, mLineMult, mLineAdd, true);

    }

   /**
    * setText followed by dropping the cached layout, so the next draw lays out the new text.
    */
   public void setText2(CharSequence text) {
      setText(text);
      mTextLayout = null;
   }   
   public void setText2(int id) {
      setText(id);
      mTextLayout = null;
   }

    public void setTextSize(float size) {
        super.setTextSize(size);
        mTextLayout = null;
        // Paint sizes follow getTextSize() in pixels, whatever unit was passed.
        textPaint.setTextSize(getTextSize());
        outlinePaint.setTextSize(getTextSize());

    }

    @Override
    public void setTextSize(int unit, float size) {
        super.setTextSize(unit, size);
        mTextLayout = null;
        textPaint.setTextSize(getTextSize());
        outlinePaint.setTextSize(getTextSize());

    }

    @Override
    public void setTypeface(Typeface tf) {
        super.setTypeface(tf);
        isPaintPrepared = false;
        mTextLayout = null;
    }

    @Override
    public void setTypeface(Typeface tf, int style) {
        super.setTypeface(tf, style);
        isPaintPrepared = false;
        mTextLayout = null;
    }

    @Override
    public void setTextColor(int color) {
        super.setTextColor(color);
        isPaintPrepared = false;
        mTextLayout = null;
    }

    @Override
    public void setTextColor(ColorStateList colors) {
        super.setTextColor(colors);
        isPaintPrepared = false;
        mTextLayout = null;
    }

    /**
     * The fill paint takes only the default color of the ColorStateList, so state-dependent colors
     * are not drawn. The outline paint gets strokeColor, STROKE style and strokeWidth. The shadow
     * goes only on the outline, and only when a nonzero color was set.
     */
    protected void preparePaint(){

        Typeface tf = getTypeface();
        ColorStateList textColor = getTextColors();

        textPaint.setColor(textColor.getDefaultColor());
        textPaint.setTypeface(tf);
        textPaint.setTextSize(getTextSize());
        textPaint.setAntiAlias(true);
        outlinePaint.setColor(strokeColor);
        outlinePaint.setTypeface(tf);
        outlinePaint.setTextSize(getTextSize());
        outlinePaint.setAntiAlias(true);
        outlinePaint.setStyle(Paint.Style.STROKE);
        outlinePaint.setStrokeWidth(strokeWidth);
        if (shadowColor!=0) {
            outlinePaint.setShadowLayer(shadowRadius, shadowDx, shadowDy, shadowColor);
        }
    }
    @Override
   protected void onDraw(Canvas c) {
        if (mTextLayout==null) {
            makeNewLayout(getMeasuredWidth());
  }

        int restoreCount = c.save();


      int gravity = getGravity();
      int verticalOffset = 0;
      if ((gravity & Gravity.VERTICAL_GRAVITY_MASK) != Gravity.TOP) {
          verticalOffset=getVerticalOffset(false);
      }
       int horizontalOffset=0;
       switch (gravity & Gravity.HORIZONTAL_GRAVITY_MASK) {
          case Gravity.LEFT:
              break;
          case Gravity.RIGHT:
              horizontalOffset=strokeWidth*2;
              break;
          case Gravity.CENTER_HORIZONTAL:
              horizontalOffset=strokeWidth;
              break;
      }
 

      
       c.translate(getCompoundPaddingLeft()-horizontalOffset, getCompoundPaddingTop() + verticalOffset);

       mStrokeLayout.draw(c);
      c.translate(horizontalOffset, 0);
      mTextLayout.draw(c);

      c.restoreToCount(restoreCount);

   }

    /**
     * Places the text between the extended paddings: a box of 100 with text 40 gives 60 for bottom
     * gravity and 30 otherwise, and text at least as tall as the box gets 0. Any exception in the
     * calculation yields 0, and forceNormal is not read.
     */
    private int getVerticalOffset(boolean forceNormal) {
          int voffset = 0;

           try {
               getExtendedPaddingTop();

           } catch (Exception e) {
               // Padding lookup can fail before the first measure pass;
               // measure once with the current size so the lookup below works.

               if (getMeasuredHeight()!=0&& getMeasuredWidth()!=0){
                    int widthSpec = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY);
                    int heightSpec = MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY);
                    super.onMeasure(widthSpec,heightSpec);
               }

           }
          try {

              int gravity = getGravity() & Gravity.VERTICAL_GRAVITY_MASK;

              Layout l = mTextLayout;

              if (gravity != Gravity.TOP) {
                  int boxht = getMeasuredHeight() - getExtendedPaddingTop() - getExtendedPaddingBottom();
                  int textht = l.getHeight();

                  if (textht < boxht) {
                      if (gravity == Gravity.BOTTOM)
                          voffset = boxht - textht;
                      else
                          voffset = (boxht - textht) >> 1;
                  }
              }
          } catch (Exception e){}
          return voffset;
      }

    @Override
    public void setLineSpacing(float add, float mult) {
        super.setLineSpacing(add, mult);
        mLineAdd = add;
        mLineMult = mult;
    }

    /**
     * Returns the fill paint this class draws with, not TextView's own, so measurements made with
     * it match what is drawn.
     */
    public TextPaint getPaint() {
        return textPaint;
    }

    public void setTextScaleX(float size){
        super.setTextScaleX(size);
        mTextLayout = null;
        // preparePaint does not set the scale, so it is applied to both paints here.
        textPaint.setTextScaleX(size);
        outlinePaint.setTextScaleX(size);
    }

}
