/*
 * Turns an incoming push payload into a system notification. The "url" value is parsed into Bundle
 * extras that are handed to MainActivity when the notification is tapped. The "alert" value
 * becomes the notification text, and the "sound" value decides whether the default tone plays.
 * Each message takes two numbers from a shared counter: one is the PendingIntent request code and
 * the other is the notification id, so notifications do not replace each other until the counter
 * wraps. Action maps the first url segment to a screen, and PushSound reads the sound value.
 */
package action_media.ekiosk.object;

import action_media.ekiosk.R;
import action_media.ekiosk.activity.MainActivity;
import action_media.ekiosk.util.logging.Log;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.zenberel.pushwit.PushwitMessageListener;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PushMessageListener implements PushwitMessageListener {

    /**
     * Backing counter for getNextUniqueInteger. It is shared by all instances and cycles through
     * 200 to 999.
     */
    private static int uniqueInteger = 200;

    @Override
    public void onMessageReceived(Context context, Map<String, String> params) {
        Log.d("Received push notification: " + params.toString());
        PushSound sound = PushSound.fromString(params.get("sound"));
        String url = params.get("url");
        String message = params.get("alert");
        Intent contentIntent = new Intent(context, MainActivity.class);
        Bundle extras;
        try {
            extras = getIntentExtras(url);
        } catch (NumberFormatException e) {
            // An id segment missing or not a number: the tap opens the app with no target, as for
            // an unknown action.
            extras = new Bundle();
        }
        contentIntent.putExtras(extras);
        // A fresh request code for each message keeps FLAG_UPDATE_CURRENT from overwriting the
        // extras of an earlier notification's intent that is still pending.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, getNextUniqueInteger(), contentIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        int notifyKey = getNextUniqueInteger();

        // Notification channels exist only from Android O on. Creating the channel again with the
        // same id does not add a second channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            nm.createNotificationChannel(new NotificationChannel("channel-01", "Channel Name",
                NotificationManager.IMPORTANCE_HIGH));
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "channel-01")
            .setContentTitle(context.getString(R.string.app_name))
            .setContentText(message)
            .setContentIntent(pendingIntent)
            .setLights(ContextCompat.getColor(context, R.color.accentColor), 3000, 3000)
            .setColor(ContextCompat.getColor(context, R.color.accentColor))
            .setAutoCancel(true)
            .setSmallIcon(getNotificationIcon())
            .setVibrate(new long[]{1000, 1000, 1000, 1000})
            .setStyle(new NotificationCompat.BigTextStyle().bigText(message));

        // Only DEFAULT attaches a tone. NONE leaves the builder without a sound.
        if (sound.equals(PushSound.DEFAULT)) {
            builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        }
        nm.notify(notifyKey, builder.build());
    }

    /**
     * Returns an empty Bundle for an empty url, a url the pattern rejects, or an unknown first
     * segment. An id segment that is parsed while empty or non-numeric throws
     * NumberFormatException to the caller.
     */
    private Bundle getIntentExtras(String url) {
        Bundle extras = new Bundle();

        if (!TextUtils.isEmpty(url)) {
            // Accepts "://" followed by up to five slash-separated segments, each of which may be
            // empty, with an optional trailing slash. Group 1 names the action, and groups 2 to 5
            // hold numeric ids.
            Matcher matcher = Pattern.compile("^://([^/]*)?/?([^/]*)?/?([^/]*)?/?([^/]*)?/?([^/]*)?/?$").matcher(url);

            if (matcher.find()) {
                Action action = Action.getActionFromString(matcher.group(1));
                if (action == null) {
                    return extras;
                }

                if (action.equals(Action.SUBSCRIBE)) {
                    extras.putInt("press-id",
                                  Integer.parseInt(matcher.group(2)));
                }

                // For example, "://press/12/7/3/45" gives press-id 12, magazine-year 7,
                // magazine-issue 3, article-id 45 and action "magazine_article". Here all four ids
                // are required.
                if (action.equals(Action.MAGAZINE_ARTICLE)) {
                    extras.putInt("press-id",
                                  Integer.parseInt(matcher.group(2)));
                    extras.putInt("magazine-year",
                                  Integer.parseInt(matcher.group(3)));
                    extras.putInt("magazine-issue",
                                  Integer.parseInt(matcher.group(4)));
                    extras.putInt("article-id",
                                  Integer.parseInt(matcher.group(5)));
                }

                // "://magazines" gives action "magazine" with no ids. "://magazines/12" sets
                // press-id 12 and switches to magazines_list. "://magazines/12/7/3" also sets the
                // year and issue and switches back to magazine. A year without an issue stays
                // magazines_list.
                if (action.equals(Action.MAGAZINE)) {
                    if (!TextUtils.isEmpty(matcher.group(2))) {
                        extras.putInt("press-id",
                                      Integer.parseInt(matcher.group(2)));
                        action = Action.MAGAZINES_LIST;
                    }
                    if (!TextUtils.isEmpty(matcher.group(3))) {
                        extras.putInt("magazine-year",
                                      Integer.parseInt(matcher.group(3)));
                    }
                    if (!TextUtils.isEmpty(matcher.group(4))) {
                        extras.putInt("magazine-issue",
                                      Integer.parseInt(matcher.group(4)));
                        action = Action.MAGAZINE;
                    }
                }
                // Stores the enum name in lower case, which is the form fromString matches when it
                // ignores case.
                extras.putString("action",
                                 action.name().toLowerCase());
            }
        }
        return extras;
    }

    private int getNotificationIcon() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return R.drawable.icon_status_bar;
        }
        return R.drawable.ic_launcher;
    }

    public enum Action {
        /**
         * The empty url string means a bare "://", whose first segment is empty, maps here.
         */
        MAGAZINES_LIST(""),
        MAGAZINE("magazines"),
        MAGAZINE_ARTICLE("press"),
        FAVORITES("favorites"),
        PROFILE("profile"),
        FEEDBACK("feedback"),
        AUTH("auth"),
        SUBSCRIBE("subscribe");

        private String url;

        Action(String url) {
            this.url = url;
        }

        public String getUrl() {
            return url;
        }

        /**
         * Compares the url segment exactly and case-sensitively. A null or unmatched segment
         * returns null.
         */
        public static Action getActionFromString(String url) {
            for (Action action : Action.values()) {
                if (action.getUrl().equals(url)) {
                    return action;
                }
            }
            return null;
        }

        /**
         * Matches the enum name ignoring case, reversing the lower-cased name that getIntentExtras
         * stores.
         */
        public static Action fromString(String actionString) {
            for (Action action : Action.values()) {
                if (action.name().equalsIgnoreCase(actionString)) {
                    return action;
                }
            }
            return null;
        }
    }

    /**
     * Synchronized so that two messages handled at once never draw the same value. After 999 is
     * returned, the next call returns 200 again.
     */
    private static synchronized int getNextUniqueInteger() {
        if (uniqueInteger == 1000) {
            uniqueInteger = 200;
        }
        return uniqueInteger++;
    }

    private enum PushSound {
        NONE,
        DEFAULT;

        /**
         * An empty or absent value gives NONE, and "none" or "default" in any case picks that
         * value. Any other non-empty text falls back to DEFAULT.
         */
        public static PushSound fromString(String string) {
            if (TextUtils.isEmpty(string)) {
                return NONE;
            }
            for (PushSound value : values())
                if (value.toString().equalsIgnoreCase(string)) {
                    return value;
                }
            return DEFAULT;
        }
    }
}
