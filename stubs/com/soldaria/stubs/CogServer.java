package com.soldaria.stubs;

import com.soldaria.midp.Crypto;
import com.soldaria.midp.Element;
import com.soldaria.midp.XML;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import net.cp.stubs.StubAccounts;

/**
 * Stand-in for the Cog sync server (the "Prime"/hub server and the home server it names) that the replication engine
 * (com.soldaria.midp.CRE and Protocol) talks to: XML PDUs POSTed as text/xml, read and written with the app's codec
 * (com.soldaria.midp.XML) and the protocol's tag compression table (the same as Protocol's, kept here as a server
 * keeps its own); client PDUs must pass their integrity check, replies carry one. It listens on localhost only and
 * keeps its state in memory:
 * <ul>
 * <li>rfi: a home server pointing at itself (its upload server at /files);</li>
 * <li>activate: sign-up (type 2) creates the user with the first name, last name and e-mail given (its profile on the
 * AppLink stand-in, through StubAccounts), refused with error 2303 if the name is taken; sign-in (any other
 * type) accepts the user it is given, creating it if new, but refuses a wrong password for a known user with error
 * 2300. Either way a new device is activated and activate-response carries userid, deviceid, username, password;</li>
 * <li>from an activated device: the first changelog request gets the user's CogAccountSettings (class 1400), later
 * ones the objects' updates the server has for the device, or an empty changelog (a priority request:
 * cancelprioritychangelog); everything else is acked;</li>
 * <li>shares: a photo (class 113) waits for the command (115) that follows it once its file is in; the command puts
 * it in the user's media vault and posts it to the destinations it names, as a status share (5007) posts its text.
 * The device is then sent the objects' updates: the photo's upload status STATUS_OK_MEDIAVAULT, the post's last
 * error none, or LAST_DESTINATION_ERROR if a destination's site refuses the server's posts ({@link #refuse}); while
 * the sites are slow ({@link #hold}), the updates wait and a changelog carries changelogondemand (ask again in a
 * second);</li>
 * <li>deactivate: deactivateresponse, and the device is forgotten.</li>
 * <li>files, at /files/userID/deviceID/objectID/propertyID/fileID/offset/key (the key checked):
 * GET answers how many bytes of the file the server holds, POST (encrypted with the server key) adds the rest.</li>
 * </ul>
 */
public class CogServer {
	public static final int DEFAULT_PORT = 18081;
	private static final long ROUND_TRIP_MS = 100;
	/** Where the upload server is. */
	private static final String FILES = "/files/";

	private static final long ACCOUNT_SETTINGS_CLASS = 1400;
	private static final long PHOTO_CLASS = 113;
	private static final long COMMAND_CLASS = 115;
	private static final long FEED_SHARE_CLASS = 5007;
	/** Properties: the photo's upload status; the command's destinations and last error; the share's, its feed. */
	private static final long PHOTO_UPLOAD_STATUS = 18;
	private static final long COMMAND_TARGETS = 1;
	private static final long COMMAND_TARGETS2 = 4;
	private static final long COMMAND_LAST_ERROR = 7;
	private static final long SHARE_FEED_ID = 3;
	private static final long SHARE_LAST_ERROR = 4;
	private static final long STATUS_OK_MEDIAVAULT = 1;
	private static final long LAST_NO_ERROR = 0;
	private static final long LAST_DESTINATION_ERROR = 4;
	private static final long ERR_USERID_NOT_RESOLVED = 2300;
	private static final long ERR_USERID_IN_USE = 2303;
	private static final long ERR_DEVICEDOESNOTEXIST = 2340;
	/** Seconds from 1970 to 1990, the start of Cog time. */
	private static final long COG_EPOCH = 631152000L;
	/** Tag name, short name. */
	private static final String TAGS = "shozu s head h activate ad activate-response ar deactivate da deactivateresponse dr "
			+ "time t encoding ec type y device-reference rf tickle-type tt tickle-address ta version v serviceid si "
			+ "configid ci username un password ps device-capabilities dc integrity i seqid q userid u deviceid d "
			+ "class cs classid c smart-property sp size z changelog l changelogresponse r property p object o "
			+ "objectid j state x natural n integer m string f typedstring g array a el e id b ack k";

	private HttpServer server;
	private final XML xml = new XML();
	private final Map<String, User> users = new HashMap<String, User>();
	private final Map<Long, Device> devices = new HashMap<Long, Device>();
	/** The files uploaded, by user/device/object/property/file. */
	private final Map<String, ByteArrayOutputStream> files = new HashMap<String, ByteArrayOutputStream>();
	/** Destinations whose sites refuse the server's posts */
	private final Set<String> refused = new HashSet<String>();
	/** Whether the destinations' sites are slow: the posts wait until {@link #release} */
	private boolean holding;
	private int priorityRequests;
	private long lastId;

