/*
 * Three helpers that read an InputStream to its end in 8192-unit chunks and close it afterwards.
 * They return decoded text, a replayable in-memory stream, or a byte array. They differ on read
 * errors: toString returns what was read so far, toByteStream returns an empty stream, and
 * toByteArray returns null.
 */
package action_media.ekiosk.util.common;

import action_media.ekiosk.util.logging.Log;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;

public class InputStreamUtils {

    public static String toString(InputStream istream) {
	StringWriter writer = new StringWriter();

	char[] buffer = new char[8192];
	try {
	    // Bytes are decoded as UTF-8, whatever encoding the source used.
	    Reader reader = new BufferedReader(new InputStreamReader(
		    istream, "UTF-8"));
	    int n;
	    while ((n = reader.read(buffer)) != -1) {
		writer.write(buffer, 0, n);
	    }
	} catch (Exception e) {

	}
	finally {
	    try {
		istream.close();
	    } catch (Exception e) {

	    }
	}

	return writer.toString();
    }

    public static ByteArrayInputStream toByteStream(InputStream istream) {

	ByteArrayOutputStream os = null;
	// This starts as an empty stream, so a failed copy still returns a non-null stream with zero
	// bytes.
	ByteArrayInputStream result = new ByteArrayInputStream(new byte[0]);

	try {

	    os = new ByteArrayOutputStream(8192);
	    int n;
	    byte[] buffer = new byte[8192];
	    while ((n = istream.read(buffer)) != -1) {
		os.write(buffer, 0, n);
	    }

	    result = new ByteArrayInputStream(os.toByteArray());
	    os.close();
	} catch (Exception e) {
	    Log.e("Failed to copy input stream", e);
	}
	finally {
	    try {
		istream.close();
	    } catch (Exception e) {

	    }
	}

	return result;
    }

    public static byte[] toByteArray(InputStream istream) {

	ByteArrayOutputStream os = null;
	try {

	    os = new ByteArrayOutputStream(8192);
	    int n;
	    byte[] buffer = new byte[8192];
	    while ((n = istream.read(buffer)) != -1) {
		os.write(buffer, 0, n);
	    }

	    return os.toByteArray();

	} catch (Exception e) {
	    Log.e("Failed to copy input stream", e);
	}
	finally {
	    try {
		istream.close();
		os.close();
	    } catch (Exception e) {

	    }
	}
	// This is reached only when reading threw, so callers must check for null.
	return null;
    }
}
