/*
 * Holds only a subscription name.
 */
package action_media.ekiosk.model.subscriptions;

public class SubscriptionModel {
	public String name;
}
