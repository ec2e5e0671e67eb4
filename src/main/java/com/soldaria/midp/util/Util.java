package com.soldaria.midp.util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.soldaria.android.admin.AdminUtils;
import com.soldaria.android.ui.settings.UserSettings;
import com.soldaria.android.utils.Ln;
import com.soldaria.android.utils.Strings;
import com.soldaria.android.utils.Utils;
import com.soldaria.midp.ServiceProperties;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.Vector;

import net.cp.connect.nii.Application;

public class Util {

	public static final long[] kOdbDaysInMonth = { 31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31 };
	public static final long kOdbSecondsPerMinute = 60;
	public static final long kObdHoursOneDay = 24;
	public static final long kOdbSecondsPerHour = 60L * kOdbSecondsPerMinute;
	public static final long kOdbMinutesPerDay = kObdHoursOneDay * 60;
	public static final long kOdbSecondsPerDay = kObdHoursOneDay * kOdbSecondsPerHour;
	public static final long kOdbSecondsPerYear = 365 * kOdbSecondsPerDay;
	public static final long kOdbThresholdYear = 1990;
	public static final long kOdbMaximumYear = 2090;
	public static final long kOdbTwentyYears = 631152000L;

	public static int height;
	public static int width;
	public static final int NOT_FOUND = -1;

	/**
	 * Converts a long version (major << 22 | minor << 11 | revision) to its
	 * string form.
	 * 
	 * @param longVersion
	 *            The version, in long format
	 * @return String The string representation of the version
	 */
	public static String longToVersion(long longVersion) {

		String version = "";

		long major = longVersion >> 22;
		long minor = (longVersion >> 11) & 0x7FF;
		long revision = longVersion & 0x3FF;

		version += Long.toString(major);
		version += ".";
		version += Long.toString(minor);
		version += ".";
		version += Long.toString(revision);

		return version;
	}

	/**
	 * Converts a version string to a long version (major << 22 | minor << 11 |
	 * revision)
	 * 
	 * @param versionString
	 *            The version, in string form
	 * @return long The long representation of the version
	 */
	public static long versionToLong(String versionString) {

		long version = 0;

		if ((versionString == null) || versionString.length() == 0)
			return version;

		String[] components = split(versionString, '.');

		long major = Long.parseLong(components[0]);
		long minor = Long.parseLong(components[1]);
		long revision = Long.parseLong(components[2]);

		version = (major << 22) | (minor << 11) | revision;

		return version;
	}

	/**
	 * Returns the high or low word from the long value depending whether or not
	 * highWord is true
	 * 
	 * @param value
	 *            The value to return the word of
	 * @param highWord
	 *            True if the high word is wanted. False for the low word
	 * @return the value of the high or low word as a signed short
	 */
	public static final short getWord(long value, boolean highWord) {
		long word;

		if (highWord) {
			word = (value >>> 16) & 0xFFFF;
		} else {
			word = value & 0xFFFF;
		}

		return (short) word;
	}

	/**
	 * Utility method to split a string based on a delimiter passed as a
	 * character
	 * 
	 * @param inString
	 *            The String to split
	 * @param delimiter
	 *            The delimiter to search for
	 * @return String [] The array of strings delimited by the delimiter
	 */
	public static String[] split(String inString, char delimiter) {

		Vector vectorString = new Vector();
		StringBuffer buffer = new StringBuffer();

		for (int i = 0; i < inString.length(); i++) {
			if (inString.charAt(i) == delimiter) {
				vectorString.addElement(buffer.toString());
				buffer.setLength(0);
			} else {
				buffer.append(inString.charAt(i));
			}
		}

		// Need to add the last item onto list
		vectorString.addElement(buffer.toString());

		vectorString.trimToSize();

		String[] outStrings = new String[vectorString.size()];

		for (int i = 0; i < outStrings.length; ++i) {
			outStrings[i] = (String) vectorString.elementAt(i);
		}
		return outStrings;
	}

	/**
	 * Replaces all instances of the specified pattern (pattern) with
	 * replacement. In the passed string (inString).
	 * 
	 * @param inString
	 * @param pattern
	 * @param replacement
	 */
	public static String replace(String inString, String pattern, String replacement) {
		return (replace(inString, pattern, replacement, false));
	}

	/**
	 * Replaces the first instance of the specified pattern (pattern) with
	 * replacement. In the passed string (inString).
	 * 
	 * @param inString
	 * @param pattern
	 * @param replacement
	 */
	public static String replaceFirst(String inString, String pattern, String replacement) {
		return (replace(inString, pattern, replacement, true));
	}

