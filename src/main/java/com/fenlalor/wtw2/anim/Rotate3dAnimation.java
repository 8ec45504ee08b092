package com.fenlalor.wtw2.anim;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * An animation that rotates the view on the Y axis between two specified angles.
 * This animation also adds a translation on the Z axis (depth).
 *
 */
public class Rotate3dAnimation extends Animation {
    private final float mFromDegreesY;
    private final float mToDegreesY;

    private final float mFromDegreesZ;
    private final float mToDegreesZ;

    private float mPivotX;
    private float mPivotY;

    private int mPivotXType = ABSOLUTE;
    private int mPivotYType = ABSOLUTE;

    private float mPivotXValue = 0.0f;
    private float mPivotYValue = 0.0f;
    private float mDepthZValue = 0.0f;
    private int mDepthZType = ABSOLUTE;
    private final boolean mReverse;

    private Camera mCamera;

    /**
     * mPivotX, mPivotY and mDepthZ are resolved in initialize and hold nothing usable before it
     * runs.
     */
    private float mDepthZ;

    /**
     * Creates a new 3D rotation on the Y axis. The rotation is defined by its
     * start angle and its end angle. Both angles are in degrees. The rotation
     * is performed around a center point on the 2D space, definied by a pair
     * of X and Y coordinates, called centerX and centerY. During the animation
     * a translation on the Z axis (depth) is performed. The length
     * of the translation can be specified, as well as whether the translation
     * should be reversed in time.
     * @param fromDegreesY the start angle of the 3D rotation
     * @param toDegreesY the end angle of the 3D rotation
     * @param fromDegreesZ the start angle of the 3D rotation
     * @param toDegreesZ the end angle of the 3D rotation
     * @param centerX the X center of the 3D rotation
     * @param centerY the Y center of the 3D rotation
     * @param depthZ the depth of the center of the rotation
     * @param reverse true if the translation should be reversed, false otherwise
     */
    public Rotate3dAnimation(float fromDegreesY, float toDegreesY, float fromDegreesZ, float toDegreesZ,
                             float centerX, float centerY, float depthZ, boolean reverse) {
        // The pivot and depth types stay ABSOLUTE here, so these values are taken as pixels.
        mFromDegreesY = fromDegreesY;
        mToDegreesY = toDegreesY;
        mFromDegreesZ = fromDegreesZ;
        mToDegreesZ = toDegreesZ;

        mPivotXValue = centerX;
        mPivotYValue = centerY;
        mDepthZValue = depthZ;
        mReverse = reverse;
    }

    /**
     * Creates a new 3D rotation on the Y axis. The rotation is defined by its
     * start angle and its end angle. Both angles are in degrees. The pivot
     * and depth are set with {@link #setPivot}.
     * @param fromDegreesY the start angle of the 3D rotation
     * @param toDegreesY the end angle of the 3D rotation
     * @param fromDegreesZ the start angle of the 3D rotation
     * @param toDegreesZ the end angle of the 3D rotation
     * @param reverse true if the translation should be reversed, false otherwise
     */

    public Rotate3dAnimation(float fromDegreesY, float toDegreesY, float fromDegreesZ, float toDegreesZ, boolean reverse) {
        // Pivot and depth stay at 0 ABSOLUTE until setPivot is called.
        mFromDegreesY = fromDegreesY;
        mToDegreesY = toDegreesY;
        mFromDegreesZ = fromDegreesZ;
        mToDegreesZ = toDegreesZ;
        mReverse = reverse;
    }

    /**
     * Sets the pivot point for this animation; The pivot point is the point
     * around which the animation rotates based on the progress of the animation
     * <p/>
     * The pivot point is specified relative to the object's position. By default,
     * the pivot point is set to 0 for both X and Y axis.
     *
     * @param pivotXValue the X axis pivot position
     * @param pivotYValue the Y axis pivot position
     * @param pivotZValue the Z axis depth
     */
    public void setPivot(int pivotXType, float pivotXValue, int pivotYType, float pivotYValue, int pivotZType, float pivotZValue ) {
        mPivotXValue = pivotXValue;
        mPivotXType = pivotXType;
        mPivotYValue = pivotYValue;
        mPivotYType = pivotYType;

        mDepthZType = pivotZType;
        mDepthZValue = pivotZValue;
    }


    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
        // RELATIVE_TO_SELF multiplies the value by the view's size. Example: 0.5 on a 200px-wide
        // view gives a pivot X of 100.
        mPivotX = resolveSize(mPivotXType, mPivotXValue, width, parentWidth);
        mPivotY = resolveSize(mPivotYType, mPivotYValue, height, parentHeight);

        // Depth is resolved against the height, not the width. Example: 0.33 on a 300px-tall view
        // gives a depth of 99.
        mDepthZ = resolveSize(mDepthZType, mDepthZValue, height, parentHeight);
        // A new Camera is created on each initialize.
        mCamera = new Camera();
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        final float fromDY = mFromDegreesY;
        // Linear between the two angles. Example: from -90 to 0 at time 0.5 gives -45.
        final float dY = fromDY + ((mToDegreesY - fromDY) * interpolatedTime);

        final float centerX = mPivotX;
        final float centerY = mPivotY;
        final Camera camera = mCamera;

        final Matrix matrix = t.getMatrix();

        camera.save();
        if (mReverse) {
            // With reverse, the depth grows from 0 to mDepthZ, pushing the view away as it ends.
            // Without it, the view starts pushed back and comes forward to 0.
            camera.translate(0.0f, 0.0f, mDepthZ * interpolatedTime);
        } else {
            camera.translate(0.0f, 0.0f, mDepthZ * (1.0f - interpolatedTime));
        }
        camera.rotateY(dY); // we're only rotating on the Y axis.
        camera.getMatrix(matrix);
        // save and restore keep the camera state from accumulating across frames.
        camera.restore();

        // Shifts the origin to the pivot before the rotation and back after, so the view turns
        // about the pivot and not its top-left corner.
        matrix.preTranslate(-centerX, -centerY);
        matrix.postTranslate(centerX, centerY);
    }

}
