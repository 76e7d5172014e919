/*
 * Stand-in for Yandex Metrica (analytics), a plain one that sends nothing.
 * The served SDK (2.62) can't start under Robolectric: it binds Google's advertising-id service,
 * which is not there, and it reports to Yandex's servers, which can't be reached.
 */
package com.yandex.metrica;

import android.app.Application;
import android.content.Context;

public class YandexMetrica {

    public static void activate(Context context, String apiKey) {
    }

    public static void enableActivityAutoTracking(Application application) {
    }

    public static void reportEvent(String eventName, String jsonValue) {
    }
}
