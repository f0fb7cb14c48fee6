/*
 * Toggles one app's lock state once its lock icon has finished spinning, and saves the result. At
 * animation end it checks whether the row's package is already in the adapter's locked set. If it
 * is, the package is removed from that set and from the two stored lists; if it is not, the
 * package is added to them. Either way the editor is committed and a "LockScreen" broadcast is
 * sent. A toast, or a message kept in Constants.APPLOCK_FIRST_PACKAGE, reports the change. After a
 * lock it may open ChangePassword, and the installed or system counter is updated last.
 */
package com.evmero.redgreen.adapter;

import android.animation.Animator;
import android.content.Intent;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.evmero.redgreen.R;
import com.evmero.redgreen.activity.ChangePassword;
import com.evmero.redgreen.constants.Constants;

/**
 * Holds no state of its own: adapter, row holder and position all come from the click listener
 * that created it, so it acts on the row as it was when tapped.
 */
class LockAnimationListener implements Animator.AnimatorListener {

    /**
     * The click listener of the tapped row, giving access to adapter.visibleApps, the holder's
     * lockIcon and the bound position.
     */
    LockToggleListener lockToggleListener;

    LockAnimationListener(LockToggleListener lockToggleListener) {
        super();
        this.lockToggleListener = lockToggleListener;
    }

    /**
     * Does nothing, so nothing is saved or broadcast until the 200 ms rotation ends.
     */
    @Override
    public void onAnimationStart(Animator animation) {
    }

