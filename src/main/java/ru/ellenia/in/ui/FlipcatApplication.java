/*
 * Runs once per process at startup to set up analytics, the Facebook SDK and crash reporting
 * before any activity starts; extending MultiDexApplication enables multidex.
 */
package ru.ellenia.in.ui;

import android.support.multidex.MultiDexApplication;

import com.crashlytics.android.Crashlytics;
import com.facebook.FacebookSdk;
import com.yandex.metrica.YandexMetrica;

import io.fabric.sdk.android.Fabric;

import ru.lanvivan.vvvshop.R;
import ru.lanvivan.vvvshop.net.NetConstants;

public class FlipcatApplication extends MultiDexApplication implements NetConstants {

    @Override
    public void onCreate() {
        super.onCreate();

        // Metrica is activated with the app key from resources before activity auto-tracking is
        // switched on for this application.
        YandexMetrica.activate(getApplicationContext(), getString(R.string.yandex_app_id));
        YandexMetrica.enableActivityAutoTracking(this);

        FacebookSdk.sdkInitialize(getApplicationContext());
        Fabric.with(this, new Crashlytics());

    }
}
