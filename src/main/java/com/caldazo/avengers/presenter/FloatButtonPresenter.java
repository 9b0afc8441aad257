/*
 * Fades a floating button in and out on "float_button_show" and "float_button_hide" events, each
 * fade running 300 ms on the view's alpha. shouldShow holds the latest request and isShown the
 * state that the last started fade leads to. A request that arrives mid-fade only updates
 * shouldShow, and the listener starts the opposite fade when the current one ends.
 */
package com.caldazo.avengers.presenter;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.view.View;

import base.BasePresenter;
import de.greenrobot.event.EventBus;
import model.AnalyticsEvent;
import model.ItemModel;

public class FloatButtonPresenter extends BasePresenter {

    private ObjectAnimator hideAnimator;
    private ObjectAnimator showAnimator;
    private boolean shouldShow = true;
    private boolean isShown = true;
    /**
     * When set from the item, only events whose value is this same object, compared by reference,
     * are handled.
     */
    private Object target;

    private Animator.AnimatorListener animatorListener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animator) {
            // The view is made visible at the start of either fade, so a fade-in from the
            // invisible state can be seen.
            finder.setVisibility(View.VISIBLE);
        }

        @Override
        public void onAnimationEnd(Animator animator) {
            // A request that came in while animating is applied now
            if (isShown != shouldShow) {
                // For example, a hide during a fade-in sets shouldShow to false; when the fade-in
                // ends isShown is still true, so isShown turns false and the fade-out starts.
                if (shouldShow) {
                    isShown = true;
                    showAnimator.start();
                } else {
                    isShown = false;
                    hideAnimator.start();
                }
                // The queued fade sets the visibility when it ends.
                return;
            }
            if (isShown) {
                finder.setVisibility(View.VISIBLE);
            } else {
                finder.setVisibility(View.INVISIBLE);
            }
        }

        @Override
        public void onAnimationCancel(Animator animator) {

        }

        @Override
        public void onAnimationRepeat(Animator animator) {

        }
    };

    @Override
    protected void bind(ItemModel item) {
        hideAnimator = ObjectAnimator.ofFloat(finder.getView(), "alpha", 1, 0);
        showAnimator = ObjectAnimator.ofFloat(finder.getView(), "alpha", 0, 1);
        hideAnimator.setDuration(300);
        showAnimator.setDuration(300);
        hideAnimator.addListener(animatorListener);
        showAnimator.addListener(animatorListener);

        // A null item leaves target null, and then every show or hide event is handled.
        if (item != null) target = item.data;
        EventBus.getDefault().register(this);
    }

    @Override
    protected void unbind() {
        EventBus.getDefault().unregister(this);
    }

    public void onEventMainThread(AnalyticsEvent event) {
        if (target != null && target != event.value) return;
        if (event.name.equals("float_button_show")) {
            shouldShow = true;
            // A request that matches the current state, or that arrives mid-fade, starts nothing
            // here.
            if (hideAnimator.isRunning() || showAnimator.isRunning() || isShown) return;
            isShown = true;
            showAnimator.start();
        } else if (event.name.equals("float_button_hide")) {
            shouldShow = false;
            if (hideAnimator.isRunning() || showAnimator.isRunning() || !isShown) return;
            isShown = false;
            hideAnimator.start();
        }
    }
}
