/*
 * Provides two card-payment helpers: implode joins message strings, and D3SView runs a 3-D Secure
 * step inside a WebView. authorize builds a self-submitting POST form with PaReq, MD and TermUrl
 * and loads it with the ACS address as base URL. The WebViewClient watches each page start, and
 * the first one whose URL begins with postbackUrl is stopped. It then injects JavaScript that
 * hands the current page's HTML to the D3SJS bridge, which calls completeAuthorization to pull MD
 * and PaRes out with regexes and report them to the listener. postbackHandled is reset by each
 * authorize call and limits that interception to one per call.
 */
package ru.ellenia.in.other.demo;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Вспомогательные средства оплаты картой: склейка сообщений об ошибках и окно 3-D Secure авторизации
 */
public class ChargeTask {

    /**
     * Склеивает строки через разделитель
     */
    public static String implode(String separator, List<String> parts) {
        // A null list gives an empty string; an empty list also gives "" through TextUtils.join,
        // and implode(", ", ["a", "b"]) gives "a, b".
        if (parts == null) {
            return "";
        }
        return TextUtils.join(separator, parts);
    }

    /**
     * Слушатель 3-D Secure авторизации
     */
    public interface D3SViewAuthorizationListener {

        /**
         * Called at the very start of authorize, before the form is built or loaded.
         */
        void onAuthorizationStarted(D3SView view);

        /**
         * Only called when PaRes was found, so paRes is non-null here; md is null when no MD input
         * matched.
         */
        void onAuthorizationCompleted(String md, String paRes);

        /**
         * Forwarded from WebChromeClient for every progress change, including after the postback
         * was intercepted.
         */
        void onAuthorizationWebPageLoadingProgressChanged(int progress);

        /**
         * Also used by completeAuthorization with code -1 and "PaRes not found" when the
         * intercepted page has no PaRes input.
         */
        void onAuthorizationWebPageLoadingError(int errorCode, String description, String failingUrl);
    }

    /**
     * WebView, который отправляет форму 3-D Secure в банк (ACS) и перехватывает возврат на postback-адрес,
     * вынимая из страницы банка поля MD и PaRes
     */
    public static class D3SView extends WebView {

        /**
         * The injected javascript: URL calls window.D3SJS, so the bridge registration and that
         * script must use the same name.
         */
        private static final String JS_NAME = "D3SJS";
        /**
         * Used whenever authorize gets a null or empty postback URL.
         */
        private static final String DEFAULT_POSTBACK_URL = "https://postback.invalid/";
        /**
         * Matches an input tag whose name is MD, with or without quotes, in any case, and captures
         * its value up to a quote, whitespace or '>'; name must come before value in the tag.
         * Example: <input type="hidden" name="MD" value="abc123"> yields "abc123", and value=""
         * yields "".
         */
        private static final Pattern MD_PATTERN = Pattern.compile(
                "<input[^>]*name=\"?MD\"?[^>]*value=\"?([^\"\\s>]*)", Pattern.CASE_INSENSITIVE);
        /**
         * Same shape as MD_PATTERN but for the PaRes input.
         */
        private static final Pattern PARES_PATTERN = Pattern.compile(
                "<input[^>]*name=\"?PaRes\"?[^>]*value=\"?([^\"\\s>]*)", Pattern.CASE_INSENSITIVE);

        /**
         * May be null; every callback site checks it first.
         */
        private D3SViewAuthorizationListener authorizationListener;
        /**
         * Prefix that onPageStarted compares each URL against.
         */
        private String postbackUrl = DEFAULT_POSTBACK_URL;
        /**
         * Once true, further postback page starts load normally and load errors are no longer
         * reported.
         */
        private boolean postbackHandled = false;

        public D3SView(Context context) {
            super(context);
            initUI();
        }

