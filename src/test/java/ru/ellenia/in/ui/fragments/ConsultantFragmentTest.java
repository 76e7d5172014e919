/*
 * Drives the shop's consultant chat through Robolectric against the test backend that AppTest
 * starts and resets before every test. The helpers open a shop from the app's start, switch to the
 * consultant tab and wait for its first page, and read the visible message texts out of the list.
 * One more helper posts messages straight to the backend, so they reach the app only through its
 * own loading. One test walks the send flow with its refusals. The other seeds twelve questions
 * before the chat opens, so paging and polling have something to show.
 */
package ru.ellenia.in.ui.fragments;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import ru.ellenia.in.adapters.ConsultantMessageAdapter;
import ru.ellenia.in.ui.MainActivity;
import ru.lanvivan.vvvshop.AppTest;
import ru.lanvivan.vvvshop.R;
import ru.lanvivan.vvvshop.other.FlipcatModel;
import ru.lanvivan.vvvshop.ui.FlipcatActivity;
import ru.lanvivan.vvvshop.ui.StartTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** B11: the shop's consultant chat (pizzaroma has consultant_data). */
public class ConsultantFragmentTest extends AppTest {

    /** From the app's start to the shop front of the shop with this sid, its shop data loaded. */
    static MainActivity openShop(String sid) {
        // Under Robolectric, startMainActivity only queues the intent in the activity's shadow, so
        // the shop activity is built from that intent by hand.
        FlipcatActivity home = StartTest.startApp();
        home.startMainActivity(sid);
        Intent intent = shadowOf(home).getNextStartedActivity();
        MainActivity shop = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // Shop data arrives on a background thread. waitFor keeps running the main looper until
        // getShopResponse is set, and fails after 15 seconds.
        waitFor("the shop", () -> shop.getShopResponse() != null);
        return shop;
    }

    /** The consultant tab of the bottom bar, and the chat once its first page is shown. */
    private static ListView openChat(MainActivity shop) {
        View tab = shop.findViewById(R.id.ll_consultant);
        // Fails early, with a clear message, if this shop's bottom bar hides the consultant tab.
        assertEquals(View.VISIBLE, tab.getVisibility());
        shop.barClick(tab);
        // Runs the transaction the click queued, so the fragment can be found by its tag right
        // away.
        shop.getSupportFragmentManager().executePendingTransactions();
        ConsultantFragment chat = (ConsultantFragment) shop.getSupportFragmentManager().findFragmentByTag("ConsultantFragment");
        ListView list = (ListView) chat.getView().findViewById(R.id.listView);
        // Both must hold: the adapter is set and the wait view is gone. Only then is the first
        // page actually on screen.
        waitFor("the chat's messages", () -> list.getAdapter() != null
                && chat.getView().findViewById(R.id.wait).getVisibility() == View.GONE);
        return list;
    }

