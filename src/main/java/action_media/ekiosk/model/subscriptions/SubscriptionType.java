/*
 * Two subscription kinds, with no behaviour attached.
 */
package action_media.ekiosk.model.subscriptions;

public enum SubscriptionType {
	ID2,
	IN_APP
}
