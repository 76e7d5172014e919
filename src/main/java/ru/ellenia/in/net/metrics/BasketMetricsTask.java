/*
 * Reports one basket event to Yandex Metrica and Facebook app events off the main thread. It
 * repeats the report as many times as the first execute argument says. Either payload may be null,
 * which skips that service.
 */
package ru.ellenia.in.net.metrics;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;

import com.facebook.appevents.AppEventsLogger;
import com.yandex.metrica.YandexMetrica;

public class BasketMetricsTask extends AsyncTask<Integer, Void, Void> {
    private Context context;
    private String ymParams;  //Метрика от Яндекс
    private Bundle fmParams;  //Метрика от Facebook
    private String eventName; //ID события для метрики

    public BasketMetricsTask(Context context, String ymParams, Bundle fmParams, String eventName) {
        this.context = context;
        this.ymParams = ymParams;
        this.fmParams = fmParams;
        this.eventName = eventName;
    }

    @Override
    protected Void doInBackground(Integer... params) {

        // execute must get at least one argument. Zero or a negative count sends nothing, and the
        // loop stops early once the task is cancelled.
        int repeatNum = params[0];
        //регистрация в Facebook метрике
        AppEventsLogger logger = AppEventsLogger.newLogger(context);
        for (int i=0;i<repeatNum && !isCancelled(); i++) {
            if (ymParams != null) {
                YandexMetrica.reportEvent(eventName, ymParams);
            }
            if (fmParams != null) {
                logger.logEvent(eventName, fmParams);
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
       super.onPostExecute(result);
    }

}
