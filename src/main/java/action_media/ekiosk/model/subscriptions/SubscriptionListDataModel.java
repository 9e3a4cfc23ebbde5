package action_media.ekiosk.model.subscriptions;

import java.util.List;

/**
 * Модель данных, полученная при парсинге списка подписок. В различных реализациях UpdateModel данные будут
 * обрабатываться в зависимости от задачи.
 */
public class SubscriptionListDataModel {
	/**
	 * Both fields are public and stay null until the parser fills them.
	 */
	public List<SubscriptionPressModel> subscriptionPressList;
	public String nameSpace;
}
