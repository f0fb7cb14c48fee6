/*
 * Runs a two-step pattern setup driven by PatternView callbacks and one right-hand button. The
 * first drawing is kept in firstPattern, the button moves the screen to the confirm step, and a
 * second drawing must equal the first before the button saves it. The confirming flag decides
 * which step a drawing or a click belongs to. showFirstStep resets both the flag and firstPattern,
 * so a mismatch always restarts from the beginning. Saving writes the preferences, then goes to
 * the recovery e-mail screen or leaves the lock setup.
 */
package com.evmero.redgreen.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

import com.evmero.redgreen.R;
import com.evmero.redgreen.constants.Constants;
import com.evmero.redgreen.utility.PatternUtils;
import com.evmero.redgreen.view.PatternView;

import java.util.List;

/**
 * Sets the pattern lock: the pattern is drawn, Continue, drawn again the same, Confirm. A pattern
 * that does not match the first one is refused and drawing starts over. Started with isFromBackup
 * "Fingerprint_Pattern", the pattern becomes the backup of a fingerprint lock.
 */
public class SetPatternActivity extends BasePatternActivity implements PatternView.OnPatternListener {

    private SharedPreferences prefs;
    /**
     * The first drawing, as PatternUtils stores it; null until one is drawn.
     */
    private String firstPattern;
    /**
     * False while the first drawing is taken and true after Continue; onClick and
     * onPatternDetected both branch on it.
     */
    private boolean confirming;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prefs = getSharedPreferences(Constants.REDGREEN_PREFS, MODE_PRIVATE);
        mPatternView.setOnPatternListener(this);
        btnConfirm.setOnClickListener(this);
        // The screen starts with no message and a disabled button until a pattern is drawn.
        showFirstStep(null);
    }

    private void showFirstStep(String message) {
        firstPattern = null;
        confirming = false;
        messageTextHead.setText(Constants.SETYOURPATTERN);
        mMessageText.setText(message);
        btnConfirm.setText(R.string.set_pattern_continue);
        // The button stays disabled until onPatternDetected accepts a drawing, so Continue cannot
        // advance while firstPattern is still null.
        btnConfirm.setEnabled(false);
    }

    @Override
    public void onClick(View v) {
        // BasePatternActivity handles every other button. The right button either moves to the
        // confirm step or, once confirming, saves.
        if (v.getId() != R.id.pl_right_button) {
            super.onClick(v);
        } else if (!confirming) {
            confirming = true;
            messageTextHead.setText(Constants.CONFIRMPATTERN);
            mMessageText.setText(R.string.set_pattern_draw_again);
            btnConfirm.setText(R.string.set_pattern_confirm);
            btnConfirm.setEnabled(false);
            // A pending clear is withdrawn before the pattern is cleared by hand, so it cannot
            // wipe the second drawing later.
            removeClearPatternRunnable();
            mPatternView.clearPattern();
        } else {
            savePattern();
        }
    }

    @Override
    public void onPatternStart() {
        removeClearPatternRunnable();
        // Starting a new drawing disables the button until that drawing is finished and checked.
        btnConfirm.setEnabled(false);
    }

    @Override
    public void onPatternCleared() {
        removeClearPatternRunnable();
    }

    @Override
    public void onPatternCellAdded(List<PatternView.Cell> pattern) {
    }

    @Override
    public void onPatternDetected(List<PatternView.Cell> pattern) {
        String drawnPattern = PatternUtils.convertPattern(pattern);
        if (!confirming) {
            firstPattern = drawnPattern;
            mMessageText.setText(R.string.set_pattern_recorded);
            btnConfirm.setEnabled(true);
        } else if (drawnPattern.equals(firstPattern)) {
            mMessageText.setText(R.string.set_pattern_confirmed);
            btnConfirm.setEnabled(true);
        } else {
            showFirstStep(getString(R.string.set_pattern_mismatch));
            // The wrong drawing stays on screen until the posted clear runnable removes it.
            postClearPatternRunnable();
        }
    }

    /**
     * Stores the pattern where PatternService and the fingerprint overlays read it, then asks for
     * the recovery e-mail (in ChangePassword) if none is registered yet.
     */
    private void savePattern() {
        SharedPreferences.Editor editor = prefs.edit();
        // firstPattern is stored here. Saving is reached only in the confirm step, and only after
        // the button was enabled by a second drawing that equalled it.
        editor.putString(Constants.PATTERNTEMP, firstPattern);
        if ("Fingerprint_Pattern".equals(backup_Pattern)) {
            editor.putString(Constants.LOCKTYPE, getString(R.string.fingerprint));
            editor.putString(Constants.BACKUP_PASSWORD, "Fingerprint_Pattern");
        } else {
            editor.putString(Constants.LOCKTYPE, getString(R.string.pattern));
        }
        // commit writes synchronously, so the lock type is stored before the next screen starts.
        editor.commit();

        // An empty or missing value under the forgot_email_done key means no recovery e-mail is
        // registered yet.
        if (prefs.getString(getString(R.string.forgot_email_done), "").isEmpty()) {
            Intent intent = new Intent(this, ChangePassword.class);
            intent.putExtra(Constants.ISFROMCHANGEEMAIL, true);
            intent.putExtra(Constants.PACKAGENAME, packageName);
            startActivity(intent);
            finish();
        } else {
            ChangePassword.leaveLockSetup(this, packageName);
        }
    }
}
