/*
 * Shows a card 3-D Secure authentication page in a WebView. On the first resume it fills a raw
 * HTML form template with the ACS URL, PaReq, MD and TermUrl from the launching intent's extras,
 * escaping each value, and loads the result as a data: URI. The formPosted flag stops the form
 * from loading again on later resumes. After the activity is recreated, the flag is set when the
 * WebView's saved state is restored, so the restored page stays on screen.
 */
package ru.ellenia.in.ui;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URLEncoder;

import ru.lanvivan.vvvshop.R;

public class ActivityCardAuth3DS extends CommonActivity {
    WebView browser;
    boolean formPosted;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.card_auth_webview);
        initActionBar();
        browser = (WebView)findViewById(R.id.browser_card_auth);
        browser.setWebViewClient(new WebViewClient());
        // A state bundle exists only after recreation; JavaScript is enabled before restoring so
        // the restored page runs with the same setting it was loaded with.
        if (savedInstanceState != null) {
            browser.getSettings().setJavaScriptEnabled(true);
            formPosted = browser.restoreState(savedInstanceState) != null;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        browser.saveState(outState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Any resume after the first, or after a successful restore, keeps whatever page the
        // WebView already shows.
        if (formPosted) return;
        formPosted = true;
        String waitingHtml="<html><body><h3> Ожидайте итоги авторизации</h3></body></html>";
        // The waiting text is visible until the filled form's data URI finishes loading.
        browser.loadData(waitingHtml,"text/html", "UTF-8");
        Bundle extras=getIntent().getExtras();
        String acsUrl=extras.getString("3DS_ACSUrl");
        String md=extras.getString("3DS_MD");
        String paReq=extras.getString("3DS_PaReq");
        String termUrl=extras.getString("TermUrl");
        String html=readTrimRawTextFile(this, R.raw.card_3ds_from);
        // String.replace substitutes each literal placeholder; escaping keeps quotes or angle
        // brackets in a value from breaking the surrounding markup.
        html=html.replace("${ACSUrl}", Html.escapeHtml(acsUrl));
        html=html.replace("${PaReq}", Html.escapeHtml(paReq));
        html=html.replace("${MD}", Html.escapeHtml(md));
        html=html.replace("${TermUrl}", Html.escapeHtml(termUrl));
        // URLEncoder turns spaces into '+', which a data URI would keep literally, so they become
        // %20: "a b" goes to "a+b" and then "a%20b".
        String dataUri = "data:text/html,"+ URLEncoder.encode(html).replaceAll("\\+", "%20");
        browser.getSettings().setJavaScriptEnabled(true);
        browser.getSettings().setBuiltInZoomControls(true);
        browser.getSettings().setSupportZoom(true);
        browser.getSettings().setBlockNetworkImage(true);
        browser.setVerticalScrollBarEnabled(true);
        browser.setHorizontalScrollBarEnabled(true);
        browser.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        browser.setScrollbarFadingEnabled(false);
        URLEncoder.encode(html).replaceAll("\\+", "%20");
        browser.loadUrl(Uri.parse(dataUri).toString());
    }
    private void initActionBar(){
        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setTitle("3DS авторизация");
        actionBar.setIcon(R.drawable.ic_back);

        // The platform action bar title view is found by resource name so its text colour can be
        // set.
        int titleId = getResources().getIdentifier("action_bar_title", "id", "android");
        TextView abTitle = (TextView) findViewById(titleId);
        abTitle.setTextColor(getResources().getColor(R.color.flipcat_bar_text));
    }
    /**
     * Reads the resource line by line, trims each line and joins them with no separator, so
     * "<form>\n  <input>" becomes "<form><input>"; returns null if reading fails.
     */
    private static String readTrimRawTextFile(Context ctx, int resId)
    {
        InputStream inputStream = ctx.getResources().openRawResource(resId);

        InputStreamReader inputreader = new InputStreamReader(inputStream);
        BufferedReader buffreader = new BufferedReader(inputreader);
        String line;
        StringBuilder text = new StringBuilder();

        try {
            while (( line = buffreader.readLine()) != null) {
                text.append(line.trim());
            }
        } catch (IOException e) {
            return null;
        }
        return text.toString();
    }
}
