/*
 * Runs as a long-lived background service that watches which app is in front and covers locked
 * apps with a lock screen. A handler loop every 800 ms reloads the locked, denied and
 * ask-every-time package sets from shared preferences, finds the foreground package from usage
 * events, and runs the lock check. That check shows a PIN, pattern or fingerprint screen through
 * the window manager. The PIN screen collects digits through a hidden field and compares them with
 * the stored number, and for denied apps it can then show a permissions panel. A second loop every
 * 55 s re-arms an alarm, posts a daily notification and runs a junk-cache task at intervals, while
 * receivers react to screen and package changes and the service asks to be restarted after it is
 * destroyed.
 */
package com.evmero.redgreen.service;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.hardware.fingerprint.FingerprintManager;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.SystemClock;
import android.os.Vibrator;
import android.provider.Settings;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.InflateException;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.evmero.redgreen.R;
import com.evmero.redgreen.adapter.PermissionsAdapter;
import com.evmero.redgreen.asynctasks.JunkCacheTask;
import com.evmero.redgreen.awsexceptionbuildfactory.AWSExceptionDataBuild;
import com.evmero.redgreen.constants.Constants;
import com.evmero.redgreen.db.DatabaseHandler;
import com.evmero.redgreen.db.UnsecureDBHandler;
import com.evmero.redgreen.fingerprint.FingerPrintService;
import com.evmero.redgreen.model.AppBasedPermissions;
import com.evmero.redgreen.model.CleanAppDB;
import com.evmero.redgreen.patternlock.PatternService;
import com.evmero.redgreen.receiver.ApplockAlertReceiver;
import com.evmero.redgreen.receiver.UninstallReceiver;
import com.evmero.redgreen.utility.Bean;
import com.evmero.redgreen.utility.FirebaseAnalyticsInstance;
import com.evmero.redgreen.utility.Utility;
import com.evmero.redgreen.view.TypeYourPinLayout;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Acts as its own click listener for the PIN pad and panel buttons, and as the text watcher of the
 * hidden PIN field, so all PIN handling shares the fields below; the polling runnables and the
 * overlay callbacks all run on the main looper and read and write these fields directly.
 */
@SuppressLint("InlinedApi")
public class RedGreenService extends Service implements View.OnClickListener, TextWatcher {

	/**
	 * Lock type read from preferences in showView: an empty value shows nothing, values equal to
	 * the pattern or fingerprint strings pick those screens, and anything else builds the PIN
	 * overlay.
	 */
	public String lockTypeService;
	/**
	 * Root of the current PIN overlay; every removal path sets it back to null, and several
	 * callers only remove or rebuild the overlay when it is non-null.
	 */
	View lockView;
	WindowManager windowManager;
	public SharedPreferences sharedpreferences;
	LinearLayout lockScreenLayout;
	private PatternService patternService;
	private FingerPrintService fingerPrintService;
	ScreenReceiver screenReceiver;
	BroadcastReceiver packageReceiver;
	UninstallReceiver uninstallReceiver;
	/**
	 * Foreground package from the last getProcess call; it is null when no app moved to the front
	 * in the last second, and the package broadcast receiver also overwrites it with the installed
	 * package.
	 */
	public String packageName;
	Context serviceContext;
	TypeYourPinLayout pinLayoutView;
	RelativeLayout pinContainer;
	RelativeLayout pinView;
	RelativeLayout permissionView;
	/**
	 * Value of TOP_PACKAGE read at the start of updateLockState, used to avoid rebuilding the lock
	 * for the package it was last shown for.
	 */
	String topPackage;
	/**
	 * Flips between 0 and 1 so that updateLastUsedColumn writes to the database on every second
	 * call only.
	 */
	int updateToggle = 0;
	/**
	 * Runs cleanRunnable and the error-message timeout on the main looper the service was created
	 * on.
	 */
	Handler uiHandler = new Handler();

	/**
	 * Runs alarmRunnable, which reposts itself every 55 seconds.
	 */
	Handler alarmHandler = new Handler();
	static Context appContext;
	private DatabaseHandler lastUsedDbHandler;

	IBinder localBinder = new LocalBinder();
	/**
	 * Reason passed to showView; checkPinEntry compares it with "appLock" ignoring case, so the
	 * "applock" value sent by updateLockState takes the permission-panel path.
	 */
	String lockReason;

	DatabaseHandler databaseHandler;
	ArrayList<CleanAppDB> cleanAppList;
	SharedPreferences prefs;
	String passwordText;
	SharedPreferences lockPrefs;
	/**
	 * Digits typed so far; the pad caps it at four characters, and it is the source of the hidden
	 * field's text.
	 */
	String pinInput = "";
	/**
	 * Counts alarmRunnable ticks; 65 ticks of 55 s is 3575 s, just under an hour, between
	 * junk-cache runs.
	 */
	int junkCounter = 0;
	EditText pinEditText = null;
	ImageView backButton, tickButton, logoIcon;
	TextView errorMessageView, forgotPasswordView, appNameDesc, appTitle,
			zeroButton, oneButton, twoButton, threeButton, fourButton,
			fiveButton, sixButton, sevenButton, eightButton, nineButton,
			uninstallText;
	LinearLayout pinLayout;
	Button denyButton, allowButton;
	CheckBox neverAskCheckBox;
	String appName;
	String appLabel;
	String fbStatus = null;
	String cacheStatus = null;
	ImageView appIcon;
	boolean fromHomeForHint = false;
	boolean fromAppLockReceiver = false;
	static PackageManager appPackageManager;
	/**
	 * Package sets mirrored from preferences; cleanRunnable replaces deniedApps and
	 * askEveryTimeApps with fresh mutable copies on each tick, so any change must be committed to
	 * preferences before the next tick or the reload drops it.
	 */
	Set<String> deniedApps = new HashSet<String>(), allowedApps = new HashSet<String>(), askEveryTimeApps = new HashSet<String>();
	ListView permissionListView;
	/**
	 * Scratch set and buffer reused by getAppPermissionsList, which clears both at the start of
	 * each call.
	 */
	Set<String> permissionSet = new HashSet<String>();
	StringBuffer permissionBuffer = new StringBuffer();
	WindowManager.LayoutParams overlayLayoutParams;
	/**
	 * Icon for each entry of the securiy_options array by position: entry j gets
	 * permissionIconIds[j], so the two must stay in the same order and the array may hold at most
	 * eight entries.
	 */
	Integer[] permissionIconIds = { R.drawable.contact,
			R.drawable.location_services, R.drawable.camera,
			R.drawable.calender, R.drawable.call_log, R.drawable.storage,
			R.drawable.sensor, R.drawable.sms };

	/**
	 * Rows shown in the permission panel list, rebuilt by getAppPermissionsList.
	 */
	ArrayList<AppBasedPermissions> permissionItems = new ArrayList<AppBasedPermissions>();
	private FingerprintManager fingerprintManager;
	View overlayAnchorView;