    /**
     * Chooses lock or unlock from membership of the package in lockedPackages at this moment, not
     * from the icon. The icon is read only to word the message.
     */
    @Override
    public void onAnimationEnd(Animator animation) {

        // appListType 0 is the installed-apps list and updates the installed counter at the end;
        // any other value takes the system branch below, which has slightly different steps.
        if (lockToggleListener.adapter.appListType == 0) {
            // Unlock path. A null lockedPackages falls to the lock path instead. visibleApps is
            // indexed here before its null check on the next line.
            if (lockToggleListener.adapter.lockedPackages != null && lockToggleListener.adapter.lockedPackages
                    .contains(lockToggleListener.adapter.visibleApps.get(lockToggleListener.position)
                            .getItemPackageName())) {

                if (lockToggleListener.adapter.visibleApps != null) {

                    try {

                        // The set is the adapter's own copy. Putting it back on the editor stages
                        // it, and the commit further down writes it.
                        lockToggleListener.adapter.lockedPackages.remove
                                (lockToggleListener.adapter.visibleApps.get(lockToggleListener.position).getItemPackageName());

                        lockToggleListener.adapter.prefsEditor.putStringSet
                                (Constants.APPLOCK_KEY, lockToggleListener.adapter.lockedPackages);


                        // ArrayList.remove(Object) drops only the first equal entry, so a title
                        // stored twice leaves one copy behind.
                        lockToggleListener.adapter.lockedTitles.remove(lockToggleListener.adapter.visibleApps.get(lockToggleListener.position).getItemTitle());
                        lockToggleListener.adapter.lockedPackageNames.remove(lockToggleListener.adapter.visibleApps.get(lockToggleListener.position).getItemPackageName());
                        // The two lists are stored through Constants.saveArrayList under
                        // "LockedApps" and "LockedPackageApps", separately from the string set
                        // under APPLOCK_KEY.
                        Constants.saveArrayList(lockToggleListener.adapter.prefs, lockToggleListener.adapter.lockedTitles, "LockedApps");
                        Constants.saveArrayList(lockToggleListener.adapter.prefs, lockToggleListener.adapter.lockedPackageNames,
                                "LockedPackageApps");
                        // commit() writes synchronously on this thread, so the set is stored
                        // before the broadcast below goes out.
                        lockToggleListener.adapter.prefsEditor.commit();
                        Log.e("========", "Gup --34=====" + lockToggleListener.adapter.lockedTitles.size());
                        // An implicit broadcast with the action "LockScreen", so any receiver
                        // registered for that action can reload the locked state.
                        Intent i = new Intent("LockScreen");
                        lockToggleListener.adapter.context.sendBroadcast(i);
                        // A toast is shown only when the padded PIN is non-null, non-empty and at
                        // most four characters. Otherwise the message is only stored in
                        // Constants.APPLOCK_FIRST_PACKAGE.
                        if (lockToggleListener.adapter.paddedPassword != null &&
                                !lockToggleListener.adapter.paddedPassword.isEmpty()
                                && lockToggleListener.adapter.paddedPassword.length() <= 4) {
                            // The click handler already swapped the icon before the spin, so the
                            // icon now shows the new state. For example, unlocking Camera set the
                            // unlocked image, its encoding differs from the locked image's, and
                            // the toast reads "Camera UnLocked".
                            String encodedLocked = lockToggleListener.adapter.encodeDrawable
                                    (ContextCompat.getDrawable(lockToggleListener.adapter.context, R.drawable.locked));
                            String encodedCurrent = lockToggleListener.adapter.encodeDrawable
                                    (lockToggleListener.holder.lockIcon.getDrawable());
                            // Newlines are stripped from the title only for the toast text.
                            if (!encodedLocked.equalsIgnoreCase(encodedCurrent))
                                lockToggleListener.adapter
                                        .showToast(lockToggleListener.adapter.visibleApps.get
                                                (lockToggleListener.position).getItemTitle().replace("\n", "")
                                                + " UnLocked");
                            else
                                lockToggleListener.adapter
                                        .showToast(lockToggleListener.adapter.visibleApps.get
                                                (lockToggleListener.position).getItemTitle().replace("\n", "")
                                                + " Locked");
                        } else {
                            // Same icon test, but the message goes into the static
                            // Constants.APPLOCK_FIRST_PACKAGE with the title unchanged, newlines
                            // included.
                            String encodedLocked = lockToggleListener.adapter.encodeDrawable
                                    (ContextCompat.getDrawable(lockToggleListener.adapter.context, R.drawable.locked));
                            String encodedCurrent = lockToggleListener.adapter.encodeDrawable
                                    (lockToggleListener.holder.lockIcon.getDrawable());
                            if (!encodedLocked.equalsIgnoreCase(encodedCurrent))
                                Constants.APPLOCK_FIRST_PACKAGE = lockToggleListener.adapter.visibleApps.get(lockToggleListener.position).getItemTitle() + " UnLocked";
                            else
                                Constants.APPLOCK_FIRST_PACKAGE = lockToggleListener.adapter.visibleApps.get(lockToggleListener.position).getItemTitle() + " Locked";
                        }

                    } catch (Exception e) {
                        // Any exception in the unlock steps is only printed. Steps before the
                        // failure, such as the set removal, stay done in memory.
                        e.printStackTrace();
                    }
                }
            } else {
                // Lock path, taken when the package is not yet locked or lockedPackages is null.
                if (lockToggleListener.adapter.visibleApps != null) {
                    Log.e("========", "Gup --3545====" + lockToggleListener.adapter.lockedTitles.size());
                    // An empty in-memory title list is reloaded from the stored "LockedApps" and
                    // "LockedPackageApps" before appending, so the new entry is added to whatever
                    // those keys held.
                    if (lockToggleListener.adapter.lockedTitles.size() == 0) {
                        Log.e("========", "Gup --35458===" + lockToggleListener.adapter.lockedTitles.size());
                        lockToggleListener.adapter.lockedTitles
                                = Constants.getArrayList("LockedApps", lockToggleListener.adapter.prefs);
                        lockToggleListener.adapter.lockedPackageNames
                                = Constants.getArrayList("LockedPackageApps", lockToggleListener.adapter.prefs);
                        Log.e("========", "Gup --35589===" + lockToggleListener.adapter.lockedTitles.size());
                    }
                    Log.e("========", "Gup --354589===" + lockToggleListener.adapter.lockedTitles.size());
                    // The set ignores a package already present. The two lists below append
                    // without that check, so they can hold duplicates the set does not.
                    lockToggleListener.adapter.lockedPackages.add
                            (lockToggleListener.adapter.visibleApps.get
                                    (lockToggleListener.position).getItemPackageName());
                    lockToggleListener.adapter.prefsEditor.putStringSet(Constants.APPLOCK_KEY,
                            lockToggleListener.adapter.lockedPackages);
                    lockToggleListener.adapter.lockedTitles.add(lockToggleListener.adapter.
                            visibleApps.get(lockToggleListener.position).getItemTitle());

                    lockToggleListener.adapter
                            .lockedPackageNames.add(lockToggleListener.adapter.visibleApps
                            .get(lockToggleListener.position).getItemPackageName());
                    // Both lists are saved before the editor commit, so the stored lists and the
                    // string set are written by separate calls.
                    Constants.saveArrayList(lockToggleListener.adapter.prefs, lockToggleListener.adapter.lockedTitles, "LockedApps");
                    Constants.saveArrayList(lockToggleListener.adapter.prefs, lockToggleListener.adapter.lockedPackageNames,
                            "LockedPackageApps");
                    lockToggleListener.adapter.prefsEditor.commit();
                    Log.e("========", "Gup --35====" + lockToggleListener.adapter.lockedTitles.size());
                    Intent i = new Intent("LockScreen");
                    lockToggleListener.adapter.context.sendBroadcast(i);
                    // Same PIN-length rule as the unlock path decides between a toast and
                    // APPLOCK_FIRST_PACKAGE.
                    if (lockToggleListener.adapter.paddedPassword != null
                            && !lockToggleListener.adapter.paddedPassword.isEmpty()
                            && lockToggleListener.adapter.paddedPassword.length() <= 4) {
                        String encodedLocked = lockToggleListener.adapter
                                .encodeDrawable(ContextCompat.getDrawable(lockToggleListener.adapter.context, R.drawable.locked));
                        String encodedCurrent = lockToggleListener.adapter.encodeDrawable(lockToggleListener.holder.lockIcon.getDrawable());
                        if (!encodedLocked.equalsIgnoreCase(encodedCurrent))
                            lockToggleListener.adapter
                                    .showToast(lockToggleListener.adapter.visibleApps.get
                                            (lockToggleListener.position).getItemTitle().replace("\n", "")
                                            + " UnLocked");
                        else
                            lockToggleListener.adapter
                                    .showToast(lockToggleListener.adapter.visibleApps.get(lockToggleListener.position)
                                            .getItemTitle().replace("\n", "") + " Locked");
                    } else {
                        String encodedLocked = lockToggleListener.adapter
                                .encodeDrawable(ContextCompat.getDrawable(lockToggleListener.adapter.context, R.drawable.locked));
                        String encodedCurrent = lockToggleListener.adapter.encodeDrawable(lockToggleListener.holder.lockIcon.getDrawable());
                        if (!encodedLocked.equalsIgnoreCase(encodedCurrent))
                            Constants.APPLOCK_FIRST_PACKAGE = lockToggleListener.adapter.visibleApps.get(lockToggleListener.position).getItemTitle() + " UnLocked";
                        else
                            Constants.APPLOCK_FIRST_PACKAGE = lockToggleListener.adapter.visibleApps.get(lockToggleListener.position).getItemTitle() + " Locked";
                    }
                    // After a lock, ChangePassword opens when the padded PIN is not exactly four
                    // characters and no lock type is stored. For example, with no stored PIN the
                    // adapter starts from the six-character default 999999, so the user is sent to
                    // set one.
                    if (lockToggleListener.adapter.paddedPassword.length() != 4 && lockToggleListener.adapter.lockType.equalsIgnoreCase("")) {
                        Intent changePassword = new Intent(lockToggleListener.adapter.context, ChangePassword.class);
                        lockToggleListener.adapter.context.startActivity(changePassword);
                    }
                }
            }
            // Reports adapter.lockedApps.size(), which these toggles never change, so the count
            // stays the one computed at load. It goes to the adapter's own LockedAppsCount
            // instance, not getInstance().
            lockToggleListener.adapter.lockedAppsCount.setLockedAppsCountInstalled(lockToggleListener.adapter.lockedApps.size());
        } else {
            // System-list branch. It follows the same unlock and lock steps, but catches only
            // IndexOutOfBoundsException.
            if (lockToggleListener.adapter.lockedPackages != null &&
                    lockToggleListener.adapter.lockedPackages.contains
                            (lockToggleListener.adapter.visibleApps.get(lockToggleListener.position).getItemPackageName())) {
                if (lockToggleListener.adapter.visibleApps != null) {

                    try {
                        lockToggleListener.adapter.lockedPackages.remove
                                (lockToggleListener.adapter.visibleApps.get(lockToggleListener.position).getItemPackageName());
                        lockToggleListener.adapter.prefsEditor.putStringSet
                                (Constants.APPLOCK_KEY, lockToggleListener.adapter.lockedPackages);
                        // Titles and package names are removed by value, like the installed
                        // branch, and saved under the same two keys.
                        lockToggleListener.adapter.lockedTitles.remove(lockToggleListener.adapter.visibleApps.get(lockToggleListener.position).getItemTitle());
                        lockToggleListener.adapter.lockedPackageNames.remove(lockToggleListener.adapter.visibleApps.get(lockToggleListener.position).getItemPackageName());
                        Constants.saveArrayList(lockToggleListener.adapter.prefs, lockToggleListener.adapter.lockedTitles, "LockedApps");
                        Constants.saveArrayList(lockToggleListener.adapter.prefs, lockToggleListener.adapter.lockedPackageNames,
                                "LockedPackageApps");
                        lockToggleListener.adapter.prefsEditor.commit();
                        Log.e("========", "Gup --3====" + lockToggleListener.adapter.lockedTitles.size());
                        Intent i = new Intent("LockScreen");
                        lockToggleListener.adapter.context.sendBroadcast(i);
                        // Here the unlock always shows a toast, with no PIN-length check.
                        String encodedLocked = lockToggleListener.adapter.encodeDrawable
                                (ContextCompat.getDrawable(lockToggleListener.adapter.context, R.drawable.locked));
                        String encodedCurrent = lockToggleListener.adapter.encodeDrawable
                                (lockToggleListener.holder.lockIcon.getDrawable());
                        if (!encodedLocked.equalsIgnoreCase(encodedCurrent))
                            lockToggleListener.adapter.showToast(lockToggleListener.adapter.visibleApps.get(lockToggleListener.position)
                                    .getItemTitle().replace("\n", "") + " UnLocked");
                        else
                            lockToggleListener.adapter.showToast(lockToggleListener.adapter.visibleApps.
                                    get(lockToggleListener.position).getItemTitle().replace("\n", "") + " Locked");

                    } catch (IndexOutOfBoundsException e) {
                        e.printStackTrace();
                    }
                }
            } else {

                // System lock path: the message is chosen before the package is added, and the
                // lists are not reloaded when empty.
                if (lockToggleListener.adapter.visibleApps != null) {
                    try {

                        // A PIN of one to four characters gets a toast worded from the swapped
                        // icon.
                        if (lockToggleListener.adapter.paddedPassword != null
                                && !lockToggleListener.adapter.paddedPassword.isEmpty()
                                && lockToggleListener.adapter.paddedPassword.length() <= 4) {
                            String encodedLocked = lockToggleListener.adapter.encodeDrawable
                                    (ContextCompat.getDrawable(lockToggleListener.adapter.context, R.drawable.locked));
                            String encodedCurrent = lockToggleListener.adapter.encodeDrawable
                                    (lockToggleListener.holder.lockIcon.getDrawable());
                            if (!encodedLocked.equalsIgnoreCase(encodedCurrent))
                                lockToggleListener.adapter.showToast(lockToggleListener.adapter.visibleApps
                                        .get(lockToggleListener.position).getItemTitle().replace("\n", "") + " UnLocked");
                            else
                                lockToggleListener.adapter.showToast(lockToggleListener.adapter.visibleApps.
                                        get(lockToggleListener.position).getItemTitle().replace("\n", "") + " Locked");

                        } else {
                            // The fallback message always says " Locked" because this path only
                            // ever locks.
                            Constants.APPLOCK_FIRST_PACKAGE = lockToggleListener.adapter.visibleApps.
                                    get(lockToggleListener.position).getItemTitle() + " Locked";
                        }

                        // The set, titles and package names are appended, saved and committed in
                        // the same order as in the installed branch.
                        lockToggleListener.adapter.lockedPackages.add(lockToggleListener.adapter.
                                visibleApps.get(lockToggleListener.position).getItemPackageName());
                        lockToggleListener.adapter.prefsEditor.putStringSet(Constants.APPLOCK_KEY,
                                lockToggleListener.adapter.lockedPackages);
                        lockToggleListener.adapter.lockedTitles.
                                add(lockToggleListener.adapter.visibleApps.get(lockToggleListener.position).getItemTitle());
                        lockToggleListener.adapter.
                                lockedPackageNames.add(lockToggleListener.adapter.visibleApps.get
                                (lockToggleListener.position).getItemPackageName());
                        Constants.saveArrayList(lockToggleListener.adapter.prefs, lockToggleListener.adapter.lockedTitles, "LockedApps");
                        Constants.saveArrayList(lockToggleListener.adapter.prefs,
                                lockToggleListener.adapter.lockedPackageNames, "LockedPackageApps");
                        lockToggleListener.adapter.prefsEditor.commit();
                        Log.e("========", "Gup --36====" + lockToggleListener.adapter.lockedTitles.size());
                        Intent i = new Intent("LockScreen");
                        lockToggleListener.adapter.context.sendBroadcast(i);

                        // Same ChangePassword rule as the installed lock path: a PIN that is not
                        // four characters and an empty lock type.
                        if (lockToggleListener.adapter.paddedPassword.length() != 4
                                && lockToggleListener.adapter.lockType.equalsIgnoreCase("")) {
                            Intent changePassword = new Intent(lockToggleListener.adapter.context, ChangePassword.class);
                            lockToggleListener.adapter.context.startActivity(changePassword);
                        }

                    } catch (IndexOutOfBoundsException e) {
                        e.printStackTrace();
                    }
                }
            }
            // Same as the installed branch but for the system counter, again using the load-time
            // size of lockedApps.
            lockToggleListener.adapter.lockedAppsCount.setLockedAppsCountSystem(lockToggleListener.adapter.lockedApps.size());
        }


    }

    @Override
    public void onAnimationCancel(Animator animation) {

    }

    @Override
    public void onAnimationRepeat(Animator animation) {

    }

}
