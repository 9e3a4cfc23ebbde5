package action_media.ekiosk.util.common;

import action_media.ekiosk.object.EkioskContext;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.lang.reflect.Type;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Static utility class for Json transformations
 */
public class JsonUtils {

    /**
     * This method returns an object based on the data passed in JSon format
     * 
     * @param jsonRow the JSon data
     * @return the resulting object, or null if parsing failed
     */
    public static <T> T jsonRowToModel(Type type, String jsonRow) {
	// Returns null only for JsonParseException, which covers malformed JSON; other runtime
	// exceptions reach the caller.
	try {
	    JsonDeserializer<Date> deser = new JsonDeserializer<Date>() {
		// A new format per call, so no SimpleDateFormat instance is shared between threads. The
		// pattern has no zone, so times are read in the device default zone.
		private DateFormat df = new SimpleDateFormat(
			"yyyy-MM-dd'T'HH:mm:ss");

		@Override
		public Date deserialize(final JsonElement json,
			final Type typeOfT,
			final JsonDeserializationContext context)
			throws JsonParseException {
		    try {
			return df.parse(json.getAsString());
		    }
		    catch (ParseException e) {
			// An unparsable date becomes a null field instead of failing the whole object.
			return null;
		    }
		}
	    };
	    Gson gson = new GsonBuilder().registerTypeAdapter(Date.class, deser)
		    .create();
	    return gson.fromJson(jsonRow, type);
	} catch (JsonParseException e) {

	}
	return null;
    }

    /**
     * This method computes the JSon transformation of the given object and
     * returns the resulting string
     */
    public static String objectToJson(Object object) {
	try {
	    // Plain Gson without the Date adapter above, so dates are not written in the pattern
	    // jsonRowToModel reads.
	    Gson gson = new Gson();
	    return gson.toJson(object);
	} catch (Exception e) {

	}

	return null;
    }

    public static String readRawJson(int resource) throws IOException {
	Writer writer = new StringWriter();
	char[] buffer = new char[1024];
	InputStream inputStream = EkioskContext.getContext().getResources()
		.openRawResource(resource);

	try {
	    Reader reader = new BufferedReader(new InputStreamReader(
		    inputStream, "UTF-8"));
	    int n = 0;
	    while ((n = reader.read(buffer)) != -1) {
		writer.write(buffer, 0, n);
	    }
	} finally {
	    if (inputStream != null) {
		inputStream.close();
	    }
	}
	return writer.toString();
    }
}
