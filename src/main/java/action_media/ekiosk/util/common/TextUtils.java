/*
 * Static helpers that turn server strings into typed values (UUID, Integer, Boolean, Date) and
 * back, build display labels and article content URLs, and inspect file names and URLs. Most
 * parsing helpers swallow failures and return null, so callers must handle null rather than
 * exceptions. The content link builder reads token state from RTokenManager and EkioskContext at
 * call time, so its output depends on whichever tokens are current.
 */
package action_media.ekiosk.util.common;

import action_media.ekiosk.model.subscriptions.RTokenManager;
import action_media.ekiosk.object.Const;
import action_media.ekiosk.object.EkioskContext;

import android.content.Context;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

public class TextUtils {
    /**
     * The year is the first four characters of date only when date is longer than four characters,
     * and date must not be null. Example: monthFrom 3, date "2015-03-01", number "5" gives "№5, "
     * + Const.months[2] + " 2015". A monthFrom of null or 0 drops the month part.
     */
    public static String getMagazineFriendlyName(Integer monthFrom, String date, String number)
    {
        String year = "";
        if (date.length() > 4) {
            year = date.substring(0, 4);
        }

        if(monthFrom == null || monthFrom == 0)
        {
            return String.format("№%1$s, %2$s", number, year);
        }
        else
        {
            return String.format("№%1$s, %2$s %3$s",number,Const.months[monthFrom - 1],year);
        }
    }
    public static UUID getUuidFromString(String uuid)
    {
        // Null or empty input parses a fixed constant UUID instead of throwing, but malformed text
        // still makes UUID.fromString throw IllegalArgumentException.
        return UUID.fromString((((uuid == null) || (uuid.isEmpty()))?"00000000-0000-0000-0000-000000000000":uuid));
    }
    public static Integer getIntegerFromString(String intString)
    {
        Integer value = null;
        try{
            // Any parse failure, such as "12a" or a value beyond the int range, is swallowed and
            // yields null.
            value = (intString!="")?Integer.parseInt(intString):null;
        }catch (Exception ignored){}
        return value;
    }
    public static Boolean getBooleanFromString(String booleanString)
    {
        Boolean value = null;
        try{
            // Boolean.parseBoolean never throws. Only a case-insensitive "true" gives true, and
            // any other text, including null, gives false.
            value = (booleanString!="")?Boolean.parseBoolean(booleanString):null;
        }catch (Exception ignored){}
        return value;
    }
    public static Date getDateFromString(String dateString)
    {
        Date date = null;
        if(dateString!=null) {
            // The pattern names no zone or locale, so the device defaults apply. parse may stop
            // early, so "2015-03-01T10:20:30.123" parses and ignores ".123", while failures return
            // null.
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
            try {
                date = format.parse(dateString);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return date;
    }
    // Parses the format produced by Date.toString()
    public static Date getDateFromStringWithGMT(String dateString)
    {
        Date date = null;
        if(dateString!=null) {
            SimpleDateFormat format = new SimpleDateFormat("EEE MMM dd hh:mm:ss Z yyyy",Locale.ENGLISH);
            try {
                date = format.parse(dateString);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return date;
    }
    public static String getStringFromDate(Date date)
    {
        return (date!=null)?date.toString():null;
    }

    public static String getFileNameExtention(String filename)
    {
        // Returns the text after the last dot. A name with no dot comes back whole, and "a.tar.gz"
        // gives "gz".
        String [] pathSplitted = filename.split("\\.");
        return pathSplitted[pathSplitted.length - 1];
    }

    public static Boolean isImageFile(String filename)
    {
        String ext = getFileNameExtention(filename).toLowerCase();
        if(ext.equals("png") || ext.equals("jpg") || ext.equals("jpeg")|| ext.equals("gif") || ext.equals("bmp"))
            return true;
        else
            return false;
    }

    public static String getFileNameFromUrl(String url)
    {
        // Query and fragment stay attached, so ".../img.png?w=1" yields "img.png?w=1".
        String [] pathSplitted = url.split("/");
        return pathSplitted[pathSplitted.length - 1];
    }
    public static String getArticleContentServiceLink(int pressId, int articleId)
    {
        String link = String.format("%1$s/?mobile/json/article/appid=%2$d/press_id=%3$d/id=%4$d","https://content.publisher.example", Const.appId,pressId,articleId);
        // Tokens are appended in a fixed order: a constant id2token only when neither token
        // exists, then the real id2token, then the rtoken. Both tokens can therefore appear, as in
        // ".../id=7/id2token=A/rtoken=B".
        if((RTokenManager.getInstance().getRToken()==null) && (EkioskContext.getId2Token()==null))
            link = String.format("%1$s/id2token=%2$s",link,"00000000-0000-0000-0000-000000000000");
        if(EkioskContext.getId2Token()!=null)
            link = String.format("%1$s/id2token=%2$s",link,EkioskContext.getId2Token());
        if(RTokenManager.getInstance().getRToken()!=null)
            link = String.format("%1$s/rtoken=%2$s",link,RTokenManager.getInstance().getRToken());
        return  link;
    }

    public static String capitalize(final String line) {
        // Throws on null or empty input because of charAt(0), and only the first character is
        // changed.
        return Character.toUpperCase(line.charAt(0)) + line.substring(1);
    }

    public static boolean isEmpty(CharSequence str) {
        return android.text.TextUtils.isEmpty(str);
    }

    public static String getStringFromResource(int resource, Context context)
    {
        String stringResource = "";
        try {
            // Any failure while opening or reading the raw resource is swallowed and yields an
            // empty string.
            stringResource = StreamUtils.streamToString(context.getResources().openRawResource(resource));
        } catch (Exception ignored) {}
        return stringResource;
    }
}
