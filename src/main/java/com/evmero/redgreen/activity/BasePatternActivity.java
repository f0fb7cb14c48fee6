/*
 * Sets up the screen where the user creates or changes a lock pattern. onCreate inflates the
 * pattern layout, binds the views, reads the package name and backup mode from the launching
 * intent, and decides whether the fingerprint and PIN alternatives are visible. Tapping one of
 * those alternatives logs an analytics event and opens either BackupPasswordScreen or
 * ChangePassword, forwarding the same package name. Subclasses reach the protected views and the
 * two clear-pattern helpers, which share one runnable posted on the pattern view.
 */
package com.evmero.redgreen.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.evmero.redgreen.R;
import com.evmero.redgreen.constants.Constants;
import com.evmero.redgreen.utility.FirebaseAnalyticsInstance;
import com.evmero.redgreen.utility.Utility;
import com.evmero.redgreen.view.PatternView;

/**
 * @usecase BasePatternActivity Base Pattern Activity class helps user to create
 * or change pattern
 */
public class BasePatternActivity extends AppCompatActivity implements
		View.OnClickListener {

	/**
	 * mMessageText - Message Text
	 */
	protected TextView mMessageText;
	/**
	 * messageTextHead - Message Text
	 */
	protected TextView messageTextHead;
	/**
	 * mPatternView - Pattern view
	 */
	protected PatternView mPatternView;
	/**
	 * backup_Pattern - backup mode passed in the "isFromBackup" extra
	 */
	protected String backup_Pattern;
	/**
	 * packageName
	 */
	protected String packageName;

	/**
	 * Container for the alternative unlock options; it is hidden together with optionsHintText
	 * only when the backup mode is "Fingerprint_Pattern".
	 */
	private RelativeLayout passwordOptions;

	private TextView optionsHintText;

	private SharedPreferences preferences;

	/**
	 * Created once in onCreate from preferences; the fingerprint branch of onClick writes through
	 * it, so onClick depends on onCreate having run first.
	 */
	private SharedPreferences.Editor preferencesEditor;

	private ImageView fingerprintImageView;

	private ImageView pinImageView;

	/**
	 * linearLayout
	 */
	public LinearLayout linearLayout;

	protected Button btnConfirm;
	/**
	 * Kept as one shared instance so that removeCallbacks can find and cancel the exact callback
	 * that postDelayed queued.
	 */
	private final Runnable clearPatternRunnable = new Runnable() {
		public void run() {
			mPatternView.clearPattern();
		}
	};

	@Override
	public void onClick(View v) {

		// Only the two registered image views are handled; any other view id does nothing.
		switch (v.getId()) {

			case R.id.fingerprint_imageview:

				FirebaseAnalyticsInstance.sendEvent(
						BasePatternActivity.this,
						getString(R.string.set_your_pattern_screen),
						getString(R.string.set_your_pin_screen_fingerlock_button));

				// The FingerprintManager API exists only from API 23 (M), so older devices get the
				// no-fingerprint dialog instead.
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
					Utility.showAlertDialogNetworkConnection(
							BasePatternActivity.this,
							getResources().getString(
									R.string.your_device_not_having_fingerprint),
							getString(R.string.OK));
				} else {

					FingerprintManager fingerprintManager = (FingerprintManager)
							getSystemService(Context.FINGERPRINT_SERVICE);

					// The same availability test as in onCreate. It is repeated here because the
					// tap handler gets its own manager instance and also has to check enrollment.
					if (fingerprintManager == null || !fingerprintManager.isHardwareDetected()) {
						// Notify the user that fingerprint sensor isn't available
						Utility.showAlertDialogNetworkConnection(
								BasePatternActivity.this,
								getResources().getString(
										R.string.your_device_not_having_fingerprint),
								getString(R.string.OK));

					} else if (!fingerprintManager.hasEnrolledFingerprints()) {
						// Notify user that no fingerprints are registered.
						Toast.makeText(BasePatternActivity.this,
								"Register at least one fingerprint in Settings", Toast.LENGTH_LONG).show();

					} else {

						//If fingerprint is enabled
						Intent intentBackUpPassword = new Intent(
								BasePatternActivity.this,
								BackupPasswordScreen.class);
						// SINGLE_TOP reuses the backup screen if it is already on top of the task,
						// instead of stacking a second copy.
						intentBackUpPassword
								.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
						intentBackUpPassword.putExtra(
								Constants.ISFROMCHANGEEMAIL, false);
						intentBackUpPassword.putExtra(Constants.PACKAGENAME,
								packageName);
						// Passing null to putStringSet removes the "Themes" key. apply() then
						// commits the change asynchronously before the next screen starts.
						preferencesEditor.putStringSet("Themes", null);
						preferencesEditor.apply();
						startActivity(intentBackUpPassword);
					}

				}

				break;

			case R.id.pin_imageview:
				FirebaseAnalyticsInstance.sendEvent(
						BasePatternActivity.this,
						getString(R.string.set_your_pattern_screen),
						getString(R.string.pinscreen_option_clicked));

				Intent intentChangePassword = new Intent(
						BasePatternActivity.this, ChangePassword.class);
				// CLEAR_TOP finishes any activities sitting above an existing ChangePassword in
				// the task.
				intentChangePassword
						.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intentChangePassword.putExtra(
						Constants.ISFROMCHANGEEMAIL, false);
				intentChangePassword.putExtra(Constants.PACKAGENAME,
						packageName);

				// Marks that the change-PIN flow was entered, so the launched screen can read the
				// flag. A fresh editor is used here, separate from preferencesEditor.
				SharedPreferences.Editor editor = preferences.edit();
				editor.putBoolean(getString(R.string.isChangePinActivity), true);
				editor.apply();
				startActivity(intentChangePassword);
				break;

		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set_pattern_activity);
		mMessageText = (TextView) findViewById(R.id.pl_message_text);
		linearLayout = (LinearLayout) findViewById(R.id.linear_layout_frames);
		mPatternView = (PatternView) findViewById(R.id.pl_pattern);
		messageTextHead = (TextView) findViewById(R.id.pl_message_text_head);
		btnConfirm = (Button) findViewById(R.id.pl_right_button);
		fingerprintImageView = (ImageView) findViewById(R.id.fingerprint_imageview);
		pinImageView = (ImageView) findViewById(R.id.pin_imageview);

		fingerprintImageView.setOnClickListener(this);
		pinImageView.setOnClickListener(this);
		Intent intent = getIntent();
		if (intent != null) {
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				bundle.getBoolean(Constants.ISFROMCHANGEEMAIL);
				packageName = bundle.getString(Constants.PACKAGENAME);
			}
		}

		// The preferences must be initialised here because both branches of onClick read or write
		// them.
		preferences = getSharedPreferences(Constants.REDGREEN_PREFS, Context.MODE_PRIVATE);
		preferencesEditor = preferences.edit();

		passwordOptions = (RelativeLayout) findViewById(R.id.password_options);
		optionsHintText = (TextView) findViewById(R.id.line1);


		// When the intent has no extras, both option views keep whatever visibility the layout
		// defines.
		if (getIntent() != null) {
			Bundle bundle = getIntent().getExtras();
			if (bundle != null) {
				// For example, "Fingerprint_Pattern" hides both the options and their hint, while
				// null or any other value shows them.
				backup_Pattern = getIntent().getStringExtra("isFromBackup");
				if (backup_Pattern != null
						&& backup_Pattern
						.equals("Fingerprint_Pattern")) {
					passwordOptions.setVisibility(View.GONE);
					optionsHintText.setVisibility(View.GONE);
				} else {
					passwordOptions.setVisibility(View.VISIBLE);
					optionsHintText.setVisibility(View.VISIBLE);
				}
			}
		}

		// The fingerprint icon stays visible only on API 23 or later with detected hardware;
		// enrollment is checked only when the icon is tapped.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

			fingerprintImageView.setVisibility(View.VISIBLE);

			FingerprintManager fingerprintManager = (FingerprintManager)
					getSystemService(Context.FINGERPRINT_SERVICE);

			if (fingerprintManager == null || !fingerprintManager.isHardwareDetected()) {
				// Hide the fingerprint option when no sensor is available
				fingerprintImageView.setVisibility(View.GONE);
			}

		} else {
			fingerprintImageView.setVisibility(View.GONE);
		}


	}


	@Override
	protected void onPause() {
		super.onPause();

		// Records leaving the pattern screen, paired with the enter event sent in onResume.
		FirebaseAnalyticsInstance.sendEvent(BasePatternActivity.this,
				getString(R.string.set_your_pattern_screen),
				getString(R.string.set_your_pattern_screen_exit));
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Records entering the pattern screen. This fires on every resume, including returns from
		// the screens opened in onClick.
		FirebaseAnalyticsInstance.sendEvent(BasePatternActivity.this,
				getString(R.string.set_your_pattern_screen),
				getString(R.string.set_your_pattern_screen_enter));
	}

	/**
	 * Cancels any pending clear first, so each call restarts the 2000 ms delay. For example, calls
	 * at t=0 ms and t=1500 ms produce a single clear at t=3500 ms.
	 */
	protected void postClearPatternRunnable() {
		removeClearPatternRunnable();
		mPatternView.postDelayed(clearPatternRunnable, 2000);
	}

	/**
	 * Lets subclasses stop a scheduled clear, for example when the user starts drawing again
	 * before the delay ends.
	 */
	protected void removeClearPatternRunnable() {
		mPatternView.removeCallbacks(clearPatternRunnable);
	}

}
