package com.soldaria.android.utils;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;
import android.text.InputType;
import android.widget.EditText;

import com.soldaria.android.R;
import com.soldaria.android.configuration.Capabilities;
import com.soldaria.android.configuration.Environments;
import com.soldaria.android.ui.ActivateParams;
import com.soldaria.android.ui.settings.AvailableDestinations;
import com.soldaria.android.ui.settings.AvailableDestinations.AvailDestination;
import com.soldaria.midp.ServiceProperties;
import com.soldaria.midp.ShoZuService;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

import net.cp.contacts.AccountInfo;
import net.cp.contacts.MinimalContactDetails;
import net.cp.contacts.impl.datatype.CSocial;

/**
 * Application-wide helpers: the global context, the signed-in user and its stored credentials, the device and
 * network state, shared preferences, and small array, string and filter helpers.
 */
public class Utils {

	/**
	 * These are keys in the default shared preferences. Renaming one loses the value stored under
	 * the old name.
	 */
	private static final String PREF_USERNAME = "USERNAME";
	private static final String PREF_PASSWORD = "PASSWORD";
	private static final String PREF_DOMAIN = "DOMAIN";
	private static final String PREF_SIM_SWAP_CHECK = "SIM_SWAP_CHECK";
	private static final String PREF_SIGNUP_USERNAME = "SIGNUP_USERNAME";
	private static final String PREF_SIGNUP_PASSWORD = "SIGNUP_PASSWORD";
	private static final String PREF_SIGNUP_FIRSTNAME = "SIGNUP_FIRSTNAME";
	private static final String PREF_SIGNUP_LASTNAME = "SIGNUP_LASTNAME";
	private static final String PREF_SIGNUP_EMAIL = "SIGNUP_EMAIL";
	private static final String PREF_SIGNUP_DELAY = "SIGNUP_DELAY";

	/** The AppLink path of the downloads (photos) relative to the server, before its context path. */
	private static final String APPLINK_CONTEXT = "/cp";

	/**
	 * Returned by seekInArray when nothing is found.
	 */
	private static final int NOT_FOUND = -1;

	private static Context sContext;

	/**
	 * Must be called before any helper that uses sContext, or those helpers throw
	 * NullPointerException.
	 */
	public static void setGlobalContext(Context context) {
		sContext = context;
	}

	public static Context getContext() {
		return sContext;
	}

	/**
	 * @return The locale the client runs in
	 */
	public static Locale getClientLocale() {
		return Locale.getDefault();
	}

	public static String getClientLocaleString() {
		return getClientLocale().toString();
	}

	public static String getClientLanguage() {
		return getClientLocale().getLanguage();
	}

	/**
	 * @return The locale of the dates written by the AppLink server
	 */
	public static Locale getApplinkLocale() {
		// A fixed locale, so server dates parse the same whatever the device language.
		return Locale.US;
	}

