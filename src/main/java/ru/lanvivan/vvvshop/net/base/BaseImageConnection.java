/*
 * HTTP client that fetches a file and skips the body when a local copy under the activity's image
 * path matches the server's Last-Modified value. open must be called first; it stores the reader,
 * host, method and SSL flag that sendRequestWithCheck reads. That method builds a GET or POST
 * request, adds the parameters, and executes it. It then either parses the body with the reader
 * and records Last-Modified through LastModifiedDBFacade, or aborts and has BaseImageReader build
 * the response from the local path. validateParams and fillHeaders are empty hooks that subclasses
 * may override.
 */
package ru.lanvivan.vvvshop.net.base;

import com.evtato.android.commons.auth.DefaultParams;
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

public class BaseImageConnection<T extends AbstractResponse> implements NetConstants
{
	private ResponseReader reader;
	private String host;
	private boolean useSSL;
	private String method;
	DefaultParams params;
	/**
	 * Resolves local paths, both for the cache check in needLoad and for the fallback response.
	 */
	public final MainActivity activity;

	public BaseImageConnection(MainActivity activity) {
		this.activity = activity;
	}

	/**
	 * This overload leaves useSSL as it was, which is false unless an earlier call set it.
	 */
	public void open(@NotNull ResponseReader reader, @NotNull String host, @NotNull String method) throws NetworkException {
		this.reader = reader;
		this.host = host;
		this.method = method;
	}

	public @NotNull ResponseReader getReader()
	{
		return reader;
	}

	public void open(@NotNull ResponseReader reader, @NotNull String host, @NotNull String method, boolean useSSL) throws NetworkException {
		open(reader, host, method);
		this.useSSL = useSSL;
	}

	/**
	 * Wraps an IO or parse failure as NetworkException and keeps the cause; a subclass may
	 * override it to handle failures differently.
	 */
	protected void onException(Exception e) throws NetworkException {
		throw new NetworkException(e.getMessage(), e);
	}

	protected <T extends AbstractResponse> void validateParams(@Nullable Params params, @NotNull String point, @NotNull Class<T> type) {
	}

	protected void fillHeaders(@NotNull String point, @NotNull HttpRequestBase method) {
	}

	protected @NotNull HttpRequestBase createMethod(String point) {

		HttpRequestBase method;

		// The scheme chosen here applies only to GET; POST URIs come from getURI.
		String protocol = "http";
		if (useSSL) {
			protocol = "https";
		}

		if ("GET".equals(this.method)) {
			method = new HttpGet(protocol + "://" + host + point);
		} else if ("POST".equals(this.method)) {
			method = new HttpPost(getURI(point));
		} else {
			throw new IllegalArgumentException("Unknown method " + this.method);
		}

		return method;
	}

	private URI getURI(String point)
	{
		try {

			// The five-argument constructor quotes illegal characters in point and requires it to
			// be empty or start with "/".
			URI uri = new URI("https", host, point, null, null);
			// URI leaves the host null when it cannot parse it (e.g. an underscore in the name),
			// so it is set directly
			if(uri.getHost() == null) {
				Field hostField = URI.class.getDeclaredField("host");
				hostField.setAccessible(true);
				hostField.set(uri, host);
			}
			return uri;
		} catch (Exception e) {
			// Any failure here, such as a point without a leading slash, surfaces as an unchecked
			// RuntimeException, not as a NetworkException.
			throw new RuntimeException("FAILED to create post request", e);
		}
	}

	private void fillParams(@Nullable Params params, @NotNull HttpRequestBase method) throws NetworkException {
		if (method instanceof HttpGet) {
			fillGet(params, (HttpGet) method);
		} else if (method instanceof HttpPost) {
			fillPost(params, (HttpPost) method);
		} else {
			throw new UnsupportedOperationException("Method not supported");
		}
	}

	/**
	 * Appends "?key=value&" for each parameter and leaves a trailing "&"; only values are encoded,
	 * so {a: "x y"} gives "?a=x+y&". Empty params add a lone "?", and null params leave the URL
	 * unchanged.
	 */
	private void fillGet(@Nullable Params params, HttpGet method) throws NetworkException {
		if (params != null) {
			StringBuilder args = new StringBuilder();
			Map<String, String> data = params.asMap();
			args.append("?");
			try {
				for (Map.Entry<String, String> item : data.entrySet()) {
					String value = URLEncoder.encode(item.getValue(), "UTF-8");
					args.append(item.getKey()).append("=").append(value);
					args.append("&");
				}
				String str = method.getURI().toString() + args.toString();

				method.setURI(new URI(str));
			} catch (URISyntaxException e) {
				throw new NetworkException("Failed to fill params", e);
			} catch (UnsupportedEncodingException e) {
				throw new NetworkException("Failed to fill params", e);
			}
		}
	}