	/**
	 * Replaces occurrences of pattern with replacement within inString; only
	 * the first one if firstOnly is true. Returns inString unchanged if pattern
	 * or replacement is empty.
	 * 
	 * @param inString
	 * @param pattern
	 * @param replacement
	 * @param firstOnly
	 */
	private static String replace(String inString, String pattern, String replacement, boolean firstOnly) {
		if (replacement.length() == 0) {
			return inString;
		}

		if (pattern.length() == 0) {
			return inString;
		}

		StringBuffer strbuf = new StringBuffer();
		boolean found = false;
		char currChar;
		boolean matched;
		int chModulus = 0;

		for (int chCounter = 0; chCounter < inString.length(); chCounter++) {
			currChar = inString.charAt(chCounter);

			if ((currChar == pattern.charAt(0)) && !found) {
				// The first character matches, so check whether the following
				// characters match the rest of the pattern

				matched = false;

				for (chModulus = 0; chModulus < pattern.length(); chModulus++) {
					if (chCounter + chModulus >= inString.length()
							|| !(inString.charAt(chCounter + chModulus) == pattern.charAt(chModulus))) {
						matched = false;
						break;
					}

					matched = true;
				}

				if (matched) {
					// Change the characters
					strbuf.append(replacement);

					// Move the counter back to where it should be
					// after a change has been made
					chCounter = chCounter + pattern.length() - 1;

					found = firstOnly;
					matched = false;
				} else {
					strbuf.append(currChar);
				}
			} else {
				strbuf.append(currChar);
			}
		}

		inString = strbuf.toString();

		return inString;
	}

	/**
	 * Helper method to check an email address is valid. It must contain an @
	 * and a . and must not contain a comma, # or !.
	 * 
	 * @param emailAddress
	 *            The email address to validate
	 */
	public static boolean isValidEmailAddress(String emailAddress) {
		boolean validUsername = true;

		if (emailAddress.indexOf("@") == NOT_FOUND || emailAddress.indexOf(".") == NOT_FOUND) {
			validUsername = false;
		}

		// Check we haven't got any commas
		if (emailAddress.indexOf(",") > NOT_FOUND) {
			validUsername = false;
		}

		// Check we haven't got any hashes
		if (emailAddress.indexOf("#") > NOT_FOUND) {
			validUsername = false;
		}
		if (emailAddress.indexOf("!") > NOT_FOUND) {
			validUsername = false;
		}

		return validUsername;
	}

	/*
	 * Utility method to format the file size.
	 */
	public static String formatFileSize(int targetSize) {
		double MEGA_BYTE = 1000000;

		String formattedFileSize;

		if ((targetSize / (MEGA_BYTE)) > 1) { // MB
			formattedFileSize = Double.toString((targetSize / 100000) / 10.0) + "MB";
		} else {
			formattedFileSize = Double.toString((targetSize / 100) / 10.0) + "KB";
		}
		return formattedFileSize;
	}

	/**
	 * Helper method to fill '%s' and '%d' with the actual values in the string.
	 * 
	 * @param stringValues
	 * @param integerValues
	 * @param inString
	 * @return String
	 */
	public static String getFilled(String[] stringValues, int[] integerValues, String inString) {
		String filledString = inString;

		if ((stringValues != null) && (stringValues.length > 0)) {
			for (String value : stringValues) {
				filledString = replaceFirst(filledString, "%s", value);
			}
		}

		if ((integerValues != null) && (integerValues.length > 0)) {
			for (int value : integerValues) {
				filledString = replaceFirst(filledString, "%d", Integer.toString(value));
			}
		}

		return filledString;
	}

	/**
	 * Will convert the semi colon separated input email address into comma
	 * separated input email address.
	 * 
	 * @param inputString
	 */
	public static String getCommaSeperatedEmailIds(String inputString) {
		StringBuffer buffer = new StringBuffer();
		String array[] = split(inputString, ';');

		for (int i = 0, size = array.length; i < size; i++) {
			if (i == 0) {
				buffer.append(array[i]);
			} else {
				buffer.append(",");
				buffer.append(array[i]);
			}
		}
		return buffer.toString();

	}

