/*
 * Holds one SMS log entry: its id, type, body, number and timestamp, all fixed at construction.
 * toString joins the fields with semicolons and puts the body last. toJSON emits only the number
 * and the time, converted by Utils.ms2s.
 */
package com.soldaria.android.phonelogs;

import com.soldaria.android.utils.Utils;

public class SMSItem {

	private final int smsId;
	private final String type;
	private final String body;
	private final String number;
	private final long date;

	public SMSItem(int id, String type, String body, String number, long date) {
		super();
		this.type = type;
		this.body = body;
		this.number = number;
		this.date = date;
		this.smsId = id;
	}

	public int getID() {
		return smsId;
	}

	public String getType() {
		return type;
	}

	public String getBody() {
		return body;
	}

	public String getNumber() {
		return number;
	}

	public long getDate() {
		return date;
	}

	public String toString() {
		StringBuffer buf = new StringBuffer();

		buf.append(smsId).append(";").append(type).append(";").append(number).append(";").append(date).append(";")
				.append(body);
		return buf.toString();
	}

	public StringBuilder toJSON() {
		StringBuilder json = new StringBuilder();
		json.append("{").append("\"#\":").append(getNumberQuotedIfNeeded()).append(",");
		json.append("\"ts\":").append(Utils.ms2s(date));
		json.append("}");
		return json;
	}

	/**
	 * The number is left bare only when parsing it as a long and printing it back gives the same
	 * text. For example, "5551234" stays bare, while "+5551234" and "0555" are quoted. Text that
	 * is not a number, and a null number, fail the parse and are quoted in the catch.
	 */
	private String getNumberQuotedIfNeeded() {
		String result;
		try {
			// Just testing if a number is recognized in its plain form
			result = Long.toString(Long.parseLong(number)).equals(number) ? number : "\"" + number + "\"";
		} catch (NumberFormatException e) {
			result = "\"" + number + "\"";
		}
		return result;
	}

}
