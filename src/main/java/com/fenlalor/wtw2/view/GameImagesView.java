/*
 * Shows a stage's four pictures as a 2x2 grid, and a tapped picture enlarged with its credit. The
 * four visible image views are created here but added to the parent GameView, then sized and
 * placed over the layout's four placeholders by margins set in onMeasure. Bitmaps are fetched on a
 * worker thread into preloadImages, copied to currentImages and posted to the views on the UI
 * thread. prepareNextStage fills only preloadImages, so a later setStage with that same Stage
 * object can show them at once.
 */
package com.fenlalor.wtw2.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenlalor.wtw2.R;
import com.fenlalor.wtw2.anim.Animations;
import com.fenlalor.wtw2.manager.GameManager;
import com.fenlalor.wtw2.manager.SoundManager;
import com.fenlalor.wtw2.model.Stage;
import com.fenlalor.wtw2.util.WorkerThreads;

public class GameImagesView extends RelativeLayoutFromResource {
    ImageView imageView1, imageView2, imageView3, imageView4;
    ImageView imagePlacer1, imagePlacer2, imagePlacer3, imagePlacer4;
    TextView copyrightView;
    ImageView largeImageView;
    /**
     * Index i matches images[i] and imageView(i+1); currentImages is what the views show for
     * stage, preloadImages is for preparingStage.
     */
    Bitmap[] currentImages = new Bitmap[4], preloadImages = new Bitmap[4];
    Animation imageHideAnimation;
    /**
     * While true, fetched bitmaps are only kept in preloadImages and the views go on showing the
     * current stage.
     */
    boolean preparing = false;
    Stage stage, preparingStage;
    GameManager manager;
    int imageWidth;

    /**
     * Runs on a worker thread and expects getImages() to hold at least four entries. It ends by
     * calling loadImagesIfShould, so it queues itself again while any slot or view is still empty,
     * unless a picture is in no location: setStage starts it again once the pictures are there.
     */
    Runnable imageLoadingRunnable = new Runnable() {
        @Override
        public void run() {
            Stage.Image[] images = preparingStage.getImages();
            loadImage(imageView1, 0, images[0]);
            loadImage(imageView2, 1, images[1]);
            loadImage(imageView3, 2, images[2]);
            loadImage(imageView4, 3, images[3]);
            if (manager.areImagesAvailable(preparingStage)) {
                loadImagesIfShould();
            }
        }
    };

