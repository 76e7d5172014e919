/*
 * Sends GET or POST requests with Apache HttpClient and keeps each JSON body as a file on disk,
 * named from the request path and parameters, while the server's Last-Modified value for that file
 * is stored in a database. Callers must call open first to set the reader, host, method and SSL
 * flag. sendRequestWithCheck then builds the request through createMethod, fillParams and
 * fillHeaders, runs it, and asks needLoad whether to stream the body into the file through the
 * reader or to abort and parse the existing file. On an IOException it falls back to the existing
 * file if there is one; other failures go through onException, which subclasses can override.
 */
package ru.ellenia.in.net.base;

import android.util.Log;

import com.evtato.android.commons.auth.Params;
import com.evtato.android.commons.net.AbstractResponse;
import com.evtato.android.commons.net.NetworkException;
import com.evtato.android.commons.net.ResponseErrorException;
import com.evtato.android.commons.net.ResponseReader;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import ru.ellenia.in.db.FileItem;
import ru.ellenia.in.db.LastModifiedDBFacade;
import ru.ellenia.in.other.FlipcatUtils;
import ru.ellenia.in.ui.CommonActivity;
import ru.lanvivan.vvvshop.net.NetConstants;

public class BaseJSONConnection<T extends AbstractResponse> implements NetConstants {
    @NotNull
    private String host;
    @NotNull
    private String method;
    @NotNull
    private BaseJSONReader reader;
    private boolean useSSL;

    /**
     * Used only to turn cache filenames into full paths through getFullJSONPath.
     */
    public final CommonActivity activity;

    public BaseJSONConnection(CommonActivity _this) {
        activity = _this;
    }

    /**
     * Метод для подготовки соединения с сервером
     *
     * @param reader    класс для чтения ответа от сервера
     * @param url       адрес сервера
     * @param method    метод запроса
     * @throws NetworkException when something in network goes wrong
     */
    public void open(@NotNull BaseJSONReader reader, @NotNull String url, @NotNull String method) throws NetworkException {

        // This only stores the values. No network work happens here.
        this.reader = reader;
        this.host = url;
        this.method = method;
    }

    /**
     * Метод для получения ридера
     *
     * @return ResponseReader
     */
    @NotNull
    public ResponseReader getReader() {
        return reader;
    }

    /**
     * Calls the three-argument open and then sets the flag. A connection opened without this
     * overload keeps useSSL false unless an earlier call set it.
     */
    public void open(@NotNull BaseJSONReader reader, @NotNull String url, @NotNull String method, boolean useSSL) throws NetworkException {
        open(reader, url, method);
        this.useSSL = useSSL;
    }

    /**
     * By default any exception is wrapped in a NetworkException with the same message. If an
     * override returns without throwing, sendRequestWithCheck returns null.
     */
    protected void onException(Exception e) throws NetworkException {
        throw new NetworkException(e.getMessage(), e);
    }

    /**
     * Hook with an empty default body. It gets the relative path and the request after the
     * parameters are already applied.
     */
    protected void fillHeaders(@NotNull String url, @NotNull HttpRequestBase method) {
    }

    @NotNull
    protected HttpRequestBase createMethod(String url) {
        String protocol = useSSL ? "https" : "http";
        String fullUrl = protocol + "://"  + host + url;
        HttpRequestBase result;
        // The method name must match exactly, so "get" or "post" throws IllegalArgumentException.
        if ("GET".equals(this.method)) {
            result = new HttpGet(fullUrl);
        } else if ("POST".equals(this.method)) {
            // POST takes its URI from getURI, built from the host and path, and not from the
            // fullUrl string used for GET.
            result = new HttpPost(getURI(url));
        } else {
            throw new IllegalArgumentException("Unknown method " + method);
        }
        return result;
    }

