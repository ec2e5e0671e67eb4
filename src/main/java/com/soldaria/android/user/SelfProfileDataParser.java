/*
 * Parses a JSON self-profile response string into a SelfProfileData object, reading a top-level
 * "success" flag and a "profile" object that holds an "id" and an "attributes" object. The code
 * walks the JSON token stream with three nested loops, one per object level, and each loop runs
 * until it meets that object's closing brace or the input ends. Most attribute values are
 * collected as lists of strings by parseArray, and a few are stored as plain text. Any key not
 * listed is passed over with skipChildren, so unknown nested objects or arrays never throw the
 * loops off their level.
 */
package com.soldaria.android.user;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import net.cp.applink.AppLinkTask$AppLinkTaskResponseParser;

import org.codehaus.jackson.JsonFactory;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

/**
 * Parser of the self profile response
 * 
 */
public class SelfProfileDataParser implements AppLinkTask$AppLinkTaskResponseParser {

	/**
	 * Expects content to be a JSON object; keys that are missing leave the matching parts of the
	 * returned SelfProfileData unset rather than failing.
	 */
	@Override
	public Object parse(String content) throws IOException {
		JsonFactory jsonFactory = new JsonFactory();
		// Lenient reading: raw control characters such as newlines inside string values are
		// accepted instead of raising a parse error.
		jsonFactory.configure(
				JsonParser.Feature.ALLOW_UNQUOTED_CONTROL_CHARS, true);
		// Also accepts a backslash before any character, so an escape like \' is read rather than
		// rejected.
		jsonFactory.configure(
				JsonParser.Feature.ALLOW_BACKSLASH_ESCAPING_ANY_CHARACTER,
				true);
		JsonParser parser = jsonFactory.createJsonParser(content);

		SelfProfileData data = new SelfProfileData();

		JsonToken current;
		// Discards the first token, the root object's opening brace, so the loop below starts on
		// the first field name.
		current = parser.nextToken();
		// Each pass lands on a FIELD_NAME; the null check ends the loop on truncated input, which
		// would otherwise never reach END_OBJECT and so never end.
		while ((current = parser.nextToken()) != JsonToken.END_OBJECT
				&& current != null) {
			String fieldName = parser.getCurrentName();
			// Steps onto the value so that getText, parseArray and skipChildren act on the value
			// and not on the key.
			current = parser.nextToken();

			if ("success".equals(fieldName)) {
				// parseBoolean on the token text gives true for JSON true or the string "true" in
				// any case; anything else, including 1, gives false.
				data.setSuccess(Boolean.parseBoolean(parser.getText()));
			} else if ("profile".equals(fieldName)) {
				// A fresh Profile is built for each "profile" key, so a duplicate key replaces the
				// earlier one when setProfile runs.
				SelfProfileData.Profile profile = new SelfProfileData.Profile();
				// Stops on the profile's own closing brace; consuming it here leaves the outer
				// loop's next nextToken on the following root field.
				while ((current = parser.nextToken()) != JsonToken.END_OBJECT
						&& current != null) {
					String fieldName2 = parser.getCurrentName();
					current = parser.nextToken();
					if ("id".equals(fieldName2)) {
						profile.setId(parser.getText());
					} else if ("attributes".equals(fieldName2)) {
						// Same loop pattern one level deeper; attrs is set on the profile only
						// after its closing brace is reached.
						SelfProfileData.ProfileAttributes attrs = new SelfProfileData.ProfileAttributes();
						while ((current = parser.nextToken()) != JsonToken.END_OBJECT
								&& current != null) {
							String fieldName3 = parser.getCurrentName();
							current = parser.nextToken();
							if ("cpabFullName".equals(fieldName3)) {
								// current is the value's first token, which parseArray uses to
								// tell an array from any other value.
								attrs.setCpabFullName(parseArray(current,
										parser));
							} else if ("cpabLastName".equals(fieldName3)) {
								attrs.setCpabLastName(parseArray(current,
										parser));
							} else if ("cpabFirstName".equals(fieldName3)) {
								attrs.setCpabFirstName(parseArray(current,
										parser));
							} else if ("cpabSearchCountry".equals(fieldName3)) {
								attrs.setCpabSearchCountry(parseArray(current,
										parser));
							} else if ("cpabOther".equals(fieldName3)) {
								attrs.setCpabOther(parseArray(current, parser));
							} else if ("cpabPhoto".equals(fieldName3)) {
								attrs.setCpabPhoto(parseArray(current, parser));
							} else if ("cpabCompanyName".equals(fieldName3)) {
								attrs.setCpabCompanyName(parseArray(current,
										parser));
							} else if ("cpabDepartment".equals(fieldName3)) {
								attrs.setCpabDepartment(parseArray(current,
										parser));
							} else if ("cpabJobTitle".equals(fieldName3)) {
								attrs.setCpabJobTitle(parseArray(current,
										parser));
							} else if ("cpabBirthday".equals(fieldName3)) {
								attrs.setCpabBirthday(parseArray(current,
										parser));
							} else if ("cpabWorkStreet".equals(fieldName3)) {
								attrs.setCpabWorkStreet(parseArray(current,
										parser));
							} else if ("cpabWorkCity".equals(fieldName3)) {
								attrs.setCpabWorkCity(parseArray(current,
										parser));
							} else if ("cpabWorkState".equals(fieldName3)) {
								attrs.setCpabWorkState(parseArray(current,
										parser));
							} else if ("cpabWorkCountry".equals(fieldName3)) {
								attrs.setCpabWorkCountry(parseArray(current,
										parser));
							} else if ("cpabWorkZip".equals(fieldName3)) {
								attrs.setCpabWorkZip(parseArray(current, parser));
							} else if ("cpabHomeStreet".equals(fieldName3)) {
								attrs.setCpabHomeStreet(parseArray(current,
										parser));
							} else if ("cpabHomeCity".equals(fieldName3)) {
								attrs.setCpabHomeCity(parseArray(current,
										parser));
							} else if ("cpabHomeState".equals(fieldName3)) {
								attrs.setCpabHomeState(parseArray(current,
										parser));
							} else if ("cpabHomeZip".equals(fieldName3)) {
								attrs.setCpabHomeZip(parseArray(current, parser));
							} else if ("cpabHomeCountry".equals(fieldName3)) {
								attrs.setCpabHomeCountry(parseArray(current,
										parser));
							} else if ("cpabOtherStreet".equals(fieldName3)) {
								attrs.setCpabOtherStreet(parseArray(current,
										parser));
							} else if ("cpabOtherCity".equals(fieldName3)) {
								attrs.setCpabOtherCity(parseArray(current,
										parser));
							} else if ("cpabOtherState".equals(fieldName3)) {
								attrs.setCpabOtherState(parseArray(current,
										parser));
							} else if ("cpabOtherZip".equals(fieldName3)) {
								attrs.setCpabOtherZip(parseArray(current,
										parser));
							} else if ("cpabOtherCountry".equals(fieldName3)) {
								attrs.setCpabOtherCountry((parseArray(current,
										parser)));
							} else if ("cpabEmail".equals(fieldName3)) {
								attrs.setCpabEmail(parseArray(current, parser));
							} else if ("cpabOtherEmail".equals(fieldName3)) {
								attrs.setCpabOtherEmail(parseArray(current,
										parser));
							} else if ("cpabBusinessEmail".equals(fieldName3)) {
								attrs.setCpabBusinessEmail(parseArray(current,
										parser));
							} else if ("cpabWorkMobile".equals(fieldName3)) {
								attrs.setCpabWorkMobile(parseArray(current,
										parser));
							} else if ("cpabMobile".equals(fieldName3)) {
								attrs.setCpabMobile(parseArray(current, parser));
							} else if ("cpabHomeMobile".equals(fieldName3)) {
								attrs.setCpabHomeMobile(parseArray(current,
										parser));
							} else if ("cpabWorkPhone".equals(fieldName3)) {
								attrs.setCpabWorkPhone(parseArray(current,
										parser));
							} else if ("cpabPhone".equals(fieldName3)
									|| "cpabOtherPhone".equals(fieldName3)) {
								attrs.setCpabPhone(parseArray(current, parser));
							} else if ("cpabHomePhone".equals(fieldName3)) {
								attrs.setCpabHomePhone(parseArray(current,
										parser));
							} else if ("cpabPTTWork".equals(fieldName3)) {
								attrs.setCpabPTTWork(parseArray(current, parser));
							} else if ("cpabPTTOther".equals(fieldName3)) {
								attrs.setCpabPTTOther(parseArray(current,
										parser));
							} else if ("cpabPTTHome".equals(fieldName3)) {
								attrs.setCpabPTTHome(parseArray(current, parser));
							} else if ("cpabNotes".equals(fieldName3)) {
								attrs.setCpabNotes(parseArray(current, parser));
							} else if ("cpabAboutMe".equals(fieldName3)) {
								attrs.setCpabAboutMe(parseArray(current, parser));
							} else if ("cpabEducation".equals(fieldName3)) {
								attrs.setCpabEducation(parseArray(current,
										parser));
							} else if ("cpabInterests".equals(fieldName3)) {
								// The "cpabInterests" key is stored through setCpabHobbies.
								attrs.setCpabHobbies(parseArray(current, parser));
							} else if ("cpabGender".equals(fieldName3)) {
								attrs.setCpabGender(parseArray(current, parser));
							} else if ("cpabActivities".equals(fieldName3)) {
								attrs.setCpabActivities(parseArray(current,
										parser));
							} else if ("cpabStatus".equals(fieldName3)) {
								attrs.setCpabStatus(parseArray(current, parser));
							} else if ("cpabNextelContacts".equals(fieldName3)) {
								attrs.setCpabNextelContacts(parseArray(current,
										parser));
							} else if ("pts".equals(fieldName3)) {
								// These four keys are kept as raw token text, so a number such as
								// 120 is stored as the string "120".
								attrs.setPts(parser.getText());
							} else if ("lvl".equals(fieldName3)) {
								attrs.setLvl(parser.getText());
							} else if ("pts_n".equals(fieldName3)) {
								attrs.setPts_n(parser.getText());
							} else if ("profile_level".equals(fieldName3)) {
								attrs.setProfile_level(parser.getText());
							} else if ("badges".equals(fieldName3)) {
								attrs.setBadges(parseArray(current, parser));
							} else {
								// skipChildren does nothing on a scalar; on an object or array it
								// moves to the matching close token, keeping the loop aligned on
								// field names.
								parser.skipChildren();
							}

						}
						// Set even when "attributes" was an empty object, giving the profile a
						// ProfileAttributes with no values filled in.
						profile.setAttributes(attrs);
					} else {
						parser.skipChildren();
					}
				}
				// Set after the inner loop, so an empty "profile" object still yields a Profile
				// with only defaults.
				data.setProfile(profile);
			} else {
				// Skips the whole value of any other root key.
				parser.skipChildren();
			}
		}
		return data;
	}

	/**
	 * Always returns a non-null list. For an array value each element's text is added, so
	 * ["Ann","Lee"] gives [Ann, Lee] and [5] gives ["5"]; a non-array value such as "Ann" gives an
	 * empty list, not a one-element one.
	 */
	private List<String> parseArray(JsonToken current, JsonParser parser)
			throws IOException {
		List<String> vals = new ArrayList<String>();
		if (current == JsonToken.START_ARRAY) {
			// For each of the records in the array
			while ((current = parser.nextToken()) != JsonToken.END_ARRAY
					&& current != null) {
				// Elements are read as scalars; each token's text is taken as it stands.
				vals.add(parser.getText());
			}
		} else {
			// Not an array: skip its contents
			parser.skipChildren();
		}
		return vals;
	}

}
