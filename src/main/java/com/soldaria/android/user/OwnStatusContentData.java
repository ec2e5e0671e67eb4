package com.soldaria.android.user;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's own status updates on the social destinations (hub/OwnStatusContent): for each
 * destination, the people (the user) with their status, and its likes and comments.
 */
public class OwnStatusContentData {
	/**
	 * Unlike the inner lists' helpers, this list has no default and stays null until something
	 * sets it.
	 */
	public ArrayList<OwnContent> ownContent;

	public ArrayList<OwnContent> getOwnContent() {
		return ownContent;
	}

	@Override
	public String toString() {
		return "OwnStatusContentData " + ownContent;
	}

	/**
	 * A null or empty list gives null, so every getFirst caller must handle null. Entries after
	 * the first are ignored.
	 */
	private static <T> T first(List<T> list) {
		return list == null || list.isEmpty() ? null : list.get(0);
	}

	/**
	 * Only the first destination and the first people entry are reachable through the getFirst
	 * helpers; the whole destination list is also exposed.
	 */
	public static class OwnContent {
		public List<Destination> destination;
		public List<People> people;

		public List<Destination> getDestination() {
			return destination;
		}

		public Destination getFirstDestination() {
			return first(destination);
		}

		public People getFirstPeople() {
			return first(people);
		}
	}

	public static class Destination {
		public String id;
		public DestinationAttributes attributes;

		public String getId() {
			return id;
		}

		public DestinationAttributes getAttributes() {
			return attributes;
		}
	}

	public static class DestinationAttributes {
		// Error code of the destination's request
		public String code;
		public String destinationSet;

		public String getCode() {
			return code;
		}

		public String getDestinationSet() {
			return destinationSet;
		}
	}

	public static class People {
		public List<Person> person;
		public List<Contents> contents;

		public Person getFirstPerson() {
			return first(person);
		}

		public Contents getFirstContents() {
			return first(contents);
		}
	}

	public static class Person {
		public PersonAttributes attributes;

		public PersonAttributes getAttributes() {
			return attributes;
		}
	}

	public static class PersonAttributes {
		public String id;
		public String userName;
		public String avatar;
		public String status;
		/**
		 * The upload date is kept as a string, without any parsing here.
		 */
		public String dateUploaded;

		public String getId() {
			return id;
		}

		public String getUserName() {
			return userName;
		}

		public String getAvatar() {
			return avatar;
		}

		public String getStatus() {
			return status;
		}

		public String getDateUploaded() {
			return dateUploaded;
		}
	}

	public static class Contents {
		/**
		 * Comments are kept untyped, so readers must cast each entry themselves.
		 */
		public List<Object> comments;
		public List<Item> item;

		public List<Object> getComments() {
			return comments;
		}

		public List<Item> getItem() {
			return item;
		}
	}

	public static class Item {
		public ItemAttributes attributes;

		public ItemAttributes getAttributes() {
			return attributes;
		}
	}

	public static class ItemAttributes {
		/**
		 * The like count is a string, so callers have to parse it and handle null or non-numeric
		 * values.
		 */
		public String numLikes;

		public String getNumLikes() {
			return numLikes;
		}
	}
}
