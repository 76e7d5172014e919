/*
 * Supplies the JSON reader for shop responses, registering custom deserializers for the Loyalty
 * and Purchase parts of the shop info. Both deserializers turn a JSON array found in place of the
 * expected object into null, and parse any other element with a plain Gson instance. An array
 * there therefore yields a null field instead of the parse error Gson raises when it expects an
 * object. The read overloads add nothing to the base reader.
 */
package ru.ellenia.in.net.shop;

import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.evtato.android.commons.net.ResponseErrorException;
import com.evtato.android.commons.net.json.JsonReader;

import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

public class ShopReader extends JsonReader<ShopResponse> {

	public ShopReader() {
		super(MY_MAP);
	}

	/**
	 * Built once at class load and wrapped as unmodifiable, so every ShopReader shares the same
	 * two mappings.
	 */
	private static final Map<Type, JsonDeserializer> MY_MAP = createMap();

	private static Map<Type, JsonDeserializer> createMap() {
		final Map<Type, JsonDeserializer> result = new HashMap<Type, JsonDeserializer>();
		result.put(ShopResponse.ShopInfo.Loyalty.class, new LoayltyDeserializer());
		result.put(ShopResponse.ShopInfo.Purchase.class, new PurchaseDeserializer());
		return Collections.unmodifiableMap(result);
	}

	@Override
	public ShopResponse read(@NotNull final InputStream stream, @NotNull final Type type) throws ResponseErrorException {
		return super.read(stream, type);
	}

	@Override
	public ShopResponse read(@NotNull final String src, @NotNull final Type type) throws ResponseErrorException {
		return super.read(src, type);
	}

	private static class PurchaseDeserializer implements JsonDeserializer<ShopResponse.ShopInfo.Purchase> {

		@Override
		public ShopResponse.ShopInfo.Purchase deserialize(JsonElement je, Type type, JsonDeserializationContext jdc) throws JsonParseException {
			ShopResponse.ShopInfo.Purchase result = null;

			// An array in place of the object is treated as no purchase data
			if (je.isJsonArray()) {
				result = null;
			} else {
				// A fresh Gson is used instead of the context, since the context would route this
				// type back to this same deserializer.
				Gson gson = new Gson();
				result = gson.fromJson(je, ShopResponse.ShopInfo.Purchase.class);
			}
			return result;
		}
	}

	private static class LoayltyDeserializer implements JsonDeserializer<ShopResponse.ShopInfo.Loyalty> {

		@Override
		public ShopResponse.ShopInfo.Loyalty deserialize(JsonElement je, Type type, JsonDeserializationContext jdc) throws JsonParseException {
			ShopResponse.ShopInfo.Loyalty result = null;

			// An array in place of the object is treated as no loyalty data
			if (je.isJsonArray()) {
				result = null;
			} else {
				Gson gson = new Gson();
				// Same plain parse as for Purchase; nested fields get Gson defaults, not the
				// custom map.
				result = gson.fromJson(je, ShopResponse.ShopInfo.Loyalty.class);
			}
			return result;
		}
	}
}