	public static String getClientVersion() {
		try {
			// Returns null when the package cannot be found.
			return sContext.getPackageManager().getPackageInfo(sContext.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			Ln.e(e, "Package %s not found", sContext.getPackageName());
			return null;
		}
	}

	public static String getClientType() {
		return sContext.getString(R.string.client_type);
	}

	public static String getClientFamily() {
		return sContext.getString(R.string.client_family);
	}

	public static String getPhoneManufacturer() {
		return Build.MANUFACTURER;
	}

	public static String getPhoneModel() {
		return Build.MODEL;
	}

	public static boolean isEmulator() {
		return Build.FINGERPRINT.startsWith("generic") || Build.PRODUCT.contains("sdk");
	}

	// ---------------------------------------------------------------- user and credentials

	/**
	 * Stores the user name of the signed-in (or signing-in) user, and its domain: the part after an '@', or else the
	 * default domain of the current environment.
	 */
	public static void setUserName(String userName) {
		setSharedPreference(PREF_USERNAME, userName);
		// Splits at the first '@'. "ann@host" stores "ann@host" and the domain "host", while "ann"
		// stores the environment's default domain. A null name removes the stored name but still
		// sets the default domain.
		int at = userName == null ? -1 : userName.indexOf('@');
		setSharedPreference(PREF_DOMAIN, at >= 0 ? userName.substring(at + 1)
				: Environments.getInstance().getCurrentEnvironment().getDefaultDomain());
	}

	public static void setUserPassword(String password) {
		setSharedPreference(PREF_PASSWORD, password);
	}

	public static String getUserPassword() {
		return getSharedPreference(PREF_PASSWORD);
	}

	/**
	 * @return The user name without its domain, or null if no user is stored
	 */
	public static String getUser() {
		String userName = getSharedPreference(PREF_USERNAME);
		int at = userName == null ? -1 : userName.indexOf('@');
		// "ann@host" gives "ann". A name without '@' is returned as it is.
		return at < 0 ? userName : userName.substring(0, at);
	}

	public static String getDomain() {
		return getSharedPreference(PREF_DOMAIN);
	}

	/**
	 * @return The user name and its domain (empty when unknown)
	 */
	public static String[] getUserAndDomain() {
		String domain = getDomain();
		// The user stays null when no user is stored.
		return new String[] { getUser(), domain == null ? "" : domain };
	}

	/**
	 * Forgets the stored user and its credentials.
	 */
	public static void forgetUser() {
		// The sign-up credentials and the SIM check value are stored under other keys, so they are
		// kept.
		removedSharedPreference(PREF_USERNAME);
		removedSharedPreference(PREF_PASSWORD);
		removedSharedPreference(PREF_DOMAIN);
	}

	/**
	 * @return Whether a user is stored: signed in, or signing in
	 */
	public static boolean isSignedIn() {
		// A stored empty name counts as not signed in.
		return Strings.notEmpty(getSharedPreference(PREF_USERNAME));
	}

	/**
	 * @return The query parameters naming the signed-in user, to append to a URL that already has a query
	 */
	public static String addUserAndDomainParams(String url) {
		// The values are inserted as they are, without encoding, and a null value is written as
		// "null".
		return url + String.format("&userName=%s&domainName=%s", getUser(), getDomain());
	}

	/**
	 * @return The full URL of a photo the AppLink server gives as a path ("/applink/pab/Downloader?..."); other URLs
	 *         as they are
	 */
	public static String getProfilePhotoAppLinkURL(String photo) {
		// photo must not be null.
		if (!photo.startsWith("/")) {
			return photo;
		}
		String server = Environments.getInstance().getCurrentEnvironment().getApplinkServer();
		int context = server.indexOf(APPLINK_CONTEXT + "/");
		return (context >= 0 ? server.substring(0, context) : server.replaceAll("/+$", "")) + APPLINK_CONTEXT + photo;
	}

	/**
	 * @return The alias a social network user signs in with
	 */
	public static String buildDestinationAlias(int destinationId, String snUserId) {
		// For example, 12 and "abc" give "12:abc".
		return destinationId + ":" + snUserId;
	}

	// ---------------------------------------------------------------- sign-up credentials from the setup wizard

	/**
	 * Stores the credentials to sign up or in with, and has the running service use them; a service started later
	 * uses them when it starts.
	 */
	public static void saveSignupCredentialsAndNotify(Context context, ActivateParams params) {
		PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putString(PREF_SIGNUP_USERNAME, params.getUsername())
				.putString(PREF_SIGNUP_PASSWORD, params.getPassword())
				.putString(PREF_SIGNUP_FIRSTNAME, params.getFirstname())
				.putString(PREF_SIGNUP_LASTNAME, params.getLastname())
				.putString(PREF_SIGNUP_EMAIL, params.getEmail())
				.putLong(PREF_SIGNUP_DELAY, params.getActivationDelay())
				.commit();
		ShoZuService service = ShoZuService.getServiceOrNull();
		if (service != null) {
			service.doAutoSignupCheck();
		}
	}

	/**
	 * @return The stored sign-up credentials, or null if there are none
	 */
	public static ActivateParams getSignupCredentials(Context context) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// The delay key marks a complete set of stored credentials. Without it, null is returned
		// even if other sign-up keys exist.
		if (!prefs.contains(PREF_SIGNUP_DELAY)) {
			return null;
		}
		ActivateParams params = new ActivateParams(context);
		params.setUsername(prefs.getString(PREF_SIGNUP_USERNAME, null));
		params.setPassword(prefs.getString(PREF_SIGNUP_PASSWORD, null));
		params.setFirstname(prefs.getString(PREF_SIGNUP_FIRSTNAME, null));
		params.setLastname(prefs.getString(PREF_SIGNUP_LASTNAME, null));
		params.setEmail(prefs.getString(PREF_SIGNUP_EMAIL, null));
		params.setActivationDelay(prefs.getLong(PREF_SIGNUP_DELAY, 0));
		return params;
	}

