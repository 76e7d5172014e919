/*
 * Fetches an image by GET and checks the reply's Last-Modified header against the
 * LastModifiedFiles table. If the image is new it parses the fresh body, otherwise it drops the
 * body and reads the file saved earlier. open must be called first to set the reader, host and
 * method. sendRequestWithCheck then builds the URL, appends the query, checks the status and
 * records each new Last-Modified pair, turning I/O and parse errors into NetworkException through
 * onException.
 */
package ru.ellenia.in.net.base;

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
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import ru.ellenia.in.db.FileItem;
import ru.ellenia.in.db.LastModifiedDBFacade;
import ru.ellenia.in.net.image.ImageReader;
import ru.ellenia.in.other.FlipcatUtils;
import ru.ellenia.in.ui.CommonActivity;
import ru.lanvivan.vvvshop.net.NetConstants;

/**
 * Загрузка изображений: картинка сохраняется в файл, если сервер прислал новый Last-Modified,
 * иначе берётся уже сохранённый файл
 */
public class BaseImageConnection<T extends AbstractResponse> implements NetConstants {

	private ResponseReader reader;
	private String host;
	private boolean useSSL;
	private String method;
	public final CommonActivity activity;

	public BaseImageConnection(CommonActivity activity) {
		this.activity = activity;
	}

	/**
	 * Must precede sendRequestWithCheck. It leaves useSSL as it was, false on a new object, so
	 * plain http is used.
	 */
	public void open(@NotNull ResponseReader reader, @NotNull String host, @NotNull String method) throws NetworkException {
		this.reader = reader;
		this.host = host;
		this.method = method;
	}

	public void open(@NotNull ResponseReader reader, @NotNull String host, @NotNull String method, boolean useSSL) throws NetworkException {
		open(reader, host, method);
		this.useSSL = useSSL;
	}

	protected void onException(Exception e) throws NetworkException {
		throw new NetworkException(e.getMessage(), e);
	}

	protected @NotNull HttpRequestBase createMethod(String point) {
		String protocol = useSSL ? "https" : "http";
		if ("GET".equals(this.method)) {
			return new HttpGet(protocol + "://" + host + point);
		}
		throw new IllegalArgumentException("Unknown method " + this.method);
	}

	private void fillGet(@Nullable Params params, HttpRequestBase method) throws NetworkException {
		// Adds nothing when params are null or empty. Values are URL-encoded as UTF-8 and keys are
		// appended as they are, with each pair ending in "&": {a: "x y"} gives ...?a=x+y&.
		if (params != null && !params.asMap().isEmpty()) {
			StringBuilder args = new StringBuilder("?");
			try {
				for (Map.Entry<String, String> item : params.asMap().entrySet()) {
					args.append(item.getKey()).append("=").append(URLEncoder.encode(item.getValue(), "UTF-8"));
					args.append("&");
				}
				method.setURI(new URI(method.getURI().toString() + args.toString()));
			} catch (URISyntaxException e) {
				throw new NetworkException("Failed to fill params", e);
			} catch (UnsupportedEncodingException e) {
				throw new NetworkException("Failed to fill params", e);
			}
		}
	}

	protected final <T extends AbstractResponse> T sendRequestWithCheck(@Nullable Params params, @NotNull String point, Class<T> clazz) throws NetworkException {

		AppLog.d("NET", "sendRequestWithCheck = " + host + point);
		T result = null;

		BasicHttpParams httpParams = new BasicHttpParams();
		ConnManagerParams.setMaxTotalConnections(httpParams, 5);
		DefaultHttpClient httpClient = new DefaultHttpClient(httpParams);
		HttpRequestBase method = createMethod(point);
		fillGet(params, method);

		try {
			HttpResponse response = httpClient.execute(method);
			int statusCode = response.getStatusLine().getStatusCode();
			// Any status but 200, 304 included, becomes an IOException and so a NetworkException.
			if (statusCode != 200) {
				throw new IOException("Incorrect status code " + statusCode + " for url " + method.getURI());
			}

			String fullFilename = activity.urlToFullImagePath(point);

			// needLoad decides by the file name taken from point. A new body is parsed, and when a
			// Last-Modified header came, a row (file name, header value) is stored, so the next
			// reply with the same header skips the download.
			if (needLoad(response, FlipcatUtils.getFilename(point))) {
				InputStream in = response.getEntity().getContent();
				result = (T) reader.read(in, clazz);
				if (getLastModified(response) != null) {
					FileItem fileItem = new FileItem();
					fileItem.setLastModified(getLastModified(response));
					fileItem.setFilename(FlipcatUtils.getFilename(point));
					new LastModifiedDBFacade().insertObject(fileItem);
				}
			} else {
				// Aborting releases the connection without reading the body. The reader must be an
				// ImageReader here, or the cast throws ClassCastException.
				method.abort();
				result = (T) ((ImageReader) reader).getResponse(fullFilename, clazz);
			}
		} catch (IOException e) {
			onException(e);
		} catch (ResponseErrorException e) {
			onException(e);
		}
		return result;
	}

	public String getLastModified(HttpResponse response) {
		Header[] list = response.getAllHeaders();
		if (list != null) {
			for (Header header : list) {
				// The first header named last-modified in any letter case wins; headers with a
				// null name or value are skipped.
				if (header.getName() != null && header.getValue() != null && header.getName().equalsIgnoreCase("last-modified")) {
					return header.getValue();
				}
			}
		}
		return null;
	}

	// нужно ли загружать изображение: файла нет или Last-Modified изменился
	private boolean needLoad(HttpResponse response, String filename) {
		// Loads when the file is missing, when the reply has no Last-Modified, or when no row
		// pairs this file name with this exact value. With a row (a.jpg, "X"), a header "X" gives
		// false and a header "Y" gives true.
		File file = new File(activity.getFullImagePath(filename));
		if (file.exists()) {
			String lastmod = getLastModified(response);
			if (lastmod != null) {
				List<FileItem> list = new LastModifiedDBFacade().getRecords("FILENAME = ? AND LASTMODIFIED = ?", new String[]{filename, lastmod}, "LASTMODIFIED DESC");
				if (list.size() > 0) return false;
			}
		}
		return true;
	}
}