    public GameImagesView(Context context) {
        super(context);
        sharedConstructor();
    }
    public GameImagesView(Context context, AttributeSet attrs) {
        super(context, attrs);
        sharedConstructor();
    }
    public GameImagesView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        sharedConstructor();
    }
    /**
     * The layout's image1..image4 are only placeholders: the views shown are the four created
     * here, which have no parent until onAttachedToWindow.
     */
    void sharedConstructor() {
        manager = GameManager.getInstance(getContext());
        setContentView(R.layout.vv_game_images);
        imagePlacer1 = (ImageView) findViewById(R.id.image1);
        imagePlacer2 = (ImageView) findViewById(R.id.image2);
        imagePlacer3 = (ImageView) findViewById(R.id.image3);
        imagePlacer4 = (ImageView) findViewById(R.id.image4);
        imageView1 = new ImageView(getContext());
        imageView2 = new ImageView(getContext());
        imageView3 = new ImageView(getContext());
        imageView4 = new ImageView(getContext());
        largeImageView = (ImageView) findViewById(R.id.largeImage);
        copyrightView = (TextView) findViewById(R.id.copyRight);
        largeImageView.setOnClickListener(hideLargeImageClickListener);
        imageHideAnimation = new AlphaAnimation(1f, 0f);
        imageHideAnimation.setDuration(300);
        imageHideAnimation.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {}
            public void onAnimationEnd(Animation animation) {
                largeImageView.setVisibility(GONE);
                copyrightView.setVisibility(GONE);
            }
            public void onAnimationRepeat(Animation animation) {}
        });
    }
    /**
     * The imageView1 check makes the setup run once, so a later reattach leaves the views where
     * they are.
     */
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (getParent() != null && getParent() instanceof GameView && imageView1.getParent() == null) {
            setupImageView(imageView1, imagePlacer1);
            setupImageView(imageView2, imagePlacer2);
            setupImageView(imageView3, imagePlacer3);
            setupImageView(imageView4, imagePlacer4);
            bringToFront();
        }
    }
    /**
     * The four image views are raised first and this view last, so the large image held by this
     * view draws above the thumbnails.
     */
    public void bringToFront() {
        imageView1.bringToFront();
        imageView2.bringToFront();
        imageView3.bringToFront();
        imageView4.bringToFront();
        super.bringToFront();
    }
    /**
     * The view becomes a sibling in this view's parent, anchored to this view's top-left by its
     * id, with zero size until setImageLP runs. Copying the placeholder's id lets
     * imageClickListener tell the four apart.
     */
    void setupImageView(ImageView view, View source) {
        if (view.getParent() != null) {
            ((ViewGroup)view.getParent()).removeView(view);
        }
        view.setOnClickListener(imageClickListener);
        view.setSoundEffectsEnabled(false);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(0, 0); //width, height
        lp.addRule(RelativeLayout.ALIGN_LEFT, getId());
        lp.addRule(RelativeLayout.ALIGN_TOP, getId());
        ViewGroup parent = (ViewGroup)getParent();
        parent.addView(view, lp);
        view.setPadding(source.getPaddingLeft(), source.getPaddingTop(), source.getPaddingRight(), source.getPaddingBottom());
        view.setId(source.getId());
        view.setBackgroundResource(R.drawable.d_image_bg);
    }
    /**
     * Keeps the view square: the height spec takes the width's size, and the measured height is
     * then forced to the measured width.
     */
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED) {
            if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.UNSPECIFIED) {
                int hMode = MeasureSpec.getMode(heightMeasureSpec);
                int wSize = MeasureSpec.getSize(widthMeasureSpec);
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(wSize, hMode);
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(getMeasuredWidth(), getMeasuredWidth());
        // Each image view is as wide as placeholder 1, and placeholder 4's screen offset from this
        // view gives the second column and row: this view at (40, 400) and placeholder 4 at (300,
        // 660) put image 4 at margins (260, 260). An x of 0 skips placement on that pass.
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.EXACTLY) {
            int size = imagePlacer1.getMeasuredWidth();
            int[] point1 = new int[2];
            getLocationOnScreen(point1);
            int[] point4 = new int[2];
            imagePlacer4.getLocationOnScreen(point4);
            if (point4[0] != 0) {
                point4[0] -= point1[0];
                point4[1] -= point1[1];
                // The params are changed during measuring, so a further layout pass is posted for
                // the parent to apply a new size.
                if (imageView1.getLayoutParams().width != size) {
                    post(new Runnable() {
                        public void run() {
                            requestLayout();
                        }
                    });
                }
                setImageLP(imageView1, size, 0, 0);
                setImageLP(imageView2, size, point4[0], 0);
                setImageLP(imageView3, size, 0, point4[1]);
                setImageLP(imageView4, size, point4[0], point4[1]);
            }
        }
    }
    void setImageLP(View view, int size, int left, int top) {
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) view.getLayoutParams();
        lp.height = size;
        lp.width = size;
        lp.topMargin = top;
        lp.leftMargin = left;
    }

    /**
     * Preloads survive only if stage is the object given to prepareNextStage. Clearing
     * currentImages makes loadImagesIfShould queue the loader.
     */
    public void setStage(Stage stage) {
        if (preparingStage != stage) {
            preloadImages[0] = preloadImages[1] = preloadImages[2] = preloadImages[3] = null;
        }
        preparingStage = this.stage = stage;
        currentImages[0] = currentImages[1] = currentImages[2] = currentImages[3] = null;
        preparing = false;
        loadImagesIfShould();
        if (largeImageView.getVisibility() == View.VISIBLE) {
            largeImageView.startAnimation(imageHideAnimation);
        }
    }

    public void prepareNextStage(Stage stage) {
        preparing = true;
        preloadImages[0] = preloadImages[1] = preloadImages[2] = preloadImages[3] = null;
        preparingStage = stage;
        loadImagesIfShould();
    }

    /**
     * With nothing left to fetch or show, preparing is cleared here, so the next loader pass
     * writes its bitmaps to the views.
     */
    void loadImagesIfShould() {
        if (preparingStage != null) {
            boolean needPreLoad = preloadImages[0] == null || preloadImages[1] == null || preloadImages[2] == null || preloadImages[3] == null;
            boolean needCachePreparedImages = (currentImages[0] == null || currentImages[1] == null || currentImages[2] == null || currentImages[3] == null);
            boolean needToSetDrawables = imageView1.getDrawable() == null || imageView2.getDrawable() == null || imageView3.getDrawable() == null || imageView4.getDrawable() == null;
            if (needPreLoad || !preparing && needCachePreparedImages || needToSetDrawables) {
                WorkerThreads.getInstance().run(imageLoadingRunnable);
            } else {
                preparing = false;
            }
        }
    }

    /**
     * Called on the worker thread. A bitmap is fetched only for an empty slot, and a null result
     * leaves the slot empty for the next pass. A bitmap of a stage replaced meanwhile is dropped.
     * The view is updated only when not preparing.
     */
    void loadImage(ImageView view, int i, Stage.Image image) {
        if (preloadImages[i] == null) {
            Bitmap bitmap = manager.getBitmap(image);
            if (preparingStage.getImages()[i] != image) {
                return;
            }
            preloadImages[i] = bitmap;
        }
        if (!preparing && preloadImages[i] != null) {
            currentImages[i] = preloadImages[i];
            setBitmap(view, currentImages[i], image.getFileName(), i);
        }
    }

    /**
     * Posted because loadImage calls this from the worker. The tag holds the shown file name: a
     * different name flips out after num*100 ms, so slots 0 to 3 start at 0, 100, 200 and 300 ms,
     * and the bitmap is set once hidden.
     */
    void setBitmap(final ImageView view, final Bitmap bitmap, final String tag, final int num) {
        post(new Runnable() {
            public void run() {
                if (bitmap != null) {
                    if (view.getTag() != null && !tag.equals(view.getTag())) {
                        Animation anim = Animations.FlipOutRight.getAnimation(200, num * 100);
                        view.startAnimation(anim);
                        view.setTag(tag);
                        anim.setAnimationListener(new FlipAnimationListener(view, bitmap));
                    } else {
                        view.setImageBitmap(bitmap);
                        view.setTag(tag);
                    }
                } else {
                    view.setImageDrawable(null);
                }
            }
        });
    }

    /**
     * A stagger of 0 is used, and a view whose tag already names the file gets its bitmap without
     * a flip.
     */
    public void onResume() {
        if (stage != null) {
            Stage.Image[] images = stage.getImages();
            setBitmap(imageView1, currentImages[0], images[0].getFileName(), 0);
            setBitmap(imageView2, currentImages[1], images[1].getFileName(), 0);
            setBitmap(imageView3, currentImages[2], images[2].getFileName(), 0);
            setBitmap(imageView4, currentImages[3], images[3].getFileName(), 0);
            loadImagesIfShould();
        }
    }

    /**
     * The large image zooms from the tapped picture's own corner, e.g. image 4 from bottom-right.
     * Start scale is a thumbnail's width over the span from image 1's left to image 2's right: 240
     * / 500 gives 0.48, or 0.5 before layout. The credit appears when the zoom ends.
     */
    View.OnClickListener imageClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            SoundManager.playButtonSound();
            ImageView imageView = (ImageView) v;
            if (imageView.getDrawable() != null) {
                largeImageView.setImageDrawable(imageView.getDrawable());
                largeImageView.setVisibility(VISIBLE);
                float pivotX = 0, pivotY = 0;
                String copyText = null;
                switch (v.getId()) {
                    case R.id.image1:
                        copyText = stage.getImages()[0].getCredit();
                        pivotX = 0f; pivotY = 0f;
                        break;
                    case R.id.image2:
                        copyText = stage.getImages()[1].getCredit();
                        pivotX = 1f; pivotY = 0f;
                        break;
                    case R.id.image3:
                        copyText = stage.getImages()[2].getCredit();
                        pivotX = 0f; pivotY = 1f;
                        break;
                    case R.id.image4:
                        copyText = stage.getImages()[3].getCredit();
                        pivotX = 1f; pivotY = 1f;
                        break;
                }
                float scale = .5f;
                if (imageView1 != null && imageView2 != null) {
                    if (imageView2.getWidth() != 0 && imageView2.getRight() != 0) {
                        scale = (float) imageView2.getWidth() / (imageView2.getRight() - imageView1.getLeft());
                    }
                }
                Animation animation = new ScaleAnimation(scale, 1, scale, 1, Animation.RELATIVE_TO_SELF, pivotX, Animation.RELATIVE_TO_SELF, pivotY);
                animation.setDuration(300);
                animation.setFillBefore(true);
                animation.setInterpolator(new AccelerateDecelerateInterpolator());
                animation.setAnimationListener(new Animation.AnimationListener() {
                    public void onAnimationStart(Animation animation) {}
                    public void onAnimationEnd(Animation animation) {
                        copyrightView.setVisibility(VISIBLE);
                    }
                    public void onAnimationRepeat(Animation animation) {}
                });
                copyrightView.setText(copyText);
                largeImageView.startAnimation(animation);
                copyrightView.setTypeface(Typeface.DEFAULT);
            }
        }
    };
    View.OnClickListener hideLargeImageClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            SoundManager.playButtonSound();
            largeImageView.startAnimation(imageHideAnimation);
        }
    };

    /**
     * Second half of the flip from setBitmap: the new bitmap is set only once the flip-out ends,
     * then it flips back in with no delay.
     */
    private class FlipAnimationListener implements Animation.AnimationListener {

        ImageView view;
        Bitmap bitmap;
        private FlipAnimationListener(ImageView imageView, Bitmap bitmap) {
            view = imageView;
            this.bitmap = bitmap;
        }

        public void onAnimationStart(Animation animation) {}
        public void onAnimationEnd(Animation animation) {
            view.setImageBitmap(bitmap);
            Animation anim = Animations.FlipInLeft.getAnimation(200, 0);
            view.startAnimation(anim);
        }
        public void onAnimationRepeat(Animation animation) {}
    }
}