	public static void clearSignupCredentials(Context context) {
		// All six keys go in one commit, so none of them is left behind.
		PreferenceManager.getDefaultSharedPreferences(context).edit().remove(PREF_SIGNUP_USERNAME)
				.remove(PREF_SIGNUP_PASSWORD).remove(PREF_SIGNUP_FIRSTNAME).remove(PREF_SIGNUP_LASTNAME)
				.remove(PREF_SIGNUP_EMAIL).remove(PREF_SIGNUP_DELAY).commit();
	}

	// ---------------------------------------------------------------- shared preferences

	private static SharedPreferences getPreferences() {
		return PreferenceManager.getDefaultSharedPreferences(sContext);
	}

	public static String getSharedPreference(String key) {
		return getPreferences().getString(key, null);
	}

	public static void setSharedPreference(String key, String value) {
		// Writes synchronously. A null value removes the key, as SharedPreferences.Editor defines.
		getPreferences().edit().putString(key, value).commit();
	}

	public static void removedSharedPreference(String key) {
		getPreferences().edit().remove(key).commit();
	}

	// ---------------------------------------------------------------- device and network

	private static TelephonyManager getTelephonyManager() {
		return (TelephonyManager) sContext.getSystemService(Context.TELEPHONY_SERVICE);
	}

	public static String getIMEI() {
		return getTelephonyManager().getDeviceId();
	}

	public static String getIMSI() {
		return getTelephonyManager().getSubscriberId();
	}

	/**
	 * @return The mobile country code of the SIM, or null if unknown
	 */
	public static String getMCC() {
		String operator = getTelephonyManager().getSimOperator();
		// The SIM operator is the MCC followed by the MNC. For example, "12345" gives the MCC
		// "123" and the MNC "45". An empty operator gives null.
		return operator != null && operator.length() >= 3 ? operator.substring(0, 3) : null;
	}

	/**
	 * @return The mobile network code of the SIM, or null if unknown
	 */
	public static String getMNC() {
		String operator = getTelephonyManager().getSimOperator();
		// At least 4 characters are required so that some MNC follows the 3-digit MCC.
		return operator != null && operator.length() >= 4 ? operator.substring(3) : null;
	}

	/**
	 * @param allowSpoof Whether a configured stand-in number may be returned when the SIM gives none
	 * @return The phone number of the device
	 */
	public static String getMSISDN(boolean allowSpoof) {
		String msisdn = getTelephonyManager().getLine1Number();
		// Falls back to the configured value only when the SIM gives no number and allowSpoof is
		// true.
		return Strings.isEmpty(msisdn) && allowSpoof
				? ServiceProperties.getInstance().getDynamicString(ServiceProperties.SPOOF_MSISDN) : msisdn;
	}

	/**
	 * @return The push-to-talk numbers of the device: the iDEN line of a dual-SIM device
	 */
	public static List<String> getPTTs() {
		// The list is empty unless the device is configured as dual-SIM and has an iDEN number.
		List<String> ptts = new ArrayList<String>();
		if (Capabilities.isEnabled(Capabilities.DUAL_SIM_DEVICE)) {
			String idenPTN = new SIMHelper(sContext).getSIMData().idenPTN;
			if (Strings.notEmpty(idenPTN)) {
				ptts.add(idenPTN);
			}
		}
		return ptts;
	}

