/*
 * Exercises the registered user's cabinet against the test backend. Each test starts the app,
 * registers through RegistrationTest's register helper, then drives views by id. It checks both
 * the screen and what the backend or Preferences hold afterwards. In two tests an order is placed
 * first, and that order is what makes the cabinet show a bonus balance of 75 and one history row.
 * The box and text helpers only look a view up in a fragment's view and cast it, so a wrong id or
 * type fails with an exception rather than an assertion.
 */
package ru.lanvivan.vvvshop.ui.fragments;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import backend.BackendServer;

import org.junit.Test;

import java.time.Duration;

import ru.lanvivan.vvvshop.AppTest;
import ru.lanvivan.vvvshop.R;
import ru.lanvivan.vvvshop.adapters.HistoryBonusAdapter;
import ru.lanvivan.vvvshop.other.FlipcatModel;
import ru.lanvivan.vvvshop.other.Preferences;
import ru.lanvivan.vvvshop.ui.FlipcatActivity;
import ru.lanvivan.vvvshop.ui.RegistrationActivityFragment;
import ru.lanvivan.vvvshop.ui.StartTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ru.lanvivan.vvvshop.ui.RegistrationTest.dialogs;
import static ru.lanvivan.vvvshop.ui.RegistrationTest.lastDialog;
import static ru.lanvivan.vvvshop.ui.RegistrationTest.openCabinet;
import static ru.lanvivan.vvvshop.ui.RegistrationTest.post;
import static ru.lanvivan.vvvshop.ui.RegistrationTest.register;
import static ru.lanvivan.vvvshop.ui.RegistrationTest.waitForTasks;

/** The registered user's cabinet: notification switches, bonus balance and history, password change and restore, log-out. */
public class CabinetTest extends AppTest {

    private static final String EMAIL = "anna@example.ru";

    @Test
    public void switchesAreSentAndReadBackWithTheBonusBalance() throws Exception {
        FlipcatActivity activity = StartTest.startApp();
        // The order is posted before registering, and the cabinet then shows its 75 points, so the
        // points reach the account registered afterwards.
        placeOrder();
        SettingsFragment cabinet = register(activity, EMAIL, "secret1");
        assertEquals("75", text(cabinet, R.id.tvBonusAmount));
        assertTrue(box(cabinet, R.id.favoriteCheckBox).isChecked());
        assertFalse(box(cabinet, R.id.checkBoxSMS).isChecked());
        assertFalse(box(cabinet, R.id.checkBoxEmail).isChecked());

        // Each click flips one switch, and the tasks are waited on after every click before the
        // next one. Afterwards, no failure dialog may have been shown.
        for (int id : new int[]{R.id.favoriteCheckBox, R.id.checkBoxSMS, R.id.checkBoxEmail}) {
            box(cabinet, id).performClick();
            waitForTasks();
        }
        assertTrue(dialogs().toString(), !dialogs().contains(activity.getString(R.string.FailRequest)));

        // Leaving for drawer item 0 and reopening builds the cabinet again, so the flipped states
        // asserted next must be read back rather than left over from the old views.
        activity.selectItem(0);
        Fragment again = openCabinet(activity);
        waitForTasks();
        assertFalse(box(again, R.id.favoriteCheckBox).isChecked());
        assertTrue(box(again, R.id.checkBoxSMS).isChecked());
        assertTrue(box(again, R.id.checkBoxEmail).isChecked());
    }

