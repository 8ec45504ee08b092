/*
 * Shows the answer word as a row of letter buttons, laid out in a base width of 480 and then
 * multiplied by the screen scale. Letters arrive through addCharacter. They go either into the
 * first empty slot with a tag from their key, or into a fixed position with no tag. Touching a
 * tagged letter whirls it out and hands the tag back to the KeyboardView. After each change the
 * state (None, Correct, Fail) is recomputed, and moveToState notifies the ButtonListener and
 * recolours the buttons. setNewWord swaps the button list, animating the old buttons out before
 * the new ones come in. Scale, font and backgrounds are read when buttons are built, so they are
 * set before setWord.
 */
package com.fenlalor.wtw2.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsoluteLayout;
import android.widget.Button;

import com.fenlalor.wtw2.R;
import com.fenlalor.wtw2.anim.Animations;
import com.fenlalor.wtw2.anim.SimpleAnimationListener;
import com.fenlalor.wtw2.manager.SoundManager;
import com.fenlalor.wtw2.util.MathUtils;

import java.util.ArrayList;

public class ResponceView extends AnchorAbsoluteLayout implements ScaleUtil.SelfScaledView {

    private static final int WIDTH = 480;
    private static final int MIN_HEIGHT = 81;
    private static final int MIN_TOP_MARGIN = 10;

    private static final int BUTTON_WIDTH = 63;
    private static final int BUTTON_HEIGHT = 63;

    private static final int LETTER_H_MARGIN = 4;
    private static final int DURATION = 100;
    private static final int MIN_BOTTOM_MARGIN = 8;

    /**
     * Screen scale from setScreenScale; button sizes, margins and the measured size are multiplied
     * by it.
     */
    float mScaleFactor = 1;

    /**
     * Last state passed to moveToState; it is null until the first change, so the first call
     * always notifies the listener.
     */
    GameView.State state;

