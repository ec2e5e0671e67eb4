package com.soldaria.android.ui.settings;

import com.soldaria.android.ui.settings.AvailableDestinations.AvailDestination;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import net.cp.applink.AppLinkTask$AppLinkTaskResponseParser;

import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.ObjectMapper;

/**
 * The social-network destinations the user has added (hub/ListUserDestinations).
 */
public class UserDestinationsData {
	public List<UserDestination> destinations = new ArrayList<UserDestination>();

	public List<UserDestination> getDestinations() {
		return destinations;
	}

	/**
	 * A destination of the user. Its id is "serviceId:availDestId:serviceConfigPriority"; the same
	 * pair as a long (the config id) is (availDestId << 16) + serviceConfigPriority.
	 */
	public static class UserDestination {
		public String id;
		public String name;
		public UserDestinationAttributes attributes = new UserDestinationAttributes();

		public String getId() {
			return id;
		}

		public String getName() {
			return name;
		}

		public UserDestinationAttributes getAttributes() {
			return attributes;
		}

		/**
		 * Needs an id with at least two ':' parts. Example: "7:3:2" gives 3.
		 */
		public int getAvailDestId() {
			return Integer.parseInt(id.split(":")[1]);
		}

		/**
		 * Needs all three parts. For "7:3:2", (3 << 16) + 2 = 196610.
		 */
		public long getConfigID() {
			String[] parts = id.split(":");
			return AvailableDestinations.generateActionId(Long.parseLong(parts[1]), Long.parseLong(parts[2]));
		}

		public AvailDestination getAvailDestination() {
			return AvailableDestinations.getAvailDestinationFromId(getAvailDestId());
		}

		/**
		 * Inverse of getConfigID for the dest id: 196610 >> 16 = 3.
		 */
		public static long getAvailDestIdFromLongID(long configId) {
			return configId >> 16;
		}

		/**
		 * Keeps the low 16 bits: 196610 & 0xFFFF = 2. This is exact only while the priority is
		 * below 65536.
		 */
		public static long getServiceConfigPriorityFromAction(long configId) {
			return configId & 0xFFFF;
		}

		/**
		 * A null id never matches, even against another null id.
		 */
		public boolean isSameAccount(UserDestination other) {
			return other != null && id != null && id.equals(other.id);
		}

		/**
		 * Whether the other is this account with a different social-network user.
		 */
		public boolean hasChanged(UserDestination other) {
			// String.valueOf turns null into "null", so two null names count as equal and no
			// NullPointerException is thrown.
			return isSameAccount(other)
					&& !(String.valueOf(attributes.displayUsername).equals(String.valueOf(other.attributes.displayUsername))
							&& String.valueOf(attributes.socialNetworkUsername).equals(String.valueOf(other.attributes.socialNetworkUsername)));
		}

		@Override
		public String toString() {
			return "UserDestination [id=" + id + ", name=" + name + ", user=" + attributes.displayUsername + "]";
		}
	}

	public static class UserDestinationAttributes {
		public String serviceName;
		public String displayUsername;
		public String socialNetworkUsername;
		public String metadataUsername;
		public String metadataAccountUsername;
		public String metadataObj;
		public String avatarURL;
		// Code of the last error of the destination, "0" when none
		public String lastError;

		public String getServiceName() {
			return serviceName;
		}

		public String getDisplayUsername() {
			return displayUsername;
		}

		public String getSocialNetworkUsername() {
			return socialNetworkUsername;
		}

		public String getMetadataUsername() {
			return metadataUsername;
		}

		public String getMetadataAccountUsername() {
			return metadataAccountUsername;
		}

		public String getMetadataObj() {
			return metadataObj;
		}

		public String getAvatarURL() {
			return avatarURL;
		}
	}

	/**
	 * Maps a ListUserDestinations response (also read back from the disk cache).
	 */
	public static class UserDestinationsDataParser implements AppLinkTask$AppLinkTaskResponseParser {
		@Override
		public Object parse(String json) throws IOException {
			ObjectMapper mapper = new ObjectMapper();
			// JSON fields without a matching public field are ignored instead of failing the
			// parse.
			mapper.configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);
			return mapper.readValue(json, UserDestinationsData.class);
		}
	}
}
