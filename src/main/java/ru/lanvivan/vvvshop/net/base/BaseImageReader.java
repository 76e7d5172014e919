/*
 * ResponseReader whose three read methods all return null; its working method, getResponse, builds
 * a response object from a local file path through reflection.
 */
package ru.lanvivan.vvvshop.net.base;

import com.evtato.android.commons.net.ResponseErrorException;
import com.evtato.android.commons.net.ResponseReader;

import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Type;

import org.jetbrains.annotations.NotNull;

import ru.lanvivan.vvvshop.net.NetConstants;

public class BaseImageReader<T extends BaseImageResponse> implements ResponseReader<T>, NetConstants
{

	@Override
	public T read(@NotNull String data, @NotNull Type type) throws ResponseErrorException {
		return null;
	}

	@Override
	public T read(@NotNull InputStream in, @NotNull Type type) throws ResponseErrorException {
		return null;
	}

	@Override
	public T read(@NotNull InputStream src, String message, @NotNull Type type) throws ResponseErrorException {
		return null;
	}

	public T getResponse(String filename, @NotNull Type type)
	{
		// Uses the first public constructor, and reflection does not fix the order in which
		// constructors are returned. The filename is its only argument, so a constructor with a
		// different signature makes newInstance throw an uncaught IllegalArgumentException.
		Constructor<T> cons = ((Class)type).getConstructors()[0];
		T object = null;
		try {
			object = cons.newInstance(filename);
		} catch ( InstantiationException e ) {
			// Checked reflection failures are printed, and null is returned.
			e.printStackTrace();
		} catch ( IllegalAccessException e ) {
			e.printStackTrace();
		} catch ( InvocationTargetException e ) {
			e.printStackTrace();
		}

		return object;
	}

}
