/*
 * Installs one touch listener on a view and animates the view's scale through its
 * ViewPropertyAnimator. addAnimTo builds the instance and installs the listener at once. The
 * setters return the same object and change fields that the listener reads on each touch, so
 * values set after addAnimTo apply from the next press. With the defaults a press shrinks the view
 * to 0.9 in 100 ms, and a release brings it back to 1.0 in 100 ms.
 */
package com.fenletia.elite.teleprompter.bounceview;

import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

/**
 * Press animation for a view: pressing scales it in to the push-in scale, releasing (or a
 * cancelled touch) scales it back out to the pop-out scale. The touch listener returns false, so
 * the view's own click handling still runs.
 */
public class BounceView implements BounceViewAnim {

    /**
     * The view given to addAnimTo; the listener animates the v it receives, which is this same
     * view.
     */
    private final View view;
    private float pushInScaleX = 0.9f;
    private float pushInScaleY = 0.9f;
    private float popOutScaleX = 1f;
    private float popOutScaleY = 1f;
    private int pushInAnimDuration = 100;
    private int popOutAnimDuration = 100;
    private AccelerateDecelerateInterpolator pushInInterpolator = new AccelerateDecelerateInterpolator();
    private AccelerateDecelerateInterpolator popOutInterpolator = new AccelerateDecelerateInterpolator();

    /**
     * Private, so a BounceView only exists with its listener already installed.
     */
    private BounceView(View view) {
        this.view = view;
    }

    public static BounceView addAnimTo(View view) {
        BounceView bounceView = new BounceView(view);
        bounceView.setAnimToView();
        return bounceView;
    }

    private void setAnimToView() {
        // A view that is not clickable drops the gesture after ACTION_DOWN, so the release would
        // never reach the listener.
        view.setClickable(true);
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // getActionMasked strips the pointer index, so DOWN, UP and CANCEL still match
                // when more fingers touch; moves and other actions leave the scale as it is.
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        scale(v, pushInScaleX, pushInScaleY, pushInAnimDuration, pushInInterpolator);
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        scale(v, popOutScaleX, popOutScaleY, popOutAnimDuration, popOutInterpolator);
                        break;
                }
                return false;
            }
        });
    }

    private void scale(View v, float scaleX, float scaleY, int duration, AccelerateDecelerateInterpolator interpolator) {
        // Stops a running scale animation first, so a quick release during the push-in starts the
        // pop-out from the scale the view has reached.
        v.animate().cancel();
        v.animate().scaleX(scaleX).scaleY(scaleY).setDuration(duration).setInterpolator(interpolator).start();
    }

    /**
     * Absolute scale factors, not changes: 1f is the view's normal size.
     */
    @Override
    public BounceViewAnim setScaleForPopOutAnim(float scaleX, float scaleY) {
        this.popOutScaleX = scaleX;
        this.popOutScaleY = scaleY;
        return this;
    }

    @Override
    public BounceViewAnim setScaleForPushInAnim(float scaleX, float scaleY) {
        this.pushInScaleX = scaleX;
        this.pushInScaleY = scaleY;
        return this;
    }

    /**
     * Milliseconds, passed straight to setDuration on the next press.
     */
    @Override
    public BounceViewAnim setPushInAnimDuration(int duration) {
        this.pushInAnimDuration = duration;
        return this;
    }

    @Override
    public BounceViewAnim setPopOutAnimDuration(int duration) {
        this.popOutAnimDuration = duration;
        return this;
    }

    /**
     * The given instance is used from the next press; by default push-in and pop-out each have
     * their own interpolator.
     */
    @Override
    public BounceViewAnim setInterpolatorPushIn(AccelerateDecelerateInterpolator interpolator) {
        this.pushInInterpolator = interpolator;
        return this;
    }

    @Override
    public BounceViewAnim setInterpolatorPopOut(AccelerateDecelerateInterpolator interpolator) {
        this.popOutInterpolator = interpolator;
        return this;
    }
}
