/*
 * Sends a cancel operation for a recurrent payment in the background and turns the reply into an
 * EndRecurrentResponse. Callers must pass the order fields with setParams before execution. doTask
 * copies them into the connection and calls open; then okPost form-encodes the map and POSTs it
 * with OkHttp to /alba/recurrent_change/ on a fixed host. okPost stores the raw body in ansver and
 * the decoded status text in message, and doTask reads both fields to build the result through
 * EndRecurrentReader. onPostExecute caches a result in alba.json, or falls back to the cached copy
 * marked with the stored error text.
 */
package ru.ellenia.in.net.card_payment;

import android.content.Context;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.evtato.android.commons.async.LoadingTask;
import com.evtato.android.commons.log.AppLog;
import com.evtato.android.commons.net.NetworkException;
import com.evtato.android.commons.net.ResponseErrorException;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import ru.ellenia.in.ui.BasketActivity;
import ru.lanvivan.vvvshop.R;
import ru.lanvivan.vvvshop.net.NetConstants;
import ru.lanvivan.vvvshop.other.FlipcatUtils;

public class EndRecurrentTask extends LoadingTask<EndRecurrentResponse> implements NetConstants {
    private BasketActivity activity;

    public final EndRecurrentReceiver receiver;
    public final int messageId;
    private final Context context;
    private final EndRecurrentConnection connection;

    String message = null;


    /**
     * Set through setParams; it must be non-null before doInBackground, because setParamConnect
     * and okPost both read it.
     */
    HashMap<String, String> map = null;


    public void setOrderStr(String str) {

        orderDataStr = str;

    }

    public void setParams(HashMap<String, String> map) {

        this.map = map;

    }

    /**
     * The fixed values operation=cancel and version=2.0 are joined by order_id, service_id and
     * check from map; a key missing from map passes null.
     */
    private void setParamConnect() {


        connection.setParam("operation","cancel");
        connection.setParam("order_id", map.get("order_id"));
        connection.setParam("service_id", map.get("service_id"));
        connection.setParam("version","2.0");
        connection.setParam("check",map.get("check"));

    }

    /* конструктор */
    public EndRecurrentTask(Context context, EndRecurrentReceiver receiver, int messageId) {
        super(new WeakReference<>(context), receiver, messageId);
        this.receiver = receiver;
        this.messageId = messageId;
        this.context = context;
        this.connection = new EndRecurrentConnection();

    }

    /*  переопределение метода onPreExecute вызываемого перед запуском фонового процесса */
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    /* переопределение метода onPostExecute вызываемого при завершении выполнения фонова процесса*/
    @Override
    protected void onPostExecute(EndRecurrentResponse response) {
        // With no result, the last cached reply is reused and the stored error text goes into both
        // error and message, so isSuccess reports failure whenever that text is non-null.
        if (response == null) {
            response = EndRecurrentResponse.load(context); // Считываем сохранённый ответ из файла
            response.setError(getErrorMsg());
            response.setMessage(getErrorMsg());
        } else {
            FlipcatUtils.writeToFile(response.getJsonString(), "alba.json", context); // Записываем ответ в файл "alba.json"
        }
        super.onPostExecute(response);
    }

    /* метод возвращает полученный результат запроса в фоновом потоке */
    @Override
    protected EndRecurrentResponse doInBackground(com.evtato.android.commons.auth.Params... params) {
        return doTask(new EndRecurrentReader(), connection, new EndRecurrentResponse());
    }



    protected EndRecurrentResponse doTask(EndRecurrentReader reader, EndRecurrentConnection connection, EndRecurrentResponse response) {

        if (connection != null) {
            try {

                setParamConnect();

                connection.open(reader,"partner.rficb.ru","POST",true);

                // The return value is not used; doTask reads the ansver and message fields that
                // okPost sets instead.
                okPost("/alba/recurrent_change/", map);

                EndRecurrentResponse ar = null;

                // ansver is still null when the call threw or the status was not successful, so
                // the method falls through to return null.
                if ( ansver != null ) {

                    InputStream inputStream = new ByteArrayInputStream( ansver.getBytes() );

                    try {

                        // message holds the text decoded in okPost; for example, the body
                        // {"status":"error","message":"card not found"} gives "card not found",
                        // and the reader marks the result as failed.
                        ar = reader.read(inputStream, message, EndRecurrentResponse.class);

                    }
                    catch ( ResponseErrorException e ) {

                        // A parse failure is only logged, so ar stays null and onPostExecute falls
                        // back to the cached response.
                        AppLog.e("flipcat", e.getMessage());

                    }

                    return ar;

                }

            } catch (NetworkException e) {
                setErrorMsg(context.getResources().getString(R.string.network_error));
                AppLog.e("flipcat", e.getMessage());
            } catch (IOException e) {
                AppLog.e("flipcat", e.getMessage());
            }
        }
        return null;
    }

