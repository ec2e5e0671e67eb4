package com.soldaria.android.utils;

import android.content.Context;

import com.soldaria.android.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import net.cp.connect.nii.Application;

public class DateUtils extends android.text.format.DateUtils {
	private static HashMap<String, String> UNSUPPORTED_TIMEZONE_MAP = null;

	/**
	 * These are built when the class loads, so Application.getInstance() must already exist by
	 * then.
	 */
	public static SimpleDateFormat APPLINK_DATE_FORMATTER = 
			new SimpleDateFormat(Application.getInstance().getString(R.string.apploadDateFormat), Utils.getApplinkLocale());

	public static SimpleDateFormat SHORT_DATE_FORMATTER = 
			new SimpleDateFormat(Application.getInstance().getString(R.string.shortDateFormat), Utils.getClientLocale());

	public static SimpleDateFormat HOUR_FORMATTER = 
			new SimpleDateFormat(Application.getInstance().getString(R.string.hourFormat), Utils.getClientLocale());
	
	public static String TODAY = Application.getInstance().getString(R.string.text_today);
	public static String YESTERDAY = Application.getInstance().getString(R.string.text_yesterday);	
	
	/** 
	 * Common string at.
	 */
	private static String AT = Application.getInstance().getString(R.string.text_at);

	
	/**
	 * <p> Returns a readable date always using the short format:</p>
	 * <ul>
	 * <li> - Less than 12 hs : Nine hours ago</li>
	 * <li> - Today: 11:30</li>
	 * <li> - Yesterday: 11:30 </li>
	 * <li> - Older: 12/24/20 </li>
	 * </ul>
	 */

	public static String getDateDisplayString(long millisStartTime) {
		return getDateDisplayStringCommon( millisStartTime );
	}

	
	/**
	 * <p> Returns a readable date always using the short format:</p>
	 * <ul>
	 * <li> - Less than 12 hs : Nine hours ago</li>
	 * <li> - Today: 11:30</li>
	 * <li> - Yesterday: 11:30 </li>
	 * <li> - Older: 12/24/20 </li>
	 * </ul>
	 */
	public static String getCommentsDateDisplayString(long millisStartTime) {
		// Gives the same output as getDateDisplayString.
		return getDateDisplayStringCommon( millisStartTime );
	}
	
	
	/**
	 * parse a String to a Java Date using AppLink String format. 
	 * 
	 * @param dateTime AppLink formatted String representation of a Date.
	 * @return a Java Date, or null in case of error.
	 */
	public static Date parseAppLinkDate(String dateTime) {
		return parseTime( fixTimezoneIDUknownError(dateTime));
	}

	
	private static Date parseTime( String time ) {
		Date dateTime = null;
		if ( time != null ) {
			// SimpleDateFormat keeps its parse state in the instance, so concurrent parses on the
			// shared formatter are serialised here.
			synchronized( APPLINK_DATE_FORMATTER ) {
				try {
					// parse the given string to a Date.
					dateTime = APPLINK_DATE_FORMATTER.parse( time );
				} catch (ParseException e) {
					// A failed parse is logged and yields null.
					Ln.w(e, "Error to parse feed time: %s", time );
				}
			}
		}
		return dateTime;
	}
	
	public static String fixTimezoneIDUknownError(String dateTime){
		// Entries of unsupportedTimeZoneDuplicates have the form "from|to", and entries without
		// '|' are skipped. The map is built on first use.
		if ( UNSUPPORTED_TIMEZONE_MAP == null ) {
			String[] values = Application.getInstance().getResources().getStringArray(R.array.unsupportedTimeZoneDuplicates);
			UNSUPPORTED_TIMEZONE_MAP = new HashMap<String, String>();
			for(String value : values){
				if(value != null && value.contains("|")) {
					String[] valuesSplitted = value.split("\\|");
					UNSUPPORTED_TIMEZONE_MAP.put(valuesSplitted[0],valuesSplitted[1]);
				}
			}
		}
		// Every key found in dateTime is replaced by its partner; a null dateTime is returned
		// unchanged.
		for(String key : UNSUPPORTED_TIMEZONE_MAP.keySet()) {
			if(dateTime != null && dateTime.contains(key)){
				dateTime = dateTime.replace(key, UNSUPPORTED_TIMEZONE_MAP.get(key));
			}
		}
		return dateTime;
	}

