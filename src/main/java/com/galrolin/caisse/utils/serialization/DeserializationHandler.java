/*
 * Builds one shared Gson whose Date fields are read from and written to strings in a single
 * timestamp pattern through one shared SimpleDateFormat. Both adapters lock on that formatter for
 * every parse and format, since SimpleDateFormat keeps working state in the instance.
 */
package com.galrolin.caisse.utils.serialization;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DeserializationHandler {
	
	/**
	 * The quoted T is a literal, and the trailing Z writes the zone as a numeric offset such as
	 * +0100.
	 */
	public static final SimpleDateFormat Dateformat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ",
			Locale.FRANCE);
	
	/**
	 * Created once at class load, so every caller that uses this instance gets the same Date
	 * pattern.
	 */
	public static final Gson gson = new GsonBuilder().registerTypeAdapter(Date.class, provideDateDeSerializer()).registerTypeAdapter(Date.class, provideDateSerializer()).create();

	public static JsonDeserializer<Date> provideDateDeSerializer() {

		return new JsonDeserializer<Date>() {
			@Override
			public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
					throws JsonParseException {

				// An unparseable string gives a null field and a printed stack trace, not a
				// JsonParseException.
				// The one formatter is shared by the UI thread and the background tasks.
				try {
					synchronized (Dateformat) {
						return Dateformat.parse(json.getAsString());
					}
				} catch (ParseException e) {
					e.printStackTrace();
				}
				return null;
			}

		};
	}

	private static JsonSerializer<Date> provideDateSerializer() {
		return new JsonSerializer<Date>() {
			@Override
			public JsonElement serialize(Date src, Type typeOfSrc, JsonSerializationContext context) {
				if (src == null) {
					return null;
				} else {
					// Taking the same lock as the deserializer keeps a parse and a format from
					// running on the formatter at once.
					synchronized (Dateformat) {
						return new JsonPrimitive(Dateformat.format(src));
					}
				}
			}
		};
	}


}
