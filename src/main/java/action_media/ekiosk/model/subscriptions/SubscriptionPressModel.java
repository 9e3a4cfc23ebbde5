/*
 * Groups subscriptions under one press name and press id.
 */
package action_media.ekiosk.model.subscriptions;

import java.util.List;

public class SubscriptionPressModel {
	public String name;
	public Integer pressId;
	public List<SubscriptionModel> subscriptionList;
}
