/*
 * Performs one HTTP GET or POST to a JSON endpoint, saves the body to a local file and returns the
 * parsed response, reusing that file when the server reports it unchanged or cannot be reached.
 * open sets the reader, host and method, and must run before sendRequestWithCheck, which builds
 * the request through createMethod, fillParams and fillHeaders and then executes it. The local
 * file name is derived from the path and parameters. A Last-Modified value stored through
 * LastModifiedDBFacade under that name lets needLoad decide whether the body is read again.
 * Failures become NetworkException through onException, which subclasses may override.
 */
package ru.lanvivan.vvvshop.net.base;

import com.evtato.android.commons.auth.Params;
import com.evtato.android.commons.log.AppLog;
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

import ru.ellenia.in.ui.MainActivity;
import ru.lanvivan.vvvshop.db.FileItem;
import ru.lanvivan.vvvshop.db.LastModifiedDBFacade;
import ru.lanvivan.vvvshop.net.NetConstants;
import ru.lanvivan.vvvshop.other.FlipcatUtils;

@SuppressWarnings("ALL")
public class BaseJSONConnection<T extends AbstractResponse> implements NetConstants {

    /**
     * Set only by open, so it is null until open has been called.
     */
    @NotNull
    private String host;
    @NotNull
    private String method;
    @NotNull
    private BaseJSONReader reader;

    public final MainActivity activity;

    public BaseJSONConnection(MainActivity activity){
        this.activity = activity;
    }

    /**
     * Chooses https over http for GET URLs built in createMethod; it is false unless the
     * four-argument open sets it.
     */
    private boolean useSSL;

    /**
     * The three-argument form leaves useSSL as it was, which is false on a fresh instance.
     */
    public void open(@NotNull BaseJSONReader reader, @NotNull String host, @NotNull String method) throws NetworkException {

        this.reader = reader;
        this.host = host;
        this.method = method;
    }

    @NotNull
    public ResponseReader getReader() {
        return reader;
    }


    public void open(@NotNull BaseJSONReader reader, @NotNull String host, @NotNull String method, boolean useSSL) throws NetworkException {
        open(reader, host, method);
        this.useSSL = useSSL;
    }

    /**
     * The default always throws, so the lines after its calls in sendRequestWithCheck run only if
     * an override returns normally.
     */
    protected void onException(Exception ex) throws NetworkException {
        throw new NetworkException(ex.getMessage(), ex);
    }

    /**
     * Заполняет дополнительные заголовки
     * @param request
     */
    protected void fillHeaders(@NotNull String path, @NotNull HttpRequestBase request) {
    }

    @NotNull
    protected HttpRequestBase createMethod(String path) {
        String protocol = useSSL ? "https" : "http";
        String url = protocol + "://" + host + path;
        HttpRequestBase requestBase;

        // The comparison is case-sensitive, and any value other than exactly GET or POST is
        // rejected.
        if("GET".equals(method)) {
            requestBase = new HttpGet(url);
        } else if("POST".equals(method)) {
            // POST builds its URI through getURI rather than from the string URL above.
            requestBase = new HttpPost(getURI( path));

        } else throw new IllegalArgumentException("Unknown method " + method);

        return requestBase;
    }

    private URI getURI(String path) {
        URI uri;
        try {
            // The five-argument URI constructor quotes illegal characters in the path. getHost
            // returns null when the host is not a valid server-based authority, for example a name
            // containing an underscore. In that case the private host field of java.net.URI is set
            // by reflection so the request still targets the host.
            uri = new URI("https", host, path, null, null);
            if(uri.getHost() == null) {
                Field URI_CACHED_HOST =
                        uri.getClass().getDeclaredField("host");
                URI_CACHED_HOST.setAccessible(true);
                URI_CACHED_HOST.set(uri, host);
            }
        } catch (Exception ex) {
            // Any failure here, including reflection being refused, surfaces as an unchecked
            // exception rather than NetworkException.
            throw new RuntimeException("FAILED to create post request", ex);
        }
        return uri;
    }

    private void fillParams(@Nullable Params params, @NotNull HttpRequestBase request) throws NetworkException {
        // Dispatches on the concrete type returned by createMethod: GET params go into the query
        // string and POST params into a form body.
        if(request instanceof HttpGet) {
            fillGet(params, (HttpGet)request);
        } else if(request instanceof HttpPost) {
            fillPost(params, (HttpPost) request);
        } else {
            throw new UnsupportedOperationException("Method not supported");
        }
    }

    private void fillGet(@Nullable Params params, HttpGet request) throws NetworkException {

        // Null params leave the URL untouched, while an empty map still appends a lone '?'.
        if(params == null) {
            return;
        }

        StringBuilder sb = new StringBuilder();
        Map<String, String> map = params.asMap();

        sb.append("?");
        try {
            for (Map.Entry<String, String> entry : map.entrySet()) {
                // Only values are encoded; keys are appended as given. For example, {q: "a b"}
                // turns .../p into .../p?q=a+b& with the trailing ampersand kept.
                String value = URLEncoder.encode(entry.getValue(), "UTF-8");

                sb.append(entry.getKey()).append("=").append(value);
                sb.append("&");
            }
            // The URI is rebuilt from the existing string plus the query, so this must run after
            // createMethod and before execute.
            String url = request.getURI().toString();
            url += sb.toString();
            request.setURI(new URI(url));
        } catch (URISyntaxException ex) {
            throw new NetworkException("Failed to fill params", ex);
        } catch (UnsupportedEncodingException ex) {
            throw new NetworkException("Failed to fill params", ex);
        }
    }

