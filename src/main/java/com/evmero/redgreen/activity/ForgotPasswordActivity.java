/*
 * Lets the app-lock user ask for their PIN by email. The entered address must be a valid email and
 * must match the one saved earlier. The saved numeric PIN is padded to four characters and sent
 * with Utility.postMethod, and a thanks message is shown. When no email was ever saved, a dialog
 * explains this instead. Without network, an alert is shown and nothing is sent.
 */
package com.evmero.redgreen.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Patterns;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.evmero.redgreen.R;
import com.evmero.redgreen.constants.Constants;
import com.evmero.redgreen.utility.FirebaseAnalyticsInstance;
import com.evmero.redgreen.utility.Utility;

import java.util.regex.Pattern;

public class ForgotPasswordActivity extends BaseActivity {
    EditText emailField;
    RelativeLayout thanksMessage;
    Button sendButton;
    /**
     * Read once in onCreate and padded in place on the first matching click. Later clicks find it
     * already long enough and leave it unchanged.
     */
    String password;
    String savedEmail;
    Toolbar toolbar;
    SharedPreferences prefs;
    /**
     * Android's built-in email pattern. Its regex text is used with String.matches, which must
     * match the whole entered string.
     */
    Pattern emailPattern = Patterns.EMAIL_ADDRESS;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_get_applock_password_view);

        toolbar = (Toolbar) findViewById(R.id.tool_bar);

        sendButton = (Button) findViewById(R.id.send_forgot_email);
        emailField = (EditText) findViewById(R.id.edit_text);
        thanksMessage = (RelativeLayout) findViewById(R.id.thanksMessage);

        prefs = getSharedPreferences(Constants.REDGREEN_PREFS, Context.MODE_PRIVATE);
        // The PIN is stored as an int, so leading zeros are lost. For example, a saved 0042 reads
        // back as "42", and a missing PIN reads as "0".
        password = String.valueOf(prefs.getInt(Constants.PASSWORD, 0));

        savedEmail = getSharedPreferences(Constants.REDGREEN_PREFS, Context.MODE_PRIVATE)
                .getString(getResources().getString(R.string.forgot_email_done), "");

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty saved email means no recovery address exists, so the explanation dialog
                // is shown instead of checking input.
                if (savedEmail.length() != 0) {
                    String enteredEmail = emailField.getText().toString().trim();
                    if (enteredEmail.matches(String.valueOf(emailPattern))
                            && enteredEmail.equalsIgnoreCase(savedEmail.trim())) {

                        // 3-digit PIN
                        if (password.length() == 3){
                            // The checks run from length 3 down to 1, so each PIN gets at most one
                            // prefix, chosen by its current length. For example, "42" has length 2
                            // and takes the zero_zero prefix.
                            password = getResources().getString(R.string.zero) + password;
                        }

                        // 2-digit PIN
                        if (password.length() == 2){
                            password = getResources().getString(R.string.zero_zero) + password;
                        }

                        // 1-digit PIN
                        if (password.length() == 1){
                            password =  getResources().getString(R.string.zero_zero_zero) + password;
                        }


                        if(Utility.isNetworkAvailable(getApplicationContext())){
                            sendPasswordRequest(savedEmail.trim());
                        }else{
                            Utility.showAlertDialogNetworkConnection(ForgotPasswordActivity.this,getResources().getString(R.string.no_network_connection),getResources().getString(R.string.ok));
                        }
                        // The early return keeps the thanks message from being hidden right after
                        // the send path shows it.
                        return;
                    } else {
                        emailField.setError(getResources().getString(R.string.invalid_mail_id));
                    }
                } else {
                    setPasswordDialog();
                }
                // Reached only after a mismatch or when the no-email dialog is shown, so an
                // earlier thanks message does not stay visible.
                thanksMessage.setVisibility(View.GONE);
            }
        });

        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getResources().getString(R.string.app_lock));
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);

    }

    /**
     * Logs the success events, posts the saved email and padded PIN through Utility.postMethod,
     * and then shows the thanks message. The message appears as soon as the post call returns.
     */
    private void sendPasswordRequest(String email) {

        //firebase email sent event
        FirebaseAnalyticsInstance.sendEvent(ForgotPasswordActivity.this, getResources().getString(R.string.get_applock_mail_id_success), getResources().getString(R.string.te_get_applock_mail_id_success));
        FirebaseAnalyticsInstance.sendEvent(this, getResources().getString(R.string.applock_forgot_password_screen_back_button), getResources().getString(R.string.te_applock_forgot_password_screen_back_button));

        Utility.postMethod(email, password, this);
        thanksMessage.setVisibility(View.VISIBLE);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            FirebaseAnalyticsInstance.sendEvent(this, getResources().getString(R.string.applock_forgot_password_screen_back_button), getResources().getString(R.string.te_applock_forgot_password_screen_back_button));
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }


    /**
     * Builds a title-less dialog with the app-lock explanation text. Its OK button only dismisses
     * it, and tapping outside does not close it.
     */
    protected void setPasswordDialog(){
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.usage_states_dialogue);
        dialog.setCanceledOnTouchOutside(false);
        TextView okButton = (TextView) dialog.findViewById(R.id.ok);
        TextView header = (TextView) dialog.findViewById(R.id.msg_header);
        TextView msg = (TextView) dialog.findViewById(R.id.msg);
        msg.setText(R.string.preference_applock_dlg_msg);
        header.setText(R.string.preference_applock_dlg_msg_header);
        dialog.show();

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

    }
}
