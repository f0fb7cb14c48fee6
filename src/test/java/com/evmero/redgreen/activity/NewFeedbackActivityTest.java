/*
 * Walks the feedback questionnaire loaded from stored JSON. Each answer moves to the next question
 * after a delay, an Other option needs its text before it counts, and the last question takes free
 * text only. Done posts all answers to the server, marks feedback as given and opens the quit
 * screen. The post is read from received.txt past the byte length noted just before Done.
 */
package com.evmero.redgreen.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.evmero.redgreen.R;
import com.evmero.redgreen.constants.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class NewFeedbackActivityTest {

    private static final File RECEIVED = new File("stubs/server/received.txt");

    /** The current question's options. */
    private static RadioGroup options(NewFeedbackActivity feedback) {
        // Child 0 of the dynamic layout holds the current question's radio group; for the last,
        // text-only question it has no children.
        return (RadioGroup) ((LinearLayout) feedback.findViewById(R.id.dynamicLinearLayout)).getChildAt(0);
    }

    /**
     * Matches by prefix, so an option with more text after the name is still found; when none
     * matches, the test fails with that name.
     */
    private static RadioButton option(NewFeedbackActivity feedback, String text) {
        RadioGroup group = options(feedback);
        for (int i = 0; i < group.getChildCount(); i++) {
            if (group.getChildAt(i) instanceof RadioButton
                    && ((RadioButton) group.getChildAt(i)).getText().toString().startsWith(text)) {
                return (RadioButton) group.getChildAt(i);
            }
        }
        throw new AssertionError("no option " + text);
    }

    @Test
    public void questionsComeOneAtATimeAndDonePostsTheAnswersMarksFeedbackGivenAndOpensTheQuitScreen() throws Exception {
        server.VendorServer.startForSetting();
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences(Constants.REDGREEN_PREFS, Context.MODE_PRIVATE);
        // The questions must be stored before the screen is built.
        prefs.edit().putString(Constants.FEEDBACK_QUESTIONS, new String(
                Files.readAllBytes(Paths.get("stubs/server/feedback-questions.json")), StandardCharsets.UTF_8)).commit();

        NewFeedbackActivity feedback = Robolectric.buildActivity(NewFeedbackActivity.class).setup().get();
        TextView question = feedback.findViewById(R.id.questionTextView);
        assertEquals("How do you like RedGreen?", question.getText().toString());
        // The first question has four options.
        assertEquals(4, options(feedback).getChildCount());
        // A changed choice before the next question comes.
        option(feedback, "Okay").performClick();
        option(feedback, "Good").performClick();
        // 800 ms of simulated time lets the delayed move to the next question run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));

        assertEquals("Which part do you use most?", question.getText().toString());
        RadioButton other = option(feedback, "Other");
        // The Other option's text field is the view right after it in the group.
        EditText otherText = (EditText) options(feedback).getChildAt(options(feedback).indexOfChild(other) + 1);
        // Chosen while its text is empty, Other does not advance, so the same question is still
        // shown after the delay.
        other.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
        assertEquals("Which part do you use most?", question.getText().toString());
        otherText.setText("Widgets");
        other.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));

        assertEquals("Any other comments for us?", question.getText().toString());
        // The last question shows no options; its answer field is child 1 of the dynamic layout.
        assertEquals(0, options(feedback).getChildCount());
        ((EditText) ((LinearLayout) feedback.findViewById(R.id.dynamicLinearLayout)).getChildAt(1)).setText("Keep it up");

        // Byte length before Done; only text appended after it is checked.
        long mark = RECEIVED.length();
        feedback.findViewById(R.id.doneButtonLayout).performClick();
        Intent next = null;
        // Up to 200 rounds of 25 ms real sleep, about 5 seconds, for the background post to finish
        // and the main looper to start the quit screen.
        for (int wait = 0; wait < 200 && next == null; wait++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(feedback).getNextStartedActivity();
        }
        assertEquals(QuitAppSplashActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(prefs.getBoolean(Constants.FEEDBACK_GIVEN, false));
        byte[] all = Files.readAllBytes(RECEIVED.toPath());
        String posted = new String(all, (int) mark, all.length - (int) mark, StandardCharsets.UTF_8);
        // All answers go in one listIdAns array. Question 11 carries Good, the final choice, not
        // the earlier Okay.
        assertTrue(posted, posted.startsWith("common/idAns {\"listIdAns\":["));
        assertTrue(posted, posted.contains("{\"quationid\":\"11\"") && posted.contains("\"ans\":\"Good\"}"));
        // (?s) lets . cross line breaks, and [^}]* keeps id 13 and its answer inside one object.
        assertTrue(posted, posted.contains("\"ans\":\"Widgets\"") && posted.matches("(?s).*\"quationid\":\"13\"[^}]*\"ans\":\"Keep it up\".*"));
    }
}