    /**
     * Clears a letter on finger down only while touching is enabled and the button is not
     * animating; the event is consumed only when clearButton really cleared a tagged letter.
     */
    View.OnTouchListener selectCell = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View cButton, MotionEvent motionEvent) {
            boolean result = false;
            if (canTouchButtons
                    &&  motionEvent.getAction() == MotionEvent.ACTION_DOWN
                    && cButton.getAnimation() == null) {
                result = clearButton((Button) cButton, 0);
            }
            return result;
        }
    };

    /**
     * Slots of the current word, left to right; the list index is the letter position used by
     * addCharacter and canRevealCharacter.
     */
    private ArrayList<Button> buttons = new ArrayList<Button>();

    int letterBgResource, emptyBgResource, correctBgResource, errorBgResource;
    KeyboardView mKeyboardView;
    Typeface mTypeface;
    ButtonListener mButtonListener;
    MoveOutAnimation currentMoveOutAnimation;
    String theWord;

    /**
     * Screen height from setScreenScale; onMeasure only asks for space or moves margins when its
     * height is at most half of this.
     */
    int scrHeight;
    private boolean canTouchButtons;
    /**
     * Buttons of the previous word still animating out; RemoveAnimationListener drains this list,
     * and the new buttons come in once it is empty.
     */
    private ArrayList<Button> oldButtons;

    public ResponceView(Context context) {
        super(context);
    }

    public ResponceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ResponceView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setWord(String word) {
        setNewWord(word);
    }

    public void setButtonBgResources(int letterBgResource, int emptyBgResource,
                                     int correctBgResource, int errorBgResource) {
        this.letterBgResource = letterBgResource;
        this.emptyBgResource = emptyBgResource;
        this.correctBgResource = correctBgResource;
        this.errorBgResource = errorBgResource;
    }

    /**
     * Empty slots get the empty background and filled ones get the plain, correct or error
     * background by state, e.g. a full but wrong word shows every letter on errorBgResource.
     */
    void updateButtonResources() {
        int letterResource = letterBgResource;
        switch (state) {
            case Correct: letterResource = correctBgResource;
            break;
            case Fail: letterResource = errorBgResource;
            break;
        }
        for (int i = 0; i < buttons.size(); i++) {
            Button b = buttons.get(i);
            b.setBackgroundResource(b.getText().length() == 0 ? emptyBgResource : letterResource);
        }
    }

    /**
     * Scales this layout and its present children by the given factor, and keeps scale, font and
     * height for buttons built later in initButtons and for onMeasure.
     */
    @Override
    public void setScreenScale(float scale, Typeface font, int width, int height) {
        mScaleFactor = scale;
        mTypeface = font;
        ScaleUtil.scaleRoot(this, true, font, scale);
        scrHeight = height;
    }
    /**
     * Fits the word into width 480. For 5 letters, 5*(63+4)=335 fits, so buttons stay 63 wide with
     * gap 4 and offset (480-335)/2=72. For 8 letters, 536 does not fit: width becomes 480/8-2=58,
     * the gap 4-(63-58)=-1 is clamped to 1, and the offset is (480-8*59)/2=4.
     */
    void initButtons() {
        int btn_w = BUTTON_WIDTH;
        if (theWord.length() * (BUTTON_WIDTH+LETTER_H_MARGIN) > WIDTH) {
            btn_w = WIDTH / theWord.length() - 2;
        }
        // Height keeps the 63:63 proportion of a full-size button.
        int btn_h = (int) (btn_w / (float) BUTTON_WIDTH * BUTTON_HEIGHT);
        int btn_dx = LETTER_H_MARGIN - (BUTTON_WIDTH - btn_w);
        if (btn_dx < 1) btn_dx = 1;
        int offset = (WIDTH - theWord.length() * (btn_w+btn_dx)) / 2;

        for (int x = 0; x < theWord.length(); x++) {
            AbsoluteLayout.LayoutParams alParam = new AbsoluteLayout.LayoutParams(btn_w, btn_h, (btn_w + btn_dx) * x + offset, MIN_TOP_MARGIN);
            Button button = createButton(emptyBgResource, selectCell, alParam);
            buttons.add(button);
            // Params are in base units until scaleView multiplies size, x/y, padding and text size
            // by mScaleFactor.
            ScaleUtil.scaleView(button, mTypeface, mScaleFactor);
        }
    }

    /**
     * Gives the button the letter id, which the delayed cleanup in setNewWord uses to find
     * leftover buttons; a zero resource keeps the inflated background and a null lp leaves the
     * button unattached.
     */
    private Button createButton(int bgResource, View.OnTouchListener touchListener, AbsoluteLayout.LayoutParams lp) {
        Button button = (Button) View.inflate(getContext(), R.layout.button_key, null);
        button.setOnTouchListener(touchListener);
        button.setId(R.id.responce_leter);
        if (bgResource != 0) {
            button.setBackgroundResource(bgResource);
        }
        if (lp != null)
            addView(button, lp);
        return button;
    }

    /**
     * Only tagged letters, those placed in the first empty slot, can be cleared; revealed letters
     * and empty slots have no tag and return false.
     */
    boolean clearButton(final Button button, int delay) {
        // Captured now because the end listener nulls the tag before handing it back to the
        // keyboard.
        final Object theTag = button.getTag();
        if (button.getTag() == null) return false;
        // The click sound is posted with the same delay that is passed to the whirl-out, so
        // staggered clears each sound in turn.
        if (delay > 0) {
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    SoundManager.playButtonSound();
                }
            }, delay);
        } else {
            SoundManager.playButtonSound();
        }
        Animation anim = Animations.WhirlOutCCW.getAnimation(DURATION, delay);
        button.bringToFront();
        button.startAnimation(anim);
        anim.setAnimationListener(new SimpleAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                button.setBackgroundResource(emptyBgResource);
                button.setTag(null);
                button.setText("");
                mKeyboardView.restoreButton(theTag, Animations.WhirlIn);
                moveToState(GameView.State.None);
                button.startAnimation(Animations.WhirlInCCW.getAnimation(DURATION, 0));
            }
        });
        return true;
    }

    /**
     * pos -1 fills the first empty slot and keeps the tag so the letter can be cleared later. Any
     * other pos writes that slot with no tag, making the letter fixed. Returns false only when pos
     * is -1 and no slot is empty.
     */
    public boolean addCharacter(String character, Object tag, int pos) {
        Button btn = pos == -1 ? getEmptyButton() : buttons.get(pos);
        if (btn == null) {
            return false;
        }
        btn.setText(character);
        btn.setTag(pos != -1 ? null : tag);
        btn.setBackgroundResource(letterBgResource);

        btn.bringToFront();
        Animation anim = Animations.getDissolveAnimation(false, false, DURATION, 0);
        btn.startAnimation(anim);
        // The state is recomputed only after the dissolve ends, so filling the last slot turns the
        // row Correct or Fail after the animation.
        anim.setAnimationListener(new SimpleAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                moveToState(getState());
            }
        });
        return true;
    }

    /**
     * Acts only on a real change; mButtonListener must be set by then.
     */
    void moveToState(GameView.State newState) {
        if (state != newState) {
            GameView.State oldState = state;
            state = newState;
            mButtonListener.onNewState(state, oldState);
            updateButtonResources();
        }
    }

    public boolean canRevealCharacter(int pos) {
        return buttons.get(pos).getText().length() == 0;
    }

    /**
     * Keeps untagged letters and returns their text in slot order, with empty slots adding
     * nothing. Tagged letters are cleared with delays of 0, 50, 100 ms and so on, in the order
     * they are met.
     */
    public String clearCharacters() {
        StringBuilder sb = new StringBuilder();
        int n = 0;
        for (int i = 0; i < buttons.size(); i++) {
            Button btn = buttons.get(i);
            if (btn.getTag() == null) {
                sb.append(btn.getText());
            } else {
                clearButton(btn, 50 * n++);
            }
        }
        return sb.toString();
    }

    public String getCurrentText() {
        StringBuilder sb = new StringBuilder();
        for (int x = 0; x < buttons.size(); x++) {
            sb.append(buttons.get(x).getText());
        }
        return sb.toString();
    }

    Button getEmptyButton() {
        for (int i = 0; i < buttons.size(); i++) {
            if (buttons.get(i).getText().length() == 0)
                return buttons.get(i);
        }
        return null;
    }

    public boolean canAdd() {
        return getEmptyButton() != null;
    }

    /**
     * The state is None while any slot is empty; once all are filled the whole string is compared,
     * e.g. word CAT with text CTA gives Fail.
     */
    public GameView.State getState() {
        GameView.State result;
        String word = getCurrentText();
        if (word.length() < theWord.length()) {
            result = GameView.State.None;
        } else {
            result = word.equals(theWord) ? GameView.State.Correct : GameView.State.Fail;
        }
        return result;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int wMode = MeasureSpec.getMode(widthMeasureSpec);
        int wSize = MeasureSpec.getSize(widthMeasureSpec);

        int hMode = MeasureSpec.getMode(heightMeasureSpec);
        int hSize = MeasureSpec.getSize(heightMeasureSpec);


        int width = wSize;
        int height = hSize;

        // An unspecified height, or a limit with room for it, takes the minimum height rounded,
        // e.g. at scale 1.5, 81*1.5=121.5 becomes 122.
        if (hMode == MeasureSpec.UNSPECIFIED
                || (hMode == MeasureSpec.AT_MOST && MIN_HEIGHT * mScaleFactor <= hSize)) {
            height = (int) (MIN_HEIGHT * mScaleFactor + 0.5f);
        }

        // Width is computed only when unconstrained; otherwise the offered size is used.
        if (wMode == MeasureSpec.UNSPECIFIED) {
            width = (int) (WIDTH * mScaleFactor + 0.5f);
        }
        setMeasuredDimension(width, height);
        // Without braces this condition guards the whole if/else below, so a view taller than half
        // the screen neither asks for space nor moves margins.
        if (height <= scrHeight / 2)
        if (height == 0) {
            ((GameView)getParent()).needMoreSpace(this, (int) (MIN_HEIGHT * mScaleFactor));
        } else if (hMode == MeasureSpec.EXACTLY) {
            if (buttons.size() > 0) {
                float minScaledHeight = MIN_HEIGHT * mScaleFactor;
                // share of the extra height that goes to the top margin
                float topMarginShare = (float) MIN_TOP_MARGIN / (MIN_TOP_MARGIN + MIN_BOTTOM_MARGIN);
                // Example at scale 1: height 99 is 18 above 81, giving 10 + 18*10/18 = 20.
                int topMargin = (int) (MIN_TOP_MARGIN * mScaleFactor + (height - minScaledHeight) * topMarginShare);

                // Too short: ask the GameView for the shortfall and fall back to the minimum
                // scaled margin.
                if (height < (int)minScaledHeight) {
                    ((GameView)getParent()).needMoreSpace(this, (int) (minScaledHeight - height));
                    topMargin = (int)(MIN_TOP_MARGIN * mScaleFactor );
                } else if (height > 2 * minScaledHeight){
                    ((GameView)getParent()).needMoreSpace(this, -(int) (height - 1.5f * minScaledHeight + 1f));
                    // Above twice the minimum, gives space back down to 1.5 times it plus one,
                    // e.g. height 200 at scale 1 gives back (int)(200-121.5+1)=79, and leaves
                    // margins unchanged until the next pass.
                    return;
                }
                int btnHeight = buttons.get(0).getLayoutParams().height;

                // Buttons shrunk for long words move down by what they lack from full height, so
                // their bottoms line up where a full-size button would end.
                topMargin += BUTTON_HEIGHT * mScaleFactor - btnHeight;
                for (int i =0; i < buttons.size(); i++) {
                    MarginLayoutParams lp1 = (MarginLayoutParams) buttons.get(i).getLayoutParams();
                    lp1.topMargin = topMargin;
                }
            }
        }
    }

    public void setKeyboardView(KeyboardView keyboardView) {
        mKeyboardView = keyboardView;
    }

    /**
     * True while any button has an Animation attached; selectCell checks the same thing per
     * button.
     */
    public boolean isActing() {
        for (int i = 0; i < buttons.size(); i++) {
            Animation anim = buttons.get(i).getAnimation();
            if (anim != null) {
                return true;
            }
        }
        return false;
    }

    /**
     * Does not call super: this view keeps its place in its parent and only its letter buttons are
     * raised within it.
     */
    @Override
    public void bringToFront() {
        for (int i = 0; i < buttons.size(); i++) {
            Button b = buttons.get(i);
            b.bringToFront();
        }
    }

    public void setCanTouchButtons(boolean canTouchButtons) {
        this.canTouchButtons = canTouchButtons;
    }

    public void setButtonListener(ButtonListener buttonListener) {
        mButtonListener = buttonListener;
    }

    View bgView;

    public void setBgView(View view) {
        this.bgView = view;
    }

    /**
     * The first word has no old buttons, so its buttons stay visible and nothing animates. Later
     * words hide the new buttons, animate the old ones out, and after one second remove any
     * leftover letter buttons.
     */
    void setNewWord(String word) {
        theWord = word;
        // The old list object stays referenced by oldButtons, which the animation listeners and
        // the delayed cleanup keep using.
        oldButtons = buttons;
        buttons = new ArrayList<Button>(word.length());
        initButtons();
        if (oldButtons != null && oldButtons.size() != 0) {
            for (int i = 0; i < buttons.size(); i++) {
                buttons.get(i).setVisibility(INVISIBLE);
            }

            MoveOutAnimation moveOutAnimation = MoveOutAnimation.getRandom();
            playAnimation(moveOutAnimation, MathUtils.randomBoolean());
            // Cleanup after 1000 ms. It scans the parent's children for views with the letter id
            // that are not in the current list, removes them and anything still in oldButtons from
            // the parent, then empties the list.
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    ViewGroup parent = ((ViewGroup) getParent());
                    for (int i = 0; i < parent.getChildCount(); i++) {
                        if (parent.getChildAt(i).getId() == R.id.responce_leter) {
                            View child = parent.getChildAt(i);
                            if (!buttons.contains(child)) {
                                oldButtons.add((Button) child);
                            }
                        }
                    }
                    if (oldButtons.size() > 0) {
                        for (Button cBtn : oldButtons) {
                            parent.removeView(cBtn);
                        }
                    }
                    oldButtons.clear();
                    parent.invalidate();
                }
            }, 1000);
        }
    }

    /**
     * Called when the last old button has finished. It does nothing if the exit already started
     * its paired entrance; otherwise it plays the pair, or a random entrance when there is none.
     */
    void showNewButtons() {
        if (!currentMoveOutAnimation.isStartTogether() || currentMoveOutAnimation.getPair() == null) {
            if (currentMoveOutAnimation.getPair() != null) {
                playAnimation(currentMoveOutAnimation.getPair(), MathUtils.randomBoolean());
            } else {
                playAnimation(MoveInAnimation.getRandom(), MathUtils.randomBoolean());
            }
        }
    }

    /**
     * dir picks whether the first or the last button gets index 0, the shortest stagger; each view
     * gets its own RemoveAnimationListener.
     */
    void playAnimation(MoveOutAnimation animation, boolean dir) {
        currentMoveOutAnimation = animation;
        for (int i = 0; i < oldButtons.size(); i++) {
            View v = oldButtons.get(dir ? i : oldButtons.size()-1 - i);
            animation.applyToView(v, i, new RemoveAnimationListener(v));
        }
        // Start-together exits launch the new buttons' entrance at the same moment.
        if (animation.getPair() != null && animation.isStartTogether()) {
            playAnimation(animation.getPair(), dir);
        }
    }

    void playAnimation(MoveInAnimation animation, boolean dir) {
        for (int i = 0; i < buttons.size(); i++) {
            View v = buttons.get(dir ? i : buttons.size()-1 - i);
            animation.applyToView(v, i);
        }
    }

    /**
     * Drops one old button when its exit ends, and starts the entrance after the last one.
     */
    private class RemoveAnimationListener implements Animation.AnimationListener {
        View v;

        private RemoveAnimationListener(View v) {
            this.v = v;
        }

        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            oldButtons.remove(v);
            // Removal is posted so it runs after this animation callback returns, not inside it.
            post(new Runnable() {
                @Override
                public void run() {
                    ResponceView.this.removeView(v);
                }
            });
            if (oldButtons.size() == 0) {
                showNewButtons();
            }
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    }

    enum MoveInAnimation {
        MoveInFromLeft,
        SwitchRight,
        FlipFromLeft,
        Whirl;

        public boolean isInPairs() {
            switch (this) {
                case SwitchRight:
                    return true;
            }
            return false;
        }

        public static MoveInAnimation getRandom() {
            MoveInAnimation[] values = MoveInAnimation.values();
            return values[MathUtils.random(values.length - 1)];
        }

        /**
         * SwitchRight moves all buttons together over 500 ms; the others run 200 ms each, starting
         * 50 ms later per index, e.g. index 3 starts at 150 ms.
         */
        public Animation getAnimation(int pos) {
            Animation result = null;
            switch (this) {
                case SwitchRight:
                    result = Animations.getMoveInFromLeftAnimation(
                            new DecelerateInterpolator(1),
                            500L, 0L);
                    break;
                case MoveInFromLeft:
                    result = Animations.getMoveInFromLeftAnimation(
                            new DecelerateInterpolator(1),
                            DURATION * 2, (pos * DURATION) / 2);
                    break;
                case FlipFromLeft:
                    result = Animations.FlipInLeft.getAnimation(DURATION * 2, pos * DURATION / 2);
                    break;
                case Whirl:
                    result = Animations.WhirlIn.getAnimation(DURATION * 2, pos * DURATION / 2);
                    break;
            }
            return result;
        }

        public void applyToView(View v, int pos) {
            Animation animation = getAnimation(pos);
            // Fill-before shows the first frame during the start delay, so buttons hidden in
            // setNewWord do not appear at their final place before their turn.
            animation.setFillBefore(true);
            v.setVisibility(VISIBLE);
            v.startAnimation(animation);
        }
    }

    enum MoveOutAnimation {
        MoveOutRight,
        SwitchRight,
        FlipRight,
        Whirl;

        public MoveInAnimation getPair() {
            switch (this) {
                case MoveOutRight:
                    return MoveInAnimation.MoveInFromLeft;
                case SwitchRight:
                    return MoveInAnimation.SwitchRight;
                case FlipRight:
                    return MoveInAnimation.FlipFromLeft;
                case Whirl:
                    return MoveInAnimation.Whirl;
                default:
                    return null;
            }
        }

        /**
         * Only SwitchRight starts its entrance together with the exit.
         */
        public boolean isStartTogether() {
            switch (this) {
                case SwitchRight:
                    return true;
            }
            return false;
        }

        public static MoveOutAnimation getRandom() {
            MoveOutAnimation[] values = MoveOutAnimation.values();
            return values[MathUtils.random(values.length - 1)];
        }

        /**
         * Timings match MoveInAnimation.getAnimation: 500 ms with no stagger for SwitchRight,
         * otherwise 200 ms with a 50 ms step per index.
         */
        public Animation getAnimation(int pos) {
            Animation result = null;
            switch (this) {
                case SwitchRight:
                    result = Animations.getMoveOutRightAnimation(
                            new AccelerateDecelerateInterpolator(),
                            500L, 0L);
                    break;
                case MoveOutRight:
                    result = Animations.getMoveOutRightAnimation(
                            new AccelerateInterpolator(1),
                            DURATION * 2, pos * DURATION / 2);
                    break;
                case FlipRight:
                    result = Animations.FlipOutRight.getAnimation(DURATION * 2, pos * DURATION / 2);
                    break;
                case Whirl:
                    result = Animations.WhirlOut.getAnimation(DURATION * 2, pos * DURATION / 2);
                    break;
            }
            return result;
        }

        void applyToView(View v, int pos, Animation.AnimationListener listener) {
            Animation animation = getAnimation(pos);
            animation.setAnimationListener(listener);
            // Fill-after holds the last frame until the listener removes the view, so the button
            // does not snap back.
            animation.setFillAfter(true);
            v.startAnimation(animation);
        }
    }
    /**
     * Receives each state change with the previous state, which is null the first time.
     */
    public static interface ButtonListener {
        public void onNewState(GameView.State newState, GameView.State oldState);
    }
}
