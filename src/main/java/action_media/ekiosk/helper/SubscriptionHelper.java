/*
 * Static lookups over the subscription catalog. getAllSubscriptions parses the catalog from a
 * bundled raw JSON resource, and the other lookups read the copy held by EkioskContext, returning
 * null when it has none. Press lookups scan subscriptionPressList in order and take the first
 * press whose pressId matches. App names join namespace, press id and subscription name with dots,
 * and the parsers split a dotted subscription id into its period, label and press id.
 */
package action_media.ekiosk.helper;

import action_media.ekiosk.R;
import action_media.ekiosk.model.subscriptions.RTokenManager;
import action_media.ekiosk.model.subscriptions.SubscriptionListDataModel;
import action_media.ekiosk.model.subscriptions.SubscriptionModel;
import action_media.ekiosk.model.subscriptions.SubscriptionPressModel;
import action_media.ekiosk.object.EkioskContext;
import action_media.ekiosk.util.common.JsonUtils;
import action_media.ekiosk.util.common.TextUtils;

import android.content.Context;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class SubscriptionHelper
{
    /**
     * Reads R.raw.subscriptions as text, and the TypeToken lets Gson map it onto
     * SubscriptionListDataModel. The result is only returned; this method does not put it into
     * EkioskContext.
     */
    public static SubscriptionListDataModel getAllSubscriptions(Context context)
    {
        String dataStr = TextUtils.getStringFromResource(R.raw.subscriptions, context);
        Type listType = new TypeToken<SubscriptionListDataModel>() {}.getType();
        SubscriptionListDataModel list = (SubscriptionListDataModel) JsonUtils.jsonRowToModel(listType, dataStr);
        return list;
    }

    /**
     * Returns null when the id is null, the list is absent or empty, or nothing matches. Calling
     * equals on the argument means a press with a null pressId cannot make this throw.
     */
    public static SubscriptionPressModel getSubscriptionsByPressId(Integer pressId)
    {
        if(pressId != null)
        {
            SubscriptionListDataModel list = EkioskContext.getSubscriptionListDataModel();
            if(list != null && list.subscriptionPressList != null && list.subscriptionPressList.size() > 0)
            {
                for(SubscriptionPressModel press : list.subscriptionPressList)
                {
                    if(pressId.equals(press.pressId))
                    {
                        return press;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Runs the same search over a list the caller supplies. Here equals is called on
     * press.pressId, so every press in the list needs a non-null pressId.
     */
    public static SubscriptionPressModel getSubscriptionsByPressId(SubscriptionListDataModel list, Integer pressId)
    {
        if(pressId != null)
        {
            if(list != null && list.subscriptionPressList != null && list.subscriptionPressList.size() > 0)
            {
                for(SubscriptionPressModel press : list.subscriptionPressList)
                {
                    if(press.pressId.equals(pressId))
                    {
                        return press;
                    }
                }
            }
        }
        return null;
    }

    /**
     * For namespace "ns", press 7 and subscription "year" the name is "ns.7.year". Returns null,
     * not an empty list, when there is no data or no press matches.
     */
    public static List<String> getSubscriptionAppNameListByPressId(Integer pressId)
    {
        SubscriptionListDataModel dataModel = EkioskContext.getSubscriptionListDataModel();
        if(dataModel != null)
        {
            String nameSpace = dataModel.nameSpace;
            SubscriptionPressModel press = getSubscriptionsByPressId(dataModel, pressId);
            if(press != null)
            {
                List<String> nameList = new ArrayList<>();
                for(SubscriptionModel model : press.subscriptionList)
                {
                    nameList.add(String.format("%1$s.%2$s.%3$s", nameSpace, press.pressId, model.name));
                }
                return nameList;
            }
        }
        return null;
    }

    /**
     * Flattens the presses in list order and skips null entries. Returns null when EkioskContext
     * has no data, and an empty list when the data holds no subscriptions.
     */
    public static List<String> getSubscriptionAppNameList()
    {
        List<String> nameList = null;
        SubscriptionListDataModel dataModel = EkioskContext.getSubscriptionListDataModel();
        if(dataModel != null)
        {
            String nameSpace = dataModel.nameSpace;
            nameList = new ArrayList<>();
            for(SubscriptionPressModel press : dataModel.subscriptionPressList)
            {
                if(press != null)
                {
                    String name = press.name;
                    for(SubscriptionModel model : press.subscriptionList)
                    {
                        nameList.add(String.format("%1$s.%2$s.%3$s", nameSpace, press.pressId, model.name));
                    }
                }
            }
        }
        return nameList;
    }

    /**
     * Always returns false; it reads no state.
     */
    public static boolean hasAnySubscribe()
    {
        return false;
    }

    /**
     * Returns 0 when the id has fewer than four parts or the suffix is not listed. For example,
     * a.b.c.d.6promo yields 6 and a.b.c.d.week yields 0.
     */
    public static Integer getMonthCountFromSubscriptionId(String subscriptionId)
    {
        Integer monthCount = 0;
        // split takes a regex, so the dot is escaped; an unescaped "." would match every
        // character.
        String[] parts = subscriptionId.split("\\.");
        if(parts.length > 3)
        {
            // the last part of the id names the subscription period
            switch (parts[parts.length - 1])
            {
                case "month":
                    monthCount = 1;
                    break;
                case "6months":
                case "6promo":
                    monthCount = 6;
                    break;
                case "year":
                case "12months":
                case "12promo":
                    monthCount = 12;
                    break;
            }
        }
        return monthCount;
    }

    /**
     * For a.b.label.9.month the label is "label"; an id with fewer than four parts gives null.
     */
    public static String getPressLabelFromSubscriptionId(String subscriptionId)
    {
        String pressLabel = null;
        String[] parts = subscriptionId.split("\\.");
        if(parts.length > 3)
        {
            pressLabel = parts[2];
        }
        return pressLabel;
    }

    /**
     * For a.b.c.42.month the result is 42. A non-numeric fourth part makes parseInt throw
     * NumberFormatException.
     */
    public static Integer getPressIdFromSubscriptionId(String subscriptionId)
    {
        Integer pressId = null;
        String[] parts = subscriptionId.split("\\.");
        if(parts.length > 3)
        {
            pressId = Integer.parseInt(parts[3]);
        }
        return pressId;
    }

    /**
     * Gives back the parsed id only when the context list holds a press with that id, so an id
     * unknown to the catalog becomes null.
     */
    public static Integer getPressIdBySubscriptionId(String subscriptionId)
    {
        Integer actualPressId = null;
        Integer needPressId = getPressIdFromSubscriptionId(subscriptionId);
        if(needPressId != null)
        {
            SubscriptionListDataModel list = EkioskContext.getSubscriptionListDataModel();
            if(list != null && list.subscriptionPressList != null && list.subscriptionPressList.size() > 0)
            {
                for(SubscriptionPressModel press : list.subscriptionPressList)
                {
                    if(press.pressId.equals(needPressId))
                    {
                        actualPressId = press.pressId;
                        break;
                    }
                }
            }
        }
        return actualPressId;
    }

    /**
     * The in-app check runs only when the Id2Helper check is false, because || short-circuits.
     */
    public static boolean isSubscribed(int pressId)
    {
        return isSubscribedId2(pressId) || isSubscribedInApp(pressId);
    }

    public static boolean isSubscribedId2(int pressId)
    {
        return Id2Helper.isPressSubscriber(pressId) && Id2Helper.isPressForMobile(pressId);
    }

    public static boolean isSubscribedInApp(int pressId)
    {
        boolean isSubscribed = RTokenManager.getInstance().isSubscribed(pressId);
        return isSubscribed;
    }
}
