/*
 * Reads a whole byte stream into one string.
 */
package action_media.ekiosk.util.common;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class StreamUtils
{
    /**
     * Decodes with the platform default charset and appends lines without their terminators, so
     * "a\nb" comes back as "ab". Both the reader and the stream are closed even when reading
     * fails.
     */
    public static String streamToString(final InputStream is) throws IOException
    {
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuffer responseData = new StringBuffer();
        String line;
        try
        {
            while ((line = reader.readLine()) != null)
            {
                responseData.append(line);
            }
        }
        finally
        {
            reader.close();
            if (is != null)
                is.close();
        }

        return responseData.toString();
    }
}