    @Test
    public void bonusHistoryListsTheAccruals() throws Exception {
        FlipcatActivity activity = StartTest.startApp();
        placeOrder();
        SettingsFragment cabinet = register(activity, EMAIL, "secret1");

        cabinet.getView().findViewById(R.id.tvHistory).performClick();
        activity.getSupportFragmentManager().executePendingTransactions();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fl_main) instanceof HistoryBonusFragment);
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.rvHistoryBonus);
        // Both the count and the view type are checked, so a single row of some other type does
        // not end the wait.
        waitFor("the history", () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // the next page is asked for 100 ms later
            return list.getAdapter().getItemCount() == 1 && list.getAdapter().getItemViewType(0) == HistoryBonusAdapter.ITEM_HISTORY;
        });
        // A RecyclerView creates its row views only when measured and laid out; with a 1080 by
        // 1920 layout the first entry becomes child 0.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        View row = list.getChildAt(0);
        assertEquals("Начисление за заказ №7001", ((TextView) row.findViewById(R.id.tvComment)).getText().toString());
        assertEquals("+75", ((TextView) row.findViewById(R.id.tvCount)).getText().toString());
    }

    @Test
    public void passwordChangeNeedsTheCurrentPassword() {
        FlipcatActivity activity = StartTest.startApp();
        SettingsFragment cabinet = register(activity, EMAIL, "secret1");

        cabinet.getView().findViewById(R.id.buttonChangePsw).performClick();
        activity.getSupportFragmentManager().executePendingTransactions();
        Fragment form = activity.getSupportFragmentManager().findFragmentById(R.id.fl_main);
        assertTrue(String.valueOf(form), form instanceof ChangePswFragment);
        assertEquals(EMAIL, text(form, R.id.textViewCurMail));

        // A wrong current password must bring up the refusal dialog and leave the backend's
        // password as it was.
        changePassword(form, "wrong1", "newsecret");
        waitFor("the refusal", () -> "Неверный текущий пароль".equals(lastDialog()));
        assertEquals("secret1", BackendServer.passwordOf(EMAIL));

        // With the right password the app goes back to the cabinet, and the new password is then
        // found both on the backend and in the stored Preferences.
        changePassword(form, "secret1", "newsecret");
        waitFor("the cabinet", () -> activity.getSupportFragmentManager().findFragmentById(R.id.fl_main) instanceof SettingsFragment);
        assertEquals(activity.getString(R.string.success), lastDialog());
        assertEquals("newsecret", BackendServer.passwordOf(EMAIL));
        assertEquals("newsecret", new Preferences(activity, null).getPSW());
    }

    @Test
    public void logOutThenRestoreThePasswordFromTheRegistrationScreen() {
        FlipcatActivity activity = StartTest.startApp();
        SettingsFragment cabinet = register(activity, EMAIL, "secret1");

        // Exit shows the quit message, clears the registered flag and puts the registration screen
        // in fl_main.
        cabinet.getView().findViewById(R.id.buttonExit).performClick();
        activity.getSupportFragmentManager().executePendingTransactions();
        assertEquals(activity.getString(R.string.TextQuit), lastDialog());
        assertFalse(new Preferences(activity, null).getRegUser());
        Fragment registration = activity.getSupportFragmentManager().findFragmentById(R.id.fl_main);
        assertTrue(String.valueOf(registration), registration instanceof RegistrationActivityFragment);

        registration.getView().findViewById(R.id.tvRestorePsw).performClick();
        activity.getSupportFragmentManager().executePendingTransactions();
        Fragment restore = activity.getSupportFragmentManager().findFragmentById(R.id.fl_main);
        assertTrue(String.valueOf(restore), restore instanceof RestorePswFrag);
        // The restore form comes prefilled with the e-mail of the user who just logged out.
        assertEquals(EMAIL, ((EditText) restore.getView().findViewById(R.id.editTextEmailReg)).getText().toString());

        restore.getView().findViewById(R.id.sendButton).performClick();
        waitFor("the registration screen again",
                () -> activity.getSupportFragmentManager().findFragmentById(R.id.fl_main) instanceof RegistrationActivityFragment);
        assertEquals(activity.getString(R.string.success), lastDialog());
        // The restored password is not known to the test, so the only assertion is that it differs
        // from the old one.
        assertFalse("secret1".equals(BackendServer.passwordOf(EMAIL)));
    }

    /**
     * Fills in the current password and puts the same new password into both new-password fields,
     * then clicks the form's button, whose id is the same as the cabinet's change-password button.
     */
    private static void changePassword(Fragment form, String current, String password) {
        ((EditText) form.getView().findViewById(R.id.editTextEnterCurPsw)).setText(current);
        ((EditText) form.getView().findViewById(R.id.editTextPsw)).setText(password);
        ((EditText) form.getView().findViewById(R.id.editTextPsw2)).setText(password);
        form.getView().findViewById(R.id.buttonChangePsw).performClick();
    }

    /** An order of 2500 roubles in the flower shop (3% back) for this app's stamp: 75 points. */
    private static void placeOrder() throws Exception {
        // Posts a cart order straight to the backend under the app's stamp, with the shop sid, one
        // unit with count 1, and the form fields by id.
        String reply = post("http://api.shop.example/api/cart_template_order", "{\"stamp\":\"" + FlipcatModel.getInstance().stamp
                + "\",\"sid\":\"flora\",\"items\":[{\"unit_id\":\"30001\",\"count\":1}],\"fields\":[{\"id\":2,\"value\":\"Анна\"},"
                + "{\"id\":3,\"value\":\"+79001234567\"},{\"id\":5,\"value\":\"Курьером\"},{\"id\":6,\"value\":\"Наличными курьеру\"}]}");
        // The reply must name order 7001, the order that the bonus history row refers to.
        assertTrue(reply, reply.contains("7001"));
    }

    private static CheckBox box(Fragment f, int id) {
        return (CheckBox) f.getView().findViewById(id);
    }

    private static String text(Fragment f, int id) {
        return ((TextView) f.getView().findViewById(id)).getText().toString();
    }
}
