/*
 * Saves a downloaded image stream to the file path fixed at construction and returns an
 * ImageResponse for that path. getResponse builds a response for a path without reading or
 * checking the file.
 */
package ru.ellenia.in.net.image;

import com.evtato.android.commons.net.ResponseErrorException;
import com.evtato.android.commons.net.ResponseReader;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;

import org.jetbrains.annotations.NotNull;

/**
 * Сохраняет загруженное изображение в файл, переданный в конструктор
 */
public class ImageReader implements ResponseReader<ImageResponse> {

	private final String filename;

	public ImageReader(String filename) {
		this.filename = filename;
	}

	@Override
	public ImageResponse read(@NotNull InputStream in, @NotNull Type type) throws ResponseErrorException {
		try {
			// FileOutputStream truncates an existing file, so a new download replaces the old
			// contents.
			FileOutputStream out = new FileOutputStream(filename);
			try {
				byte[] buffer = new byte[8192];
				int count;
				while ((count = in.read(buffer)) != -1) {
					out.write(buffer, 0, count);
				}
			} finally {
				// Both streams are closed in finally so the file and the input are released even
				// when copying fails; an IOException from close is wrapped the same way.
				out.close();
				in.close();
			}
		} catch (IOException e) {
			// Any IOException is turned into ResponseErrorException with the path in the message,
			// so callers handle a single error type.
			throw new ResponseErrorException("Failed to save image " + filename, e);
		}
		return new ImageResponse(filename);
	}

	@Override
	public ImageResponse read(@NotNull String data, @NotNull Type type) throws ResponseErrorException {
		return null;
	}

	@Override
	public ImageResponse read(@NotNull InputStream src, String message, @NotNull Type type) throws ResponseErrorException {
		return null;
	}

	/**
	 * Ответ по уже сохранённому файлу
	 */
	public ImageResponse getResponse(String filename, @NotNull Type type) {
		// Uses the filename argument rather than the field, ignores type and does not check that
		// the file exists.
		return new ImageResponse(filename);
	}
}
