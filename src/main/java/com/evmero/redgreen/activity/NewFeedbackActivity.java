/*
 * Runs a feedback survey one question at a time from JSON saved in shared preferences, choosing
 * the uninstall set or the regular set by the isFromUninstall extra, then posts the answers and
 * moves on. The answers list is the shared state: its size is the index of the question on screen,
 * each displayed question first adds its own text, and a radio click replaces that slot with the
 * option's tag. Clicks advance to the next question after a short delay, and the done button calls
 * onSend, which turns the slots into id and answer pairs and posts them from PostFeedbackTask.
 * After posting, the matching feedback-given flag is set. The app then goes to a quit splash, or,
 * for uninstall feedback, to the home screen and then the system uninstall prompt.
 */
package com.evmero.redgreen.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.evmero.redgreen.R;
import com.evmero.redgreen.applog.RedGreenLog;
import com.evmero.redgreen.awsjsonbuilderfactory.JsonPostFeedback;
import com.evmero.redgreen.constants.Constants;
import com.evmero.redgreen.model.AnimationItem;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewFeedbackActivity extends AppCompatActivity implements View.OnClickListener {

    LinearLayout dynamicLayout, idsLayout, doneButtonLayout;
    RadioButton optionRadio;
    EditText commentEdit, otherAnswerEdit;
    JSONArray questions, allQuestions;
    String feedbackJson;
    /**
     * Slot i holds question i's text until that question is answered, then its tag "id_n~option";
     * onSend tells the two apart by "comments" and "_".
     */
    ArrayList<String> answers = new ArrayList<String>();
    /**
     * Zero-based index of the question being answered. A click advances only when it answers that
     * question, so it moves forward by at most one step per question.
     */
    int currentIndex = 0;
    TextView questionNumberView, questionTextView;
    URL postUrl;
    JSONObject payload;
    boolean feedbackSent;
    public boolean isFromUninstall;
    ImageView doneButtonIcon;
    SharedPreferences preferences;
    SharedPreferences.Editor preferencesEditor;

    /**
     * Every branch applies the same blue tick icon, white icon frame and blue layout background,
     * so the button looks the same whatever the progress and whether questions loaded.
     */
    private void updateDoneButton() {
        if (questions != null && answers != null) {
            if (answers.size() < questions.length()) {
                doneButtonIcon.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.ic_feedback_tick_blue));
                doneButtonIcon.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.button_frame_facebook_white_background));
                doneButtonLayout.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.button_facebook_optimize_text_background_blue));
            } else {
                doneButtonIcon.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.ic_feedback_tick_blue));
                doneButtonIcon.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.button_frame_facebook_white_background));
                doneButtonLayout.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.button_facebook_optimize_text_background_blue));
            }
        } else {
            doneButtonIcon.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.ic_feedback_tick_blue));
            doneButtonIcon.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.button_frame_facebook_white_background));
            doneButtonLayout.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.button_facebook_optimize_text_background_blue));
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_feedback_screen);
        // The editor is kept in a field and committed from PostFeedbackTask once the answers are
        // posted.
        preferences = this.getSharedPreferences(Constants.REDGREEN_PREFS, Context.MODE_PRIVATE);
        preferencesEditor = preferences.edit();

        if (getIntent() != null) {
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                // A missing extra leaves isFromUninstall false, so the regular question set is
                // used.
                isFromUninstall = extras.getBoolean("isFromUninstall");
            }
        }
        if (answers != null) {
            answers.clear();
        }
        // When nothing is saved the string is empty, so parsing below throws JSONException and no
        // question is shown; questions and allQuestions then stay null.
        feedbackJson = isFromUninstall ? preferences.getString(Constants.UNINSTALL_FEEDBACK_QUESTIONS, "") : preferences.getString(Constants.FEEDBACK_QUESTIONS, "");
        dynamicLayout = (LinearLayout) findViewById(R.id.dynamicLinearLayout);
        doneButtonLayout = (LinearLayout) findViewById(R.id.doneButtonLayout);
        doneButtonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSend();
            }
        });
        idsLayout = (LinearLayout) findViewById(R.id.dynamicLinearLayoutOfIds);
        questionTextView = (TextView) findViewById(R.id.questionTextView);
        doneButtonIcon = (ImageView) findViewById(R.id.doneButton_Iv);
        updateDoneButton();
        try {
            // questions and allQuestions point to the same array; the layout is built from
            // questions and the payload from allQuestions.
            allQuestions = new JSONObject(feedbackJson).getJSONArray(Constants.FEEDBACK_QUESTIONS_ID);
            questions = allQuestions;
            createDynamicQuestionViews();

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }


    /**
     * Clears the previous question's radio group and comment box before building the next
     * question, which createDynamicQuestionViews picks by answers.size().
     */
    private void reloadQuestions() {
        if (dynamicLayout != null) {
            dynamicLayout.removeAllViews();
        }
        createDynamicQuestionViews();

    }

    /**
     * Loads the slide-in-from-right layout animation and schedules it, so the views added to
     * dynamicLayout afterwards animate on the next layout pass.
     */
    private void startLayoutAnimation(AnimationItem animationItem) {
        LayoutAnimationController controller = null;
        if (dynamicLayout != null) {
            // layout to which current animation
            // will be applied

            controller = AnimationUtils.loadLayoutAnimation(dynamicLayout.getContext(), R.anim.layout_animation_from_right);


            // reference of the layout
            dynamicLayout.setLayoutAnimation(controller);
            dynamicLayout.scheduleLayoutAnimation();

        }

    }

    public void createDynamicQuestionViews() {
        try {
            LinearLayout.LayoutParams params;
            // Rebuilds the row of numbered circles on every call, with the first pass clearing the
            // old row. Each circle is 90 by 90 pixels with 10-pixel margins. The circle whose
            // index equals answers.size(), the question about to be shown, is maroon and the rest
            // are grey: with one question answered, circle 2 is maroon.
            for (int i = 0; i < questions.length(); i++) {
                if (i == 0 && idsLayout != null && idsLayout.getChildCount() > 0) {
                    idsLayout.removeAllViews();
                }
                params = new LinearLayout.LayoutParams(90, 90);
                params.setMargins(10, 10, 10, 10);
                questionNumberView = new TextView(this);
                questionNumberView.setText(((i + 1)) + "");
                questionNumberView.setBackground(answers.size() == i ? ContextCompat.getDrawable(getApplicationContext(), R.drawable.circle_maroon) : ContextCompat.getDrawable(getApplicationContext(), R.drawable.grey_circle));
                questionNumberView.setTextColor(Color.WHITE);
                questionNumberView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
                questionNumberView.setTag(questionNumberView.getText().toString());
                questionNumberView.setLayoutParams(params);
                idsLayout.setGravity(Gravity.AXIS_PULL_AFTER);
                idsLayout.addView(questionNumberView);
            }

            RadioGroup rg = new RadioGroup(getApplicationContext()); //create the RadioGroup
            commentEdit = new EditText(getApplicationContext());
            // The question on screen is picked by answers.size(), so when answers has two entries
            // the third JSON object is shown.
            JSONObject jsonObject = questions.getJSONObject(answers.size());
            int id = jsonObject.optInt("id");
            // The number comes from answers.size() + 1, so the second question reads "2. ...".
            // The display drops it with substring(3), which removes exactly a one-digit prefix
            // such as "2. ".
            String questionsString = (answers.size() + 1) + ". " + jsonObject.optString("quation");
            questionsString = questionsString.replace("\u00e2\u0080\u0099", "'");
            // Options come from one comma-and-space separated string, so "Poor, Good" gives two
            // options.
            List<String> options = Arrays.asList(jsonObject.optString("option").split(", "));

            // A question whose text contains the lowercase word "other" gets no radio buttons,
            // only its title, plus a comment box if the text also contains "comments".
            if (!questionsString.contains("other")) {
                for (int j = 0; j < options.size(); j++) {
                    otherAnswerEdit = new EditText(getApplicationContext());
                    optionRadio = new RadioButton(this);
                    String radioOptionText = options.get(j);
                    radioOptionText = radioOptionText.replace("\u00e2\u0080\u0099", "'");
                    optionRadio.setText(radioOptionText);
                    // Rating words get an emoji or symbol appended to the visible text only; the
                    // tag set below keeps the plain option.
                    if (options.get(j).equalsIgnoreCase("Poor")) {
                        optionRadio.append(" \uD83D\uDE1F");
                    } else if (options.get(j).equalsIgnoreCase("Satisfied")) {
                        optionRadio.append(" \uD83D\uDE10");
                    } else if (options.get(j).equalsIgnoreCase("Good")) {
                        optionRadio.append(" ☺");
                    } else if (options.get(j).equalsIgnoreCase("Loved it")) {
                        optionRadio.append(" <3 ☺");
                    }
                    // On API 23 and later the Data Security option is still added to the group but
                    // hidden.
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                        if (radioOptionText.equalsIgnoreCase("Data Security")) {
                            optionRadio.setVisibility(View.GONE);
                        }
                    }
                    rg.addView(optionRadio);

                    // Matches only an option whose visible text is exactly Other, since no suffix
                    // is appended to it. Its free-text box goes right below it and is stored as
                    // the done layout's tag, where onClick and onSend read it; with several such
                    // options the last one wins.
                    if (optionRadio.getText().toString().equalsIgnoreCase("Other")) {

                        doneButtonLayout.setTag(otherAnswerEdit);
                        otherAnswerEdit.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.feedback_edittext_background));
                        otherAnswerEdit.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.black));
                        otherAnswerEdit.setFocusableInTouchMode(true);
                        otherAnswerEdit.setPadding(20, 20, 20, 20);
                        otherAnswerEdit.setMinLines(5);
                        params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        otherAnswerEdit.setLayoutParams(params);
                        rg.addView(otherAnswerEdit);
                    }
                    // Tag format is questionId_position~option: question id 7 shown second with
                    // option Good gives "7_2~Good". onClick uses the position to find the slot,
                    // and onSend uses the id and option.
                    optionRadio.setTag(id + "_" + (answers.size() + 1) + "~" + options.get(j));
                    optionRadio.setOnClickListener(this);
                }
            }
            questionTextView.setText(Html.fromHtml(questionsString.substring(3)));
            questionTextView.setTypeface(null, Typeface.BOLD);

            startLayoutAnimation(null);

            // The group is added even when it has no options, so any comment box always follows
            // it.
            dynamicLayout.addView(rg);
            // Only a question whose text contains "comments" gets a comment box. commentEdit is
            // recreated on each call, so onSend reads the box from the question built last.
            if (questionsString.contains("comments")) {
                commentEdit.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.black));
                commentEdit.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.feedback_edittext_background));
                commentEdit.setFocusableInTouchMode(true);
                commentEdit.setPadding(20, 20, 20, 20);
                dynamicLayout.addView(commentEdit);
            }
            // Appending the question text marks it as shown and moves answers.size() on to the
            // next question for the following rebuild.
            answers.add(questionsString);

        } catch (Exception e) {
            e.printStackTrace();
        }
        updateDoneButton();
    }

    /**
     * Reads the bundled feedback.json asset into one buffer sized by available() and decodes it as
     * UTF-8; an IOException returns null.
     */
    public String loadJSONFromAsset() {
        String json = null;
        try {

            InputStream is = getAssets().open("feedback.json");

            int size = is.available();

            byte[] buffer = new byte[size];

            is.read(buffer);

            is.close();

            json = new String(buffer, "UTF-8");


        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
        return json;

    }

    @Override
    public void onBackPressed() {
        // Back clears the UnInstall flag and closes the survey without posting anything.
        preferences.edit().putBoolean("UnInstall", false).apply();
        finish();
    }

    @Override
    public void onClick(View view) {
        // The tag is passed through Html.fromHtml to get plain text. For "7_2~Good", answerId is
        // "2", so slot 1 is replaced, leaving the list size and therefore the shown question
        // unchanged.
        String optionToSend = Html.fromHtml(view.getTag().toString()).toString();
        String answerId = optionToSend.split("_")[1].split("~")[0];
        answers.remove(Integer.parseInt(answerId) - 1);
        answers.add(Integer.parseInt(answerId) - 1, optionToSend);
        // After the last question no reload happens; a new click just overwrites that answer, as
        // does a click while the reload is pending. The 800 ms delay leaves the chosen option
        // visible before the next question slides in; Other stays until its box has text.
        if (currentIndex < (questions.length() - 1) && currentIndex == Integer.parseInt(answerId) - 1
                && !(optionToSend.split("~")[1].equalsIgnoreCase("Other")
                && ((EditText) doneButtonLayout.getTag()).getText().length() == 0)) {
            // currentIndex moves ahead at once, so a second click during the delay fails the
            // check; the Handler posts to the main thread's looper.
            currentIndex++;
            Handler handler = new Handler();
            handler.postDelayed(() -> {
                reloadQuestions();
            }, 800);

        }
    }

    public void onSend() {
        JSONArray jsonArray = new JSONArray();
        try {
            // Walks every question in allQuestions. A slot that still holds question text with
            // "comments" sends the comment box, a tag sends its option, and plain unanswered
            // question text is skipped. If answers has fewer slots than questions, get throws and
            // the catch ends the loop, keeping the pairs built so far; if allQuestions is null the
            // array stays empty.
            for (int i = 0; i < allQuestions.length(); i++) {
                if (answers.get(i).contains("comments")) {
                    JSONObject object = new JSONObject();
                    // The question's JSON id, as for option answers.
                    object.put("quationid", allQuestions.getJSONObject(i).optInt("id") + "");
                    object.put("imei", Constants.IMEI_NO);
                    object.put("ans", commentEdit.getText().toString());
                    jsonArray.put(object);
                } else if (answers.get(i).contains("_")) {
                    String[] tagParts = answers.get(i).split("_");
                    // The tag "7_2~Good" splits into id "7" and answer "Good".
                    String id = tagParts[0];
                    String ans = tagParts[1].split("~")[1];
                    JSONObject object = new JSONObject();
                    object.put("quationid", id);
                    object.put("imei", Constants.IMEI_NO);
                    if (ans.equalsIgnoreCase("Other")) {
                        // Other is replaced by the text typed into its box, and an empty answer is
                        // not added to the array.
                        ans = ((EditText) doneButtonLayout.getTag()).getText().toString();
                    }
                    object.put("ans", ans);
                    if (object.getString("ans") != null) {
                        if (!object.getString("ans").isEmpty()) {
                            jsonArray.put(object);
                        }
                    }
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // The body is {"listIdAns": [...]}, with one object per answer holding the question
            // id, the IMEI_NO constant and the answer. A JSON or URL error skips the post
            // entirely.
            payload = new JSONObject();
            payload.put("listIdAns", jsonArray);
            postUrl = new URL(Constants.BaseURL + Constants.POST_FEEDBACK_ANSWERS_URL);
            new PostFeedbackTask().execute();

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts off the main thread and keeps the result in feedbackSent; onPostExecute then runs on
     * the main thread.
     */
    private class PostFeedbackTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... voids) {
            JsonPostFeedback feedbackPost = new JsonPostFeedback(NewFeedbackActivity.this, postUrl);
            feedbackSent = feedbackPost.postFeedbackQuestions(payload);
            RedGreenLog.e("FEEDBACK", feedbackSent + "____" + payload);
            return null;
        }

        @Override
        protected void onPostExecute(Void voids) {
            super.onPostExecute(voids);
            // The feedback-given flag for the current mode is set whether or not the post
            // succeeded, since feedbackSent is not checked here.
            if (isFromUninstall) {

                if (!preferences.getBoolean(Constants.UNINSTALL_FEEDBACK_GIVEN, false)) {
                    preferencesEditor.putBoolean(Constants.UNINSTALL_FEEDBACK_GIVEN, true);
                    preferencesEditor.commit();
                }
            } else {

                if (!preferences.getBoolean(Constants.FEEDBACK_GIVEN, false)) {
                    preferencesEditor.putBoolean(Constants.FEEDBACK_GIVEN, true);
                    preferencesEditor.commit();
                }
            }
            // Regular feedback opens the quit splash in a new task.
            if (!isFromUninstall) {
                Intent intent = new Intent(NewFeedbackActivity.this, QuitAppSplashActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            } else {
                // Uninstall feedback finishes this screen and sends the user to the home screen.
                // One second later it opens the system uninstall prompt for this app's own package
                // via ACTION_DELETE.
                NewFeedbackActivity.this.finish();
                //For Home Launcher Screen
                Intent homeIntent = new Intent(Intent.ACTION_MAIN);
                homeIntent.addCategory(Intent.CATEGORY_HOME);
                homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(homeIntent);
                //For RedGreen Uninstall
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(Intent.ACTION_DELETE);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.setData(Uri.parse("package:" + NewFeedbackActivity.this.getPackageName()));
                        startActivity(intent);
                    }
                }, 1000);
            }

        }
    }


    @Override
    protected void onStop() {
        super.onStop();
        // Leaving the survey from the uninstall path before feedback is given clears UnInstall and
        // sets CameFrom, once per CameFrom cycle. The screen then always finishes, so any stop,
        // such as pressing home, ends the survey.
        if (!preferences.getBoolean("CameFrom", false)) {
            if (isFromUninstall) {
                if (!preferences.getBoolean(Constants.UNINSTALL_FEEDBACK_GIVEN, false)) {
                    preferences.edit().putBoolean("UnInstall", false).apply();
                    preferences.edit().putBoolean("CameFrom", true).apply();
                }
            }
        }
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Undoes what onStop set: CameFrom is cleared and UnInstall is restored to true. Because
        // onStop always finishes this activity, this branch runs in a later instance of the
        // screen.
        if (preferences.getBoolean("CameFrom", false)) {
            preferences.edit().putBoolean("CameFrom", false).apply();
            preferences.edit().putBoolean("UnInstall", true).apply();
        }
    }
}