	private static class User {
		final long id;
		final String name;
		final String password;

		User(long id, String name, String password) {
			this.id = id;
			this.name = name;
			this.password = password;
		}
	}

	private static class Device {
		final User user;
		final List<Element> changelog = new ArrayList<Element>();
		/** The photos sent whose commands are not in yet, by object id */
		final Map<Long, Element> photos = new HashMap<Long, Element>();
		/** The updates of the posts that wait for slow sites ({@link #hold}) */
		final List<Element> held = new ArrayList<Element>();
		long seqid;

		Device(User user) {
			this.user = user;
		}
	}

	private CogServer(int port) throws Exception {
		Hashtable<String, String> ctrans = new Hashtable<String, String>();
		Hashtable<String, String> utrans = new Hashtable<String, String>();
		String[] tags = TAGS.split(" ");
		for (int i = 0; i < tags.length; i += 2) {
			ctrans.put(tags[i], tags[i + 1]);
			utrans.put(tags[i + 1], tags[i]);
		}
		xml.setCTrans(ctrans);
		xml.setUTrans(utrans);
		listen(port);
	}

	private void listen(int port) throws java.io.IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public static CogServer start(int port) throws Exception {
		return new CogServer(port);
	}

	public void stop() {
		server.stop(0);
	}

	/**
	 * Makes the site of a destination (its id as the client names it) refuse the server's posts, as a site does whose
	 * account is gone: what is shared there fails.
	 */
	public synchronized void refuse(String destination) {
		refused.add(destination);
	}

	/**
	 * Makes the destinations' sites slow: the posts wait, and a device that asks for its changelog meanwhile is told to
	 * ask again in a second (changelogondemand), until {@link #release}.
	 */
	public synchronized void hold() {
		holding = true;
	}

	/** The posts that waited are done: the devices are sent their updates. */
	public synchronized void release() {
		holding = false;
		for (Device device : devices.values()) {
			device.changelog.addAll(device.held);
			device.held.clear();
		}
	}

	/** How many priority changelog requests the devices have sent. */
	public synchronized int priorityRequests() {
		return priorityRequests;
	}

	/** Listens again after {@link #stop}, on the same port, holding what it held (a server restarted with its data). */
	public void restart() throws Exception {
		listen(server.getAddress().getPort());
	}

	/** The contents of the files uploaded so far. */
	public synchronized Collection<byte[]> files() {
		List<byte[]> contents = new ArrayList<byte[]>();
		for (ByteArrayOutputStream file : files.values()) {
			contents.add(file.toByteArray());
		}
		return contents;
	}

