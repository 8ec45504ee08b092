/*
 * Shows a "stage won" overlay. show() brings a backing view and this view to the front and picks
 * which coins to reveal from the stage's bonus. It then slides both views up from below the
 * screen, and once the slide ends each visible coin jumps in turn. The OK button plays a sound and
 * notifies the registered listener. setBackgroundView must be called before show(), because show()
 * and the slide both use that view.
 */
package com.fenlalor.wtw2.view;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import com.fenlalor.wtw2.R;
import com.fenlalor.wtw2.anim.Animations;
import com.fenlalor.wtw2.anim.SimpleAnimationListener;
import com.fenlalor.wtw2.manager.SoundManager;
import com.fenlalor.wtw2.model.Stage;

public class StageWonView extends RelativeLayoutFromResource implements ScaleUtil.SelfScaledView {

  ResponceView mResponceView;
  View mBackgroundView;
  ImageView coin1;
  ImageView coin2;
  ImageView coin3;
  
  float mScaleFactor = 1.0f;

  public StageWonView(Context context) {
    super(context);
    sharedConstructor();
  }

  public StageWonView(Context context, AttributeSet attrs) {
    super(context, attrs);
    sharedConstructor();
  }

  public StageWonView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    sharedConstructor();
  }

  /**
   * All three constructors end here. It inflates the layout and caches the coin views. Marking the
   * view clickable makes it consume touches, so taps do not fall through to views beneath the
   * overlay.
   */
  void sharedConstructor() {
    setContentView(R.layout.vv_stage_won);
    coin1 = (ImageView) findViewById(R.id.coin1);
    coin2 = (ImageView) findViewById(R.id.coin2);
    coin3 = (ImageView) findViewById(R.id.coin3);
    findViewById(R.id.okayBtn).setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        SoundManager.playButtonSound();
        if (listener != null) {
          listener.onStageSolvedViewOkPressed();
        }
      }
    });
    setClickable(true);
  }

  public void setBackgroundView(View underView) {
    mBackgroundView = underView;
  }

  public void show(Stage stage) {
    mBackgroundView.setVisibility(View.VISIBLE);
    mBackgroundView.bringToFront();
    setVisibility(View.VISIBLE);
    bringToFront();

    coin2.setVisibility(View.GONE);
    coin3.setVisibility(View.GONE);
    // The case fall-through is intentional: bonus 3 reveals coin3 and coin2, bonus 2 reveals only
    // coin2, and any other value leaves both hidden.
    switch (stage.getBonus()) {
      case 3:
        coin3.setVisibility(View.VISIBLE);
      case 2:
        coin2.setVisibility(View.VISIBLE);
    }

    startAppearAnimation();
  }

  void startAppearAnimation() {
    // slide the view up from below the visible screen area
    Rect rect = new Rect();
    getWindowVisibleDisplayFrame(rect);
    int scrHeight = rect.height();
    // This starts the view with its top at the screen's bottom edge. For example, with screen
    // height 1920, bottom 1800 and height 600, fromY is 720, so the top moves from 1200 to 1920.
    int fromY = scrHeight - getBottom() + getHeight();
    Animation anim = new TranslateAnimation(0, 0, fromY, 0);
    anim.setDuration(300);
    anim.setFillBefore(true);
    startAnimation(anim);
    // The same animation instance runs on the background view, so both slide together.
    mBackgroundView.startAnimation(anim);

    anim.setAnimationListener(new SimpleAnimationListener() {
      boolean done = false;

      @Override
      public void onAnimationEnd(Animation animation) {
        if (!done) {
          startCoinAnimation();
        }
      }
    });
  }

  void startCoinAnimation() {
    startCoinAnim(coin1, 0);
    startCoinAnim(coin2, 1);
    startCoinAnim(coin3, 2);
  }

  /**
   * Hidden coins get no animation. n staggers the start offset by 90 ms per coin, giving starts at
   * 0, 90 and 180 ms.
   */
  void startCoinAnim(ImageView coin, int n) {
    if (coin.getVisibility() == View.VISIBLE) {
      long duration = 200;
      int delay = 90;
      float force = 0.75f;
      Animation anim = Animations.getJumpAnimation(force, duration, n * delay, false, 0);
      coin.startAnimation(anim);
    }
  }

  @Override
  public void setScreenScale(float scale, Typeface typeface, int screenW, int screenH) {
    mScaleFactor = scale;

    // scale view
    ScaleUtil.scaleRoot(this, true, typeface, scale);
  }

  StageSolvedListener listener;

  public void setStageSolvedListener(StageSolvedListener listener) {
    this.listener = listener;
  }

  public static interface StageSolvedListener {
    void onStageSolvedViewOkPressed();
  }
}
