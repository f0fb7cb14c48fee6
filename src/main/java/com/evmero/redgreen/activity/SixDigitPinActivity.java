/*
 * Runs a six-digit PIN screen that must be passed before SetPatternActivity opens. It also offers
 * a forgot-PIN flow that posts a reset request to a server. Taps on the digit views build the PIN
 * string and fill six masked boxes. A full six-digit entry, or a press of the tick view, is
 * compared against the PIN kept in shared preferences under AWSServiceImpl.SIXDIGITPIN, and
 * postRequestWithToken writes that same key from the server reply. The forgot-PIN link reads the
 * lock type, shows a confirmation dialog, and then sends ForgotPinTask off the UI thread through
 * postMethodForgotPin.
 */
package com.evmero.redgreen.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.evmero.redgreen.R;
import com.evmero.redgreen.awsserviceimpl.AWSServiceImpl;
import com.evmero.redgreen.constants.Constants;
import com.evmero.redgreen.utility.FirebaseAnalyticsInstance;
import com.evmero.redgreen.utility.Utility;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered as the click listener only for the forgot-PIN link; the digit, back and tick views
 * get their own anonymous listeners in onCreate.
 */
public class SixDigitPinActivity extends AppCompatActivity implements
        View.OnClickListener, TextWatcher {
    /**
     * Each digit view's own label text is what gets appended to enteredPin, so the label must be
     * exactly one digit.
     */
    private TextView zeroButton, oneButton, twoButton, threeButton, fourButton, fiveButton, sixButton,
            sevenButton, eightButton, nineButton, forgotPasswordSixdigit;
    private ImageView backButton, tickButton;
    /**
     * backupPassword is read once in onCreate; modeofPassword stays null until the forgot-PIN link
     * is clicked, and sendForgotPinRequest relies on it having been set there first.
     */
    private String backupPassword, modeofPassword;
    private EditText pinEditText = null;
    boolean inputLocked = false; // if true, the back button does nothing.

    /**
     * The REDGREEN_PREFS store opened in onCreate; it holds the expected PIN, the lock type, the
     * registered mail and the header token.
     */
    private SharedPreferences prefs;

    TextView pinBox0;
    TextView pinBox1;
    TextView pinBox2;
    TextView pinBox3;
    TextView pinBox4;
    TextView pinBox5;
    private TextView lastPinBox;
    /**
     * Ordered box views, index 0 to 5; the number of filled boxes always equals
     * enteredPin.length(), so the index of the last filled box is the length minus one.
     */
    TextView[] pinBoxes;
    /**
     * Holds the actual digits entered so far, between 0 and 6 characters; the boxes themselves
     * never show the digits.
     */
    String enteredPin;

    /**
     * Picks what to send from the lock type stored in modeofPassword: the fingerprint-with-PIN
     * backup and plain PIN modes send the stored final password, while pattern and plain
     * fingerprint send the literal "0". An unmatched lock type sends nothing.
     */
    private void sendForgotPinRequest() {
        String password = prefs.getString(getString(R.string.passwordFinal), "");
        String mailId = prefs.getString(getResources().getString(R.string.forgot_email_done), "");

        //send mail for fingerprint + pin type
        if (modeofPassword.equalsIgnoreCase(getString(R.string.fingerprint)) &&
                backupPassword.equals("Fingerprint_PIN")) {
            FirebaseAnalyticsInstance.sendEvent(SixDigitPinActivity.this, getString(R.string.home_lock_screen),
                    getString(R.string.applock_service_forgot_pin));
            postMethodForgotPin(getApplicationContext(), mailId, password);

            //send mail for six digit pin type
        } else if (modeofPassword.equalsIgnoreCase(Constants.PIN)) {
            FirebaseAnalyticsInstance.sendEvent(SixDigitPinActivity.this, getString(R.string.home_lock_screen),
                    getString(R.string.applock_service_forgot_pin));
            postMethodForgotPin(getApplicationContext(), mailId, password);

            //send mail for pattern type
        } else if (modeofPassword.equalsIgnoreCase(getString(R.string.pattern))) {
            FirebaseAnalyticsInstance.sendEvent(SixDigitPinActivity.this, getString(R.string.home_lock_screen),
                    getString(R.string.applock_service_forgot_pattern));

            //for getting 4 digit text body in mail
            postMethodForgotPin(getApplicationContext(), mailId, "0");

        } else if (modeofPassword.equalsIgnoreCase(getString(R.string.fingerprint))) {
            FirebaseAnalyticsInstance.sendEvent(SixDigitPinActivity.this, getString(R.string.home_lock_screen),
                    getString(R.string.applock_service_forgot_pattern));

            //for getting 4 digit text body in mail
            postMethodForgotPin(getApplicationContext(), mailId, "0");
        }
    }

    /**
     * Runs when the tick view is pressed. An empty entry only shows a toast and clears nothing.
     * One to five digits clear both the string and all six boxes. Six digits that equal the stored
     * PIN (ignoring case) reset the string and open SetPatternActivity, without clearing the
     * boxes. Any other six-digit entry clears everything and shows the invalid-PIN toast.
     */
    private void checkEnteredPin() {

        // The expected PIN defaults to an empty string when none is stored yet. In that case an
        // empty entry only hits the first branch, so no entry can ever open the next screen.
        String sixDigitPin = prefs.getString(AWSServiceImpl.SIXDIGITPIN, "");
        if (enteredPin.length() == 0) {
            Toast.makeText(getApplicationContext(), Constants.PINSHOULDNOTEMPTY, Toast.LENGTH_SHORT).show();
        } else if (enteredPin.length() < 6) {
            enteredPin = "";
            pinBoxes[0].setText("");
            pinBoxes[1].setText("");
            pinBoxes[2].setText("");
            pinBoxes[3].setText("");
            pinBoxes[4].setText("");
            pinBoxes[5].setText("");
            Toast.makeText(getApplicationContext(), Constants.PLEASEENTERVALIDSIXDIGITPIN, Toast.LENGTH_SHORT).show();
        } else if (enteredPin.length() == 6 && sixDigitPin.equalsIgnoreCase(enteredPin)) {
            enteredPin = "";
            FirebaseAnalyticsInstance.sendEvent(SixDigitPinActivity.this, getString(R.string.getapplockpattern_screen),
                    getString(R.string.getapplockpattern_screen_6digit_verified));
            startActivity(new Intent(getApplicationContext(), SetPatternActivity.class));
        } else if (sixDigitPin.equals(enteredPin.trim())) {

        } else {
            enteredPin = "";
            pinBoxes[0].setText("");
            pinBoxes[1].setText("");
            pinBoxes[2].setText("");
            pinBoxes[3].setText("");
            pinBoxes[4].setText("");
            pinBoxes[5].setText("");
            Toast.makeText(getApplicationContext(), getString(R.string.Invalid_Pin), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Posts a JSON body with the stored header token and IMEI as headers, and returns the HTTP
     * status. It returns 0 if an IOException is thrown before the status is read. On HTTP 200 the
     * reply's message field is stored as the new six-digit PIN, which is the value checkEnteredPin
     * and the digit listener later compare against.
     */
    public static int postRequestWithToken(String url, String urlparams, Context context) {
        JSONArray jsonArray = new JSONArray();
        int responseCode = 0;

        try {
            URL requestUrl = new URL(url);
            HttpURLConnection conn = (HttpURLConnection) requestUrl.openConnection();
            conn.setRequestMethod("POST");
            conn.setDoOutput(true); // the body below is written through getOutputStream
            conn.setRequestProperty("Content-type", "application/json");
            conn.setRequestProperty("authtoken", Utility.getSharedPreferences(context).getString("headerToken", ""));
            conn.setRequestProperty("imei", Utility.getSharedPreferences(context).getString(Constants.IMEI, null));

            // The body must be written and the stream closed before getResponseCode is called,
            // since reading the status sends the request.
            OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
            wr.write(urlparams);
            wr.flush();
            wr.close();

            StringBuilder sb = new StringBuilder();

            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                // Success
                BufferedReader in =
                        new BufferedReader(
                                new InputStreamReader(conn.getInputStream(), "utf-8"));

                String output;

                while ((output = in.readLine()) != null) {
                    // Every line is re-joined with a trailing newline, so a one-line reply arrives
                    // as that line plus "\n"; JSONObject accepts the trailing whitespace.
                    sb.append(output + "\n");
                }
                in.close();
                JSONObject responseJson = null;
                try {
                    responseJson = new JSONObject(sb.toString());
                    // For example, a reply whose message field is 123456 stores 123456 under
                    // SIXDIGITPIN. A reply without that field throws JSONException, and then
                    // nothing is stored.
                    String msg = responseJson.getString(Constants.MESSAGE_NOTIFICATION);
                    SharedPreferences sharedpref = Utility.getSharedPreferences(context);
                    SharedPreferences.Editor editor = sharedpref.edit();
                    editor.putString(AWSServiceImpl.SIXDIGITPIN, msg);
                    editor.apply();
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            } else {
                // On a non-200 status the reply body is not read and the stored PIN is left
                // unchanged.
                System.out.println(conn.getResponseMessage());
            }
            // The status is read a second time here so that the caller gets it on both the success
            // path and the failure path.
            responseCode = conn.getResponseCode();
        } catch (IOException e) {
        }
        return responseCode;
    }

    /**
     * The TextWatcher callbacks before and after a change do no work.
     */
    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {
    }

    /**
     * Shows a confirmation dialog with the registered mail partly hidden. modeFourDigitSix only
     * selects the message text, "6" or "0"; any other value leaves the layout's own text in place.
     * What is actually sent is decided again later from modeofPassword when OK is pressed.
     */
    public void confirmEmailSendForgotPassword(final Context context, String existingEmail, final String modeFourDigitSix) {

        FirebaseAnalyticsInstance.sendEvent(SixDigitPinActivity.this, getString(R.string.getapplockpattern_screen),
                getString(R.string.getapplockpattern_screen_thankyou_dialog));

        final Dialog dialog = new Dialog(SixDigitPinActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        dialog.setContentView(R.layout.reset_pattern_email_alert);
        // Touches outside the dialog don't close it, so it only closes through OK or Cancel.
        dialog.setCanceledOnTouchOutside(false);

        TextView confirmationMessage = (TextView) dialog.findViewById(R.id.confirmationMessage);

        if (modeFourDigitSix.equalsIgnoreCase("6")) {
            String resetMessage = getString(R.string.six_Digit_Pin_will_be_mailed);
            SpannableString spanString = new SpannableString(resetMessage);

            StyleSpan boldSpan = new StyleSpan(android.graphics.Typeface.BOLD); //Span to make text bold

            // The span offsets are fixed character positions, so the message string resource must
            // be at least 33 characters long or setSpan throws.
            spanString.setSpan(new RelativeSizeSpan(1f), 20, 33, 0);

            spanString.setSpan(boldSpan, 0, 11, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            ForegroundColorSpan foregroundSpan = new ForegroundColorSpan( getResources().getColor(R.color.black));
            spanString.setSpan(foregroundSpan, 0, 11, 0);
            confirmationMessage.setText(spanString);

        } else if (modeFourDigitSix.equalsIgnoreCase("0")) {
            String resetMessage = getString(R.string.four_Digit_Pin_will_be_mailed);
            SpannableString spanString = new SpannableString(resetMessage);

            StyleSpan boldSpan = new StyleSpan(android.graphics.Typeface.BOLD); //Span to make text bold

            spanString.setSpan(new RelativeSizeSpan(1f), 20, 33, 0);

            spanString.setSpan(boldSpan, 0, 11, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            ForegroundColorSpan foregroundSpan = new ForegroundColorSpan( getResources().getColor(R.color.black));
            spanString.setSpan(foregroundSpan, 0, 11, 0);
            confirmationMessage.setText(spanString);
        }

        final TextView sentEmail = (TextView) dialog.findViewById(R.id.sentEmail);
        final TextView confirmOk = (TextView) dialog.findViewById(R.id.confirmOk);
        final TextView confirmCancel = (TextView) dialog.findViewById(R.id.confirmCancel);

        sentEmail.setBackgroundResource(R.color.white);

        sentEmail.setText(Utility.hintRegisteredMailId(existingEmail));

        // The dialog is shown before the click listeners are attached; that is fine because both
        // are set on the UI thread before any tap can be handled.
        dialog.show();

        confirmOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null) {
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
                // Without a stored header token the request is not attempted and an internal-error
                // toast is shown instead; postMethodForgotPin checks a token again before it
                // starts the task.
                if (prefs == null || prefs.getString("headerToken", "").isEmpty()) {
                    Toast.makeText(context, context.getString(R.string.internal_error), Toast.LENGTH_SHORT).show();
                } else {
                    sendForgotPinRequest();
                }
            }
        });

        confirmCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null) {
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                        return;
                    }
                }
            }
        });
    }

    /**
     * Handles only the forgot-PIN link. The lock type is re-read on every click so that a change
     * made elsewhere is picked up. PIN and fingerprint-with-PIN backup map to message mode "0",
     * while pattern and plain fingerprint map to "6".
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.forgotpassword_pattern_sixdigit) {
            modeofPassword = prefs.getString(Constants.LOCKTYPE, "");
            // Without a network connection no dialog is shown and modeofPassword keeps the value
            // just read.
            if (Utility.isNetworkAvailable(SixDigitPinActivity.this)) {
                String registeredMail = prefs.getString(getResources().getString(R.string.forgot_email_done), "");

                // As in sendForgotPinRequest, the fingerprint-with-PIN check has to come before
                // the plain fingerprint check.
                if (modeofPassword.equalsIgnoreCase(getString(R.string.fingerprint)) && backupPassword.equals("Fingerprint_PIN")) {
                    confirmEmailSendForgotPassword(getApplicationContext(), registeredMail, "0");

                } else if (modeofPassword.equalsIgnoreCase(Constants.PIN)) {
                    confirmEmailSendForgotPassword(getApplicationContext(), registeredMail, "0");

                } else if (modeofPassword.equalsIgnoreCase(getString(R.string.pattern))) {
                    confirmEmailSendForgotPassword(getApplicationContext(), registeredMail, "6");

                } else if (modeofPassword.equalsIgnoreCase(getString(R.string.fingerprint))) {
                    confirmEmailSendForgotPassword(getApplicationContext(), registeredMail, "6");
                }
            } else {
                Utility.showAlertDialogNetworkConnection(SixDigitPinActivity.this,
                        getString(R.string.No_Network_Connection), getString(R.string.OK));
            }
        }
    }

    /**
     * Opens the shared preferences and shows the notice alert at once. It then masks the six
     * boxes, collects them into pinBoxes, and attaches listeners to the ten digit views, the
     * forgot link, the back view and the tick view.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_six_digit_pin_);

        prefs = getSharedPreferences(Constants.REDGREEN_PREFS,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        backupPassword = prefs.getString("BACKUP_PASSWORD", "");

        String forgot_email_done = prefs.getString(getResources().getString(R.string.forgot_email_done), "");

        Utility.showAlertDialog(SixDigitPinActivity.this, getResources().getString(R.string.your_six_digit_sent_to));
        // Has to be an empty string rather than null, because the digit and back listeners call
        // length() and += on it.
        enteredPin = "";
        pinBox0 = (TextView) findViewById(R.id.pinBox0);
        pinBox1 = (TextView) findViewById(R.id.pinBox1);
        pinBox2 = (TextView) findViewById(R.id.pinBox2);
        pinBox3 = (TextView) findViewById(R.id.pinBox3);
        pinBox4 = (TextView) findViewById(R.id.pinBox4);
        pinBox5 = (TextView) findViewById(R.id.pinBox5);

        // Every box gets its own masking transformation, so nothing typed is ever readable on
        // screen.
        pinBox0.setTransformationMethod(new Utility.AsteriskPasswordTransformationMethod());
        pinBox1.setTransformationMethod(new Utility.AsteriskPasswordTransformationMethod());
        pinBox2.setTransformationMethod(new Utility.AsteriskPasswordTransformationMethod());
        pinBox3.setTransformationMethod(new Utility.AsteriskPasswordTransformationMethod());
        pinBox4.setTransformationMethod(new Utility.AsteriskPasswordTransformationMethod());
        pinBox5.setTransformationMethod(new Utility.AsteriskPasswordTransformationMethod());

        pinBoxes = new TextView[6];
        pinBoxes[0] = pinBox0;
        pinBoxes[1] = pinBox1;
        pinBoxes[2] = pinBox2;
        pinBoxes[3] = pinBox3;
        pinBoxes[4] = pinBox4;
        pinBoxes[5] = pinBox5;

        // Shared by all ten digit views. It appends the tapped view's text only while fewer than
        // six digits are entered, so any tap after the sixth is ignored. On reaching six it checks
        // against the stored PIN right away, but only a match acts; a mismatch stays on screen
        // until tick or back is used.
        View.OnClickListener buttonListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lastPinBox = (TextView) v;

                if (enteredPin.length() < 6) {
                    enteredPin += lastPinBox.getText().toString();
                    Log.v("PinView", "User entered " + enteredPin.length() + " digits");
                    // The box gets a fixed character, not the digit. The index is the new length
                    // minus one, so after "12" a tap on the 3 view makes "123" and fills
                    // pinBoxes[2].
                    pinBoxes[enteredPin.length() - 1].setText("8");

                    if (enteredPin.length() == 6) {
                        String sixDigitPin = prefs.getString(AWSServiceImpl.SIXDIGITPIN, "");
                        if (enteredPin.length() == 6 && sixDigitPin.equalsIgnoreCase(enteredPin)) {
                            // The string is reset so a later return to this screen starts counting
                            // from zero, but the six boxes keep their content.
                            enteredPin = "";
                            FirebaseAnalyticsInstance.sendEvent(SixDigitPinActivity.this, getString(R.string.getapplockpattern_screen),
                                    getString(R.string.getapplockpattern_screen_6digit_verified));

                            Intent intent = new Intent(getApplicationContext(), SetPatternActivity.class);
                            startActivity(intent);

                        }
                    }
                }
            }
        };
        zeroButton = (TextView) findViewById(R.id.zero_button);
        zeroButton.setOnClickListener(buttonListener);
        oneButton = (TextView) findViewById(R.id.one_button);
        oneButton.setOnClickListener(buttonListener);
        twoButton = (TextView) findViewById(R.id.two_button);
        twoButton.setOnClickListener(buttonListener);
        threeButton = (TextView) findViewById(R.id.three_button);
        threeButton.setOnClickListener(buttonListener);
        fourButton = (TextView) findViewById(R.id.four_button);
        fourButton.setOnClickListener(buttonListener);
        fiveButton = (TextView) findViewById(R.id.five_button);
        fiveButton.setOnClickListener(buttonListener);
        sixButton = (TextView) findViewById(R.id.six_button);
        sixButton.setOnClickListener(buttonListener);
        sevenButton = (TextView) findViewById(R.id.seven_button);
        sevenButton.setOnClickListener(buttonListener);
        eightButton = (TextView) findViewById(R.id.eight_button);
        eightButton.setOnClickListener(buttonListener);
        nineButton = (TextView) findViewById(R.id.nine_button);
        nineButton.setOnClickListener(buttonListener);

        forgotPasswordSixdigit = (TextView) findViewById(R.id.forgotpassword_pattern_sixdigit);
        forgotPasswordSixdigit.setOnClickListener(this);

        // Deletes the last digit: "123" becomes "12", and then pinBoxes[2], at the new length, is
        // cleared. An empty entry is left as it is.
        backButton = (ImageView) findViewById(R.id.back_button);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (inputLocked) {
                    return;
                }
                if (enteredPin.length() > 0) {
                    enteredPin = enteredPin.substring(0, enteredPin.length() - 1);
                    pinBoxes[enteredPin.length()].setText("");
                }
            }
        });

        // The tick view runs the full check in checkEnteredPin, which also covers entries shorter
        // than six digits.
        tickButton = (ImageView) findViewById(R.id.tick_button);
        tickButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkEnteredPin();
            }
        });
    }

    /**
     * Paired with onResume, these send exit and enter analytics events each time the screen leaves
     * or returns to the foreground.
     */
    @Override
    protected void onPause() {
        super.onPause();
        FirebaseAnalyticsInstance.sendEvent(SixDigitPinActivity.this, getString(R.string.sixdigit_pin_screen),
                getString(R.string.sixdigit_pin_screen_exit));
    }

    @Override
    protected void onResume() {
        super.onResume();
        FirebaseAnalyticsInstance.sendEvent(SixDigitPinActivity.this, getString(R.string.sixdigit_pin_screen),
                getString(R.string.sixdigit_pin_screen_enter));
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        pinEditText.setSelection(pinEditText.getText().length());
    }

    /**
     * Starts ForgotPinTask on the thread pool only if a header token is stored and the network is
     * up. If either check fails, the same no-network alert is shown.
     */
    public void postMethodForgotPin(Context context, String email, String newPin) {
        if (!Utility.getSharedPreferences(context).getString("headerToken", "").isEmpty()
                && Utility.isNetworkAvailable(context)) {
            new ForgotPinTask(context, email, newPin).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            Utility.showAlertDialogNetworkConnection(context,
                    getString(R.string.No_Network_Connection), getString(R.string.OK));
        }
    }

    /**
     * Sends the forgot-PIN request. onPreExecute shows a spinner on the UI thread, doInBackground
     * builds and posts the JSON off the UI thread, and onPostExecute closes the spinner and shows
     * a sent-mail alert.
     */
    private class ForgotPinTask extends AsyncTask<Void, Void, Void> {
        private ProgressDialog progressDialog;
        Context context;
        String mailId;
        String pin;

        public ForgotPinTask(Context context, String mailId, String pin) {
            this.context = context;
            this.mailId = mailId;
            this.pin = pin;
        }

        /**
         * The body carries the IMEI, the mail and the pin value chosen in sendForgotPinRequest. A
         * JSONException only skips the remaining fields, and the partial object is still posted.
         */
        @Override
        protected Void doInBackground(Void... arg0) {
            JSONObject json = new JSONObject();
            try {
                json.accumulate(Constants.IMEI, prefs.getString(getString(R.string.imei), null));
                json.accumulate(Constants.MAIL, mailId);
                json.accumulate(Constants.PIN, pin);
            } catch (JSONException jsonEx) {
                jsonEx.printStackTrace();
            }
            String jsonString = json.toString();
            Log.e("Request", "Json!!!: sending forgot pin request");
            // The returned status is discarded; any effect of the reply comes only from
            // postRequestWithToken storing the new PIN on HTTP 200.
            postRequestWithToken(AWSServiceImpl.APPLOCK_PIN_URL, jsonString, context);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            try {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                // This alert is shown whatever status the request returned. Exceptions are caught
                // here, for example if the activity is no longer in a state to show a dialog.
                Utility.showAlertDialog(SixDigitPinActivity.this, getResources().getString(R.string.four_digit_pin_sent_your_mail));
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(SixDigitPinActivity.this);
            progressDialog.setMessage(getString(R.string.Please_wait_will_send_mail) + " " + Utility.hintRegisteredMailId(mailId) + " for reset.");
            progressDialog.setIndeterminate(false);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            // The spinner can't be dismissed by the user, so it stays until onPostExecute closes
            // it.
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
    }
}