	private static String getDateDisplayStringCommon(long millisStartTime) {

		StringBuffer br = new StringBuffer();
		Date parsedDate = new Date(millisStartTime);
		Locale clientLocale = Utils.getClientLocale();
		/* receive the client date as we expected; */
		Calendar today = Calendar.getInstance(clientLocale);
		Date clientActualDate = today.getTime();

		Calendar receivedDate = Calendar.getInstance(clientLocale);
		receivedDate.setTime(parsedDate);
		Date parsedReceivedDateTime = receivedDate.getTime();

		long diffInMs = (clientActualDate.getTime() - parsedReceivedDateTime.getTime());
		Context context = Application.getInstance().getApplicationContext();
		/* it is just like a default case */
		if(diffInMs < 0){
			br.append(SHORT_DATE_FORMATTER.format(parsedReceivedDateTime));
			br.append(" " + AT + " ");
			br.append(HOUR_FORMATTER.format(parsedReceivedDateTime));

		}else {

			long diffHours = 0;
			long diffMinutes = 0;
			long diffSeconds = 0;


			// Integer division truncates. For example, 90 seconds gives 1 minute and uses the
			// single-minute text.
			diffSeconds = diffInMs / 1000;
			diffMinutes = diffSeconds / 60;
			diffHours = diffMinutes / 60;

			int dayDiff = 0;

			/* if less than a minute we should use the seconds resource; */
			if (diffSeconds < 60) {
				int intDiffSeconds = (int)diffSeconds;
				// 0 and 1 second both use the single form.
				if(diffSeconds > 1){
					br.append(context.getString(R.string.scrap_seconds_ago, intDiffSeconds));
				}else {
					br.append(context.getString(R.string.scrap_seconds_ago_single, intDiffSeconds));				
				}

				/* if less than 1 hour */
			}else if (diffMinutes < 60){
				int intDiffMin = (int)diffMinutes;
				if(diffMinutes > 1){
					br.append(context.getString(R.string.scrap_minutes_ago, intDiffMin));
				}else {
					br.append(context.getString(R.string.scrap_minutes_ago_single, intDiffMin));
				}

				/* if less than 12 hours we should use the hour resource; */
			} else if (diffHours < 12) {
				int intDiffHours = (int)diffHours;
				if(diffHours > 1){
					br.append(context.getString(R.string.scrap_hours_ago, intDiffHours));
				}else {
					br.append(context.getString(R.string.scrap_hours_ago_single, intDiffHours));
				}				

				/* check if is yesterday or today */
			} else{
				// Beyond 12 hours, the calendar day decides between today, yesterday and a plain
				// date.
				int receivedDateYear = receivedDate.get(Calendar.YEAR);
				int receivedDateMonth = receivedDate.get(Calendar.MONTH);
				int receivedDateD = receivedDate.get(Calendar.DAY_OF_MONTH);

				int clientActualYear = today.get(Calendar.YEAR);
				int clientActualMonth = today.get(Calendar.MONTH);
				int clientActualDayOfMonth = today.get(Calendar.DAY_OF_MONTH);

				// Across a year change, 31 December to 1 January gives 12 + (0 - 11) = 1 month.
				int monthDiff = (clientActualYear - receivedDateYear) * 12;         // number of years in months
				monthDiff += clientActualMonth - receivedDateMonth;  // number of months

				dayDiff = clientActualDayOfMonth - receivedDateD;

				if(monthDiff != 0){
					//if date is max 1 month early.
					if(monthDiff == 1){
						// Counts days over the month boundary. For example, 31 January to 1
						// February gives (31 - 31) + 1 = 1, which is shown as yesterday.
						int receivedDateMaximum = receivedDate.getActualMaximum(Calendar.DAY_OF_MONTH);
						int daysReceivedDateAndMax = receivedDateMaximum - receivedDateD;
						int daysFromActualToMonthBegin = clientActualDayOfMonth;
						dayDiff = daysReceivedDateAndMax + daysFromActualToMonthBegin;

					}else{
						// Two or more months apart always ends in the short date.
						dayDiff = -1;
					}
				}


				if(dayDiff == 0){
					br.append(TODAY);
					br.append(" ");
					br.append(HOUR_FORMATTER.format(parsedReceivedDateTime));

				}else if(dayDiff == 1){
					br.append(YESTERDAY);
					br.append(" ");
					br.append(HOUR_FORMATTER.format(parsedReceivedDateTime));

					/* if it is more than 1 day, show 
					 * the normal date format*/
				}else{
					br.append(SHORT_DATE_FORMATTER.format(parsedReceivedDateTime));
				}

			}

		}
		return br.toString();
	}
}