    //Формирование URL строки из объекта Map<String, String>
    private String buildUrlParams(Map<String, String> params) throws UnsupportedEncodingException {
        StringBuilder urlParams = new StringBuilder();
        for (Map.Entry<String, String> param : params.entrySet()) {
            // Separate all passed params with ampersand
            if (urlParams.length() > 0) {
                urlParams.append("&");
            }
            if (param.getValue() == null) {

            }
            // Keys are written unencoded; values are URL-encoded as UTF-8, and the plus that
            // URLEncoder emits for a space becomes %20, so "a b" is sent as "a%20b".
            urlParams.append(String.format("%s=%s", param.getKey(),
                    URLEncoder.encode(param.getValue(), "UTF-8").replaceAll("[+]","%20")));
        }
        return urlParams.toString();
    }

    //X-WWW Тип данных для посылки запроса на сервер
    public static final MediaType X_WWW = MediaType.parse("application/x-www-form-urlencoded; charset=utf-8");

    //Возвращает объект RequestBody необходимый для запроса к серверу, запакованные согласно типа X_WWW данные для последующей их отправки
    private RequestBody getRequestBody (Map<String, String> params) throws NetworkException {
        String urlParams = null;
        try {
            urlParams = buildUrlParams(params);
        } catch (UnsupportedEncodingException e) {
            throw new NetworkException("Failed to encode data", e);
        }
        // The body bytes are the UTF-8 form of the built string, matching the charset declared in
        // X_WWW.
        return RequestBody.create(X_WWW, urlParams.getBytes(Charset.forName("UTF-8")));
    }

    private OkHttpClient client;

    //Клиент с настройками позволяющими отправить запрос на сервер
    public void CustomHttpClient () {
        // A new OkHttpClient is built on each okPost call and kept in client.
        client = new OkHttpClient();
    }

    //Возвращает строку JSON с сервера
    public String ansver = null;
    int statusCode = 0;

    //Параметры
    private String orderDataStr;

    private String okPost (String path, Map<String, String> params) {

        CustomHttpClient();
        RequestBody requestBody = null;
        try {
            requestBody = getRequestBody(params);
        } catch (NetworkException e) {
        }

        // The host is fixed here and the path is appended as given, whatever host was passed to
        // connection.open.
        String FULL_URL = "https://partner.rficb.ru" + path;

        Request request = null;

        if (requestBody != null) request = new Request.Builder()
                .url(FULL_URL)
                .post(requestBody)
                .build();

        Response response = null;
        try {
            // On an I/O failure the network error text is stored for onPostExecute, and ansver is
            // returned unchanged.
            response = client.newCall(request).execute();
        } catch (IOException e) {
            setErrorMsg(context.getResources().getString(R.string.network_error));
            AppLog.e("flipcat", e.getMessage());
            return ansver;
        }
        //Ответ
        if (response.isSuccessful()) {
            // OkHttp counts only codes 200 to 299 as successful; any other status leaves ansver
            // and message as they were.
            try {
                // Чтение данных ответа
                ansver = response.body().string();
                // The status is decoded straight away so that doTask can hand it to the reader
                // along with the raw body.
                message = FirstOpDecodeResponse(ansver);

            } catch (IOException e) {
                setErrorMsg(context.getResources().getString(R.string.network_error));
                AppLog.e("flipcat", e.getMessage());
                return null;
            }
        }
        return ansver; //Возврат JSON строки с сервера
    }

    //Разбор пришедшего JSON
    public String FirstOpDecodeResponse(String AlbaAnsver){
        JsonObject Json_Object = new JsonObject();
        JsonParser parser = new JsonParser();
        // The body must be a JSON object with a status field; any status other than "error", such
        // as "success", is returned as it stands.
        Json_Object = parser.parse(AlbaAnsver).getAsJsonObject();
        JsonElement je = Json_Object.get("status");
        String s = je.getAsString();

        //Если ошибка, берём текст из поля message
        if ("error".equals(s)){
            // For an error status, the text of the message field is returned instead of the
            // status.
            je = Json_Object.get("message");
        }
        return je.getAsString();
    }
}