	/**
	 * @return Whether the servers find the phone number of the device themselves, so that signing up needs none
	 */
	public static boolean externalMsisdnLookupSupported() {
		return sContext.getResources().getBoolean(R.bool.external_msisdn_lookup_supported);
	}

	/**
	 * Remembers the SIM in the device, to tell later whether it was swapped.
	 */
	public static void setSimSwapCheckString() {
		// A null IMSI removes the stored value.
		setSharedPreference(PREF_SIM_SWAP_CHECK, getIMSI());
	}

	public static void forgetSimSwapCheckString() {
		removedSharedPreference(PREF_SIM_SWAP_CHECK);
	}

	/**
	 * @return The SIM remembered by setSimSwapCheckString, or null
	 */
	public static String getSimSwapCheckString() {
		return getSharedPreference(PREF_SIM_SWAP_CHECK);
	}

	public static boolean isNetworkAvailable() {
		ConnectivityManager cm = (ConnectivityManager) sContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// Requires a connected network, not only one that is connecting.
		return info != null && info.isConnected();
	}

	public static int pxGivenDp(float dp) {
		// Adding 0.5 rounds to the nearest pixel. For example, 3 dp at density 1.5 is 4.5, which
		// becomes 5.
		return (int) (dp * sContext.getResources().getDisplayMetrics().density + 0.5f);
	}

