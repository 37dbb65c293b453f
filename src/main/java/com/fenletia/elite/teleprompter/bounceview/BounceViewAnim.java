/*
 * Fluent settings for a bounce effect on views: each setter sets the push-in or pop-out scale,
 * duration or interpolator, and returns a BounceViewAnim so calls can be chained.
 */
package com.fenletia.elite.teleprompter.bounceview;

import android.view.animation.AccelerateDecelerateInterpolator;

public interface BounceViewAnim {
    BounceViewAnim setScaleForPopOutAnim(float scaleX, float scaleY);

    BounceViewAnim setScaleForPushInAnim(float scaleX, float scaleY);

    BounceViewAnim setPushInAnimDuration(int duration);

    BounceViewAnim setPopOutAnimDuration(int duration);

    BounceViewAnim setInterpolatorPushIn(AccelerateDecelerateInterpolator interpolator);

    BounceViewAnim setInterpolatorPopOut(AccelerateDecelerateInterpolator interpolator);
}