    private URI getURI(String url) {

        try {
            // The multi-argument URI constructor quotes illegal characters in the path, with
            // fragment and query left out.
            URI uri = new URI("https", this.host, url, null, null);
            // getHost returns null when the authority can't be parsed as a server host. The
            // private host field is then set by reflection so the request still carries a host.
            if (uri.getHost() == null) {
                Field f = URI.class.getDeclaredField("host");
                f.setAccessible(true);
                f.set(uri, this.host);
            }
            return uri;
        } catch (Exception e) {
            // Any failure here, reflection included, becomes an unchecked RuntimeException, so it
            // does not pass through onException.
            throw new RuntimeException("FAILED to create post request", e);
        }
    }

    private void fillParams(@Nullable Params params, @NotNull HttpRequestBase method) throws NetworkException {
        // Dispatch depends on the concrete type that createMethod returned. Null params leave the
        // request unchanged in both branches.
        if (method instanceof HttpGet) {
            fillGet(params, (HttpGet) method);
        } else if (method instanceof HttpPost) {
            fillPost(params, (HttpPost) method);
        } else {
            throw new UnsupportedOperationException("Method not supported");
        }
    }

    private void fillGet(@Nullable Params params, HttpGet method) throws NetworkException {

        if (params != null) {
            StringBuilder sb = new StringBuilder();
            Map<String, String> data = params.asMap();
            // Values are URL-encoded as UTF-8, and keys are appended as they are, in the map's
            // iteration order. Each pair is followed by "&", so {id="1,2", parent="0"} gives
            // "?id=1%2C2&parent=0&".
            sb.append("?");

            try {
                for (Map.Entry<String, String> entry : data.entrySet()) {
                    String utf8 = URLEncoder.encode(entry.getValue(), "UTF-8");
                    sb.append(entry.getKey()).append("=").append(utf8);
                    sb.append("&");
                }

                // The query is appended to the current URI, so this expects a URI that has no
                // query yet, as createMethod produces.
                String uri = method.getURI().toString();
                uri = uri + sb.toString();

                method.setURI(new URI(uri));
            } catch (URISyntaxException e) {
                throw new NetworkException("Failed to fill params", e);
            } catch (UnsupportedEncodingException e) {
                throw new NetworkException("Failed to fill params", e);
            }
        }
    }

    private void fillPost(@Nullable Params params, HttpPost method) throws NetworkException {

        if (params != null) {
            Map<String, String> data = params.asMap();
            List<NameValuePair> postParams = new ArrayList<NameValuePair>();
            for (Map.Entry<String, String> entry : data.entrySet()) {
                postParams.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
            }

            try {
                // The form body uses encoding(), which subclasses may override. The default is
                // UTF-8.
                method.setEntity(new UrlEncodedFormEntity(postParams, encoding()));
            } catch (UnsupportedEncodingException e) {
                throw new NetworkException("Failed to encode data", e);
            }
        }
    }

    @NotNull
    protected String encoding() {
        return "UTF-8";
    }

