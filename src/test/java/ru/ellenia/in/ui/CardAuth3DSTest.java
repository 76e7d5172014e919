/*
 * Checks the 3-D Secure screen under Robolectric: an intent carries the bank's ACS URL, MD, PaReq
 * and TermUrl extras, the activity is built and set up, and the test reads the page its WebView
 * last loaded. That page arrives as a data: URL, so the prefix is cut off and the rest URL-decoded
 * before each form attribute is looked for.
 */
package ru.ellenia.in.ui;

import android.content.Intent;
import android.webkit.WebView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.net.URLDecoder;

import ru.lanvivan.vvvshop.AppTest;
import ru.lanvivan.vvvshop.R;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** C3: the 3-D Secure page posts the bank's form from R.raw.card_3ds_from with the payment's values. */
public class CardAuth3DSTest extends AppTest {

    @Test
    public void bankFormIsPostedWithThePaymentsValues() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityCardAuth3DS.class);
        intent.putExtra("3DS_ACSUrl", "https://acs.bank.example/3ds");
        intent.putExtra("3DS_MD", "555");
        intent.putExtra("3DS_PaReq", "eJxV&PaReq");
        intent.putExtra("TermUrl", "http://google.ru");
        ActivityCardAuth3DS activity = Robolectric.buildActivity(ActivityCardAuth3DS.class, intent).setup().get();

        String url = shadowOf((WebView) activity.findViewById(R.id.browser_card_auth)).getLastLoadedUrl();
        String page = URLDecoder.decode(url.substring("data:text/html,".length()), "UTF-8");
        assertTrue(page, page.contains("action=\"https://acs.bank.example/3ds\""));
        // The ampersand in the PaReq extra has to come back as &amp; inside the value attribute,
        // so this assertion also requires the values to be HTML-escaped in the form.
        assertTrue(page, page.contains("name=\"PaReq\" value=\"eJxV&amp;PaReq\""));
        assertTrue(page, page.contains("name=\"MD\" value=\"555\""));
        assertTrue(page, page.contains("name=\"TermUrl\" value=\"http://google.ru\""));
    }
}