    private void fillPost(@Nullable Params params, HttpPost request) throws NetworkException {

        if(params == null) {
            return;
        }

        Map<String, String> map = params.asMap();
        List<NameValuePair> postData = new ArrayList<NameValuePair>();

        for(Map.Entry<String, String> entry : map.entrySet()) {
            postData.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
        }
        try {
            // The body charset comes from encoding(), so overriding it changes only POST encoding;
            // GET values above are always encoded as UTF-8.
            request.setEntity(new UrlEncodedFormEntity(postData, encoding()));
        } catch (UnsupportedEncodingException ex) {
            throw new NetworkException("Failed to encode data", ex);
        }
    }

    @NotNull
    protected String encoding() {
        return "UTF-8";
    }

    /**
     * Проверяет параметры на валидность.
     * @param params
     */
    protected <T extends AbstractResponse> void validateParams(@Nullable Params params,
                                                               @NotNull String path,
                                                               @NotNull Class<T> responseClass) {
    }

    /**
     * The hooks run in this order: validateParams, createMethod, fillParams, fillHeaders. As a
     * result, fillHeaders sees the final URI including any query string.
     */
    protected final  <T extends AbstractResponse> T sendRequestWithCheck(@Nullable Params regularParams, @NotNull String path, Class<T> responseClass) throws NetworkException   {
        validateParams(regularParams, path, responseClass);

        AppLog.d("NET", "sendRequestWithCheck = " + regularParams);
        AppLog.d("flicat", FlipcatUtils.JSONPathToUrl(path, regularParams));

        T result = null;
        //*** Connection manager limits and timeout
        BasicHttpParams httpParams = new BasicHttpParams();
        // Limits for this client only: at most 5 pooled connections and 10000 ms to wait for a
        // connection from the manager. A new client is created on every call.
        ConnManagerParams.setMaxTotalConnections(httpParams, 5);
        ConnManagerParams.setTimeout(httpParams, 10000);
        DefaultHttpClient httpclient = new DefaultHttpClient(httpParams);

        HttpRequestBase request = createMethod(path);
        fillParams(regularParams, request);
        fillHeaders(path, request);

        // Different parameter sets map to different files, and this same name keys the
        // Last-Modified records read by needLoad.
        String destFile = activity.getFullJSONPath(FlipcatUtils.JSONPathToFilename(path, regularParams));

        try {
            HttpResponse httpResponse = httpclient.execute(request);

            int statusCode = httpResponse.getStatusLine().getStatusCode();

            // Any status other than 200 becomes an IOException, so it takes the same cache
            // fallback as a network failure.
            if(statusCode != 200 ) {
                throw new IOException("Incorrect status code " + statusCode + " for url " + request.getURI());
            }

            // The body is read when the server sends no Last-Modified or when needLoad finds no
            // matching record. If the header is present and a match exists, the stored file is
            // parsed instead.
            if (getLastModified(httpResponse) == null
                    || needLoad(httpResponse, FlipcatUtils.JSONPathToFilename(path, regularParams))) {
                InputStream inputStream = httpResponse.getEntity().getContent();
                result = (T)reader.readToFile(destFile, inputStream, responseClass);
                // Only responses carrying Last-Modified are recorded, as a new FileItem pairing
                // the file name with the raw header string.
                if (getLastModified(httpResponse) != null) {
                    FileItem fileItem = new FileItem();
                    fileItem.setLastModified(getLastModified(httpResponse));
                    fileItem.setFilename(FlipcatUtils.JSONPathToFilename(path, regularParams));
                    LastModifiedDBFacade fileLoadedDBFacade = new LastModifiedDBFacade();
                    fileLoadedDBFacade.insertObject(fileItem);
                }
            } else {
                // Aborting drops the unread body so the connection is released before the cached
                // file is parsed.
                request.abort();
                result = (T)reader.getResponse(destFile, responseClass);
            }
        }  catch (IOException ex ) {
            File dest = new File(destFile);
            if (dest.exists()) {
                result = (T)reader.getResponse(destFile, responseClass);
            } else {
                onException(ex);
                result = null;
            }
        } catch (ResponseErrorException ex) {
            onException(ex);
            result = null;
        }
        return result;
    }

    /**
     * Scans all headers case-insensitively and returns the first Last-Modified value, or null if
     * there is none. The value stays a raw string and is never parsed as a date.
     */
    public String getLastModified(HttpResponse httpResponse) {
        Header[] headers = httpResponse.getAllHeaders();
        if (headers != null) {
            for (int i = 0; i < headers.length; i++ ) {
                String name = headers[i].getName();
                String value = headers[i].getValue();
                if ((name != null) && (value != null)) {
                    if (name.equalsIgnoreCase("last-modified")) {
                        return value;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Returns false only when the local file exists, the response has Last-Modified, and a stored
     * FileItem has the same file name and the identical header string. A missing file, a missing
     * header or any difference in the string all mean reload.
     */
    private boolean needLoad(HttpResponse httpResponse, String url) {
        String serverLastModified;

        File imgFile = new  File(activity.getFullJSONPath(url));
        if (imgFile.exists()) {
            serverLastModified = getLastModified(httpResponse);
            if (serverLastModified != null) {
                LastModifiedDBFacade fileLoadedDBFacade = new LastModifiedDBFacade();
                List<FileItem> fileItemList = fileLoadedDBFacade.getRecords("FILENAME = ? AND LASTMODIFIED = ?",
                        new String[]{
                                url, serverLastModified
                        },
                        "LASTMODIFIED DESC");
                // Only emptiness matters here, so the sort order passed to getRecords has no
                // effect on the outcome.
                if (fileItemList.size() > 0) {
                    return false;
                }
            }
        }
        return true;
    }
}
