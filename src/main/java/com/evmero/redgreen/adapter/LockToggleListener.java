/*
 * Handles a tap on an app row. It flips the row's lock icon at once, spins it a full turn over 200
 * ms, and leaves saving the new state to a LockAnimationListener that runs when the spin ends. It
 * also refreshes the shared installed or system counter straight away.
 */
package com.evmero.redgreen.adapter;

import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import androidx.core.content.ContextCompat;

import com.evmero.redgreen.R;
import com.evmero.redgreen.listeners.AppsCount;
import com.evmero.redgreen.model.LockedAppsCount;

/**
 * One instance per bind, holding the adapter, holder and the position it was bound at.
 */
class LockToggleListener implements View.OnClickListener {

    NewAppLockAdapter adapter;
    NewAppLockAdapter.MainVH holder;
    int position;

    LockToggleListener(NewAppLockAdapter adapter, NewAppLockAdapter.MainVH holder, int position) {
        super();
        this.adapter = adapter;
        this.holder = holder;
        this.position = position;
    }

    @Override
    public void onClick(View v) {

        // The current icon is compared with a freshly loaded locked image by encoded bitmap
        // content, because the two drawables are different objects.
        String encodedLocked = adapter.encodeDrawable
                (ContextCompat.getDrawable(adapter.context, R.drawable.locked));
        String encodedCurrent = adapter.encodeDrawable(holder.lockIcon.getDrawable());

        if (encodedLocked.equalsIgnoreCase(encodedCurrent)) {
            holder.lockIcon.setImageDrawable
                    (ContextCompat.getDrawable(adapter.context, R.drawable.unlocked));

        } else {
            holder.lockIcon.setImageDrawable
                    (ContextCompat.getDrawable(adapter.context, R.drawable.locked));

        }
        ObjectAnimator animation = ObjectAnimator.ofFloat(holder.lockIcon,
                "rotation", 0.0F, 360.0F);
        animation.setDuration(200L);
        animation.setInterpolator(new AccelerateDecelerateInterpolator());
        animation.start();
        // The end callback comes after the 200 ms run, so a listener added after start() still
        // receives it.
        animation.addListener(new LockAnimationListener(this));
        // The context must implement AppsCount, or this cast throws ClassCastException.
        adapter.appsCount = (AppsCount) adapter.context;
        // Uses the load-time lockedApps size through the singleton, before the animation listener
        // changes anything.
        if (adapter.appListType == 0) {
            LockedAppsCount.getInstance().setLockedAppsCountInstalled(adapter.lockedApps.size());
        } else {
            LockedAppsCount.getInstance().setLockedAppsCountSystem(adapter.lockedApps.size());
        }
    }
}
