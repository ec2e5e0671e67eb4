package net.cp.stubs;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the personal address book (PAB) of the AppLink server: the pab/* commands and
 * core/ExecuteBatch, registered in {@link AppLinkServer}'s table. Each user has, in memory, a main address book, the
 * aggregated one, the Connected Friends one (shown under the Connect account on the phone) and the sync-adaptor ones the
 * client creates, holding contacts and groups (cpab* attributes, each a list of values) with ids, and a change counter:
 * pab/ListChanges returns, page by page, what changed since the client's syncKey, leaving out what that device changed itself.
 * Contact photos come in with pab/ImportContactPhoto and go out from pab/Downloader.
 */
public class PabCommands {
	/** Address book types (TableAddressBook.CP_PAB_ABTYPE_*) */
	public static final int TYPE_OTHER = 0, TYPE_AGGREGATED = 2, TYPE_CLIENT_SYNC_ADAPTOR = 3, TYPE_CONNECTED_FRIENDS = 5;
	/** Result code of an id the address book does not hold */
	public static final int NOT_FOUND = 3027;
	/** How the client names a contact of its own in an attribute: address book id + this + its PIM id */
	private static final String PIM_REF = "/cnt/PIM-";

	/** An address book */
	public static class Book {
		public final String id, name, accountName, serviceName;
		public final int type;

		Book(String id, String name, int type, String accountName, String serviceName) {
			this.id = id;
			this.name = name;
			this.type = type;
			this.accountName = accountName;
			this.serviceName = serviceName;
		}

		JSONObject toJson() throws Exception {
			return new JSONObject().put("id", id).put("attributes", new JSONObject().put("name", name).put("type", type)
					.put("system", String.valueOf(type != TYPE_CLIENT_SYNC_ADAPTOR))
					.putOpt("syncAdaptorAccountName", accountName).putOpt("syncAdaptorServiceName", serviceName));
		}
	}

	/** A contact or a group */
	public static class Item {
		public final String id, bookId;
		public final boolean group;
		public final Map<String, List<String>> attributes = new LinkedHashMap<String, List<String>>();
		public boolean deleted;
		public byte[] photo;
		long created, changed;
		// the devices that created it and that changed it last (null: the server side)
		String createdBy, changedBy;

		Item(String id, String bookId, boolean group) {
			this.id = id;
			this.bookId = bookId;
			this.group = group;
		}

		public String get(String attribute) {
			List<String> values = attributes.get(attribute);
			return values == null || values.isEmpty() ? null : values.get(0);
		}
	}

	/** What the server holds for one user */
	public static class Store {
		public final List<Book> books = new ArrayList<Book>();
		public final Map<String, Item> items = new LinkedHashMap<String, Item>();
		private long seq;
		private int nextId;
		// the pages of ListChanges being read, by device
		private final Map<String, List<JSONObject[]>> pending = new HashMap<String, List<JSONObject[]>>();

		Store() {
			books.add(new Book(newId(), "Personal", TYPE_OTHER, null, null));
			books.add(new Book(newId(), "Aggregated", TYPE_AGGREGATED, null, null));
			books.add(new Book(newId(), "Connected Friends", TYPE_CONNECTED_FRIENDS, null, null));
		}

		private String newId() {
			return String.valueOf(++nextId);
		}

		public Book book(int type) {
			for (Book book : books) {
				if (book.type == type) {
					return book;
				}
			}
			return null;
		}

		Book bookById(String id) {
			for (Book book : books) {
				if (book.id.equals(id)) {
					return book;
				}
			}
			return null;
		}

		/**
		 * The contacts (not deleted) of an address book.
		 */
		public List<Item> contacts(String bookId) {
			List<Item> result = new ArrayList<Item>();
			for (Item item : items.values()) {
				if (!item.group && !item.deleted && item.bookId.equals(bookId)) {
					result.add(item);
				}
			}
			return result;
		}

		Item live(String id, boolean group) {
			Item item = items.get(id);
			return item == null || item.deleted || item.group != group ? null : item;
		}

		/**
		 * Adds a contact or group; device is null for a change made on the server side.
		 */
		public Item add(String bookId, boolean group, Map<String, List<String>> attributes, String device) {
			Item item = new Item(newId(), bookId, group);
			item.createdBy = device;
			items.put(item.id, item);
			modify(item, attributes, device);
			item.created = item.changed;
			return item;
		}

