/*
 * Sends requests to a server and passes each response body to a ResponseReader, which turns it
 * into a subtype of AbstractResponse. open must be called first to set the reader, host and
 * method, and optionally HTTPS. sendRequest then branches on the method: GET goes through an
 * Apache DefaultHttpClient with the parameters in the query string, and any other method goes
 * through OkHttp as a POST whose body is a JSON object. The OkHttp path leaves the raw body in
 * ansver and a decoded status text in message, and sendRequest reads both fields back afterwards.
 */
package com.evtato.android.commons.net;

import android.util.Log;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.evtato.android.commons.auth.Params;
import com.evtato.android.commons.log.AppLog;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ServerConnection {
    @NotNull
    private ResponseReader reader;
    /**
     * The content type for the OkHttp bodies built in getRequestBody.
     */
    public static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    @NotNull
    private String host;
    @NotNull
    private String method;

    private OkHttpClient client;
    /**
     * Chooses "https" or "http" in every URL builder below. It stays false unless the
     * four-argument open sets it.
     */
    private boolean useSSL;

    /**
     * Holds the raw body of the last successful OkHttp call. sendRequest sets it to null before
     * each POST, so a null value afterwards means no usable reply.
     */
    public String ansver=null;
    /**
     * Only the GET path updates this.
     */
    int statusCode=0;
    /**
     * Holds the value that FirstOpDecodeResponse takes from the last successful POST reply, and it
     * is passed to the reader with the body.
     */
    String message=null;

    /**
     * The fields set here are needed by sendRequest, createMethod and getURI, so this must be
     * called before any of them. useSSL keeps its current value.
     */
    public void open(@NotNull ResponseReader reader, @NotNull String host, @NotNull String method) throws NetworkException {
        this.reader = reader;
        this.host = host;
        this.method = method;
    }

    @NotNull
    public ResponseReader getReader() {
        return reader;
    }
    public void open(@NotNull ResponseReader reader, @NotNull String host, @NotNull String method, boolean useSSL) throws NetworkException {
        open(reader, host, method);
        this.useSSL = useSSL;
    }
    protected final <T extends AbstractResponse> T sendRequest(@Nullable Params params
            , @NotNull String requestUri, Class<T> responseType) throws NetworkException, NotModifiedException {
        // validateParams is an empty hook here, and subclasses can override it to reject a request
        // before anything is sent.
        validateParams(params, requestUri, responseType);
        // The logged URL is built by url(), which does no encoding, so it can differ from the URI
        // that is actually sent.
        AppLog.d("NET", url(requestUri,params));
        T response=null;
        if(method.equals("GET")){
        InputStream responseStream = null;

        BasicHttpParams httpParams = new BasicHttpParams();
        ConnManagerParams.setMaxTotalConnections(httpParams, 5);
        // A new client is made on every GET, so the limit of five connections applies only within
        // this single call.
        DefaultHttpClient httpClient = new DefaultHttpClient(httpParams);
        final HttpRequestBase requestBase = createMethod(requestUri);
        fillParams(params, requestBase);
        fillHeaders(requestUri, requestBase);
        Log.d(ServerConnection.class.toString(), requestBase.getURI().toString());
        try {
            final HttpResponse httpResponse = httpClient.execute(requestBase);

            statusCode = httpResponse.getStatusLine().getStatusCode();
            // A 304 reply becomes NotModifiedException and carries its status code. The catch
            // below rethrows it unchanged, so it never passes through onException.
            if (statusCode == HttpStatus.SC_NOT_MODIFIED) {
                NotModifiedException exception = new NotModifiedException("Status code " + statusCode + " for url " + requestBase.getURI());
                exception.setStatusCode(statusCode);
                throw exception;
            }
            // Any status other than 200 is turned into an IOException, which onException wraps as
            // a NetworkException.
            if (statusCode!= HttpStatus.SC_OK) throw new IOException("Incorrect status code " + statusCode + " for url " + requestBase.getURI());

            responseStream = httpResponse.getEntity().getContent();
            return (T) reader.read(responseStream, responseType);
        } catch (NotModifiedException e) {
            throw e;
        } catch (IOException e) {
            // onException throws here. If a subclass overrides it so that it returns, control
            // falls through to the end and null is returned.
            onException(e);
        } catch (ResponseErrorException e) {
            onException(e);
        }
    }else {
        try {
            client = new OkHttpClient();
            this.ansver=null;
            // okPost fills ansver and message as side effects, and its return value is not used.
            okPost(requestUri,params);
            if(this.ansver!=null) {
                // getBytes() uses the platform default charset.
                ByteArrayInputStream ByteArrayInputStream = new ByteArrayInputStream(ansver.getBytes());
                try {
                    response = (T) reader.read(ByteArrayInputStream, this.message, responseType);
                } catch (ResponseErrorException e) {
                    onException(e);
                }
            }
        } catch (IOException e) {
            onException(e);
        }
          }
            return response;
        }

    /**
     * Every failure passes through this method. Subclasses can override it to change how errors
     * are reported.
     */
    protected void onException(Exception e) throws NetworkException {
        throw new NetworkException(e.getMessage(), e);
    }

    protected void fillHeaders(@NotNull String requestUri, @NotNull HttpRequestBase requestBase) {
    }

    @NotNull
    protected HttpRequestBase createMethod(String requestUri) {
        final String scheme = useSSL?"https":"http";
        final String uri = scheme + "://" + host + requestUri;
        final HttpRequestBase requestBase;
        if ("GET".equals(method)) {
            requestBase = new HttpGet(uri);
        } else if ("POST".equals(method)) {
            requestBase = new HttpPost(getURI(requestUri));
        } else {
            throw new IllegalArgumentException("Unknown method " + method);
        }
        return requestBase;
    }

    /**
     * Builds the URI from its parts, so URI handles the quoting of the path. Any failure,
     * including a failure of the reflective write, becomes a RuntimeException.
     */
    public URI getURI(String requestUri) {
        URI uri;
        String scheme = useSSL?"https":"http";
        try {
            uri = new URI(scheme,host,requestUri,null,null);
            // some hosts are not parsed by URI, so the field is set directly
            if (uri.getHost()==null) {
                Field f = URI.class.getDeclaredField("host");
                f.setAccessible(true);
                f.set(uri,host);
            }
        } catch (Exception e) {
            throw new RuntimeException("FAILED to create post request",e);
        }
        return uri;
    }

    private void fillParams(@Nullable Params params, @NotNull HttpRequestBase requestBase)
            throws NetworkException {
        if (requestBase instanceof HttpGet) {
            fillGet(params, (HttpGet) requestBase);
        } else if (requestBase instanceof HttpPost) {
            fillPost(params, (HttpPost) requestBase);
        } else {
            throw new UnsupportedOperationException("Method not supported");
        }
    }

    private void fillGet(@Nullable Params params, HttpGet requestBase) throws NetworkException {
        // add parameters
        if (params != null) {
            // Values only have spaces replaced with %20, and nothing else is escaped. A null value
            // becomes "null" through String.valueOf. A trailing "&" is always left in place. For
            // example, {a: "x y"} adds "?a=x%20y&".
            StringBuilder combinedParams = new StringBuilder();
            final Map<String, String> asMap = params.asMap();
            combinedParams.append("?");
            try {
                for (Map.Entry<String, String> entry : asMap.entrySet()) {
                    String paramString = String.valueOf(entry.getValue()).replace(" ", "%20");
                    combinedParams.append(entry.getKey()).append("=").append(paramString);
                    combinedParams.append("&");
                }

                String oldURI = requestBase.getURI().toString();
                String newURI = oldURI + combinedParams.toString();
                // no params passed for GET
                if (asMap.size() == 0) {
                    // An empty map leaves the URI as it was, without the "?".
                    requestBase.setURI(new URI(oldURI));
                } else {
                    requestBase.setURI(new URI(newURI));
                }
            } catch (URISyntaxException e) {
                throw new NetworkException("Failed to fill params",e);
            }
        }
    }

    private void fillPost(@Nullable Params params, HttpPost httpPost) throws NetworkException {
        // add parameters
        if (params != null) {
            final JsonObject holder = new JsonObject();
            final Map<String, String> mParams = params.asMap();
            for(Map.Entry<String, String> param : mParams.entrySet()){
                holder.addProperty(param.getKey(),param.getValue());
            }
            final String Params;
            try {
                Params = holder.toString();
                    StringEntity  form = new StringEntity(Params, "UTF8");
                    httpPost.setEntity(form);
            } catch (UnsupportedEncodingException e) {
                throw new NetworkException("Failed to encode data",e);
            } catch (Exception e) {
                AppLog.d("flicat",e.getMessage());
            }

        }
    }

    @NotNull
    protected String encoding() {
        // Nothing in this class calls this method.
        return "UTF-8";
    }

    protected  <T extends AbstractResponse> void validateParams(
            @Nullable Params params, @NotNull String requestUri, @NotNull Class<T> responseType) {

    }
    /**
     * Builds a readable URL only for logging. For example, "/p" with {a: 1, b: 2} gives
     * "/p?a=1&b=2", with the pairs in the map's iteration order and the values not encoded.
     */
    public String url(String url,Params params){
        if(params != null){
            String query = "";
            Map<String, String> mParams = params.asMap();
            int i = 0;
            for(Map.Entry<String, String> param : mParams.entrySet()){
                if(i == 0){
                    query += "?";
                }else{
                    query += "&";
                }

                query += param.getKey() + "=" + param.getValue();
                i++;
            }
            url += query;
        }

        return url;
    }
    private RequestBody getRequestBody(@Nullable Params params) throws NetworkException {
        // When params is null, the body is the empty JSON object "{}". Otherwise each pair becomes
        // a string property, so {a: "1"} gives {"a":"1"}.
        String Params="{}";
        if (params != null) {
            final JsonObject holder = new JsonObject();
            final Map<String, String> mParams = params.asMap();
            for(Map.Entry<String, String> param : mParams.entrySet()){
                holder.addProperty(param.getKey(),param.getValue());
            }
            try {
                Params = holder.toString();

            } catch (Exception e) {
                AppLog.d("flipcat",e.getMessage());
            }
        }
        // getBytes() encodes the JSON text with the platform default charset.
        RequestBody form = RequestBody.create(JSON, Params.getBytes());
        return form;
    }
    public void CustomHttpClient() {
        // This replaces the OkHttp client, but sendRequest creates a new one before every POST
        // anyway.
        client = new OkHttpClient();
    }
    private String okPost(String url, @Nullable Params params) throws IOException {
        RequestBody JSON_BODY=null;
        try {
            JSON_BODY = getRequestBody(params);
        } catch (NetworkException e) {
        }
        final String scheme = useSSL?"https":"http";
        // The request always goes to the fixed host in this literal. The host field set by open is
        // not used.
        String URL_test = scheme + "://backend.example"+url;
        Request request=null;
        if(JSON_BODY!=null) {
            request = new Request.Builder()
                    .url(URL_test)
                    .post(JSON_BODY)
                    .build();
        }
        Response response=null;
        response = client.newCall(request).execute();

        // A reply outside the 2xx range leaves ansver and message as they were. Because
        // sendRequest has already set ansver to null, it then returns null.
        if (response.isSuccessful()) {
            ansver=response.body().string();
            message=FirstOpDecodeResponse(ansver);
        }
        return ansver;
    }

    /**
     * Parses the body as a JSON object and returns its "success" value as a string, or its
     * "message" value if there is no "success" key. If neither key exists, getAsString is called
     * on null and throws NullPointerException. A body that is not a JSON object makes the parser
     * throw.
     */
    public String FirstOpDecodeResponse(String ansver){
        JsonObject Json_Object = new JsonObject();
        JsonParser Parser=new JsonParser();
        Json_Object=Parser.parse(ansver).getAsJsonObject();
        JsonElement je=Json_Object.get("success");
        if(je==null) je=Json_Object.get("message");
        return je.getAsString();
    }


}