	/**
	 * @return The folder pictures taken by the application go to
	 */
	public static File getPicsFolder() {
		File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
				sContext.getString(R.string.app_name));
		// mkdirs also creates missing parents and leaves an existing folder as it is.
		folder.mkdirs();
		return folder;
	}

	/**
	 * Decodes the image file scaled down to fit in the given size.
	 */
	public static Bitmap getScaledBitmap(int width, int height, String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass reads only the image size, without decoding pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		// width and height must be positive. The smaller ratio is used so the decoded image still
		// reaches the box on one side. For example, 4096x2048 into 1024x1024 decodes at sample
		// size 2, giving 2048x1024, which is then scaled to 1024x512.
		options.inSampleSize = Math.max(1, Math.min(options.outWidth / width, options.outHeight / height));
		options.inJustDecodeBounds = false;
		Bitmap bitmap = BitmapFactory.decodeFile(path, options);
		if (bitmap == null) {
			return null;
		}
		float scale = Math.min((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
		// Never scales up: an image already inside the box is returned as it was decoded.
		return scale >= 1 ? bitmap : Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
				Math.round(bitmap.getHeight() * scale), true);
	}

	/**
	 * Turns off the keyboard suggestions of the field, unless the device's capabilities want them.
	 */
	public static void setKeyboradSuggestions(EditText text) {
		if (!Capabilities.isEnabled(Capabilities.SHOW_KEYBOARD_SUGGESTIONS)) {
			// The flag is ORed in, so the other input type bits are kept.
			text.setInputType(text.getInputType() | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
		}
	}

	/**
	 * @return The drawable of the flag of the domain, or 0 if there is none
	 */
	public static int getFlagResourceFromDomain(String domain) {
		if (domain == null) {
			return 0;
		}
		// For example, "My.dom-x" gives "flag_my_dom_x_medium". getIdentifier returns 0 when there
		// is no such drawable.
		String name = "flag_" + domain.toLowerCase(Locale.US).replaceAll("[^a-z0-9]", "_") + "_medium";
		return sContext.getResources().getIdentifier(name, "drawable", sContext.getPackageName());
	}

	// ---------------------------------------------------------------- accounts

	public static String connectAccountType() {
		return sContext.getString(R.string.authenticator_account_type);
	}

	/**
	 * @return The name of the Connect account holding the user's connections
	 */
	public static String getConnectionsAccountName() {
		return sContext.getString(R.string.connections_account_name);
	}

	public static boolean accountExists(Account account) {
		// Accounts are equal by name and type.
		return Arrays.asList(AccountManager.get(sContext).getAccountsByType(account.type)).contains(account);
	}

	/**
	 * @return The logo of the destination a Connect account stands for ("destination: user"), or the given icon
	 */
	public static Bitmap getDestinationIcon(AccountInfo account, Bitmap defaultIcon) {
		for (AvailDestination destination : AvailableDestinations.getAvailDestinations()) {
			// Account names start with the destination name and ':'. The first match with a bitmap
			// logo wins, and matches with any other kind of logo are passed over.
			if (account.getAccountName().startsWith(destination.getName() + ":")) {
				Drawable logo = destination.getLogoDrawableOn();
				if (logo instanceof BitmapDrawable) {
					return ((BitmapDrawable) logo).getBitmap();
				}
			}
		}
		return defaultIcon;
	}

	/**
	 * Writes the destination's details into the social rows of the raw contacts of the account.
	 */
	public static void updateRawContactsWithSocialInfo(Account account, AvailDestination destination) {
		ContentValues values = new ContentValues();
		values.put(CSocial.SITE_NAME, destination.getName());
		values.put(CSocial.PROVIDER_CONFIG_ID, destination.getId());
		values.put(CSocial.MAX_CHARACTERS, destination.getStatusMaxLength());
		values.put(CSocial.REPLY_SUPPORTED, destination.isReplyComments() ? 1 : 0);
		values.put(CSocial.COMMENT_SUPPORTED, destination.isCommentsEnabled() ? 1 : 0);
		values.put(CSocial.LIKE_SUPPORTED, destination.isLikesEnabled() ? 1 : 0);
		Cursor rawContacts = sContext.getContentResolver().query(ContactsContract.RawContacts.CONTENT_URI,
				new String[] { ContactsContract.RawContacts._ID },
				ContactsContract.RawContacts.ACCOUNT_NAME + "=? AND " + ContactsContract.RawContacts.ACCOUNT_TYPE + "=?",
				new String[] { account.name, account.type }, null);
		try {
			while (rawContacts.moveToNext()) {
				// Only the CSocial rows of each raw contact are changed.
				int updated = sContext.getContentResolver().update(ContactsContract.Data.CONTENT_URI, values,
						ContactsContract.Data.RAW_CONTACT_ID + "=? AND " + ContactsContract.Data.MIMETYPE + "=?",
						new String[] { rawContacts.getString(0), CSocial.MIMETYPE });
				Ln.d("Set %s social info on %d rows of raw contact %s", destination.getName(), updated, rawContacts.getString(0));
			}
		} finally {
			rawContacts.close();
		}
	}

	/**
	 * @return Whether the contact is no longer in the address book
	 */
	public static boolean isContactDeleted(MinimalContactDetails contact) {
		// A missing contact or contact id counts as deleted.
		if (contact == null || contact.getContactId() == null) {
			return true;
		}
		Cursor cursor = sContext.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI,
				new String[] { ContactsContract.Contacts._ID }, ContactsContract.Contacts._ID + "=?",
				new String[] { contact.getContactIDAsString() }, null);
		try {
			// A null cursor also counts as deleted.
			return cursor == null || cursor.getCount() == 0;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	public static void removeAllConnectAccounts() {
		AccountManager am = AccountManager.get(sContext);
		for (Account account : am.getAccountsByType(connectAccountType())) {
			Ln.d("Removing Connect account %s", account);
			// No callback is given, so an account may still exist when this method returns.
			am.removeAccount(account, null, null);
		}
	}

	// ---------------------------------------------------------------- strings, arrays, numbers

	public static boolean isBlank(String s) {
		// trim makes a whitespace-only string blank.
		return s == null || s.trim().length() == 0;
	}

	public static boolean isNotBlank(String s) {
		return !isBlank(s);
	}

	public static boolean isEmptyList(Collection<?> list) {
		return list == null || list.isEmpty();
	}

	public static void closeQuietly(Closeable closeable) {
		try {
			if (closeable != null) {
				closeable.close();
			}
		} catch (IOException e) {
			Ln.d(e, "Error closing %s", closeable);
		}
	}

	/**
	 * @throws IllegalArgumentException if the value does not fit in an int
	 */
	public static int safeLongToInt(long l) {
		if (l < Integer.MIN_VALUE || l > Integer.MAX_VALUE) {
			throw new IllegalArgumentException(l + " cannot be cast to int without changing its value");
		}
		return (int) l;
	}

	public static long ms2s(long ms) {
		// Integer division truncates toward zero. For example, 1999 ms gives 1 s.
		return ms / 1000;
	}

	/**
	 * @return The index of the first item equal to the given one at or after the start index, or -1
	 */
	public static <T> int seekInArray(T item, T[] array, int startIndex) {
		// startIndex must not be negative. A null array, or a start past the end, gives -1.
		for (int i = startIndex; array != null && i < array.length; i++) {
			// A null item matches a null entry.
			if (item == null ? array[i] == null : item.equals(array[i])) {
				return i;
			}
		}
		return NOT_FOUND;
	}

	public static int seekInArray(long item, long[] array, int startIndex) {
		for (int i = startIndex; array != null && i < array.length; i++) {
			if (array[i] == item) {
				return i;
			}
		}
		return NOT_FOUND;
	}

	public static <T> int seekInVector(Vector<T> vector, T item) {
		return vector.indexOf(item);
	}

	public static Vector<String> createStringVectorFrom(String[] array) {
		// The vector is a copy, so later changes to the array are not reflected in it.
		return array == null ? new Vector<String>() : new Vector<String>(Arrays.asList(array));
	}

	public static Vector<Long> createLongVectorFrom(Long[] array) {
		return array == null ? new Vector<Long>() : new Vector<Long>(Arrays.asList(array));
	}

	/**
	 * @return Whether every item equals the first one
	 */
	public static boolean areContentsTheSame(Object[] array) {
		// A null, empty or one-item array counts as all the same.
		for (int i = 1; array != null && i < array.length; i++) {
			if (array[0] == null ? array[i] != null : !array[0].equals(array[i])) {
				return false;
			}
		}
		return true;
	}

	public static boolean areAllItemsNull(Object[] array) {
		// A null or empty array counts as all null.
		if (array != null) {
			for (Object item : array) {
				if (item != null) {
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * @return Whether a word of the text starts with the prefix
	 */
	public static boolean isMatchedStartsWith(String text, String prefix) {
		// text must not be null. It splits on whitespace and punctuation, so "red-oak" yields
		// "red" and "oak". An empty prefix always matches.
		for (String word : text.split("[\\s\\p{Punct}]+")) {
			if (word.startsWith(prefix)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The contact filter for platforms without {@link java.text.Normalizer} (Froyo): a name matches a typed term
	 * when it, or one of its words, starts with the term, both compared lower-cased and without accents.
	 */
	public static class FroyoFilter {

		/**
		 * Each character maps to the PLAIN character at the same index, so the two strings must
		 * stay the same length and aligned.
		 */
		private static final String ACCENTED = "àáâãäåāçćčèéêëēęìíîïīłñńòóôõöøōùúûüūýÿžźż";
		private static final String PLAIN = "aaaaaaaccceeeeeeiiiiilnnooooooouuuuuyyzzz";

		public static String normalize(String s) {
			// Lower-cased first, because the table holds only lower-case letters. This lets
			// upper-case accented letters match too.
			char[] chars = s.toLowerCase(getClientLocale()).trim().toCharArray();
			for (int i = 0; i < chars.length; i++) {
				int accented = ACCENTED.indexOf(chars[i]);
				if (accented >= 0) {
					chars[i] = PLAIN.charAt(accented);
				}
			}
			return new String(chars);
		}

		/**
		 * @throws IllegalArgumentException if there is no name to match
		 */
		public static boolean isMatched(String name, String term) {
			// term must not be null either, because normalize would throw on it.
			if (name == null) {
				throw new IllegalArgumentException("No name to match against " + term);
			}
			String normalizedName = normalize(name);
			String normalizedTerm = normalize(term);
			// The whole-name check matches terms that span words, such as "red o" against "Red
			// Oak". The word check matches "oak".
			return normalizedName.startsWith(normalizedTerm) || isMatchedStartsWith(normalizedName, normalizedTerm);
		}
	}
}
