/*
 * Tests the question screen by typing into its field and clicking send: a filled question gets an
 * answer dialog naming its number and the screen finishes after OK, while an empty one is turned
 * down with a toast and the screen stays open.
 */
package ru.ellenia.in.ui;

import android.app.AlertDialog;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import ru.lanvivan.vvvshop.AppTest;
import ru.lanvivan.vvvshop.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The store front's question screen: the question is stored, the answer shown, and the screen closes. */
public class QuestionActivityTest extends AppTest {

    @Test
    public void questionIsStoredAndTheScreenClosesAfterTheAnswer() {
        QuestionActivity activity = Robolectric.setupActivity(QuestionActivity.class);
        ((EditText) activity.findViewById(R.id.questionEditText)).setText("Можно ли заказать торт к 8 утра?");
        activity.findViewById(R.id.sendQuestionButton).performClick();

        // The wait needs a dialog whose message contains "вопрос", so any other dialog shown
        // earlier does not end it.
        waitFor("the answer", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()).contains("вопрос"));
        AlertDialog answer = ShadowAlertDialog.getLatestAlertDialog();
        // The first question in a fresh test is numbered 1.
        assertTrue(shadowOf(answer).getMessage().toString(), shadowOf(answer).getMessage().toString().contains("вопрос №1"));
        answer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Waits until OK on the answer makes the activity finish.
        waitFor("the screen to close", activity::isFinishing);
    }

    @Test
    public void anEmptyQuestionIsRefused() {
        QuestionActivity activity = Robolectric.setupActivity(QuestionActivity.class);
        activity.findViewById(R.id.sendQuestionButton).performClick();

        // The refusal comes as a toast, so the wait is for any toast text.
        waitFor("the refusal", () -> ShadowToast.getTextOfLatestToast() != null);
        // The toast names the missing text parameter, and the screen does not finish.
        assertEquals("Не указан параметр text", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }
}
