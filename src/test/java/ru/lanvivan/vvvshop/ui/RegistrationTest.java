/*
 * Robolectric tests of cabinet registration against BackendServer. Each starts the app through
 * StartTest, opens drawer position 4, fills and sends the form, and checks three things: the
 * message dialogs, what the server stored (passwordOf, userOf for the model's stamp) and the
 * Preferences registration flag. serverRegister posts straight to the backend under another stamp
 * to make an e-mail already taken. Tests that stop the server restart it in finally so later tests
 * find it running.
 */
package ru.lanvivan.vvvshop.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.support.v4.app.Fragment;
import android.widget.EditText;

import backend.BackendServer;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import ru.lanvivan.vvvshop.AppTest;
import ru.lanvivan.vvvshop.R;
import ru.lanvivan.vvvshop.other.FlipcatModel;
import ru.lanvivan.vvvshop.other.Preferences;
import ru.lanvivan.vvvshop.ui.fragments.SettingsFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Registration in the cabinet (drawer position 4 while not registered) and the silent log-in at start. */
public class RegistrationTest extends AppTest {

    @Test
    public void registrationLogsInAndOpensTheCabinet() {
        FlipcatActivity activity = StartTest.startApp();
        register(activity, "anna@example.ru", "secret1");

        // The success message must be among the message dialogs shown.
        assertTrue(dialogs().contains(activity.getString(R.string.SuccessRegEndAuth)));
        assertEquals("secret1", BackendServer.passwordOf("anna@example.ru"));
        // The server links the app's stamp to the new account, meaning the app is logged in.
        assertEquals("anna@example.ru", BackendServer.userOf(FlipcatModel.getInstance().stamp));
        assertTrue(new Preferences(activity, null).getRegUser());
    }

