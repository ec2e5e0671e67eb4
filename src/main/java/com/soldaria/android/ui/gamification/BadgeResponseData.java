package com.soldaria.android.ui.gamification;

import java.util.List;

/**
 * Badge resources the server sends back for the badges the client holds
 * (nextel/sab/UpdateBadgeResources); a badge with ts -1 is to be deleted.
 */
public class BadgeResponseData {
	/**
	 * Stays null unless the response sets it; the getter passes the null on.
	 */
	public List<BadgeResponseItem> badges;

	public List<BadgeResponseItem> getBadges() {
		return badges;
	}

	@Override
	public String toString() {
		return "BadgeResponseData " + badges;
	}

	public static class BadgeResponseItem {
		public String id;
		public String name;
		public String description;
		/**
		 * A value of -1 marks the badge for deletion.
		 */
		public long ts;
		// Base64 of the icon image
		public String icon;
		public int order;

		public String getId() {
			return id;
		}

		public String getName() {
			return name;
		}

		public String getDescription() {
			return description;
		}

		public long getTs() {
			return ts;
		}

		public String getIcon() {
			return icon;
		}

		public int getOrder() {
			return order;
		}

		@Override
		public String toString() {
			// The icon is left out so logs do not hold the Base64 image.
			return "Badge [" + id + ", " + name + ", ts=" + ts + "]";
		}
	}
}