    /**
     * ListView makes child views only during layout. The 100000 px height gives every row of the
     * adapter a child. The visible texts of both bubbles are then joined, each followed by '|'.
     * For example, two rows showing "A" and then "B" give "A|B|".
     */
    private static String shown(ListView list) {
        list.measure(0, 0);
        list.layout(0, 0, 1080, 100000);
        StringBuilder texts = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            for (int id : new int[]{R.id.you_message, R.id.message}) {
                TextView text = (TextView) list.getChildAt(i).findViewById(id);
                // isShown skips a bubble hidden in its row, so each row adds only the texts it
                // displays.
                if (text != null && text.isShown()) {
                    texts.append(text.getText()).append('|');
                }
            }
        }
        return texts.toString();
    }

    /** A message of this stamp to the shop, as the app sends it (another device of the same user). */
    private static void postToChat(String sid, String message) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://api.shop.example/api/consultant_message").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            // The JSON is built by concatenation, so a message must not contain quotes or
            // backslashes. The app's stamp ties the message to this install's chat.
            out.write(("{\"stamp\":\"" + FlipcatModel.getInstance().stamp + "\",\"sid\":\"" + sid
                    + "\",\"name\":\"Анна\",\"message\":\"" + message + "\"}").getBytes(StandardCharsets.UTF_8));
        }
        // Reading the response code completes the request. Any answer other than 200 fails the
        // test here, at the post.
        assertEquals(200, c.getResponseCode());
    }

    @Test
    public void messageIsSentWithTheNameAskedOnceAndShownWithTheAnswer_emptyMessageOrNameRefused() {
        MainActivity shop = openShop("pizzaroma");
        ListView list = openChat(shop);
        View page = (View) list.getParent();
        EditText text = (EditText) page.findViewById(R.id.messageText);
        View send = page.findViewById(R.id.sendButton);

        // Nothing is typed yet, so sending is refused with the enter_message toast.
        send.performClick();
        assertEquals(shop.getString(R.string.enter_message), ShadowToast.getTextOfLatestToast());

        text.setText("Есть пицца без глютена?");
        // With a message but no stored name, sending first asks for the name in a dialog.
        send.performClick();
        Dialog nameDialog = ShadowDialog.getLatestDialog();
        assertTrue(nameDialog.isShowing());
        // Saving an empty name is refused with a toast, and the dialog stays open.
        nameDialog.findViewById(R.id.btn_save).performClick();
        assertEquals(shop.getString(R.string.enter_name), ShadowToast.getTextOfLatestToast());
        assertTrue(nameDialog.isShowing());

        ((EditText) nameDialog.findViewById(R.id.dialog_txt_name)).setText("Анна");
        nameDialog.findViewById(R.id.btn_save).performClick();
        // Saving a name closes the dialog and sends the waiting message.
        assertTrue(!nameDialog.isShowing());
        waitFor("the sent message in the chat", () -> shown(list).contains("Есть пицца без глютена?"));
        String chat = shown(list);
        // The backend's answer addresses the user by the saved name and quotes the question.
        assertTrue(chat, chat.contains("Анна, спасибо за вопрос «Есть пицца без глютена?»! Консультант магазина «Пицца Рома»"));
        // The input is cleared after sending, and the name is kept in FlipcatModel, so the dialog
        // is not needed next time.
        assertEquals("", text.getText().toString());
        assertEquals("Анна", FlipcatModel.getInstance().getName());
    }

    @Test
    public void olderMessagesArePagedInAndNewOnesArePolled() throws Exception {
        // The app starts first so that FlipcatModel holds the stamp the posts use. The shop opens
        // afterwards, so all the messages are on the server when the chat first loads.
        FlipcatActivity home = StartTest.startApp();
        for (int i = 1; i <= 12; i++) {
            postToChat("pizzaroma", "Вопрос " + i);   // 24 messages with the shop's answers
        }
        home.startMainActivity("pizzaroma");
        MainActivity shop = Robolectric.buildActivity(MainActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        waitFor("the shop", () -> shop.getShopResponse() != null);
        ListView list = openChat(shop);
        ConsultantMessageAdapter adapter = (ConsultantMessageAdapter) list.getAdapter();
        // The first page holds 20 of the 24 messages. That leaves 4 for the older page: questions
        // 1 and 2 with their answers.
        assertEquals(20, adapter.getRealCount());
        assertEquals(21, adapter.getCount());   // the row that loads older messages

        list.setSelection(0);                    // scrolled to the top: the older page is loaded
        // Laying the list out binds the rows at the selected top position, and the older page is
        // then waited for.
        shown(list);
        waitFor("the older page", () -> adapter.getRealCount() == 24);
        // The '|' after "Вопрос 1" keeps it from matching "Вопрос 10" to "Вопрос 12".
        assertTrue(shown(list).contains("Вопрос 1|"));

        // This message is posted while the chat is open and nothing is clicked afterwards, so only
        // the chat's polling can bring it in.
        postToChat("pizzaroma", "Вопрос с другого телефона");
        waitFor("the polled message", () -> shown(list).contains("Вопрос с другого телефона"));
    }
}