	/**
	 * Each parameter becomes a form-urlencoded body field in the charset from encoding(); null
	 * params send no body.
	 */
	private void fillPost(@Nullable Params params, HttpPost method) throws NetworkException {
		if (params != null) {
			Map<String, String> data = params.asMap();
			List<NameValuePair> list = new ArrayList<NameValuePair>();
			for (Map.Entry<String, String> item : data.entrySet()) {
				list.add(new BasicNameValuePair(item.getKey(), item.getValue()));
			}
			try {
				method.setEntity(new UrlEncodedFormEntity(list, encoding()));
			} catch (UnsupportedEncodingException e) {
				throw new NetworkException("Failed to encode data", e);
			}
		}
	}

	/**
	 * Charset used for POST bodies; override it to change them.
	 */
	protected @NotNull String encoding() {
		return "UTF-8";
	}

	protected final <T extends AbstractResponse> T sendRequestWithCheck(@Nullable Params params, @NotNull String point, Class<T> clazz) throws NetworkException {

		// Order matters: the request is validated, created, given its parameters and then its
		// headers, all before execution.
		validateParams(params, point, clazz);

		AppLog.d("NET", "sendRequestWithCheck = " + params);
		T result = null;

		// A new client is built on every call, so the limit of 5 connections applies only within
		// this one request.
		BasicHttpParams httpParams = new BasicHttpParams();
		ConnManagerParams.setMaxTotalConnections(httpParams, 5);
		DefaultHttpClient httpClient = new DefaultHttpClient(httpParams);
		HttpRequestBase method = createMethod(point);
		fillParams(params, method);
		fillHeaders(point, method);

		try {
			HttpResponse response = httpClient.execute(method);
			int statusCode = response.getStatusLine().getStatusCode();
			// Any non-200 status, including 304, becomes an IOException and then, through
			// onException, a NetworkException.
			if (statusCode != 200) {
				throw new IOException("Incorrect status code " + statusCode + " for url " + method.getURI());
			}

			// The local path is computed before the decision, but only the fallback branch uses
			// it.
			String fullFilename = activity.urlToFullImagePath(point);

			if( needLoad( response, FlipcatUtils.getFilename(point) )) {
				InputStream in = response.getEntity().getContent();
				result = (T) reader.read(in, clazz);
				// The header is stored only after the reader succeeds, so a failed parse leaves no
				// row and the next call downloads again.
				if( getLastModified( response ) != null ) {
					FileItem fileItem = new FileItem();
					fileItem.setLastModified(getLastModified(response));
					fileItem.setFilename(FlipcatUtils.getFilename(point));
					LastModifiedDBFacade lastModifiedDBFacade = new LastModifiedDBFacade();
					lastModifiedDBFacade.insertObject(fileItem);
				}
			} else {
				// Aborting releases the connection without reading the body.
				method.abort();

				// reader must be a BaseImageReader; any other type throws a ClassCastException,
				// which neither catch clause below handles.
				result = (T) ((BaseImageReader)reader).getResponse(fullFilename, clazz);

			}
		} catch (IOException e) {
			onException(e);
		} catch (ResponseErrorException e) {
			onException(e);
		}
		return result;
	}

	/**
	 * Scans the headers in order and returns the first value whose name matches "last-modified" in
	 * any case, or null.
	 */
	public String getLastModified(HttpResponse response)
	{
		Header[] list = response.getAllHeaders();
		String key = null, value = null;
		if( list != null ) {
			for( int i = 0; i < list.length; i++ ) {
				key = list[i].getName();
				value = list[i].getValue();
				if( key != null && value != null && key.equalsIgnoreCase("last-modified") ) {
					return value;
				}
			}
		}

		return null;
	}

	// проверка нужно ли загрузить изображение
	private boolean needLoad(HttpResponse response, String filename) {
		// Loading is skipped only when all three hold: the file exists locally, the response has
		// Last-Modified, and a row with that filename and the identical header string exists. For
		// example, header "X" with a stored row (name, "X") gives false, while a missing header or
		// a stored "Y" gives true.
		File file = new File( activity.getFullImagePath(filename) );
		String lastmod = null;
		if( file.exists() ) {
			lastmod = getLastModified( response );
			if( lastmod != null ) {
				LastModifiedDBFacade lastModifiedDBFacadeDB = new LastModifiedDBFacade();
				List<FileItem> list = lastModifiedDBFacadeDB.getRecords("FILENAME = ? AND LASTMODIFIED = ?", new String[]{filename, lastmod }, "LASTMODIFIED DESC");
				if( list.size() > 0 ) return false;
			}
		}
		return true;
	}

}