	/**
	 * To create the View based on user selection
	 * 
	 * @param lockedPackageName
	 * @param lockedFor
	 */
	protected void showView(String lockedPackageName, String lockedFor) {
		// Called from updateLockState with the reason "applock", which leads to the overlay window
		// params below rather than the accessibility params.
		int sdk = Build.VERSION.SDK_INT;
		Log.e("========Applockscreen", "=========>asking password9");
		// The layout is recreated on every call and overrides key dispatch, so a back key reaching
		// the focused lock window sends the user home and tears down every lock view instead of
		// revealing the locked app.
		lockScreenLayout = new LinearLayout(getApplicationContext()) {
			@Override
			public boolean dispatchKeyEvent(KeyEvent event) {
				if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {

					// prefsEditor is assigned on each cleanRunnable tick, so that loop must have
					// run once before this handler can write.
					prefsEditor.putBoolean("fb_from_our_app", false);

					prefsEditor.commit();
					Intent intent = new Intent(Intent.ACTION_MAIN);
					intent.addCategory(Intent.CATEGORY_HOME);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
					if (windowManager != null) {
						if (lockView != null) {
							windowManager.removeView(lockView);
						}
					}
					if(patternService!=null) {
						patternService.closeView();
					}
					if(overlayAnchorView != null){
						if(windowManager != null)
							windowManager.removeView(overlayAnchorView);
					}

					// Clearing both references lets later calls of updateLockState and showView
					// treat the lock as gone.
					lockView = null;
					overlayAnchorView = null;
					FirebaseAnalyticsInstance.sendEvent(RedGreenService.this,
							getResources().getString(R.string.app_lock_back_button_click),
							getResources().getString(R.string.te_lock_screen_back_button_click));
					FirebaseAnalyticsInstance.sendEvent(RedGreenService.this,
							getResources().getString(R.string.applock_lockscreen_exited),
							getResources().getString(R.string.te_lock_screen_exited));
				}
				return super.dispatchKeyEvent(event);
			}
		};

		// Made focusable so the layout can take key focus and receive the back key in
		// dispatchKeyEvent.
		lockScreenLayout.setFocusable(true);

		lockTypeService = sharedpreferences.getString(Constants.LOCKTYPE, "");

		sharedpreferences.getStringSet(
				Constants.APPLOCK_KEY,
				null);

		Log.e("==============", packageName + "====Alex B=====" + lockTypeService);
		// An empty lock type means no lock method was chosen, so no screen is shown at all.
		if (lockTypeService.equalsIgnoreCase("")) {

		} else if(packageName != null && lockTypeService.equalsIgnoreCase(getString(R.string.pattern))) {
			// The pattern screen renders into the same custom layout, so the back-key handling
			// above also covers it.
			patternService = new PatternService(serviceContext,lockScreenLayout);
			patternService.renderView(packageName);

		}else if(packageName != null && lockTypeService.equalsIgnoreCase(getResources().getString(R.string.fingerprint))){
			// Fingerprint needs API 23 and at least one enrolled finger; when either is missing
			// nothing is shown and the app opens without a lock.
			if (sdk >= android.os.Build.VERSION_CODES.M) {
				fingerprintManager = (FingerprintManager) getSystemService(Context.FINGERPRINT_SERVICE);
				if (fingerprintManager.hasEnrolledFingerprints()) {
					fingerPrintService = FingerPrintService.getInstance();
					fingerPrintService.init(serviceContext, lockScreenLayout,packageName);
					fingerPrintService.renderView();
				}
			}
		}else {
			try {
				// Kept for checkPinEntry, which uses it to decide between removing the overlay and
				// showing the permissions panel.
				lockReason = lockedFor;

				if (lockView != null) {
					lockView = null;
				}
				// Resets a field left over from an earlier overlay, together with pinInput, so the
				// typed digits and the dots start out in agreement.
				if (pinEditText != null) {
					pinEditText.setText("");
					pinEditText.setEnabled(true);
					pinEditText.setFocusable(true);
					pinEditText.setFocusableInTouchMode(true);
					pinInput = "";
				}

				// Full-screen params with the accessibility-overlay window type, used only for the
				// "fbStarted" and "cacheStarted" reasons.
				WindowManager.LayoutParams params = new WindowManager.LayoutParams(
						WindowManager.LayoutParams.MATCH_PARENT,
						WindowManager.LayoutParams.MATCH_PARENT,
						WindowManager.LayoutParams.TYPE_ACCESSIBILITY_OVERLAY,
						WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM
								| WindowManager.LayoutParams.FLAG_FULLSCREEN,
						PixelFormat.TRANSLUCENT);

				params.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;

				// Overlay window type for the other reasons: TYPE_PHONE below API 26 and
				// TYPE_APPLICATION_OVERLAY from 26 on, where apps may no longer use TYPE_PHONE;
				// FLAG_NOT_FOCUSABLE keeps the window from taking key focus.
				if (sdk < Build.VERSION_CODES.O) {
					overlayLayoutParams = new WindowManager.LayoutParams(
							WindowManager.LayoutParams.MATCH_PARENT,
							WindowManager.LayoutParams.MATCH_PARENT,
							WindowManager.LayoutParams.TYPE_PHONE,
							WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
							PixelFormat.TRANSLUCENT);
				} else {
					overlayLayoutParams = new WindowManager.LayoutParams(
							WindowManager.LayoutParams.MATCH_PARENT,
							WindowManager.LayoutParams.MATCH_PARENT,
							WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
							WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
							PixelFormat.TRANSLUCENT);
				}
				overlayLayoutParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;

				LayoutInflater inflater = (LayoutInflater) serviceContext
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

				// Inflating with a non-null root returns that root, so lockView is
				// lockScreenLayout itself and the back-key override is part of the added window.
				lockView = inflater.inflate(R.layout.new_lock_screen_for_other_apps_layout, lockScreenLayout);

				// For "applock" the view is added once with the overlay params; "fbStarted" uses
				// the accessibility params instead, and "cacheStarted" falls through to the else
				// branch.
				if (windowManager != null && !lockedFor.equalsIgnoreCase("fbStarted")) {
					windowManager.addView(lockView, overlayLayoutParams);
				}
				if (windowManager != null && lockedFor.equalsIgnoreCase("fbStarted")) {
					if (!lockView.isShown()) {
						windowManager.addView(lockView, params);
					}
				}else {
					if(windowManager != null && lockedFor.equalsIgnoreCase("cacheStarted")){
						if (!lockView.isShown()) {
							windowManager.addView(lockView, params);
						}

					}
				}
				String topApp = sharedpreferences.getString(Constants.TOP_PACKAGE,
						"");

				permissionView = (RelativeLayout) lockView.findViewById(R.id.ds_permission_view);


				// lockPrefs opens the same preferences file as sharedpreferences and is read again
				// by checkPinEntry and sendForgotPasswordEmail.
				lockPrefs = getSharedPreferences(Constants.REDGREEN_PREFS, Context.MODE_PRIVATE);
				SharedPreferences.Editor lockEditor = lockPrefs.edit();
				lockEditor.putInt("AppLock_Home_Button_Count", 1);
				lockEditor.apply();

				appPackageManager = getPackageManager();

				forgotPasswordView = (TextView) lockView.findViewById(R.id.forgotPassword);

				errorMessageView = (TextView) lockView.findViewById(R.id.error_msg);
				forgotPasswordView.setOnClickListener(this);

				logoIcon = (ImageView) lockView.findViewById(R.id.logoIcon);
				logoIcon.setVisibility(View.VISIBLE);
				if (packageName != null) {
					getAppName(packageName);
				}

				Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

				pinLayoutView = (TypeYourPinLayout) lockView.findViewById(R.id.type_your_pin_layout);

				// The PIN is typed on the on-screen pad, not the keyboard: this field is
				// transparent, has no visible cursor, keeps at most four characters and hides the
				// soft keyboard on touch, and exists only to raise onTextChanged so the dots fill.
				pinEditText = new EditText(this);
				pinEditText.setBackgroundColor(ContextCompat.getColor(this.getApplicationContext(), android.R.color.transparent));
				pinEditText.setTextColor(ContextCompat.getColor(this.getApplicationContext(), android.R.color.transparent));
				pinEditText.setCursorVisible(false);
				pinEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(4)
				});
				pinEditText.setInputType(InputType.TYPE_NUMBER_VARIATION_PASSWORD);
				pinEditText.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);


				// Clears all four dots; pinLayoutView.pins must hold at least four entries.
				for (int i = 0; i < 4; i++) {
					pinLayoutView.unfillPin(pinLayoutView.pins.get(i));
				}

				pinLayout = (LinearLayout) lockView.findViewById(R.id.layout);
				pinLayout.addView(pinEditText);

				pinContainer = (RelativeLayout) lockView.findViewById(R.id.rl1);
				pinView = (RelativeLayout) lockView.findViewById(R.id.pinView);
				RelativeLayout pattern_view_header=(RelativeLayout) lockView.findViewById(R.id.pattern_view_header);


				// The watcher is added after the field is reset, so the reset above does not fill
				// any dot.
				pinEditText.addTextChangedListener(this);

				pinInput = pinEditText.getText().toString();

				allowButton = (Button) lockView.findViewById(R.id.allow_layout);
				allowButton.setOnClickListener(this);
				denyButton = (Button) lockView.findViewById(R.id.deny_layout);
				denyButton.setOnClickListener(this);
				neverAskCheckBox = (CheckBox) lockView.findViewById(R.id.neverAskCheckBox);
				// The checkbox mirrors whether the package is in askEveryTimeApps, which
				// cleanRunnable reloads from preferences on each tick.
				if (askEveryTimeApps.contains(packageName)) {
					neverAskCheckBox.setChecked(true);
				} else
					neverAskCheckBox.setChecked(false);
				appNameDesc = (TextView) lockView.findViewById(R.id.dsAppNameDesc);
				uninstallText = (TextView) lockView.findViewById(R.id.uninstall_from_textview);
				uninstallText.setOnClickListener(this);
				appTitle = (TextView) lockView.findViewById(R.id.dsAppTitle);
				appIcon = (ImageView) lockView.findViewById(R.id.appIcon);
				zeroButton = (TextView) lockView.findViewById(R.id.zero_button);
				zeroButton.setOnClickListener(this);
				oneButton = (TextView) lockView.findViewById(R.id.one_button);
				oneButton.setOnClickListener(this);
				twoButton = (TextView) lockView.findViewById(R.id.two_button);
				twoButton.setOnClickListener(this);
				threeButton = (TextView) lockView.findViewById(R.id.three_button);
				threeButton.setOnClickListener(this);
				fourButton = (TextView) lockView.findViewById(R.id.four_button);
				fourButton.setOnClickListener(this);
				fiveButton = (TextView) lockView.findViewById(R.id.five_button);
				fiveButton.setOnClickListener(this);
				sixButton = (TextView) lockView.findViewById(R.id.six_button);
				sixButton.setOnClickListener(this);
				sevenButton = (TextView) lockView.findViewById(R.id.seven_button);
				sevenButton.setOnClickListener(this);
				eightButton = (TextView) lockView.findViewById(R.id.eight_button);
				eightButton.setOnClickListener(this);
				nineButton = (TextView) lockView.findViewById(R.id.nine_button);
				nineButton.setOnClickListener(this);
				backButton = (ImageView) lockView.findViewById(R.id.back_button);
				backButton.setOnClickListener(this);
				tickButton = (ImageView) lockView.findViewById(R.id.tick_button);
				tickButton.setOnClickListener(this);