	/**
	 * This method provides the MD5 Hash for input byte array
	 * 
	 * @param byteToHash
	 */
	public static String MD5_Hash(byte[] byteToHash) {
		MessageDigest mda = null;
		String md5 = null;
		try {
			mda = MessageDigest.getInstance("MD5");
			mda.update(byteToHash, 0, byteToHash.length);
			md5 = String.format("%032x", new BigInteger(1, mda.digest()));
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return md5;
	}

	/**
	 * This method provide MD5 hash for the input string
	 * 
	 * @param stringToHash
	 */
	public static String MD5_Hash(String stringToHash) {
		return MD5_Hash(stringToHash.getBytes());
	}

	public static void replaceNullInArray(String[] inputArray, String stringToBeReplace) {
		if (inputArray != null) {
			for (int i = 0, size = inputArray.length; i < size; i++) {
				if (inputArray[i] == null) {
					inputArray[i] = stringToBeReplace;
				}
			}
		}
	}

	public static long[] getDifferenceInOlder(long[] newerJournalKey, long[] olderJournalKey) {
		Vector difference = new Vector();
		long[] outJournalKey = null;
		int index;

		if (newerJournalKey != null) {

			for (long element : newerJournalKey) {
				index = Utils.seekInArray(element, olderJournalKey, 0);

				if (NOT_FOUND == index) {
					difference.add(element);
				}
			}

			int size = difference.size();
			if (size > 0) {
				outJournalKey = new long[size];

				for (int i = 0; i < size; i++) {
					outJournalKey[i] = (Long) difference.elementAt(i);
				}
			}
		}
		return outJournalKey;

	}

	public static String getCurrentTime_EpochAsSecs() {
		return Long.toString(System.currentTimeMillis() / 1000);
	}


	public static Calendar unpackDate(long packedDate) {
		int day = (int) ((packedDate >> 24));
		int month = (int) (((packedDate & 0xff0000) >> 16));
		int year = (int) ((packedDate & 0x00ffff));

		Calendar retval = null;

		if (!(year == 0 && month == 0 && day == 0)) {
			retval = new GregorianCalendar(year, month + 0 - 1, day);
		}

		return retval;
	}

	/**
	 * Will convert the passed date to a long. The day is stored from bit 24
	 * upwards, the month (1 - 12) in bits 16 - 23 and the year in the lowest
	 * 16 bits.
	 * 
	 * @param inDate
	 * @return long
	 */
	public static long packDate(Calendar inDate) {

		long outDate = 0;
		if (null != inDate) {

			// Set and get day
			outDate = (~0xffffffL & ((((long) inDate.get(Calendar.DAY_OF_MONTH))) << 24));

			// Set and get month
			outDate |= (0xff0000L & (((long) inDate.get(Calendar.MONTH) + 0 + 1) << 16));

			// Set and get year
			outDate |= (0xffffL & ((long) inDate.get(Calendar.YEAR)));
		}
		return outDate;

	}

	/**
	 * This method overrides the resources configuration MCC for the dual sim
	 * and stores the overridden MCC in the user settings.
	 * 
	 * @param resource
	 * @param mcc
	 */
	public static void setConfigurationMCC(Resources resource, String mcc) {
		Configuration c = resource.getConfiguration();
		c.mcc = Integer.valueOf(mcc);

		resource.updateConfiguration(c, resource.getDisplayMetrics());

		Ln.d("Changed configuration MCC to %s -> Configuration: %s", mcc, c); //$COM-NON-NLS-1$

		UserSettings.get().setOverridenMCC(mcc);
	}

	public static void setAdminConfig(Context context, Resources resources) {
		if (AdminUtils.initAdminPref(context, Context.MODE_PRIVATE)) {
			Configuration c = resources.getConfiguration();

			Ln.d("Setting AdminApp configuration - initial config: %s", c);

			String sabLocale = AdminUtils.getLocale();
			if (sabLocale != null) {
				Locale l = null;
				if (sabLocale.contains("_")) {
					String[] languageCountry = sabLocale.split("_");
					l = new Locale(languageCountry[0], languageCountry[1]);
				} else {
					l = new Locale(sabLocale);
				}

				Locale.setDefault(l);
				c.locale = l;

				Ln.i("SAB Admin: changed resources configuration to use mock locale=%s", l.toString());
			}

			// Check whether user has overriden default configuration MCC in the
			// Settings menu
			String overridenMCC = UserSettings.get().getOverriddenMCC();
			if (Strings.notEmpty(overridenMCC)) {
				Ln.i("SAB Admin: changed resources configuration to use overridden (dual SIM) MCC=%s", overridenMCC); //$COM-NON-NLS-1$
				c.mcc = Integer.valueOf(overridenMCC);
			}

			String mcc = AdminUtils.getMCC();
			if (!Strings.isEmpty(mcc)) {
				c.mcc = Integer.valueOf(mcc);
				Ln.i("SAB Admin: changed resources configuration to use mock MCC=%s", mcc);
			}

			String mnc = AdminUtils.getMNC();
			if (!Strings.isEmpty(mnc)) {
				c.mnc = Integer.valueOf(mnc);
				Ln.i("SAB Admin: changed resources configuration to use mock MNC=%s", mnc);
			}

			resources.updateConfiguration(c, resources.getDisplayMetrics());
			Ln.d("Overwritten config: %s", c);
		} else {
			// Check whether user has overriden default configuration MCC in the
			// Settings menu
			String overridenMCC = UserSettings.get().getOverriddenMCC();
			if (Strings.notEmpty(overridenMCC)) {
				Ln.i("Changed resources configuration to use overridden (dual SIM) MCC=%s", overridenMCC); //$COM-NON-NLS-1$
				Configuration c = resources.getConfiguration();
				c.mcc = Integer.valueOf(overridenMCC);

				resources.updateConfiguration(c, resources.getDisplayMetrics());
			}
		}
	}

	public static void clearCookies(Context context) {
		CookieSyncManager.createInstance(context);
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.removeAllCookie();
	}

	/**
	 * Returns relevant serialVersionUID based on previous application version.
	 * The candidate values are stored in a per-class R.array resource named
	 * "SUID_" followed by the simple class name. The result is stored in the
	 * user settings.
	 */
	public static long getSUID(Class clazz) {

		String oldAppVersion = UserSettings.get().getOldVersion();
		Long storedSUID = UserSettings.get().getClassSUID(clazz);
		if (storedSUID != -1) {
			Ln.d("Returning serialVersionUID stored in shared prefs for class %s -> %s", clazz.getName(), storedSUID); //$COM-NON-NLS-1$
			return storedSUID;
		}

		String uid = null;
		if (!Strings.notEmpty(oldAppVersion) || !oldAppVersion.contains(".")) {
			Ln.d("Old app version unknown / invalid: %s", oldAppVersion);
		} else {
			String[] oldVersionComponents = Util.split(oldAppVersion, '.');
			Ln.i("About to find serialVersionUID for class %s [v:  %s]", clazz, oldAppVersion); //$COM-NON-NLS-1$

			int resourceID = ServiceProperties.getInstance().getResourceID("SUID_" + clazz.getSimpleName(), "array"); //$COM-NON-NLS-1$

			if (resourceID > 0) {
				Context context = Application.getInstance().getApplicationContext();
				String[] IDs = context.getResources().getStringArray(resourceID);

				if (null != IDs && IDs.length == 4) {

					uid = IDs[3];
					if (oldVersionComponents != null && oldVersionComponents.length == 3) {

						int major = Integer.parseInt(oldVersionComponents[0]);
						int minor = Integer.parseInt(oldVersionComponents[1]);
						int micro = Integer.parseInt(oldVersionComponents[2]);

						Ln.i("Calculating serialVersionUID (class: %s) for %d : %d : %d", clazz, major, minor, micro);

						Long sUID;
						if (major > 5) {
							// serialVersionUID is derived from the hash of the
							// class name
							sUID = getSerialFromName(clazz);
							Ln.i("serialVersionUID (major ge 6) for class %s is %d", clazz, sUID);

						} else if (major == 4) {
							// Case for major = 4, serialVersionUID is 2nd item
							// in array
							sUID = Long.parseLong(IDs[1]);
							Ln.i("serialVersionUID (major eq 4) for class %s is %d ", clazz, sUID);

						} else if (major == 5 && micro == 85) {
							// Case for major = 5, micro = 85, serialVersionUID
							// is 3rd item
							// in array
							sUID = Long.parseLong(IDs[2]);
							Ln.i("serialVersionUID (major eq 5; micro eq 85) for class %s is %d ", clazz, sUID);

						} else if (major == 5 && micro < 100) {
							// Case for major = 5, micro < 100, serialVersionUID
							// is 1st item in array
							sUID = Long.parseLong(IDs[0]);
							Ln.i("serialVersionUID (lt 100) for class %s is %d ", clazz, sUID);

						} else {
							// Any other version, serialVersionUID is 4th item
							// in array
							sUID = Long.parseLong(IDs[3]);
							Ln.i("serialVersionUID (else gt 100) for class %s is %d ", clazz, sUID);

						}

						UserSettings.get().setClassSUID(clazz, sUID);
						return sUID;
					}
				} else {
					Long sUID = getSerialFromName(clazz);
					Ln.w("Could not determine serialVersionUID for class %s: returning %s instead", clazz, sUID); //$COM-NON-NLS-1$
					UserSettings.get().setClassSUID(clazz, sUID);
					return sUID;
				}

			} else {
				Ln.i("Undefined serialVersionUID for class %s", clazz.getSimpleName()); //$COM-NON-NLS-1$
			}

		}
		if (uid == null) {
			Long sUID = getSerialFromName(clazz);
			Ln.w("Could not determine serialVersionUID for class %s: returning %s instead", clazz, sUID); //$COM-NON-NLS-1$
			return sUID;
		} else {
			Long sUID = Long.parseLong(uid);
			UserSettings.get().setClassSUID(clazz, sUID);
			return sUID;
		}

	}

	private static long getSerialFromName(Class clazz) {
		long serialVersionUID = clazz.getName().hashCode();
		Long sUID = Long.valueOf(Long.parseLong(serialVersionUID + "111111")); //$COM-NON-NLS-1$
		return sUID;
	}

}