	private void handle(HttpExchange exchange) throws java.io.IOException {
		byte[] reply;
		if (exchange.getRequestURI().getPath().startsWith(FILES)) {
			file(exchange, exchange.getRequestURI().getPath().substring(FILES.length()).split("/"));
			return;
		}
		try (InputStream in = exchange.getRequestBody()) {
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			in.transferTo(body);
			synchronized (this) {
				reply = write(answer(xml.parseDoc(body.toString("UTF-8"), true, true)));
			}
		} catch (Exception e) {
			exchange.sendResponseHeaders(400, -1);
			exchange.close();
			return;
		}
		// a network's round trip: the engine's sender waits for its "sent" state before the reply's (Protocol.waitOn),
		// which a reply on loopback can overtake
		try {
			Thread.sleep(ROUND_TRIP_MS);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		exchange.getResponseHeaders().set("Content-Type", "text/xml");
		exchange.sendResponseHeaders(200, reply.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(reply);
		}
	}

	/** The PDU with its integrity check, as sent. */
	private byte[] write(Element root) throws java.io.IOException {
		root.addChild(new Element("integrity", null, (long) xml.getCrypto().calcCRC(xml.writeDoc(root, true, false)), null));
		return xml.writeDoc(root, true, false).getBytes("UTF-8");
	}

	private void file(HttpExchange exchange, String[] path) throws java.io.IOException {
		String id = String.join("/", Arrays.copyOfRange(path, 0, 5));
		byte[] reply;
		try (InputStream in = exchange.getRequestBody()) {
			byte[] body = in.readAllBytes();
			synchronized (this) {
				String signed = id + "/" + path[5] + "/" + new String(Crypto.SSStr) + new String(Crypto.IVStr);
				ByteArrayOutputStream held = files.get(id);
				if (Long.parseLong(path[6]) != xml.getCrypto().calcCRC(signed)
						|| Long.parseLong(path[5]) != (held == null ? 0 : held.size())) {
					exchange.sendResponseHeaders(403, -1);
					exchange.close();
					return;
				}
				if (held == null) {
					files.put(id, held = new ByteArrayOutputStream());
				}
				if ("POST".equals(exchange.getRequestMethod())) {
					xml.getCrypto().initCrypto();
					held.write(xml.getCrypto().serverKeyCrypto(body, body.length, false));
					Element ack = new Element("shozu");
					ack.addChild(withSeqid(new Element("ack"), 0));
					reply = write(ack);
				} else {
					reply = ("" + held.size()).getBytes("UTF-8");
				}
			}
		}
		exchange.sendResponseHeaders(200, reply.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(reply);
		}
	}

	private Element answer(Element pdu) {
		Element reply = new Element("shozu");
		Element stream;
		if ((stream = pdu.getFirstChild("rfi")) != null) {
			Element home = new Element("homeserver");
			int port = server.getAddress().getPort();
			String[][] parts = {{"host", "localhost"}, {"port", "" + port}, {"path", "/"}, {"dhost", "localhost"},
					{"dport", "" + port}, {"dpath", "/"}, {"uhost", "localhost"}, {"uport", "" + port}, {"upath", FILES.substring(0, FILES.length() - 1)}};
			for (String[] part : parts) {
				Element e = new Element(part[0]);
				e.setString(part[1]);
				home.addChild(e);
			}
			stream = new Element("rfi");
			stream.addChild(home);
		} else if ((stream = pdu.getFirstChild("activate")) != null) {
			stream = activate(stream);
		} else if ((stream = pdu.getFirstChild("deactivate")) != null) {
			devices.remove(number(pdu, "deviceid"));
			stream = withSeqid(new Element("deactivateresponse"), number(stream, "seqid"));
		} else {
			stream = fromDevice(pdu, devices.get(number(pdu, "deviceid")));
		}
		reply.addChild(stream);
		return reply;
	}

	private Element activate(Element activate) {
		long seqid = number(activate, "seqid");
		String name = activate.getFirstChild("username").getB64EncodedString();
		String password = activate.getFirstChild("password").getB64EncodedString();
		if (password.isEmpty() && name.indexOf(':') > 0) {
			// sign-in with a social network (LoginActivity): the user name is the destination alias, and the user who
			// has that account among their destinations is signed in (with their name and password); 2300 if none has
			User owner = withDestination(name);
			if (owner == null) {
				return error(seqid, ERR_USERID_NOT_RESOLVED, "No user has this account connected");
			}
			name = owner.name;
			password = owner.password;
		}
		User user = users.get(name);
		if (number(activate, "type") == 2 && user != null) {
			return error(seqid, ERR_USERID_IN_USE, "User name already in use");
		}
		if (user != null && !user.password.equals(password)) {
			return error(seqid, ERR_USERID_NOT_RESOLVED, "Wrong user name or password");
		}
		if (user == null) {
			user = new User(++lastId, name, password);
			users.put(name, user);
			// the AppLink stand-in accepts the users activated here (in the domain the client names), with this password
			int at = name.indexOf('@');
			Element domain = activate.getFirstChild("domain-name");
			String userName = at < 0 ? name : name.substring(0, at);
			String domainName = at >= 0 ? name.substring(at + 1) : domain != null ? domain.getString() : "";
			StubAccounts.register(userName, domainName, password, user.id);
			if (number(activate, "type") == 2) {
				// the new user's profile there starts with the name and e-mail given at sign-up
				StubAccounts.signUp(userName, domainName, activate.getFirstChild("first-name").getB64EncodedString(),
						activate.getFirstChild("last-name").getB64EncodedString(),
						activate.getFirstChild("email").getB64EncodedString());
			}
		}
		long deviceId = ++lastId;
		Device device = new Device(user);
		Element settings = new Element("object");
		settings.addChild(new Element("classid", null, ACCOUNT_SETTINGS_CLASS, null));
		settings.addChild(new Element("objectid", null, deviceId << 24, null));
		settings.addChild(new Element("state", null, 0L, null));
		settings.addChild(new Element("time", null, System.currentTimeMillis() / 1000 - COG_EPOCH, null));
		Element username = new Element("property");
		username.addChild(new Element("id", null, 0L, null));
		username.addChild(new Element("string", name));
		settings.addChild(username);
		device.changelog.add(settings);
		devices.put(deviceId, device);

		Element response = withSeqid(new Element("activate-response"), seqid);
		response.addChild(new Element("userid", null, user.id, null));
		response.addChild(new Element("deviceid", null, deviceId, null));
		response.addChild(new Element("username", name));
		response.addChild(new Element("password", password));
		return response;
	}

	/**
	 * @return the user who has the account of the destination alias among their destinations on the AppLink stand-in
	 * (named there user@domain, here with or without the domain), or null
	 */
	private User withDestination(String alias) {
		String owner = StubAccounts.withDestination(alias);
		User user = owner == null ? null : users.get(owner);
		return user != null || owner == null ? user : users.get(owner.substring(0, owner.indexOf('@')));
	}

	private Element fromDevice(Element pdu, Device device) {
		Vector<Element> streams = pdu.getChildren();
		long seqid = 0;
		for (Element stream : streams) {
			seqid = Math.max(seqid, number(stream, "seqid"));
		}
		if (device == null) {
			return error(seqid, ERR_DEVICEDOESNOTEXIST, "Device is not activated");
		}
		for (Element stream : streams) {
			if (stream.equals("object")) {
				post(device, stream);
			}
		}
		boolean priority = pdu.getFirstChild("prioritychangelog") != null;
		priorityRequests += priority ? 1 : 0;
		if (!priority && pdu.getFirstChild("changelog") == null) {
			return withSeqid(new Element("ack"), seqid);
		}
		if (priority && device.changelog.isEmpty() && device.held.isEmpty()) {
			return new Element("cancelprioritychangelog");
		}
		Element response = new Element("changelogresponse");
		for (Element object : device.changelog) {
			response.addChild(withSeqid(object, ++device.seqid));
		}
		device.changelog.clear();
		if (!device.held.isEmpty()) {
			Element onDemand = new Element("changelogondemand");
			onDemand.addChild(new Element("reconnect", null, 1L, null));
			response.addChild(onDemand);
		}
		return response;
	}

	/**
	 * Takes an object the device sent: a photo waits for its command; a command puts its photos in the media vault and
	 * posts them, a status share its text, to the destinations it names; the device is sent their updates.
	 */
	private void post(Device device, Element object) {
		List<Element> updates = holding ? device.held : device.changelog;
		long classId = number(object, "classid");
		if (classId == PHOTO_CLASS) {
			device.photos.put(number(object, "objectid"), object);
		} else if (classId == COMMAND_CLASS || classId == FEED_SHARE_CLASS) {
			for (String target : classId == COMMAND_CLASS ? strings(object, COMMAND_TARGETS) : List.<String>of()) {
				Element photo = device.photos.remove(Long.valueOf(target));
				if (photo != null) {
					updates.add(update(photo, PHOTO_UPLOAD_STATUS, STATUS_OK_MEDIAVAULT));
				}
			}
			boolean posted = true;
			for (String destination : strings(object, classId == COMMAND_CLASS ? COMMAND_TARGETS2 : SHARE_FEED_ID)) {
				posted &= !refused.contains(destination);
			}
			updates.add(update(object, classId == COMMAND_CLASS ? COMMAND_LAST_ERROR : SHARE_LAST_ERROR,
					posted ? LAST_NO_ERROR : LAST_DESTINATION_ERROR));
		}
	}

	/** The update of an object: one natural property changed. */
	private static Element update(Element object, long property, long value) {
		Element update = new Element("update");
		for (String name : new String[] { "classid", "objectid", "state" }) {
			update.addChild(new Element(name, null, number(object, name), null));
		}
		update.addChild(new Element("time", null, System.currentTimeMillis() / 1000 - COG_EPOCH, null));
		Element changed = new Element("property");
		changed.addChild(new Element("id", null, property, null));
		changed.addChild(new Element("natural", null, value, null));
		update.addChild(changed);
		return update;
	}

	/** The strings of an object's property: a string, or the elements of an array of strings. */
	private static List<String> strings(Element object, long id) {
		List<String> strings = new ArrayList<String>();
		for (Element property : object.getChildren("property")) {
			if (number(property, "id") == id) {
				Element array = property.getFirstChild("array");
				for (Element value : array == null ? List.of(property) : array.getChildren("el")) {
					strings.add(value.getFirstChild("string").getB64EncodedString());
				}
			}
		}
		return strings;
	}

	private static Element error(long seqid, long number, String description) {
		Element error = withSeqid(new Element("error"), seqid);
		error.addChild(new Element("number", null, number, null));
		Element text = new Element("description");
		text.setString(description);
		error.addChild(text);
		return error;
	}

	private static Element withSeqid(Element stream, long seqid) {
		stream.insertChild(new Element("seqid", null, seqid, null), 0);
		return stream;
	}

	private static long number(Element parent, String name) {
		Element child = parent.getFirstChild(name);
		return child == null ? 0 : child.getNumber();
	}
}
