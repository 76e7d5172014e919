/*
 * Checks that QuestionActivity sends a typed question and closes, and that an empty question is
 * refused with a toast while the screen stays open.
 */
package ru.lanvivan.vvvshop.ui;

import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import ru.lanvivan.vvvshop.AppTest;
import ru.lanvivan.vvvshop.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class QuestionActivityTest extends AppTest {

    @Test
    public void questionIsStoredAndTheScreenCloses() {
        QuestionActivity activity = Robolectric.setupActivity(QuestionActivity.class);
        ((EditText) activity.findViewById(R.id.questionEditText)).setText("Есть ли доставка цветов ночью?");
        activity.findViewById(R.id.sendQuestionButton).performClick();

        // Sending is asynchronous, so the test waits for the activity to finish and then reads the
        // toast carrying the question's number.
        waitFor("the reply", activity::isFinishing);
        String toast = ShadowToast.getTextOfLatestToast();
        assertTrue(toast, toast.contains("вопрос №1"));
    }

    @Test
    public void anEmptyQuestionIsRefused() {
        QuestionActivity activity = Robolectric.setupActivity(QuestionActivity.class);
        activity.findViewById(R.id.sendQuestionButton).performClick();

        // The refusal only appears as a toast, and the screen must stay open so the user can type.
        waitFor("the refusal", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Не указан параметр text", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }
}
