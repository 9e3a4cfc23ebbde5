/*
 * Names of analytic events; AnalyticHelper sends each constant's name() as the event name.
 */
package action_media.ekiosk.helper.analytics;

public enum AnalyticEvent
{
    SubscriptionUpdate
}