		/**
		 * Sets the given attributes (each replaces all values of its name); an empty list removes the attribute.
		 */
		public void modify(Item item, Map<String, List<String>> attributes, String device) {
			for (Map.Entry<String, List<String>> attribute : attributes.entrySet()) {
				if (attribute.getValue().isEmpty()) {
					item.attributes.remove(attribute.getKey());
				} else {
					item.attributes.put(attribute.getKey(), new ArrayList<String>(attribute.getValue()));
				}
			}
			changed(item, device);
		}

		public void delete(Item item, String device) {
			item.deleted = true;
			changed(item, device);
		}

		private void changed(Item item, String device) {
			item.changed = ++seq;
			item.changedBy = device;
		}

		/**
		 * The contact of the address book that the client knows under this PIM id.
		 */
		private String resolve(String value) {
			int ref = value.indexOf(PIM_REF);
			if (ref < 0) {
				return value;
			}
			String bookId = value.substring(0, ref), pimId = value.substring(ref + PIM_REF.length());
			for (Item item : contacts(bookId)) {
				if (pimId.equals(item.get("cpabClientPIMID"))) {
					return item.id;
				}
			}
			return value;
		}

		/**
		 * The changes since syncKey that the device did not make, as [contact or group, change].
		 */
		private List<JSONObject[]> changes(long since, String device) throws Exception {
			List<Item> changed = new ArrayList<Item>();
			for (Item item : items.values()) {
				if (item.changed > since && !(item.deleted && item.created > since) && !device.equals(item.changedBy)) {
					changed.add(item);
				}
			}
			Collections.sort(changed, (a, b) -> Long.compare(a.changed, b.changed));
			List<JSONObject[]> result = new ArrayList<JSONObject[]>();
			for (Item item : changed) {
				int opType = item.deleted ? 3 : item.created > since && !device.equals(item.createdBy) ? 1 : 2;
				JSONObject attributes = new JSONObject().put("@addressBookId", new JSONArray().put(item.bookId));
				if (!item.deleted) {
					for (Map.Entry<String, List<String>> attribute : item.attributes.entrySet()) {
						JSONArray values = new JSONArray();
						for (String value : attribute.getValue()) {
							values.put(resolve(value));
						}
						attributes.put(attribute.getKey(), values);
					}
				}
				result.add(new JSONObject[] { new JSONObject().put("group", item.group),
						new JSONObject().put("id", item.id).put("opType", opType).put("attributes", attributes) });
			}
			return result;
		}
	}

	private final Map<AppLinkServer.UserData, Store> stores = new HashMap<AppLinkServer.UserData, Store>();
	private final AppLinkServer server;