        @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
        private void initUI() {
            // JavaScript is needed both for the form's onload submit and for the injected
            // javascript: URL that calls the bridge.
            getSettings().setJavaScriptEnabled(true);
            getSettings().setBuiltInZoomControls(true);
            getSettings().setSupportZoom(true);
            setVerticalScrollBarEnabled(true);
            setHorizontalScrollBarEnabled(true);
            setScrollBarStyle(SCROLLBARS_OUTSIDE_OVERLAY);

            // Registered before any page loads so the bridge exists when the postback is caught.
            addJavascriptInterface(new D3SJavaScriptInterface(), JS_NAME);

            setWebViewClient(new WebViewClient() {

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    if (!postbackHandled && url != null && url.startsWith(postbackUrl)) {
                        // Set before stopLoading and the injection so a repeated start for the
                        // same URL takes the else branch.
                        postbackHandled = true;
                        // Stops the navigation, so the document still loaded is the page that
                        // submitted to the postback address; its html innerHTML is what gets
                        // parsed.
                        view.stopLoading();
                        view.loadUrl("javascript:window." + JS_NAME
                                + ".processHTML(document.getElementsByTagName('html')[0].innerHTML);");
                    } else {
                        super.onPageStarted(view, url, favicon);
                    }
                }

                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                    // Errors after the postback was intercepted are dropped, since loading it was
                    // stopped on purpose.
                    if (!postbackHandled && authorizationListener != null) {
                        authorizationListener.onAuthorizationWebPageLoadingError(errorCode, description, failingUrl);
                    }
                }
            });

            setWebChromeClient(new WebChromeClient() {
                @Override
                public void onProgressChanged(WebView view, int newProgress) {
                    if (authorizationListener != null) {
                        authorizationListener.onAuthorizationWebPageLoadingProgressChanged(newProgress);
                    }
                }
            });
        }

        /**
         * Set before authorize, or onAuthorizationStarted is not delivered.
         */
        public void setAuthorizationListener(D3SViewAuthorizationListener authorizationListener) {
            this.authorizationListener = authorizationListener;
        }

        /**
         * Passes null, so the default postback URL becomes the TermUrl.
         */
        public void authorize(String acsUrl, String md, String paReq) {
            authorize(acsUrl, md, paReq, null);
        }

        /**
         * Отправляет в банк POST-форму с PaReq, MD и адресом возврата TermUrl
         */
        public void authorize(String acsUrl, String md, String paReq, String postbackUrl) {
            if (authorizationListener != null) {
                authorizationListener.onAuthorizationStarted(this);
            }
            // Null or "" falls back to the default; the result is both the TermUrl sent and the
            // prefix that is watched.
            this.postbackUrl = TextUtils.isEmpty(postbackUrl) ? DEFAULT_POSTBACK_URL : postbackUrl;
            // Reset so this authorization can be intercepted even if an earlier one already was.
            postbackHandled = false;

            // Every value is HTML-encoded so quotes or ampersands cannot break the attributes;
            // null md or paReq become empty values.
            String html = "<html><body onload=\"document.forms[0].submit();\">"
                    + "<form method=\"post\" action=\"" + TextUtils.htmlEncode(acsUrl) + "\">"
                    + "<input type=\"hidden\" name=\"PaReq\" value=\"" + TextUtils.htmlEncode(nonNull(paReq)) + "\"/>"
                    + "<input type=\"hidden\" name=\"MD\" value=\"" + TextUtils.htmlEncode(nonNull(md)) + "\"/>"
                    + "<input type=\"hidden\" name=\"TermUrl\" value=\"" + TextUtils.htmlEncode(this.postbackUrl) + "\"/>"
                    + "</form></body></html>";
            // Loads the form with the ACS address as base URL, as UTF-8 text/html, with no history
            // URL.
            loadDataWithBaseURL(acsUrl, html, "text/html", "UTF-8", null);
        }

        private static String nonNull(String s) {
            return s == null ? "" : s;
        }

        /**
         * Reached through the JavascriptInterface, which WebView calls on its own background
         * thread, so listener callbacks from here run off the UI thread.
         */
        private void completeAuthorization(String html) {
            String md = find(MD_PATTERN, html);
            String paRes = find(PARES_PATTERN, html);
            if (authorizationListener != null) {
                // Success depends only on PaRes; a missing MD still completes, with md null.
                if (paRes != null) {
                    authorizationListener.onAuthorizationCompleted(md, paRes);
                } else {
                    authorizationListener.onAuthorizationWebPageLoadingError(-1, "PaRes not found", postbackUrl);
                }
            }
        }

        /**
         * Returns group 1 of the first match, or null for null html or no match.
         */
        private static String find(Pattern pattern, String html) {
            if (html == null) {
                return null;
            }
            Matcher matcher = pattern.matcher(html);
            return matcher.find() ? matcher.group(1) : null;
        }

        private class D3SJavaScriptInterface {

            @JavascriptInterface
            public void processHTML(String html) {
                completeAuthorization(html);
            }
        }
    }
}
