/*
 * Shows a twelve-key letter board laid out as two rows of six, with a taller hint button to its
 * right, and feeds tapped letters into a ResponceView. setLetters shuffles which letter each key
 * shows, then animates hidden keys back in or flips the letters on keys already shown. A touch on
 * a key, or clickButton with a character, dissolves that key and hands its text to the response
 * view once the animation ends. hideAllBut dissolves the keys outside a given set, and
 * restoreButton brings a key back. setActive starts a repeating jump, with a sound, on the hint
 * button, and onMeasure sizes the board from fixed base dimensions times the scale from
 * setScreenScale.
 */
package com.fenlalor.wtw2.view;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.AbsoluteLayout;
import android.widget.Button;

import com.fenlalor.wtw2.R;
import com.fenlalor.wtw2.anim.Animations;
import com.fenlalor.wtw2.anim.SimpleAnimationListener;
import com.fenlalor.wtw2.manager.SoundManager;
import com.fenlalor.wtw2.util.MathUtils;

import java.util.ArrayList;

public class KeyboardView extends AnchorAbsoluteLayout implements ScaleUtil.SelfScaledView{
    private static final int DURATION = 100;
    private static final int WIGGLE_DELAY = 11000;
    /**
     * Unscaled width, used only when the parent leaves the width unspecified; the hint button ends
     * at 414 + 64 = 478, inside it.
     */
    private static final int WIDTH=480;

    private static final int TOP_MARGIN = 6;
    private static final int LEFT_MARGIN = 6;
    private static final int BOTTOM_MARGIN = 9;
    private static final int BUTTON_WIDTH = 63;
    private static final int BUTTON_HEIGHT = 63;
    private static final int SIDEBAR_WIDTH = 66;
    private static final int SIDEBAR_V_MARGIN_1 = 0;
    /**
     * (0 + 63) * 2 + 2 = 128 px, so the hint button spans both key rows.
     */
    private static final int SIDE_BUTTON_HEIGHT = (SIDEBAR_V_MARGIN_1+BUTTON_HEIGHT)*2+2;
    private static final int SIDE_BUTTON_WIDTH = 64;
    private static final int LETTER_V_MARGIN = 3;
    private static final int LETTER_H_MARGIN = 5;
    String mLetters;
    private ArrayList<Button> buttonKey = new ArrayList<Button>();
    private View btnHint;
    boolean isWiggling;
    private KeyboardListener mKeyboardListener;
    Typeface mTypeFace;
    boolean isActive;
    /**
     * Stays a permutation of 0..11 because only swaps change it: key i shows the letter at index
     * buttonPos[i] of mLetters.
     */
    public int[] buttonPos = new int[12];
    ResponceView mResponceView;
    private boolean disableButtons;
    /**
     * Unscaled height used by onMeasure. It is static, so setNoBottomMargin on one board changes
     * it for every instance; 144 equals 2*63 + 3 + 6 + 9, the value with a bottom margin.
     */
    private static int minHeight=144;
    boolean noBottomMargin;
    float mScaleFactor = 1f;

    public interface KeyboardListener{
        void onHintButtonClick(View button);
    }

    public KeyboardView(Context context) {
        super(context);
        sharedConstructor();
    }

