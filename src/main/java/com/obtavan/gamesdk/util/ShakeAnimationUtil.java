/*
 * Makes a view wobble in place by playing two short opposite rotations around its centre. The end
 * listener of each rotation starts the other, so the shake keeps going until the shared static
 * flag is turned off. Each call picks its swing angle from five fixed angles in turn, using a
 * static counter shared by all calls.
 */
package com.obtavan.gamesdk.util;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.RotateAnimation;

public class ShakeAnimationUtil {

    /**
     * Swing angles in degrees, chosen in order 0 to 4 by successive calls.
     */
    private static final  float DEGREE_0 = (float) 1.8;
    private static final  float DEGREE_1 = (float) -2.0;
    private static final  float DEGREE_2 = (float) 2.0;
    private static final  float DEGREE_3 = (float) -1.5;
    private static final  float DEGREE_4 = (float) 1.5;
    private static final  int ANIMATION_DURATION = 100;
    /**
     * Shared by all views and incremented on every call. After it overflows, the negative
     * remainders fall into the final else branch.
     */
    private static int mCount = 0;
    /**
     * Read at the end of each half swing. Setting it false stops every running shake after its
     * current rotation, and setting it true again does not restart them.
     */
    static boolean mNeedShake = true;

    public static void setShakeFalg(boolean shake) {
        mNeedShake = shake;
    }

    public static void shakeAnimation(final View view) {
        float degree;
        // For example, the third call sees mCount 2, so i is 2 and the view swings by 2.0 degrees.
        int i = mCount++ % 5;
        if (i == 0) {
            degree = DEGREE_0;
        } else if(i == 1) {
            degree = DEGREE_1;
        } else if(i == 2) {
            degree = DEGREE_2;
        } else if(i == 3) {
            degree = DEGREE_3;
        } else {
            degree = DEGREE_4;
        }

        // Each rotation runs from +degree to -degree or back over 100 ms. The pivot uses the
        // measured size, so an unmeasured view turns about its top-left corner.
        final RotateAnimation rotateForward = new RotateAnimation(degree, -degree,
                view.getMeasuredWidth() / 2, view.getMeasuredHeight() / 2);
        final RotateAnimation rotateBackward = new RotateAnimation(-degree, degree,
                view.getMeasuredWidth() / 2, view.getMeasuredHeight() / 2);
        rotateForward.setDuration(ANIMATION_DURATION);
        rotateBackward.setDuration(ANIMATION_DURATION);
        
        rotateForward.setAnimationListener(new AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (mNeedShake) {
                    // The finished animation is reset so the other rotation's end listener can
                    // start it again later.
                    rotateForward.reset();
                    view.startAnimation(rotateBackward);
                }
            }
        });
        rotateBackward.setAnimationListener(new AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (mNeedShake) {
                    rotateBackward.reset();
                    view.startAnimation(rotateForward);
                }
            }
        });

        // Starts the chain, and the two listeners keep it alternating from here.
        view.startAnimation(rotateForward);
    }
}