	/**
	 * Registers the commands in the server's table.
	 */
	public PabCommands(AppLinkServer server) {
		this.server = server;
		Map<String, AppLinkServer.Command> commands = new LinkedHashMap<String, AppLinkServer.Command>();
		commands.put("pab/ListAddressBooks", (u, p) -> {
			JSONArray books = new JSONArray();
			for (Book book : store(u).books) {
				books.put(book.toJson());
			}
			return ok().put("addressBooks", books);
		});
		commands.put("pab/ReadAddressBook", (u, p) -> {
			String id = p.get("addressBookId");
			Book book = id == null || id.isEmpty() ? store(u).book(TYPE_OTHER) : store(u).bookById(id);
			return book == null ? fail(NOT_FOUND, id) : ok().put("addressBook", book.toJson());
		});
		commands.put("pab/CreateSyncAdaptorAddressBook", (u, p) -> {
			Store store = store(u);
			for (Book book : store.books) {
				if (book.type == TYPE_CLIENT_SYNC_ADAPTOR && book.accountName.equals(p.get("accountName"))
						&& book.serviceName.equals(p.get("serviceName"))) {
					return ok().put("id", book.id);
				}
			}
			Book book = new Book(store.newId(), p.get("name"), TYPE_CLIENT_SYNC_ADAPTOR, p.get("accountName"), p.get("serviceName"));
			store.books.add(book);
			return ok().put("id", book.id);
		});
		commands.put("pab/CreateContact", (u, p) -> create(store(u), p, false));
		commands.put("pab/CreateGroup", (u, p) -> create(store(u), p, true));
		commands.put("pab/ModifyContact", (u, p) -> modify(store(u), p, p.get("contactId"), false));
		commands.put("pab/ModifyGroup", (u, p) -> modify(store(u), p, p.get("groupId"), true));
		commands.put("pab/DeleteContacts", (u, p) -> delete(store(u), p, p.get("contactIds"), false));
		commands.put("pab/DeleteGroups", (u, p) -> delete(store(u), p, p.get("groupIds"), true));
		commands.put("pab/EmptyAddressBook", (u, p) -> {
			Store store = store(u);
			String id = p.get("addressBookId");
			Book book = id == null || id.isEmpty() ? store.book(TYPE_OTHER) : store.bookById(id);
			for (Item item : store.items.values()) {
				if (!item.deleted && item.bookId.equals(book.id)) {
					store.delete(item, p.get("pabDeviceId"));
				}
			}
			return ok();
		});
		commands.put("pab/RemoveSyncDeviceData", (u, p) -> {
			// the device starts again from nothing: what it made is new to it
			for (String device : p.get("deviceList").split(",")) {
				for (Item item : store(u).items.values()) {
					if (device.equals(item.createdBy)) {
						item.createdBy = null;
					}
					if (device.equals(item.changedBy)) {
						item.changedBy = null;
					}
				}
				store(u).pending.remove(device);
			}
			return ok();
		});
		commands.put("pab/ListChanges", (u, p) -> {
			Store store = store(u);
			String device = p.get("pabDeviceId");
			int page = Math.max(0, Integer.parseInt(p.get("pageIndex")));
			int size = Integer.parseInt(p.get("pageSize"));
			List<JSONObject[]> changes = page == 0 ? null : store.pending.get(device);
			if (changes == null) {
				changes = store.changes(Long.parseLong(p.get("syncKey")), device);
				store.pending.put(device, changes);
			}
			JSONArray contacts = new JSONArray(), groups = new JSONArray();
			for (JSONObject[] change : changes.subList(Math.min(changes.size(), page * size),
					Math.min(changes.size(), (page + 1) * size))) {
				(change[0].getBoolean("group") ? groups : contacts).put(change[1]);
			}
			boolean last = (page + 1) * size >= changes.size();
			if (last) {
				store.pending.remove(device);
			}
			// the new key comes with the last page only, so that every page is read against the same changes
			return ok().put("syncKey", last ? String.valueOf(store.seq) : p.get("syncKey")).put("nextPage", last ? -1 : page + 1)
					.put("contacts", contacts).put("groups", groups);
		});
		commands.put("pab/ImportContactPhoto", (u, p) -> {
			Store store = store(u);
			Item item = store.live(p.get("contactId"), false);
			byte[] photo = ((FormParams) p).files.get("importFile");
			if (item == null || photo == null) {
				return fail(NOT_FOUND, p.get("contactId"));
			}
			item.photo = photo;
			Map<String, List<String>> attributes = new HashMap<String, List<String>>();
			attributes.put("cpabPhoto", Collections.singletonList("/applink/pab/Downloader?dhid=contactPhotoDownloader&contactId=" + item.id));
			attributes.put("@cpabPhotoHash", Collections.singletonList(String.valueOf(Arrays.hashCode(photo))));
			store.modify(item, attributes, p.get("pabDeviceId"));
			return ok();
		});
		commands.put("core/ExecuteBatch", (u, p) -> {
			JSONArray responses = new JSONArray();
			List<String> services = values(p, "commandService"), names = values(p, "commandName"), params = values(p, "commandParams");
			for (int i = 0; i < names.size(); i++) {
				String index = names.get(i).substring(0, names.get(i).indexOf(':'));
				String encoded = params.get(i).substring(index.length() + 1);
				FormParams commandParams = FormParams.decode(new String(Base64.getDecoder().decode(encoded), "UTF-8"));
				commandParams.put("u", p.get("u"));
				commandParams.put("d", p.get("d"));
				AppLinkServer.Command command = commands.get(services.get(i).substring(index.length() + 1) + "/"
						+ names.get(i).substring(index.length() + 1));
				JSONObject reply = command.run(u, commandParams);
				JSONObject result = new JSONObject();
				if ("true".equals(reply.optString("success"))) {
					result.put("code", 0).put("id", reply.optString("id"));
				} else {
					JSONObject error = reply.getJSONArray("error").getJSONObject(0);
					result.put("code", error.getInt("result")).put("message", error.getString("message")).put("information", "");
				}
				responses.put(new JSONObject().put("commandId", index).put("results", new JSONArray().put(result)));
			}
			return ok().put("responses", responses);
		});
		for (Map.Entry<String, AppLinkServer.Command> command : commands.entrySet()) {
			server.handle(command.getKey(), command.getValue());
		}
	}