    @Test
    public void theFormsChecksRefuseBeforeAnyRequest() {
        FlipcatActivity activity = StartTest.startApp();
        Fragment form = openCabinet(activity);

        // Each bad input is sent in turn and only the most recent message is checked: a domain
        // without a dot, an empty password, then two different passwords.
        fillAndSend(form, "anna@example", "secret1", "secret1");
        assertEquals(activity.getString(R.string.EmailInvalid), lastDialog());
        fillAndSend(form, "anna@example.ru", "", "secret1");
        assertEquals(activity.getString(R.string.NoFillField), lastDialog());
        fillAndSend(form, "anna@example.ru", "secret1", "secret2");
        assertEquals(activity.getString(R.string.DiffField), lastDialog());

        // No account exists on the server, so all three checks refused before sending a request.
        assertNull(BackendServer.passwordOf("anna@example.ru"));
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fl_main) instanceof RegistrationActivityFragment);
    }

    @Test
    public void aTakenEmailIsRefusedByTheServer() throws Exception {
        // Taken before the app starts, under a different stamp.
        serverRegister("anna@example.ru", "other-password");
        FlipcatActivity activity = StartTest.startApp();
        Fragment form = openCabinet(activity);

        fillAndSend(form, "anna@example.ru", "secret1", "secret1");
        // The refusal text comes from the server and is matched literally.
        waitFor("the refusal", () -> dialogs().contains("Пользователь с таким e-mail уже зарегистрирован"));

        assertFalse(new Preferences(activity, null).getRegUser());
        // The server kept the first password, so the refused attempt changed nothing.
        assertEquals("other-password", BackendServer.passwordOf("anna@example.ru"));
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fl_main) instanceof RegistrationActivityFragment);
    }

    @Test
    public void registeringWithTheServerAwaySaysTheNetworkFailed() {
        FlipcatActivity activity = StartTest.startApp();
        Fragment form = openCabinet(activity);
        // Stopped only after the app started and the form opened, so only the registration request
        // meets the missing server.
        BackendServer.stop();
        try {
            fillAndSend(form, "anna@example.ru", "secret1", "secret1");
            waitFor("the failure", () -> dialogs().contains(activity.getString(R.string.network_error)));
        } finally {
            // In finally so a failed wait does not leave the server down for later tests.
            BackendServer.start();
        }
        assertFalse(new Preferences(activity, null).getRegUser());
    }

    @Test
    public void aRegisteredUserIsLoggedInSilentlyAtStart() throws Exception {
        serverRegister("anna@example.ru", "secret1");
        FlipcatActivity first = StartTest.startApp();
        String stamp = FlipcatModel.getInstance().stamp;
        Preferences pref = new Preferences(first, null);
        // The saved e-mail, password and flag make the next start look like a registered user's.
        pref.setRegEmail("anna@example.ru");
        pref.setPSW("secret1");
        pref.setRegUser(true);
        // The first start ran before these preferences were set, so it did not log in.
        assertNull(BackendServer.userOf(stamp));

        // The in-memory singletons are dropped so the second start goes through start-up again
        // while stored preferences remain.
        resetSingletons();
        StartTest.startApp();
        // The stamp survives the restart, so userOf(stamp) can show the silent log-in.
        assertEquals(stamp, FlipcatModel.getInstance().stamp);
        waitFor("the log-in", () -> "anna@example.ru".equals(BackendServer.userOf(stamp)));
    }

    // ---------------------------------------------------------------- helpers (also used by the cabinet's tests)

    /** Opens the drawer's cabinet entry (position 4) and returns its screen. */
    public static Fragment openCabinet(FlipcatActivity activity) {
        activity.selectItem(4);
        // Runs the pending transaction so findFragmentById sees the new screen right away.
        activity.getSupportFragmentManager().executePendingTransactions();
        return activity.getSupportFragmentManager().findFragmentById(R.id.fl_main);
    }

    /** Registers through the cabinet's form and waits for the cabinet of the registered user. */
    public static SettingsFragment register(FlipcatActivity activity, String email, String password) {
        Fragment form = openCabinet(activity);
        // The fragment is the failure message, so an already registered cabinet shows which screen
        // appeared instead.
        assertTrue(String.valueOf(form), form instanceof RegistrationActivityFragment);
        fillAndSend(form, email, password, password);
        waitFor("the cabinet", () -> activity.getSupportFragmentManager().findFragmentById(R.id.fl_main) instanceof SettingsFragment);
        SettingsFragment cabinet = (SettingsFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fl_main);
        // Waits for progress dialogs to close too, so callers get a cabinet with its tasks done.
        waitForTasks();
        return cabinet;
    }

    /**
     * password2 is the confirmation field; the click sends the form with whatever the three fields
     * hold.
     */
    static void fillAndSend(Fragment form, String email, String password, String password2) {
        ((EditText) form.getView().findViewById(R.id.editTextEmailReg)).setText(email);
        ((EditText) form.getView().findViewById(R.id.editTextPsw)).setText(password);
        ((EditText) form.getView().findViewById(R.id.editTextPsw2)).setText(password2);
        form.getView().findViewById(R.id.buttonRegistration).performClick();
    }

    /** Waits until no task's progress dialog is showing. */
    public static void waitForTasks() {
        waitFor("the tasks", () -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                // Only progress dialogs still showing block; dismissed ones are ignored.
                if (d instanceof ProgressDialog && d.isShowing()) return false;
            }
            return true;
        });
    }

    /** Messages of the message dialogs shown so far (not the tasks' progress dialogs). */
    public static List<String> dialogs() {
        List<String> messages = new ArrayList<String>();
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // ProgressDialog is a subclass of AlertDialog, so it is excluded explicitly.
            if (d instanceof AlertDialog && !(d instanceof ProgressDialog)) {
                // String.valueOf turns a missing message into "null" rather than throwing.
                messages.add(String.valueOf(shadowOf((AlertDialog) d).getMessage()));
            }
        }
        return messages;
    }

    public static String lastDialog() {
        List<String> messages = dialogs();
        // Null when no message dialog was shown; otherwise the one recorded last.
        return messages.isEmpty() ? null : messages.get(messages.size() - 1);
    }

    /** Registers an account from another device, straight on the server. */
    public static void serverRegister(String email, String password) throws Exception {
        // Values are put into the JSON as they are, so e-mail and password must not contain quotes
        // or backslashes.
        String reply = post("http://backend.example/api/registerMobileUser",
                "{\"stamp\":\"other-device\",\"email\":\"" + email + "\",\"password\":\"" + password + "\",\"owner\":\"vvvshop\"}");
        // Matches the exact text "success":true with no space, and the reply is the failure
        // message.
        assertTrue(reply, reply.contains("\"success\":true"));
    }

    public static String post(String url, String json) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setDoOutput(true);
        c.setRequestMethod("POST");
        c.setRequestProperty("Content-Type", "application/json; charset=utf-8");
        // The request body is closed before the reply is read.
        try (OutputStream out = c.getOutputStream()) {
            out.write(json.getBytes(StandardCharsets.UTF_8));
        }
        // HttpURLConnection throws on an error status here, so a refused request fails the caller.
        return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }
}
