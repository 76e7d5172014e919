package ru.lanvivan.vvvshop.ui;

import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import ru.lanvivan.vvvshop.AppTest;
import ru.lanvivan.vvvshop.R;

import static org.junit.Assert.assertTrue;

public class QuestionActivityTest extends AppTest {

    @Test
    public void questionIsStoredAndTheScreenCloses() {
        QuestionActivity activity = Robolectric.setupActivity(QuestionActivity.class);
        ((EditText) activity.findViewById(R.id.questionEditText)).setText("Есть ли доставка цветов ночью?");
        activity.findViewById(R.id.sendQuestionButton).performClick();

        waitFor("the reply", activity::isFinishing);
        String toast = ShadowToast.getTextOfLatestToast();
        assertTrue(toast, toast.contains("вопрос №1"));
    }
}