    public KeyboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        sharedConstructor();
    }

    public KeyboardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        sharedConstructor();
    }

    private void sharedConstructor() {
        AbsoluteLayout.LayoutParams lp;
        for (int i=0; i< 12; i++) {
            buttonPos[i] = i;
        }
        // All 12 keys are created here at their grid slots; later calls change only their text,
        // visibility and animation, never the number of keys.
        for (int x=0; x< 12; x++) {
            Point p = getPositionKey(x);
            lp = new AbsoluteLayout.LayoutParams(
                    BUTTON_WIDTH, BUTTON_HEIGHT, p.x, p.y);
            Button button;
           button = (Button)View.inflate(getContext(),R.layout.button_key,null);
            button.setOnTouchListener(selectChar);
            button.setBackgroundResource(R.drawable.dd_btn_bg_blue);

            addView(button, lp);
            buttonKey.add(button);
        }

        ImageView iv = new ImageView(this.getContext());
        // Placed just right of the sixth column: x = (63 + 5) * 6 + 6 = 414, y = 6.
        iv.setLayoutParams(new AbsoluteLayout.LayoutParams(SIDE_BUTTON_WIDTH, SIDE_BUTTON_HEIGHT,
                (BUTTON_WIDTH+LETTER_H_MARGIN)*6+LEFT_MARGIN, TOP_MARGIN));
        iv.setImageResource(R.drawable.btn_bomb);
        iv.setScaleType(android.widget.ImageView.ScaleType.FIT_CENTER);
        iv.setPadding(7, 7, 7, 7);
        iv.setBackgroundResource(R.drawable.dd_btn_bg_green);
        btnHint=iv;
        btnHint.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // disableButtons blocks both the sound and the listener call.
                if (!disableButtons) {
                    SoundManager.playButtonSound();
                    if (mKeyboardListener!=null) {
                        mKeyboardListener.onHintButtonClick(v);
                    }
                }

            }
        });
        addView(iv);
    }


    /**
     * Six keys per row; for example, index 7 is row 1, column 1, giving y = 1*(63+3)+6 = 72 and x
     * = 1*(63+5)+6 = 74.
     */
    Point getPositionKey(int index) {
        Point p = new Point();
        p.y = (index/6)*(BUTTON_HEIGHT+LETTER_V_MARGIN)+TOP_MARGIN;
        p.x = (index%6)*(BUTTON_WIDTH+LETTER_H_MARGIN)+LEFT_MARGIN;
        return p;
    }


    /**
     * Raises each key and then the hint button within this layout, so the hint button ends on top;
     * the superclass is not called, so this view keeps its place in its own parent.
     */
    @Override
	public void bringToFront() {
		for (int i=0; i<buttonKey.size();i++) {
			buttonKey.get(i).bringToFront();
		}		
		btnHint.bringToFront();
	}

    /**
     * Five passes, each swapping every entry, from last to first, with the entry at an index from
     * MathUtils.random.
     */
    private void shufflePosition() {
        for (int j=0;j<5;j++) {
            for (int i=buttonPos.length-1;i>=0;i--) {
                int ii = MathUtils.random(buttonPos.length-1);
                int temp  =buttonPos[i];
                buttonPos[i] = buttonPos[ii];
                buttonPos[ii] = temp;
            }
        }
	}

	/**
	 * Key i takes the letter at buttonPos[i]. A hidden key gets its text at once and grows in with
	 * an overshoot over 200 ms, after a delay of 200 + 100*i/3 ms (key 3 starts at 300 ms); a key
	 * already shown flips to its new letter. Only keys 0 to mLetters.length()-1 are touched.
	 */
	private void initButtons() {
		shufflePosition();
		for (int i=0; i< mLetters.length(); i++) {
			int pos = buttonPos[i];
			Button button = buttonKey.get(i);
			if (button.getVisibility()!=View.VISIBLE) {
                button.setText(mLetters.substring(pos, pos+1));
                restoreButton(button, Animations.Increase, DURATION*2, DURATION*2+(DURATION*i)/3, true);


            } else {
                replaceButtonChar(button, mLetters.substring(pos, pos + 1), pos);
            }
		} 
    }

	/**
	 * Each call reshuffles, so the same string usually lands on different keys.
	 */
	public void setLetters(String letters) {
		mLetters = letters;
		initButtons();
	}

	/**
	 * True while any letter key has an animation attached; the hint button is not checked.
	 */
	public boolean isActing() {
		for (int i=0; i< buttonKey.size(); i++) {
			if (buttonKey.get(i).getAnimation()!=null) {
				return true;				
			}
		}	
		return false;
	}

    /**
     * A key with text flips out after pos*100/3 ms (pos 6 waits 200 ms), takes the new letter only
     * when that ends, then flips in with no delay; a key with no text simply takes the letter.
     */
    void replaceButtonChar(final Button button, final String ch, int pos) {
        if (button.getText()!=null&&button.getText().length()!=0) {
            Animation animation = Animations.FlipOutRight.getAnimation(DURATION * 2, (pos * DURATION) / 3);
            button.startAnimation(animation);
            animation.setAnimationListener(new SimpleAnimationListener() {

                @Override
                public void onAnimationEnd(Animation animation) {
                    button.setText(ch);
                    button.startAnimation(Animations.FlipInLeft.getAnimation(DURATION * 2, 0));
                }


            });
        } else {
            button.setText(ch);
        }
	}


    public void restoreButton(Object tag, Animations animations) {
        restoreButton(tag, animations, DURATION, 0, false);
    }
    /**
     * tag must be a Button. The key is made visible and raised before any animation. A null kind
     * falls back to Condense, while Animations.None returns right after showing the key, leaving
     * duration, delay and doOvershoot unused.
     */
    public void restoreButton(Object tag, Animations animations, int duration, int delay, boolean doOvershoot) {
        final Button button = (Button) tag;
        button.setVisibility(View.VISIBLE);
        button.bringToFront();
        Animation anm;
        if (animations==null) {
            anm = Animations.Condense.getAnimation(duration, delay);
        } else if (animations!=Animations.None){
            anm = animations.getAnimation(duration, delay);
        } else {
            return;
        }
        if (doOvershoot) {
            // Tension 2 makes the animation pass its end value and settle back.
            anm.setInterpolator(new OvershootInterpolator(2));
        }
        button.startAnimation(anm);

        anm.setAnimationListener(new SimpleAnimationListener());

    }


	/**
	 * Case-insensitive lookup by letter. A visible key holding the letter wins; failing that, any
	 * key holding it, even a hidden one, is shown again and used. Returns true as soon as a key
	 * matches, whatever clickButton(Button, int) then does, and false if no key holds the letter.
	 * disableButtons does not block this path.
	 */
	public boolean clickButton(String character, int pos) {
		for (int i=0; i< 12; i++) {
			Button btn = buttonKey.get(i);
			if (btn.getVisibility()==View.VISIBLE&&character.equalsIgnoreCase(btn.getText().toString())) {
				clickButton(btn, pos);
				return true;
			}
		}
		for (int i=0; i< 12; i++) {
			Button btn = buttonKey.get(i);
			if (character.equalsIgnoreCase(btn.getText().toString())) {
                btn.setVisibility(View.VISIBLE);
				clickButton(btn, pos);
				return true;
			}
		}
		return false;
	}

    /**
     * Only ACTION_DOWN is handled. Returning clickButton's result consumes the touch only when the
     * letter was taken, and touches pass pos -1.
     */
    OnTouchListener selectChar = new OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            if (!disableButtons) {
                int action = event.getAction();
                if (action==MotionEvent.ACTION_DOWN) {
                    return clickButton((Button) view, -1);
                }
            }
            return false;
        }
    };

    /**
     * Takes up to resizeHeight from the bottom margin and returns the amount taken: margin 20 with
     * 8 asked leaves 12 and returns 8, and margin 5 with 8 asked leaves 0 and returns 5. With
     * noBottomMargin nothing changes and 0 is returned. The layout params must be
     * MarginLayoutParams.
     */
    public int decreaseHeight(int resizeHeight) {
        int diffHeight=resizeHeight;
        if (noBottomMargin) {
            diffHeight=0;
        } else {
            ViewGroup.MarginLayoutParams lp = (MarginLayoutParams) getLayoutParams();
            if (lp.bottomMargin>resizeHeight) {
                lp.bottomMargin-=resizeHeight;
            } else {
                diffHeight=lp.bottomMargin;
                lp.bottomMargin=0;
            }
        }
        return diffHeight;
    }

    /**
     * Visible keys whose letter appears in chars stay; the others dissolve. Each matching entry is
     * zeroed so it keeps only one key, meaning a doubled letter needs two entries; the caller's
     * array is changed. numbToRemove drops by one per dissolved key, and the loop stops when it
     * reaches 0.
     */
    public void hideAllBut(char[] chars, int numbToRemove) {
        Button btn;
        for (int i=0; i< buttonKey.size(); i++) {
            btn = buttonKey.get(i);
            if (btn.getVisibility()==View.VISIBLE) {
                boolean staying = false;
                for (int j=0;j<chars.length;j++) {
                    if (btn.getText().charAt(0)==chars[j]) {
                        chars[j]= 0;
                        staying = true;
                        break;
                    }
                }
                if (!staying) {
                    vanishButton(btn);
                    numbToRemove--;
                }
                if (numbToRemove==0) return;
            }
        }

    }

    /**
     * Height is minHeight*scale, rounded, when the parent leaves it open or allows at least that
     * much; otherwise the parent's size is used, even if it is smaller. At scale 1.5 the base is
     * 216, so an AT_MOST limit of 200 gives 200. Width is the parent's size, or 480*scale when
     * unspecified.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);

        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        int width = widthSize;
        int height;
        if (heightMode == MeasureSpec.UNSPECIFIED ||
                (heightMode == MeasureSpec.AT_MOST && minHeight*mScaleFactor<=heightSize)) {
            height=(int)(minHeight *mScaleFactor+.5f);
        } else {
            height=heightSize;
        }
        if (widthMode==MeasureSpec.UNSPECIFIED) {
            width=(int)(WIDTH*mScaleFactor+.5f);
        }

        setMeasuredDimension(width,height);
    }


    /**
     * Dissolves over 500 ms with an anticipating start and hides the key only at the end, so the
     * key still reads as visible until then.
     */
    void vanishButton(final Button btn) {
        Animation animation = Animations.Dissolve.getAnimation(DURATION * 5, 0);
        animation.setInterpolator(new AnticipateInterpolator());
        btn.startAnimation(animation);
        animation.setAnimationListener(new SimpleAnimationListener() {

            @Override
            public void onAnimationEnd(Animation animation) {
                btn.setVisibility(View.INVISIBLE);
            }
        });
    }

    /**
     * Acts only when a listener is set and the response view can take another character, so
     * mResponceView must be set by then. The key is hidden, and its text passed to addCharacter
     * with pos, only after the 100 ms dissolve ends, so the letter arrives later than this call
     * returns.
     */
    boolean clickButton(final Button button, final int pos) {
        boolean ret = false;
        if (mKeyboardListener!=null&&mResponceView.canAdd()) {
            SoundManager.playButtonSound();
            button.bringToFront();

            Animation animation = Animations.Dissolve.getAnimation(DURATION, 0);
            button.startAnimation(animation);
            animation.setAnimationListener(new SimpleAnimationListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    button.setVisibility(View.INVISIBLE);
                    mResponceView.addCharacter(button.getText().toString(), button, pos);
                }
            });

            ret = true;
        }
        return ret;
    }

    /**
     * Starts the wiggle loop only when it is not already running, so repeated calls do not stack
     * posts. Turning inactive cancels nothing; the loop ends on its next tick.
     */
    public void setActive(boolean active) {
        isActive = active;
        if (!isWiggling&active) {
            isWiggling = true;
            btnHint.postDelayed(wiggleHintButton, WIGGLE_DELAY);
        }
    }

    /**
     * Each tick while active runs a jump on the hint button, plays the bomb sound 140 ms later and
     * posts the next tick 11 s later. The first tick after deactivation clears isWiggling, so
     * setActive(true) can start the loop again.
     */
    Runnable wiggleHintButton  =new Runnable() {
        Runnable bombSound = new Runnable() {

            @Override
            public void run() {
                SoundManager.playBombSound(0.4f,0.9f);

            }

        };
        public void run() {
            if (isActive) {
                Animation anim = Animations.getJumpAnimation(.35f, 300 , 0, true, 1.5f);
                btnHint.startAnimation(anim);
                btnHint.postDelayed(this, WIGGLE_DELAY);
                btnHint.postDelayed(bombSound, 140);
            } else {
                isWiggling = false;
            }
        }

    };

    public void setResponceView(ResponceView responceView) {
        mResponceView = responceView;
    }

    /**
     * Blocks key touches and hint clicks; clickButton(String, int) still works.
     */
    public void disableButtons(boolean disable) {
        disableButtons = disable;


    }

    public void setKeyboardListener(KeyboardListener keyboardListener) {
        mKeyboardListener = keyboardListener;
    }


	/**
	 * The layout params must already be MarginLayoutParams. Switches the base height between 135
	 * (2*63 + 3 + 6) and 144, which adds the 9 px bottom margin; because minHeight is static,
	 * every board uses the new value.
	 */
	public void setNoBottomMargin(boolean noBottomMargin) {
		this.noBottomMargin = noBottomMargin;
        if (noBottomMargin) {
            ((MarginLayoutParams) getLayoutParams())
                    .bottomMargin = 0;
           minHeight=BUTTON_HEIGHT*2+LETTER_V_MARGIN+TOP_MARGIN;
        } else {
            minHeight=BUTTON_HEIGHT*2+LETTER_V_MARGIN+TOP_MARGIN+BOTTOM_MARGIN;
        }

	}


    @Override
    public void setScreenScale(float scale, Typeface typeface, int bodyWidth, int bodyHeight) {
        // Stored for onMeasure before the view is passed to ScaleUtil.scaleRoot.
        mScaleFactor = scale;
        mTypeFace = typeface;
        ScaleUtil.scaleRoot(this, true, typeface, scale);
    }
}
