/*
 * Sync queue item that holds a batch command, split into a service and a name, along with its
 * parameter pairs; getEncodedParameters turns those pairs into a URL-encoded query string and
 * returns it encoded in Base64.
 */
package com.soldaria.midp.contacts.sync.impl;

import com.soldaria.android.utils.Ln;
import com.soldaria.midp.Base64;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.NameValuePair;

public class BatchQueueItem extends SyncQueueItem {
	
	String commandName;
	String commandService;
	List<NameValuePair> commandParameter_list;
	
	public BatchQueueItem(int type, Object item, String command, List<NameValuePair> params) {
		this.setType(type);
		this.setItem(item);
		
		// command must contain a slash: "svc/cmd" gives service "svc" and name "cmd", and any
		// later segments are dropped; with no slash, split[1] throws
		// ArrayIndexOutOfBoundsException.
		String[] split = command.split("/");
		this.commandName = split[1];
		this.commandService = split[0];
		this.commandParameter_list = params;
	}
	
	public String getCommandName() {
		return commandName;
	}
	
	public String getCommandService() {
		return commandService;
	}
	
	public List<NameValuePair> getCommandParameter_list() {
		return commandParameter_list;
	}
	
	public String getEncodedParameters(){
		StringBuilder commandParameters = new StringBuilder();
		String commandParameterCast = "";
		// Pairs are joined as name=value with '&' between them, so (a,"1") and (b,"x y") give
		// "a=1&b=x+y"; only values are URL-encoded, not names.
		for(int i =0; i < commandParameter_list.size(); ++i) {  
			NameValuePair n = commandParameter_list.get(i);
			try {
				String encodedValue = URLEncoder.encode(n.getValue(), "UTF-8");
				commandParameters.append(n.getName());
				commandParameters.append('=');
				commandParameters.append(encodedValue );
			} catch (UnsupportedEncodingException e) {
				Ln.e(e, "Error encoding to UTF-8 %s", e);			
			}
			if (i < commandParameter_list.size() -1)  {
				commandParameters.append('&');
			}
			// With an empty list the loop never runs, so the result is the Base64 of an empty
			// string.
			commandParameterCast = commandParameters.toString();
		}
		
		Ln.d("Command Params  : %s", commandParameterCast);

		return Base64.encode(commandParameterCast.getBytes());
	}
	
}