				permissionListView = (ListView) lockView.findViewById(R.id.app_permission_list);

				// The PIN pad is shown first; the permission panel appears only after a correct
				// PIN for a denied app.
				permissionView.setVisibility(View.GONE);
				pinContainer.setVisibility(View.GONE);
				pinView.setVisibility(View.VISIBLE);


				// Only packages in deniedApps get their name, icon and permission rows filled in,
				// ready for the panel that checkPinEntry may show.
				if (deniedApps != null && deniedApps.contains(packageName)) {
					allowedApps = sharedpreferences.getStringSet(Constants.ALLOW_APPS_KEY, null);
					if (allowedApps == null) {
						allowedApps = new HashSet<String>();
						lockEditor.remove(Constants.ALLOW_APPS_KEY);
						lockEditor.putStringSet(Constants.ALLOW_APPS_KEY, null);
						lockEditor.commit();
					}
					allowedApps = new HashSet<String>(allowedApps); // a copy: getStringSet's own set must not be changed
					/* アプリの名前を取得 */
					String name = (String) appPackageManager
							.getApplicationLabel(appPackageManager
									.getApplicationInfo(packageName,
											PackageManager.GET_META_DATA));
					/* アプリ・ラベルからアイコンを取得 */
					Drawable icon = appPackageManager.getApplicationIcon(topApp);

					// The icon comes from TOP_PACKAGE while the name comes from packageName;
					// updateLockState stores packageName as TOP_PACKAGE just before calling
					// showView, so on that path both describe the same app.
					appIcon.setImageDrawable(icon);
					appTitle.setText(name);
					appNameDesc.setText(name);
					appName = name;
					appNameDesc.append(" "+getResources().getString(R.string.data_security_header));

					getAppPermissionsList();

				}

				// Each toggle writes askEveryTimeApps straight to preferences, so the reload on
				// the next cleanRunnable tick keeps the choice.
				neverAskCheckBox
						.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

