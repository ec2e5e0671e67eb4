package com.soldaria.midp.util;

import android.content.Context;

import com.soldaria.android.R;
import com.soldaria.android.utils.Ln;
import com.soldaria.android.utils.Utils;
import com.soldaria.midp.ServiceProperties;

import java.util.ArrayList;
import java.util.HashSet;

public class RetryProfile {
	private static ArrayList<RetryTuple> retryProfile = null;
	/**
	 * These sets are filled once when the class loads, from resource arrays, which needs
	 * Utils.getContext() to be ready then. The getters hand out the live sets.
	 */
	private static HashSet<Class<?>> exceptionWhiteList = new HashSet<Class<?>>();
	private static HashSet<Class<?>> exceptionBlackList = new HashSet<Class<?>>();
	private static HashSet<Integer> httpErrorWhiteList = new HashSet<Integer>();
	
	// this is a special tuple that indicates that we should not retry. Perhaps we should use enum or state instead
	public static RetryTuple NO_RETRY = new RetryTuple(-1, -1, false);
	
	/**
	 * Built on first use; synchronized so that only one thread builds it.
	 */
	public static synchronized ArrayList<RetryTuple> getRetryProfile(){
		if (retryProfile == null)
			initRetryProfile();
		return retryProfile;
	}

	public static HashSet<Class<?>> getExceptionWhiteList(){
		return exceptionWhiteList;
	}

	public static HashSet<Class<?>> getExceptionBlackList(){
		return exceptionBlackList;
	}
	
	public static HashSet<Integer> getHttpErrorWhiteList(){
		return httpErrorWhiteList;
	}

	static{
		// initialise the retry lists
		initialiseClassList(Utils.getContext(), exceptionWhiteList,R.array.cs_retryExceptionWhiteList);
		initialiseClassList(Utils.getContext(), exceptionBlackList,R.array.cs_retryExceptionBlackList);
		initialiseIntegerList(Utils.getContext(), httpErrorWhiteList,R.array.cs_retryHttpErrorWhiteList);
	};
	
	public static synchronized void initRetryProfile(){
		if (retryProfile == null){

			// The list is assigned before parsing, so a parse error leaves a partial or empty list
			// that is never reparsed.
			retryProfile = new ArrayList<RetryTuple>(7);
			try {
				// The two lines are appended in order, so the entries of interval1 come before
				// those of interval2.
				String retryLine = ServiceProperties.getInstance().getResString("retryinterval1");
				addRetryLine(retryProfile, retryLine);
				retryLine = ServiceProperties.getInstance().getResString("retryinterval2");
				addRetryLine(retryProfile, retryLine);
			}catch(Throwable e){Ln.e(e,"Error parsing retry settings - Check config.xml");}

		}
	}
	
	/**
	 * This splits a line into a retryTuple, and adds it to the list retry profile. 
	 * The format of a retry line is Milliseconds:Number Of Times:Prompt flag
	 * eg as 1000:6:p
	 * would retry every 1000 millisecond for 6 retries, POSSIBLY prompting 
	 * @param retryProfile
	 * @param retryLine
	 */
	public static void addRetryLine(ArrayList<RetryTuple> retryProfile, String retryLine){
		// "1000:6:p" appends the same 1000 ms tuple six times, so the list length is the total
		// retry count. Fewer than three fields throws, which initRetryProfile catches.
		String[] settings = retryLine.split(":"); // Milliseconds:Number of retries:Prompt flag
		Long interval = Long.valueOf(settings[0]);
		Integer multiplier = Integer.valueOf(settings[1]);
		// True only when the third field is "p" in either case; the value is stored as the tuple's
		// prompt.
		Boolean doNotPrompt = settings[2].equalsIgnoreCase("p");
		RetryTuple rt = new RetryTuple(interval, multiplier, doNotPrompt);
		// create the appropriate number of retries
		for(int i=0; i<rt.multiplier; i++)
			retryProfile.add(rt);
	}
	
	public static void initialiseClassList(Context context, HashSet<Class<?>> set, int resourceId){
		// The set is only loaded while empty, so repeated calls do not add twice.
		if(set.isEmpty()){
			String[] exceptionList = context.getResources().getStringArray(resourceId);
			for(String s:exceptionList)
				try {
					// Unknown class names are logged and skipped, and the rest still load.
					set.add(Class.forName(s));
				} catch (ClassNotFoundException e) {
					Ln.e(e,"Could not add class %s to Retry Class List", s);
				}
		}
	}
	
	private static void initialiseIntegerList(Context context, HashSet<Integer> set, int resourceId){
		if(set.isEmpty()){
			int[] errorList = context.getResources().getIntArray(resourceId);
			for(int s:errorList)
				set.add(s);
		}
	}

	/**
	 * The tuple for the retry. This defines interval (time between attempts 
	 * in milliseconds), multiplier (the number of times to retry), and prompt.
	 */
	public static class RetryTuple{
		/**
		 * The interval is in milliseconds. A multiplier of zero or below adds no entries.
		 */
		long interval;
		int multiplier;
		boolean prompt;
		public RetryTuple(long interval, int multiplier, boolean prompt){
			this.interval = interval;
			this.multiplier = multiplier;
			this.prompt = prompt;
		};
		public long getInterval(){return interval;}
		public int getMultiplier(){return multiplier;}
		public boolean isPrompt(){return prompt;}
	}

}