	/**
	 * What the server holds for a user (the three standard address books on first use).
	 */
	public Store store(AppLinkServer.UserData user) {
		Store store = stores.get(user);
		if (store == null) {
			store = new Store();
			stores.put(user, store);
		}
		return store;
	}

	/**
	 * pab/Downloader: the photo of a contact (contactId), for the user named by u, d and selfAuthPassword.
	 */
	void download(HttpExchange exchange) throws IOException {
		FormParams p = FormParams.decode(exchange.getRequestURI().getRawQuery());
		byte[] photo = null;
		int code = 403;
		if (StubAccounts.check(p.get("u"), p.get("d"), p.get("selfAuthPassword"))) {
			synchronized (server) {
				try {
					Item item = store(server.user(p.get("u"), p.get("d"))).live(p.get("contactId"), false);
					photo = item == null ? null : item.photo;
				} catch (Exception e) {
					throw new IOException(e);
				}
			}
			code = photo == null ? 404 : 200;
		}
		exchange.getResponseHeaders().set("Content-Type", "image/jpeg");
		exchange.sendResponseHeaders(code, photo == null ? -1 : photo.length);
		if (photo != null) {
			exchange.getResponseBody().write(photo);
		}
		exchange.close();
	}

	private static JSONObject create(Store store, Map<String, String> p, boolean group) throws Exception {
		String bookId = p.get("addressBookId");
		if (store.bookById(bookId) == null) {
			return fail(NOT_FOUND, bookId);
		}
		return ok().put("id", store.add(bookId, group, attributes(p), p.get("pabDeviceId")).id);
	}

	private static JSONObject modify(Store store, Map<String, String> p, String id, boolean group) throws Exception {
		Item item = store.live(id, group);
		if (item == null) {
			return fail(NOT_FOUND, id);
		}
		store.modify(item, attributes(p), p.get("pabDeviceId"));
		return ok().put("id", id);
	}

	private static JSONObject delete(Store store, Map<String, String> p, String ids, boolean group) throws Exception {
		JSONArray errors = new JSONArray();
		for (String id : ids.split(",")) {
			Item item = store.live(id, group);
			if (item == null) {
				errors.put(error(NOT_FOUND, id).put("failedId", id));
			} else {
				store.delete(item, p.get("pabDeviceId"));
			}
		}
		return errors.length() == 0 ? ok() : new JSONObject().put("success", "false").put("error", errors);
	}

	/**
	 * The cpab* attributes of a request; del_X removes X.
	 */
	private static Map<String, List<String>> attributes(Map<String, String> p) {
		Map<String, List<String>> attributes = new LinkedHashMap<String, List<String>>();
		for (String name : p.keySet()) {
			if (name.startsWith("cpab")) {
				attributes.put(name, values(p, name));
			} else if (name.startsWith("del_cpab")) {
				attributes.put(name.substring(4), new ArrayList<String>());
			}
		}
		return attributes;
	}

	private static List<String> values(Map<String, String> p, String name) {
		return p instanceof FormParams ? ((FormParams) p).all(name) : Collections.singletonList(p.get(name));
	}

	private static JSONObject ok() throws Exception {
		return new JSONObject().put("success", "true");
	}

	private static JSONObject error(int result, String message) throws Exception {
		return new JSONObject().put("result", result).put("serverCode", result).put("message", "not found: " + message);
	}

	private static JSONObject fail(int result, String message) throws Exception {
		return new JSONObject().put("success", "false").put("error", new JSONArray().put(error(result, message)));
	}
}