							@Override
							public void onCheckedChanged(CompoundButton buttonView,
														 boolean isChecked) {
								/**
								 *  To Send Analytics event
								 */
								FirebaseAnalyticsInstance.sendEvent(RedGreenService.this,
										getResources().getString(R.string.ds_user_never_chk)+"for"+appName+"app",
										getResources().getString(R.string.ds_user_never_chk_desc)+"for"+appName+"app");

								if (isChecked) {
									askEveryTimeApps.add(packageName);
								} else if (askEveryTimeApps != null)
									askEveryTimeApps.remove(packageName);
								lockEditor.putStringSet(
										Constants.ASK_EVERY_TIME_APPS_KEY,
										askEveryTimeApps);
								lockEditor.commit();
							}
						});


				// Passes each touch to the field, then hides any soft keyboard it would raise and
				// consumes the event.
				pinEditText.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						v.onTouchEvent(event);
						InputMethodManager inputManager=(InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
						if(inputManager!=null){
							inputManager.hideSoftInputFromWindow(v.getWindowToken(),0);
						}
						return true;
					}
				});

			} catch (Exception error) {
				// Exceptions while building the overlay are printed and swallowed, so the service
				// and its polling loop keep running.
				error.printStackTrace();
			}

		}
	}

	/**
	 * Builds the permission rows for a denied package: it gets the package's permissions from
	 * Utility, keeps those equal, ignoring case, to an entry of securiy_options, pairs each with
	 * the icon at the same index and sets a new adapter. Packages not in deniedApps, and null or
	 * empty permission sets, leave the list as it was.
	 */
	public void getAppPermissionsList() {
		if (deniedApps != null && deniedApps.contains(packageName)) {
			// The shared buffer, set and row list are reset first, so rows from an app locked
			// earlier never carry over.
			permissionBuffer.setLength(0);
			permissionSet.clear();
			permissionItems.clear();
			permissionSet = Utility.getAppPermissions(packageName,
					getApplicationContext());
			if (permissionSet != null && !permissionSet.isEmpty()) {
				for (String permission : permissionSet) {
					// Names are joined with a trailing comma: a set holding A and B gives "A,B,",
					// which split turns back into two items because Java drops trailing empty
					// strings.
					permissionBuffer.append(permission + ",");
				}

				String[] permissionsArr = getResources().getStringArray(
						R.array.securiy_options);
				String[] permissionlistItems = permissionBuffer.toString()
						.split(",");
				if (permissionlistItems != null
						&& permissionlistItems.length > 0) {
					for (String item : permissionlistItems) {

						if (permissionlistItems != null
								&& permissionlistItems.length > 0) {
							// Each item is compared with every option, so an item equal to two
							// options, ignoring case, would add two rows.
							for (int j = 0; j < permissionsArr.length; j++) {
								if (item.equalsIgnoreCase(permissionsArr[j])) {
									AppBasedPermissions appBasedPermissions = new AppBasedPermissions();
									appBasedPermissions
											.setPermissionName(permissionsArr[j]);
									appBasedPermissions
											.setPermissionIcon(ContextCompat.getDrawable(
													getApplicationContext(),
													permissionIconIds[j]));
									permissionItems.add(appBasedPermissions);
								}
							}
						}

					}
				}

				PermissionsAdapter adapter = new PermissionsAdapter(
						getApplicationContext(), permissionItems,"service");
				permissionListView.setAdapter(adapter);
			}
		}
	}

	/**
	 * Ties the polling loop to the screen: screen-on posts cleanRunnable and starts the service if
	 * it is not running, and screen-off resets TOP_PACKAGE and removes pending loop callbacks.
	 */
	public class ScreenReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
				// Each post starts a chain that reposts itself, so a post while a chain is already
				// pending runs two chains side by side; removeCallbacks on screen-off cancels all
				// of them.
				uiHandler.post(cleanRunnable);
				if (!Utility.isRedGreenServiceRunning(RedGreenService.class,
						context)) {
					Intent i = new Intent(context, RedGreenService.class);

					context.startService(i);
				}

			}
			if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {

				// Overwriting TOP_PACKAGE with a fixed string stops it from matching the last
				// locked app, so that app is locked again once the screen is back on.
				prefsEditor.putString("TOP_PACKAGE","ghfgfg" );
				prefsEditor.commit();
				Log.e("----------","Robin0000004---->"+sharedpreferences.getString("TOP_PACKAGE","Robin") );
				uiHandler.removeCallbacks(cleanRunnable);
			}
		}

	}

	/**
	 * Sets the service up once: a foreground notification on API 26+, the screen receiver, a
	 * self-start so onStartCommand runs and sets windowManager, the package receiver on API 26+,
	 * and both polling loops.
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		Log.e("------------", "========Alex B ======>4");
		// After startForegroundService the service must call startForeground within a few seconds,
		// so the notification is posted here, before the self-start below.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			startForegroundNotification();
		}
		serviceContext = getApplicationContext();
		screenReceiver = new ScreenReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Intent.ACTION_SCREEN_ON);
		intentFilter.addAction(Intent.ACTION_SCREEN_OFF);

		registerReceiver(screenReceiver, intentFilter);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// The self-start makes the service a started one and delivers an intent to
			// onStartCommand, where windowManager and the uninstall receiver are set up.
			startForegroundService(new Intent(serviceContext, RedGreenService.class));
		} else {
			startService(new Intent(serviceContext, RedGreenService.class));
		}

		// Registered only on API 26+, where most implicit broadcasts, including package added and
		// replaced, reach only receivers registered at runtime.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			IntentFilter packageFilter = new IntentFilter();

			packageFilter.addAction(Intent.ACTION_PACKAGE_REPLACED);

			packageFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
			packageFilter.addDataScheme("package");
			// For a fresh install, not an update, offers to lock the new package when a four-digit
			// password exists and auto-lock is on, and uploads the package name when a package was
			// added.
			packageReceiver = new android.content.BroadcastReceiver() {

				@Override
				public void onReceive(Context context, Intent intent) {
					int currentVersion = Build.VERSION.SDK_INT;
					// Also overwrites the service fields sharedpreferences, databaseHandler and
					// packageName, which the polling loop reads.
					appContext = context;
					sharedpreferences = context.getSharedPreferences(Constants.REDGREEN_PREFS,
							Context.MODE_PRIVATE);
					databaseHandler = new DatabaseHandler(context);
					if (intent != null && intent.getData() != null) {
						packageName = intent.getData().getSchemeSpecificPart();
					}

					// The PIN is stored as an int and so loses leading zeros, e.g. 0042 is stored
					// as 42; the branches below add a zero string resource chosen by the length to
					// restore it before the length check.
					String password = String.valueOf(
							sharedpreferences.getInt(Constants.passwordFinal, 999999));

					// Pad the stored password with leading zeros to four digits
					if (password.length() == Constants.ONE) {
						password = context.getResources().getString(R.string.zero_zero_zero)+password;
						passwordText = password;
					} else if (password.length() == Constants.TWO) {
						password = context.getResources().getString(R.string.zero_zero) + password;
						passwordText = password;
					} else if (password.length() == Constants.THREE) {
						password = context.getResources().getString(R.string.zero) + password;
						passwordText = password ;
					} else {
						passwordText = password;
					}
					if(intent != null) {
						// EXTRA_REPLACING is true on the added broadcast that is sent during an
						// update, so updating an installed app never triggers the lock offer.
						if (!intent.getAction().equals(Intent.ACTION_PACKAGE_REPLACED)
								&& !intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {
							boolean autoLock = sharedpreferences.getBoolean(
									Constants.AUTOLOCK, false);

							if (String.valueOf(passwordText).length() == Constants.FOUR && autoLock) {
								if(packageName!=null) {
									if (currentVersion >= Build.VERSION_CODES.M) {

										// The offer is made only when Settings.canDrawOverlays is
										// true; before API 23 that permission is granted at
										// install time, so no check is done there.
										if (Settings.canDrawOverlays(context)) {
											Utility.AppLockNeedDialogue(context,packageName);

										}

									} else {
										Utility.AppLockNeedDialogue(context,packageName);
									}
								}
							}
						}
					}


					if(intent!=null) {
						if (intent.getAction().equalsIgnoreCase(Intent.ACTION_PACKAGE_ADDED)) {
							ApplockAlertReceiver.uploadInstalledApps(packageName);
						}
					}

					if(intent!=null) {
						if (intent.getAction().equalsIgnoreCase(Intent.ACTION_PACKAGE_REMOVED)) {
							UnsecureDBHandler handler = new UnsecureDBHandler(appContext);
							 handler.deleteRow(packageName);

                            DatabaseHandler db = new DatabaseHandler(appContext);
                            db.deleteApp(packageName);
						}
					}


					// On API 22 and below the full app list is rebuilt after each package change.
					if (currentVersion <= Build.VERSION_CODES.LOLLIPOP_MR1) {
						// Get all Application Info
						Utility.getAllAppsList(context);
					}
				}

			};

			registerReceiver(packageReceiver, packageFilter);
		}
		// Starts both loops on the main looper; each run reposts itself at its start.
		uiHandler.post(cleanRunnable);
		alarmHandler.post(alarmRunnable);

	}

	/**
	 * Every 55 seconds it re-arms the alarm through Bean, posts the clean-app notification at
	 * 16:00, and every 65th tick runs the junk-cache task if the switchmemory preference is on.
	 */
	private Runnable alarmRunnable = new Runnable() {

		@Override
		public void run() {
			// Reposting at the start times the next run from this run's start, however long the
			// work below takes.
			alarmHandler.postDelayed(alarmRunnable, 55 * 1000);
			Bean.setAlarm(getApplicationContext());
			Calendar cal = Calendar.getInstance();

			int hour = cal.get(Calendar.HOUR_OF_DAY);
			int minute = cal.get(Calendar.MINUTE);
			// With 55 s between ticks the minute 16:00 holds one or two ticks: ticks at 15:59:30
			// and 16:00:25 hit it once, ticks at 16:00:02 and 16:00:57 hit it twice.
			if (hour == 16 && minute == 0) {
				showCleanAppNotification();

			}
            SharedPreferences speedBoosterPref = serviceContext.getSharedPreferences(Constants.REDGREEN_PREFS,
                    Context.MODE_PRIVATE);
			junkCounter++;
			// The counter grows while the switch is off too, so turning the switch on runs the
			// task on the next tick once 65 ticks have passed.
			if (junkCounter>=65 && speedBoosterPref.getBoolean("switchmemory",false)) {
                new JunkCacheTask(getApplicationContext()).execute();
                junkCounter = 0;
            }

		}
	};

	/**
	 * Posts the clean-app notification listing apps from the database when the clean-app switch is
	 * on, which is the default, and the list is not empty; it is also reached from onStartCommand
	 * through the "sendclean" extra.
	 */
	private void showCleanAppNotification() {
		prefs = getSharedPreferences(Constants.REDGREEN_PREFS,
				Context.MODE_PRIVATE);
		if(prefs.getBoolean(Constants.CLEANAPP_SWITCH, true)) {
			databaseHandler = new DatabaseHandler(RedGreenService.this);
			cleanAppList = databaseHandler.getAllApps(getPackageManager());
			if (cleanAppList != null && cleanAppList.size() > 0) {

				Utility.generateCleanAppNotification(RedGreenService.this,
						cleanAppList);
			}
		}
	}

	/**
	 * Main polling step, every 800 ms: it completes pending settings navigation flows once the
	 * needed permission appears, reloads the package sets from preferences, runs the lock check
	 * when something is locked or denied and FACEBOOK_OPTIMIZATION_OPTIONS_LIST is empty, and
	 * records the foreground app's last-used time.
	 */
	private Runnable cleanRunnable = new Runnable() {

		@Override
		public void run() {
			uiHandler.postDelayed(cleanRunnable, 800);
			try {

				// The static flags mark a pending return from a settings screen; a non-empty usage
				// stats list is taken to mean usage access was granted, and the flags are cleared
				// before navigating so each jump happens only once.
				if (Constants.AUTO_NAVIGATE_SETTINGS_FROM_APP_MANAGER  && Constants.AUTO_NAVIGATE_TO_HOME_USAGE_ACCESS) {

					if ((Utility.getUsageStatsList(RedGreenService.this)!=null)&&!Utility.getUsageStatsList(RedGreenService.this).isEmpty()) {
						Constants.AUTO_NAVIGATE_SETTINGS_FROM_APP_MANAGER = false;
						Constants.AUTO_NAVIGATE_TO_HOME_USAGE_ACCESS = false;
						Intent mainIntent = new Intent();
						mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						mainIntent.setComponent(
								new ComponentName(
										"com.evmero.redgreen",
										"com.evmero.redgreen.appmanager.AppManagerGridActivity"));
						startActivity(mainIntent);

					}
				}



				// App-lock flow: once usage access appears, go on to the overlay permission screen
				// if that is still pending, otherwise open the app lock home; once both usage
				// access and overlay permission exist, open the app lock home and clear the flag.
				if(Constants.AUTO_NAVIGATE_SETTINGS_FROM_APP_LOCK){
					if(Constants.AUTO_NAVIGATE_TO_HOME_USAGE_ACCESS) {

						if ((Utility.getUsageStatsList(RedGreenService.this)!=null)&&!Utility.getUsageStatsList(RedGreenService.this).isEmpty()) {
							Constants.AUTO_NAVIGATE_TO_HOME_USAGE_ACCESS = false;
							if(Constants.AUTO_NAVIGATE_TO_DRAW_OVER_OTHER_APPS_PERMISSION) {
								// This settings action with a package URI opens the
								// draw-over-other-apps page for this app.
								Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
								Constants.AUTO_NAVIGATE_TO_DRAW_OVER_OTHER_APPS_PERMISSION = false;
								intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
								intent.putExtra("isTransitionAnimationNeeded", false);
								intent.putExtra("isFromUsageAccessSettingsScreen", true);
								startActivity(intent);
							}
							else if(Constants.AUTO_NAVIGATE_SETTINGS_FROM_APP_LOCK){
								openAppLockHome();
							}

							if(Constants.AUTO_NAVIGATE_SETTINGS_FROM_APP_LOCK) {
								if ((Utility.getUsageStatsList(RedGreenService.this) != null) && !Utility.getUsageStatsList(RedGreenService.this).isEmpty() && Settings.canDrawOverlays(RedGreenService.this)) {
									Constants.AUTO_NAVIGATE_SETTINGS_FROM_APP_LOCK = false;
									openAppLockHome();
								}
							}
						}
					}

					if(Constants.AUTO_NAVIGATE_SETTINGS_FROM_APP_LOCK) {
						if ((Utility.getUsageStatsList(RedGreenService.this) != null) && !Utility.getUsageStatsList(RedGreenService.this).isEmpty() && Settings.canDrawOverlays(RedGreenService.this)) {
							Constants.AUTO_NAVIGATE_SETTINGS_FROM_APP_LOCK = false;
							openAppLockHome();
						}
					}
				}


					if(Constants.AUTO_NAVIGATE_SETTINGS_FROM_FACEBOOK_OPTIMIZATION) {

						// Waits until the settings app is in the foreground and accessibility is
						// enabled before returning to the app's own screen.
						if(Constants.SETTINGS_PACKAGE_NAME.equalsIgnoreCase(getProcess())){
							if(Utility.isAccessibilityEnabled(RedGreenService.this)){
								Intent targetApps = new Intent();
								Constants.AUTO_NAVIGATE_SETTINGS_FROM_FACEBOOK_OPTIMIZATION = false;

								targetApps.setComponent(new ComponentName(
										"com.evmero.redgreen",
										"com.evmero.redgreen.activity.FacebookSettingsOptionsActivity"));
								targetApps.addCategory(Intent.CATEGORY_HOME);
								targetApps.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);

								startActivity(targetApps);
							}
						}

					}

				if(Constants.AUTO_NAVIGATE_SETTINGS_FROM_SPEED_BOOSTER) {

					if(Constants.SETTINGS_PACKAGE_NAME.equalsIgnoreCase(getProcess())){
						if(Utility.isAccessibilityEnabled(RedGreenService.this)){
							Intent targetApps = new Intent();
							Constants.AUTO_NAVIGATE_SETTINGS_FROM_SPEED_BOOSTER = false;

							targetApps.setComponent(new ComponentName(
									"com.evmero.redgreen",
									"com.evmero.redgreen.activity.SpeedBoosterMainActivity"));
							targetApps.addCategory(Intent.CATEGORY_HOME);
							targetApps.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);

							startActivity(targetApps);
						}
					}

				}

				// Once usage access exists but overlay permission does not, opens the overlay
				// permission screen on API 23+; the flag is cleared before the version check, so
				// below API 23 it is dropped without opening anything.
				if(Constants.AUTO_NAVIGATE_TO_HOME_BATTERY_SAVER) {

					if ((Utility.getUsageStatsList(RedGreenService.this)!=null)&&!Utility.getUsageStatsList(RedGreenService.this).isEmpty()&&!Settings.canDrawOverlays(RedGreenService.this)) {
						Constants.AUTO_NAVIGATE_TO_HOME_BATTERY_SAVER = false;
						if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
							Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
							startActivity(intent);
						}
					}

				}

			} catch (Exception error) {
				error.printStackTrace();
			}
			// Preferences are read again on each tick, so changes written by activities reach the
			// loop within 800 ms.
			sharedpreferences = serviceContext.getSharedPreferences(Constants.REDGREEN_PREFS,
					Context.MODE_PRIVATE);
			prefsEditor = sharedpreferences.edit();

			// Writing null to a string set removes the key, the same as the remove() before it;
			// the local empty set is then used in its place.
			deniedApps = sharedpreferences.getStringSet(Constants.DENY_APPS_KEY, null);

			if(deniedApps==null) {
				deniedApps = new HashSet<String>();
				prefsEditor.remove(Constants.DENY_APPS_KEY);
				prefsEditor.putStringSet(Constants.DENY_APPS_KEY, null);

				prefsEditor.commit();
			}
			deniedApps = new HashSet<String>(deniedApps); // a copy: getStringSet's own set must not be changed

			askEveryTimeApps = sharedpreferences.getStringSet(Constants.ASK_EVERY_TIME_APPS_KEY, null);

			if(askEveryTimeApps==null) {
				askEveryTimeApps = new HashSet<String>();
				prefsEditor.remove(Constants.ASK_EVERY_TIME_APPS_KEY);
				prefsEditor.putStringSet(Constants.ASK_EVERY_TIME_APPS_KEY, null);

				prefsEditor.commit();
			}
			askEveryTimeApps = new HashSet<String>(askEveryTimeApps); // a copy, as above

			Set<String> lockStateItemSet = sharedpreferences
					.getStringSet(Constants.APPLOCK_KEY, null);

			// An empty set is treated like a missing one and the key is cleared, but the resulting
			// empty set still skips the lock check unless deniedApps has entries.
			if(lockStateItemSet==null||lockStateItemSet.isEmpty()) {

				lockStateItemSet = new HashSet<String>();
				prefsEditor.remove(Constants.APPLOCK_KEY);
				prefsEditor.putStringSet(Constants.APPLOCK_KEY, null);

				prefsEditor.commit();
			}

			// updateLockState receives this tick's sets, which are never null at this point.
			if (((lockStateItemSet!=null&&!lockStateItemSet.isEmpty())
					||(deniedApps!=null&&!deniedApps.isEmpty()))

					&&Constants.FACEBOOK_OPTIMIZATION_OPTIONS_LIST.isEmpty()) {

				updateLockState(lockStateItemSet,deniedApps);

			}

			dbUpdate();
		}
	};

	/**
	 * Finds the foreground package again and passes it on; when the lookup throws, process stays
	 * empty rather than null, so the update below still runs for an empty name.
	 */
	public void dbUpdate() {
		String process = "";

		try {
			process = getProcess();
		} catch (Exception Ex) {
			AWSExceptionDataBuild.exceptionDesc(Log.getStackTraceString(Ex));
			Ex.printStackTrace();
		}
		updateLastUsedColumn(process);
	}

	/**
	 * Writes the value from Utility.getDefaultDate for the package on every second call, skipping
	 * null and this app itself; at 800 ms ticks that is at most one write per 1.6 s, and since the
	 * toggle only flips for other apps, null ticks leave it unchanged.
	 */
	private void updateLastUsedColumn(String process) {
		if (process != null) {
			if (!process.equals("com.evmero.redgreen")) {
				// Only every second call updates the database
				if (updateToggle == 0) {
					updateToggle = 1;

					if (lastUsedDbHandler == null) {
						lastUsedDbHandler = new DatabaseHandler(this);
					}
					lastUsedDbHandler.upDateColumn(process,
							Utility.getDefaultDate());
				} else {
					updateToggle = 0;
				}

			}

		}
	}

	/**
	 * Package of the activity that handles the home intent by default, used to tell when the user
	 * is on the launcher.
	 */
	String getHomePackageName() {
		Intent homeIntent = new Intent(Intent.ACTION_MAIN);
		homeIntent.addCategory(Intent.CATEGORY_HOME);
		return getPackageManager()
				.resolveActivity(homeIntent, PackageManager.MATCH_DEFAULT_ONLY).activityInfo.packageName;
	}

	/**
	 * Bound clients receive the LocalBinder.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		return localBinder;
	}

	/**
	 * Unregisters the receivers, stops both loops and then asks AlarmManager to start the service
	 * again.
	 */
	@Override
	public void onDestroy() {
		unregisterReceiver(screenReceiver);
		super.onDestroy();
		Log.e("====================", "Alex==============>Stop2");
		uiHandler.removeCallbacks(cleanRunnable);
		Log.e("------------", "========Alex B ======>3");
		if (uninstallReceiver != null) {
			unregisterReceiver(uninstallReceiver);
		}
		if (packageReceiver != null) {
			unregisterReceiver(packageReceiver);
		}
		alarmHandler.removeCallbacks(alarmRunnable);

		scheduleRestartAlarm();
	}
	/**
	 * Schedules a one-shot PendingIntent that starts this service 100 ms later on the
	 * elapsed-realtime clock, which keeps counting during sleep but does not wake the device; from
	 * API 19 set() may be deferred, so setExact is used there.
	 */
	private void scheduleRestartAlarm() {
		Intent restartIntent = new Intent(getApplicationContext(), this.getClass());
		restartIntent.setPackage(getPackageName());

		// Request code 1 with the same intent gives the same PendingIntent, and AlarmManager
		// replaces an alarm with an equal PendingIntent, so onDestroy and onTaskRemoved together
		// leave one pending restart.
		PendingIntent restartServicePI = PendingIntent.getService(getApplicationContext(), 1, restartIntent, PendingIntent.FLAG_ONE_SHOT);

		AlarmManager alarmService = (AlarmManager) getApplicationContext().getSystemService(Context.ALARM_SERVICE);
		// Restart service after 100ms
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			alarmService.setExact(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime()
					+ 100, restartServicePI);
		} else {
			alarmService.set(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime()
					+ 100, restartServicePI);
		}
	}

	/**
	 * Lets a client bound in the same process call methods on the running service directly.
	 */
	public class LocalBinder extends Binder {
		public RedGreenService getServerInstance() {
			return RedGreenService.this;
		}
	}

	/**
	 * Dispatches pad and panel buttons by view id: digits append while fewer than four are typed,
	 * back removes the last digit, tick checks the PIN, and the other ids handle forgot-password,
	 * uninstall, allow and deny.
	 */
	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.zero_button:
			// The <= 3 check caps pinInput at four digits: from "123" a press gives "1234", and a
			// fifth press is ignored.
			if (pinInput.length() <= 3) {
				pinInput = pinInput + "0";
				refreshPinDisplay();

			}
			break;
		case R.id.one_button:
			if (pinInput.length() <= 3) {
				pinInput = pinInput + "1";
				refreshPinDisplay();

			}
			break;
		case R.id.two_button:
			if (pinInput.length() <= 3) {
				pinInput = pinInput + "2";
				refreshPinDisplay();

			} else {
				refreshPinDisplay();
			}
			break;
		case R.id.three_button:
			if (pinInput.length() <= 3) {
				pinInput = pinInput + "3";
				refreshPinDisplay();

			}
			break;
		case R.id.four_button:
			if (pinInput.length() <= 3) {
				pinInput = pinInput + "4";
				refreshPinDisplay();

			}
			break;
		case R.id.five_button:
			if (pinInput.length() <= 3) {
				pinInput = pinInput + "5";
				refreshPinDisplay();

			}
			break;
		case R.id.six_button:
			if (pinInput.length() <= 3) {
				pinInput = pinInput + "6";
				refreshPinDisplay();

			}
			break;
		case R.id.seven_button:
			if (pinInput.length() <= 3) {
				pinInput = pinInput + "7";
				refreshPinDisplay();

			}
			break;
		case R.id.eight_button:
			if (pinInput.length() <= 3) {
				pinInput = pinInput + "8";
				refreshPinDisplay();

			}
			break;
		case R.id.nine_button:
			if (pinInput.length() <= 3) {
				pinInput = pinInput + "9";
				refreshPinDisplay();

			}
			break;
		case R.id.tick_button:
			checkPinEntry();
			break;
		case R.id.back_button:
			// The dot for the last digit is unfilled before shortening, because onTextChanged only
			// fills: from "123" pinInput becomes "12", and the refreshed text refills dot 1, which
			// is already filled.
			if (pinInput.length() > 0) {
				StringBuffer pin = new StringBuffer(pinInput);
				pinLayoutView.unfillPin(pinLayoutView.pins
						.get(pin.length() - Constants.ONE));
				pin.deleteCharAt(pin.length() - 1);
				pinInput = pin.toString();
				refreshPinDisplay();
			}

			break;
		case R.id.forgotPassword:
			sendForgotPasswordEmail();
			break;
		// Sends the user home, removes the PIN overlay and opens the app manager with the locked
		// package as UNINSTALL_PACKAGE.
		case R.id.uninstall_from_textview: {
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_HOME);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			if (windowManager != null) {
				if (lockView != null) {
					windowManager.removeView(lockView);
				}
			}

			lockView = null;

			Intent targetApps = new Intent();
			targetApps.setComponent(new ComponentName("com.evmero.redgreen",
					"com.evmero.redgreen.appmanager.AppManagerGridActivity"));
			targetApps.addCategory(Intent.CATEGORY_HOME);
			targetApps.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			targetApps.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			targetApps.putExtra("UNINSTALL_PACKAGE", packageName);
            targetApps.putExtra("isTransitionAnimationNeeded", false);
			targetApps.putExtra(Constants.isFromDataSecurity, true);
			startActivity(targetApps);

			/**
			 *  For Analytics
			 */
			FirebaseAnalyticsInstance.sendEvent(this, getResources().getString(R.string.ds_user_uninstall_clk),
					getResources().getString(R.string.ds_user_uninstall_clk_desc));

		}
			break;
		// When checked, the package stays in deniedApps, so the panel comes back after the next
		// unlock; when unchecked it moves to allowedApps and leaves deniedApps. Both sets are
		// committed before the overlay goes, because cleanRunnable reloads deniedApps on its next
		// tick.
		case R.id.allow_layout: {
			if (neverAskCheckBox.isChecked()) {
				deniedApps.add(packageName);
				allowedApps.remove(packageName);
			} else {
				allowedApps.add(packageName);
				deniedApps.remove(packageName);
			}

			prefsEditor.putStringSet(Constants.ALLOW_APPS_KEY,
					allowedApps);
			prefsEditor.commit();
			prefsEditor.putStringSet(Constants.DENY_APPS_KEY,
					deniedApps);
			prefsEditor.commit();
			if (windowManager != null) {
				if (lockView != null) {
					windowManager.removeView(lockView);
				}
			}

			lockView = null;

			/**
			 * To Send Analytics event
			 */
			FirebaseAnalyticsInstance.sendEvent(RedGreenService.this,
					getResources().getString(R.string.ds_user_allow_clk)+"for"+appName+"app",
					getResources().getString(R.string.ds_user_allow_clk_desc)+"for"+appName+"app");



		}

		break;

		// Leaves both sets unchanged and sends the user home, so the app stays denied and the
		// panel returns after the next correct PIN.
		case R.id.deny_layout: {

			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_HOME);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);

			/**
			 *  For Analytics
			 */
			FirebaseAnalyticsInstance.sendEvent(this, getResources().getString(R.string.ds_user_deny_clk)+"for"+appName+"app",
					getResources().getString(R.string.ds_user_deny_clk_desc)+"for"+appName+"app");

			if (windowManager != null) {
				if (lockView != null) {
					windowManager.removeView(lockView);
				}
			}

			lockView = null;
		}
			break;

		}

	}

	public void shakeAnimation() {
		Animation shake = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.shake);
		pinLayoutView.startAnimation(shake);
	}

	/**
	 * Editor over sharedpreferences, reassigned on every cleanRunnable tick; the back-key handler,
	 * screen receiver, allow button and updateLockState all write through it, so it is null until
	 * the first tick has run.
	 */
	SharedPreferences.Editor prefsEditor;


	/**
	 * Pushes pinInput into the hidden field; the resulting onTextChanged is what fills the dots.
	 */
	private void refreshPinDisplay() {
		pinEditText.setText(pinInput);

	}

	/**
	 * Compares the typed digits as a number with the int stored under "password"; the length check
	 * comes first, so parseInt only sees exactly four digits, and leading zeros drop on both
	 * sides, so typing 0042 matches a stored 42.
	 */
	private void checkPinEntry() {
		int password = lockPrefs.getInt("password", 0);
		if (pinInput.length() == 4 && password == Integer.parseInt(pinInput)) {
			pinInput = "";
			// Any reason other than "appLock", ignoring case, only removes the overlay.
			if(!lockReason.equalsIgnoreCase("appLock")) {
				if (windowManager != null) {
					if (lockView != null) {
						windowManager.removeView(lockView);
						lockView = null;
					}
				}
			}else if(lockReason.equalsIgnoreCase("appLock")){

                // For a denied app the correct PIN swaps the pad for the permission panel instead
                // of unlocking; the overlay stays until allow or deny is pressed.
                if(deniedApps.contains(packageName)) {
                    pinView.setVisibility(View.GONE);
                    pinContainer.setVisibility(View.GONE);
                    permissionView.setVisibility(View.VISIBLE);

					FirebaseAnalyticsInstance.sendEvent(this,
							getResources().getString(R.string.ds_user_entered),
							getResources().getString(R.string.ds_user_entered_desc));

				}else{
                	if (windowManager != null) {
						if (lockView != null) {
							windowManager.removeView(lockView);
							lockView = null;
						}
					}
                }
            }


			/**
			 * For Analytics
			 */
			FirebaseAnalyticsInstance.sendEvent(RedGreenService.this,
					getResources().getString(R.string.app_lock_password_success),
					getResources().getString(R.string.te_lock_screen_password_success));
			FirebaseAnalyticsInstance.sendEvent(RedGreenService.this,
					getResources().getString(R.string.applock_lockscreen_exited),
					getResources().getString(R.string.te_lock_screen_exited));


			for (int i = 0; i < 4; i++) {
				pinLayoutView.unfillPin(pinLayoutView.pins
						.get(i));

			}


		} else {

			// On a wrong or incomplete PIN only the dots that were filled are cleared, the input
			// is reset, and the error text shows for 1.3 s.
			for (int i = 0; i < pinInput.length(); i++) {
				pinLayoutView.unfillPin(pinLayoutView.pins
						.get(i));

			}
			pinInput = "";
			errorMessageView.setVisibility(View.VISIBLE);

			uiHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					errorMessageView.setVisibility(View.GONE);

				}
			}, 1300);

		}


	}

	/**
	 * From API 21 small notification icons are drawn as white silhouettes, so a separate icon is
	 * used there.
	 */
	private int getNotificationIcon() {
		boolean useWhiteIcon = (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP);
		return useWhiteIcon ? R.drawable.app_notification_icon : R.drawable.app_icon;
	}

	/**
	 * Creates a channel named after the package with no importance and posts an ongoing
	 * notification through startForeground with id 2; NotificationChannel exists only from API 26,
	 * which is why onCreate calls this only there.
	 */
	private void startForegroundNotification(){
		String PACKAGE_NAME = getPackageName();
		NotificationChannel chan = new NotificationChannel(PACKAGE_NAME,
				"RedGreen Background Service", NotificationManager.IMPORTANCE_NONE);
		chan.setLightColor(Color.BLUE);
		chan.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
		NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		manager.createNotificationChannel(chan);

		NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, PACKAGE_NAME)
				.setOngoing(true)
				.setSmallIcon(getNotificationIcon())
				.setContentTitle("App is running in background")
				.setPriority(NotificationCompat.PRIORITY_HIGH)
				.setCategory(Notification.CATEGORY_SERVICE);
		Notification notification = notificationBuilder.build();
		startForeground(2, notification);
	}

	/**
	 * Handles each start: sets windowManager, which any overlay needs, reads extras that close the
	 * overlay at the end of processing flows, may run one lock check for an alarm start, may post
	 * the clean-app notification, and re-registers the uninstall receiver. START_STICKY has the
	 * system recreate the service after killing it, with a null intent that skips the extras
	 * block.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
		Log.e("------------", "========Alex B ======>1");

		if (intent != null) {

			try {

				final String extra = intent.getStringExtra("applock");

				fbStatus = intent.getStringExtra(Constants.isHintForFb);

				cacheStatus =  intent.getStringExtra(Constants.isHintForCache);

                fromHomeForHint = intent.getBooleanExtra("isFromHomeForHint", false);

				fromAppLockReceiver = intent.getBooleanExtra("fromAppLockReciever", false);

				// Preferences are read here as well, since a start can arrive before the first
				// polling tick has set them.
				sharedpreferences = serviceContext
						.getSharedPreferences(Constants.REDGREEN_PREFS,
								Context.MODE_PRIVATE);

				Set<String> lockStateItemSet = sharedpreferences
						.getStringSet(Constants.APPLOCK_KEY, null);

				// fbSuccess and fbError end the processing screen and remove the overlay only if
				// it is on screen; fbStarted removes any overlay that exists.
				if(fbStatus!=null){

					if(fbStatus.equalsIgnoreCase("fbSuccess")||fbStatus.equalsIgnoreCase("fbError")){

						/**
						 * To Send Analytics event
						 */
						FirebaseAnalyticsInstance.sendEvent(this, getResources()
								.getString(R.string.fb_optimization_processing_screen_exited),
								getResources().getString(R.string.te_fb_optimization_processing_screen_exited));

						if (windowManager != null) {
							if (lockView != null&&lockView.isShown()) {
								windowManager.removeView(lockView);
							}
						}
						lockView = null;
					}else if(fbStatus.equalsIgnoreCase("fbStarted")){
						if (windowManager != null) {
							if (lockView != null) {
								windowManager.removeView(lockView);
							}
                        }
						lockView = null;

						/**
						 * For Analytics
						 */
						FirebaseAnalyticsInstance.sendEvent(this,
								getResources().getString(R.string.fb_optimization_processing_screen_entered),
										getResources().getString(R.string.te_fb_optimization_processing_screen_entered));

						Log.e("========Applockscreen", "=========>asking password4");
					}
				}else if(cacheStatus!=null&&cacheStatus.equalsIgnoreCase("cacheSuccess")){
					if (windowManager != null) {
						if (lockView != null) {
							windowManager.removeView(lockView);
						}
                    }
					lockView = null;

					Log.e("========Applockscreen", "=========>asking password5");
				}
				if(lockStateItemSet!=null) {
					if(fromHomeForHint) {
						if(Constants.SHOW_USAGE_ACCESS_ANIMATION) {

						}
					}
					if (extra != null) {
						if (lockView == null) {
							// An "alarm" start from the app-lock receiver runs one lock check,
							// only while no overlay is up; with both sets null, updateLockState
							// can only close lock views for the launcher or system UI, never show
							// one.
							if (extra.equals("alarm") && fromAppLockReceiver) {
								if (Constants.FACEBOOK_OPTIMIZATION_OPTIONS_LIST.isEmpty()) {
									updateLockState(null,null);
								}
								fromAppLockReceiver = false;
							}

						}
					}
				}else if(lockStateItemSet==null){
					if(fromHomeForHint){
						if(Constants.SHOW_USAGE_ACCESS_ANIMATION) {

						}
					}
				}
				if(intent!=null) {
					final String sendCleanExtra = intent.getStringExtra("sendclean");
					if(sendCleanExtra!=null){
						if(sendCleanExtra.equals("sendclean")){
							showCleanAppNotification();
						}
					}

				}


				// Unless the start is flagged as a screen-state start, the foreground package is
				// refreshed, and a locked app in front while a processing flow runs has its PIN
				// overlay removed.
				if (!intent.getBooleanExtra("screen_state", false)) {

					try {
						packageName = getProcess();
					} catch (Exception ex) {
						AWSExceptionDataBuild.exceptionDesc(Log.getStackTraceString(ex));
						ex.printStackTrace();
					}

					if (lockStateItemSet != null
							&& lockStateItemSet.contains(packageName)&&fbStatus!=null) {
						if(windowManager!=null) {
							if (lockView != null) {
								windowManager.removeView(lockView);
							}
						}
						lockView = null;
						if (Constants.FACEBOOK_OPTIMIZATION_OPTIONS_LIST != null
								&& Constants.FACEBOOK_OPTIMIZATION_OPTIONS_LIST.size() <= 0) {
							Log.e("========Applockscreen", "=========>asking password6");
						}
					}
				}


			} catch (IllegalStateException error) {
				error.printStackTrace();
				AWSExceptionDataBuild.exceptionDesc(Log.getStackTraceString(error));
			}catch (InflateException error) {
				error.printStackTrace();
				AWSExceptionDataBuild.exceptionDesc(Log.getStackTraceString(error));
			}


		}

		// The one registered by an earlier start goes first, or each uninstall is handled once per start.
		if (uninstallReceiver != null) unregisterReceiver(uninstallReceiver);
		uninstallReceiver = new UninstallReceiver();
		IntentFilter uninstallFilter = new IntentFilter();
		// Priority 999 places this receiver ahead of lower-priority receivers for the removal
		// broadcast.
		uninstallFilter.setPriority(999);
		uninstallFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
		uninstallFilter.addDataScheme("package");
		registerReceiver(uninstallReceiver, uninstallFilter);
		Log.e("------------", "========Alex B ======>2");
		return START_STICKY;
	}

	/**
	 * Decides for the foreground package whether to hide or show the lock: the launcher or system
	 * UI closes every lock view and is stored as TOP_PACKAGE; a locked or denied package that
	 * differs from TOP_PACKAGE is stored and gets a fresh lock through showView; this app and any
	 * other package change nothing. A null package, meaning nothing moved to the front in the last
	 * second, leaves everything as it is.
	 */
	private void updateLockState(Set<String> lockStateItemSet,Set<String> deniedItems) {

		try {

			packageName = getProcess();
		} catch (Exception Ex) {
			AWSExceptionDataBuild.exceptionDesc(Log.getStackTraceString(Ex));
			Ex.printStackTrace();
		}
		topPackage = sharedpreferences.getString("TOP_PACKAGE", "");
		Log.e("-----------", topPackage+"====Alex B====="+packageName);

		if (packageName != null) {
			// launcher3 is matched by name as well as the resolved default home package.
			if (packageName.equalsIgnoreCase(getHomePackageName())
					|| packageName.equalsIgnoreCase("com.android.systemui")
					|| packageName.equalsIgnoreCase("com.android.launcher3")) {
				Log.e("-----------","Robin000000---->" );
				if (windowManager != null) {
					if (lockView != null) {
						windowManager.removeView(lockView);
						pinInput = "";
						if(overlayAnchorView != null){
							if(windowManager != null)
							windowManager.removeView(overlayAnchorView);
						}

						lockView = null;
						overlayAnchorView = null;
					}
				}if(patternService!=null) {
					patternService.closeView();
				}if(fingerPrintService!=null) {
					fingerPrintService.closeView();
				}
				// With the launcher stored as TOP_PACKAGE, reopening the same locked app from home
				// no longer matches it, so that app is locked again.
				prefsEditor.putString("TOP_PACKAGE",packageName );
				prefsEditor.commit();
				Log.e("----------","Robin0000005---->"+sharedpreferences.getString("TOP_PACKAGE","Robin") );

			}else {

				if(packageName.equalsIgnoreCase("com.android.systemui")){
					Log.e("-----------","====Alex B=====21" );

					if (windowManager != null) {
						if (lockView != null) {
							windowManager.removeView(lockView);
							pinInput = "";
							if(overlayAnchorView != null){
								if(windowManager != null)
									windowManager.removeView(overlayAnchorView);
							}

							lockView = null;
							overlayAnchorView = null;
							prefsEditor.putString("TOP_PACKAGE", "com.android.systemui");
							prefsEditor.commit();
							Log.e("----------", "Robin0000003---->" + sharedpreferences.getString("TOP_PACKAGE", "Robin"));
						}


					}if(patternService!=null)
					{
						patternService.closeView();
					}if(fingerPrintService!=null)
				{
					fingerPrintService.closeView();
				}
				}
				else if (lockStateItemSet != null || deniedItems != null ) {
					// lockStateItemSet is dereferenced here without a null check; the polling
					// caller always passes a non-null set.
					if (lockStateItemSet.contains(packageName) || (deniedItems != null && deniedItems.contains(packageName))) {
						Log.e("----------"+packageName,"Robin000000---->"+topPackage );
						// The TOP_PACKAGE check keeps the lock from being rebuilt for the app it
						// already covers: with TOP_PACKAGE equal to X and X still in front, the
						// current overlay is left alone.
						if(!topPackage.equals(packageName) && !packageName.contains("com.android.systemui") && !packageName.equalsIgnoreCase("android")) {
							prefsEditor.remove("TOP_PACKAGE");
							prefsEditor.commit();
							prefsEditor.putString("TOP_PACKAGE", packageName);
							prefsEditor.commit();
							Log.e("----------", "Robin0000001---->" + sharedpreferences.getString("TOP_PACKAGE", "Robin"));
							if (windowManager != null) {
								if (lockView != null) {
									windowManager.removeView(lockView);
								}
							}
							pinInput = "";
							lockView = null;
							Log.e("========Robin000000", "=========>asking password7");
							// The "applock" reason makes showView use the overlay params and lets
							// checkPinEntry take the appLock path.
							showView(packageName, "applock");
						}
					}else if (packageName.equalsIgnoreCase(getPackageName())) {
						// Nothing to do while this app is in the foreground
                    } else {
						Log.e("----------","Robin0000002--->"+sharedpreferences.getString("TOP_PACKAGE","Robin") );
					}
				}
			}

		}

	}

	/**
	 * Removing the task from recents schedules the same restart as onDestroy.
	 */
	@Override
	public void onTaskRemoved(Intent rootIntent) {
		scheduleRestartAlarm();
		super.onTaskRemoved(rootIntent);
	}

	/**
	 * Returns the foreground package from usage events on API 21+, or from the top running task
	 * below that; the result may be null.
	 */
	@SuppressWarnings("deprecation")
	public String getProcess() {

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

			return getForegroundPackageLollipop();
		}

		return getForegroundPackageLegacy();
	}

	/**
	 * Before API 21 getRunningTasks(1) lists the current task first, so the top activity of entry
	 * 0 names the foreground app.
	 */
	@SuppressWarnings("deprecation")
	private String getForegroundPackageLegacy() {
		List<ActivityManager.RunningTaskInfo> runningTaskInfo = null;
		String foregroundName = null;

		ActivityManager am = (ActivityManager) serviceContext
				.getSystemService(Context.ACTIVITY_SERVICE);
		runningTaskInfo = am.getRunningTasks(1);
		if (runningTaskInfo != null) {
			foregroundName = runningTaskInfo.get(0).topActivity
					.getPackageName();
		}

		return foregroundName;
	}

	/**
	 * Reads the usage events of the last 1000 ms and keeps the package of the last
	 * MOVE_TO_FOREGROUND event; with 800 ms polling an app switch is usually seen by one or two
	 * ticks, and on the ticks in between no event falls in the window, so the result is null.
	 */
	@SuppressLint("WrongConstant")
	private String getForegroundPackageLollipop() {

		String currentPackageName = null;
		int currentVersion = Build.VERSION.SDK_INT;
		if (currentVersion >= Build.VERSION_CODES.LOLLIPOP) {

			UsageStatsManager usage = (UsageStatsManager) getSystemService(Constants.USAGESTATS);
			try {
				// Last package moved to the foreground within the past second
				long timeFrame = System.currentTimeMillis();
                UsageEvents events = usage.queryEvents(
                        timeFrame - 1000, timeFrame);
				UsageEvents.Event event = new UsageEvents.Event();
				while (events.hasNextEvent()) {
					events.getNextEvent(event);
					if (event.getEventType() == UsageEvents.Event.MOVE_TO_FOREGROUND) {
						currentPackageName = event.getPackageName();
					}
				}

			} catch (Exception exception) {
				exception.printStackTrace();
			}

		}

		return currentPackageName;
	}


