package action_media.ekiosk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import javax.net.ssl.HttpsURLConnection;

import replacement.ReplacementServer;

/**
 * The replacement content server answers a placeholder host over https: the hosts file points it at
 * this machine and the JVM trusts the build's key (both set by surefire), and the magazines entity
 * filters, sorts and pages.
 */
public class ReplacementServerTest {

    @BeforeClass
    public static void startServer() {
        ReplacementServer.start();
    }

    @AfterClass
    public static void stopServer() {
        ReplacementServer.stop();
    }

    @Test
    public void magazinesOfOnePressNewestFirstThenErrorPastTheLastPage() throws IOException {
        JsonArray magazines = fetch("https://press-data.example/?mobile/json/magazines/press_id=52/sortdesc=date/range=1;100")
                .getAsJsonArray("Results");
        assertEquals(3, magazines.size());
        String previousDate = "9999";
        for (JsonElement magazine : magazines) {
            assertEquals(52, magazine.getAsJsonObject().get("Press_Id").getAsInt());
            String date = magazine.getAsJsonObject().get("Date").getAsString();
            assertTrue(date.compareTo(previousDate) < 0);
            previousDate = date;
        }

        JsonObject pastTheEnd = fetch("https://press-data.example/?mobile/json/magazines/press_id=52/sortdesc=date/range=2;100");
        assertTrue(pastTheEnd.getAsJsonObject("Error").has("Code"));
    }

    private static JsonObject fetch(String url) throws IOException {
        HttpsURLConnection connection = (HttpsURLConnection) new URL(url).openConnection();
        assertEquals(200, connection.getResponseCode());
        try (InputStream in = connection.getInputStream()) {
            return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }
}