    /**
     * Получить экземпляр класса, которым отвечает сервер
     *
     * @param params        параметры запроса
     * @param url           путь запроса
     * @param responseClass класс которым отвечает сервер
     * @return extends AbstractResponse экземпляр класса
     * @throws NetworkException when something in network goes wrong
     */
    protected final <T extends AbstractResponse> T sendRequestWithCheck(@Nullable Params params,
                                                                        @NotNull String url, Class<T> responseClass) throws NetworkException {
        // Empty hook by default. It runs before logging and before any client is built.
        validateParams(params, url, responseClass);
        //Обычный запрос
        Log.d("NET", FlipcatUtils.JSONPathToUrl(url, params));

        final BasicHttpParams httpParams = new BasicHttpParams();
        // Allows up to 5 managed connections and waits at most 10000 ms to get one from the
        // connection manager.
        ConnManagerParams.setMaxTotalConnections(httpParams, 5);
        ConnManagerParams.setTimeout(httpParams, 10000);

        // A new client is created on every call.
        DefaultHttpClient httpclient = new DefaultHttpClient(httpParams);

        HttpRequestBase method = createMethod(url);

        // Parameters are applied before headers so that fillHeaders sees the final URI.
        fillParams(params, method);
        fillHeaders(url, method);

        // The cache path comes from both path and parameters, so each distinct parameter set has
        // its own file.
        String full_path_file = activity.getFullJSONPath(FlipcatUtils.JSONPathToFilename(url, params));
        try {
            // execute HTTP request
            HttpResponse response = httpclient.execute(method);
            // check status code

            int statusCode = response.getStatusLine().getStatusCode();

            // Any status other than 200 is raised as an IOException, which leads to the
            // cached-file fallback below.
            if (statusCode != 200)
                throw new IOException("Incorrect status code "
                        + statusCode
                        + " for url " + method.getURI());

            if (needLoad(response, FlipcatUtils.JSONPathToFilename(url, params))) {
                InputStream stream = response.getEntity().getContent();

                // The reader writes the stream to the cache file and returns the parsed response.
                BaseJSONResponse ret = reader.readToFile(full_path_file, stream, responseClass);

                //Если ответ не нулл то записываем в базу
                if (ret != null && getLastModified(response) != null) {
                    FileItem fi = new FileItem();
                    fi.setLastModified(getLastModified(response));
                    fi.setFilename(FlipcatUtils.JSONPathToFilename(url, params));
                    //Сохранить запись в бд
                    LastModifiedDBFacade fac = new LastModifiedDBFacade();
                    fac.insertObject(fi);
                }

                return (T) ret;
            } else {
                // Aborting releases the connection without reading the body that is no longer
                // needed.
                method.abort();

                //Файл с информацией не изменился
                //Берём инфу из файла
                return (T) reader.getResponse(full_path_file, responseClass);

            }
        } catch (IOException e) {
            // This catch covers transport failures and non-200 statuses. If a file from an earlier
            // download exists, its content is returned instead of an error.
            File f = new File(full_path_file);
            if (f.exists()) {
                return (T) reader.getResponse(full_path_file, responseClass);
            } else {
                onException(e);
            }
        } catch (ResponseErrorException e) {
            // Reader errors never fall back to the cached file.
            onException(e);
        }
        // Reached only when onException returns instead of throwing.
        return null;
    }

    protected <T extends AbstractResponse> void validateParams(@Nullable Params params, @NotNull String url, @NotNull Class<T> responseClass) {
    }

    /**
     * Returns the value of the first header whose name equals "last-modified" ignoring case, or
     * null if there is none. The value is returned as the raw string, without parsing it as a
     * date.
     */
    public String getLastModified(HttpResponse httpResponse) {
        String result = null;

        Header[] h = httpResponse.getAllHeaders();

        if (h != null)
            for (int i = 0; i < h.length; ++i) {
                String name = h[i].getName();
                String value = h[i].getValue();
                if (name != null && value != null && name.equalsIgnoreCase("last-modified")) {
                    result = value;
                    return result;
                }
            }

        return result;
    }

    /**
     * Returns false only when the cache file exists, the response has Last-Modified, and the
     * database holds a row with this filename and exactly that header string. A missing file, a
     * missing header or any change in the string returns true.
     */
    private boolean needLoad(HttpResponse httpResponse, String filename) {

        //Если файла нет - нужно грузить
        File f_file = new File(activity.getFullJSONPath(filename));
        if (f_file.exists()) {
            //Находим Last-modified
            String lastModified = getLastModified(httpResponse);

            //Если не нашли - нужно грузить
            if (lastModified != null) {
                //загружаем по нему запись в бд
                LastModifiedDBFacade fac = new LastModifiedDBFacade();
                //Получаем его запись в БД
                List<FileItem> f_fi = fac.getRecords("FILENAME = ? AND LASTMODIFIED = ?", new String[]{filename, lastModified}, "LASTMODIFIED DESC");

                if (f_fi.size() > 0) {
                    return false;
                }
            }
        }

        return true;
    }
}
