package com.soldaria.android.ui.inbox;

import com.soldaria.android.user.LinkRequestsData.LinkRequest;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import net.cp.applink.AppLinkTask$AppLinkTaskResponseParser;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.ObjectMapper;

/**
 * Parses a ListUnifiedNotifications response: the "notifications" array, each item mapped by its
 * "notificationType" (link request, inbox message or recommendation), and the "lastPage" flag.
 */
public class NotificationsParser implements AppLinkTask$AppLinkTaskResponseParser {

	@Override
	public Object parse(String json) throws IOException {
		ObjectMapper mapper = new ObjectMapper();
		// Unknown properties are ignored, so fields the classes do not map do not fail the parse.
		mapper.configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);
		JsonNode root = mapper.readTree(json);
		NotificationData data = new NotificationData();
		data.lastPage = root.path("lastPage").asText();
		// A missing "notifications" array yields no items.
		for (JsonNode item : root.path("notifications")) {
			String type = item.path("notificationType").asText();
			// Any type other than link or recommendation, a missing one included, is read as an
			// inbox message.
			Class<? extends NotificationItem> cls = NotificationItem.TYPE_LINK.equals(type) ? LinkRequest.class
					: NotificationItem.TYPE_RECOMMENDATION.equals(type) ? RecommendationsData.Recommendation.class
					: InboxData.InboxMessage.class;
			data.notifications.add(mapper.readValue(item, cls));
		}
		return data;
	}

	/** One page of notifications. */
	public static class NotificationData {
		List<NotificationItem> notifications = new ArrayList<NotificationItem>();
		String lastPage;

		public List<NotificationItem> getNotifications() {
			return notifications;
		}

		public String getLastPage() {
			return lastPage;
		}
	}
}
