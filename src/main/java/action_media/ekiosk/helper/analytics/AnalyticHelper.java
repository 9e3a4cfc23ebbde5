/*
 * Logs AnalyticEvent values through the Facebook AppEventsLogger, with the enum constant's name as
 * the event name. Each call builds a fresh logger from the EkioskContext context.
 */
package action_media.ekiosk.helper.analytics;

import action_media.ekiosk.object.EkioskContext;

import android.os.Bundle;

import com.facebook.appevents.AppEventsLogger;

public class AnalyticHelper
{
    public static void logEvent(AnalyticEvent event)
    {
        logEvent(event, null);
    }

    public static void logEvent(AnalyticEvent event, Bundle params)
    {
        AppEventsLogger logger = AppEventsLogger.newLogger(EkioskContext.getContext());
        if(params != null)
        {
            logger.logEvent(event.name(), params);
        }
        else
        {
            logger.logEvent(event.name());
        }
    }
}