/**
 * Passes the verified email, stored under the forgot_email_done string as key and empty if
 * missing, and the stored PIN as a plain number string to Utility; a PIN of 0042 goes as "42".
 */
private void sendForgotPasswordEmail() {

		String password = String.valueOf(lockPrefs.getInt("password", 0));

		SharedPreferences redgreenPrefs = getSharedPreferences(Constants.REDGREEN_PREFS,
				Context.MODE_PRIVATE);
		String emailVerified = redgreenPrefs.getString(
				getResources().
						getString(R.string.forgot_email_done), "");
		Utility.confirmEmailSendForgotPassword(getApplicationContext(), emailVerified,password);

	}




	@Override
	public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

	}

	/**
	 * Fills the dot for the newest digit, e.g. the text "12" fills pins index 1; shorter text only
	 * refills the new last dot and never unfills, and empty text fills nothing.
	 */
	@Override
	public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

		int count = charSequence.length();
		if (count > 0) {

			pinLayoutView.fillPin(pinLayoutView.pins.get(count - 1));

		}

	}

	@Override
	public void afterTextChanged(Editable editable) {

	}

	/**
	 * Sets appLabel and the logo icon for the package, then sends a lock-screen-entered event;
	 * when the lookup fails, the event uses the previous appLabel, or the text "null" before any
	 * lookup has succeeded.
	 */
	public void getAppName(String packageName){

		if (packageName != null) {
			try {
				appLabel = (String) appPackageManager
						.getApplicationLabel(appPackageManager
								.getApplicationInfo(packageName,
										PackageManager.GET_META_DATA));
				/* アプリ・ラベルからアイコンを取得 */
				Drawable appLabelIcon = appPackageManager
						.getApplicationIcon(packageName);

				logoIcon.setImageDrawable(appLabelIcon);
			} catch (Exception Ex) {
				AWSExceptionDataBuild.exceptionDesc(Log.getStackTraceString(Ex));
				Ex.printStackTrace();
			}
		}

		/**
		 * For Analytics
		 */
		FirebaseAnalyticsInstance.sendEvent(this,
				getResources().getString(R.string.applock_lockscreen_entered)+"for"+appLabel+"app",
				getResources().getString(R.string.te_lock_screen_entered)+"for"+appLabel+"app");



	}

	/**
	 * Clears the app-lock navigation flag and opens the app lock home in a new task; cleanRunnable
	 * calls it once the needed permissions are present, and any failure is only printed.
	 */
	private void openAppLockHome(){
		try {
           Constants.AUTO_NAVIGATE_SETTINGS_FROM_APP_LOCK =false;
            Intent targetApps = new Intent();
            targetApps.setComponent(new ComponentName("com.evmero.redgreen",
                    "com.evmero.redgreen.activity.AppLockHomeActivity"));
            targetApps.addCategory(
                    Intent.CATEGORY_HOME);

            targetApps.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            targetApps.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            targetApps.putExtra("isTransitionAnimationNeeded", false);
            targetApps.putExtra("isFromUsageAccessSettingsScreen", true);

            startActivity(targetApps);
        } catch (Exception e) {
            e.printStackTrace();
        }
	}

}
