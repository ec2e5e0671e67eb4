/*
 * Process-wide store for configuration read from Android resources. The single instance takes the
 * context from Utils, and its constructor loads a whitelist of SSL certificates from numbered
 * array resources. Resources are looked up by name under "net.cp.connect.nii:type/key".
 * getDynamicString and existsDynamicString turn a failed lookup into an empty string or false,
 * while the getRes* methods pass the found id straight to Resources. getDynamicUrl resolves URL
 * templates against the currently selected environment's servers.
 */
package com.soldaria.midp;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.http.SslError;

import com.soldaria.android.R;
import com.soldaria.android.configuration.Environments;
import com.soldaria.android.configuration.Environments.Environment;
import com.soldaria.android.utils.Ln;
import com.soldaria.android.utils.Utils;
import com.soldaria.midp.util.Util;

import java.util.ArrayList;
import java.util.Arrays;

public class ServiceProperties {
	private static ServiceProperties instance;	
	private Context serviceContext;
	
	public static final String	 UPLOAD_BATCH_SIZE = "uploadbatchsize";
	public static final String	 DOWNLOAD_BATCH_SIZE = "downloadbatchsize";
	public static final String	 SIZE_LIMIT = "sizelimit";

	public static final String CRE_IDLE_TIME_OUT = "creidletimeout";
	public static final String CRE_IDLE_CHECK_TIMER = "creidlechecktimer";
	public static final String CRE_CONNS_PER_HOST = "creconnsperhost";
	public static final String CRE_MAX_CONNS = "cremaxconns";

	public static final String WEB_IDLE_TIME_OUT = "webidletimeout";
	public static final String WEB_IDLE_CHECK_TIMER = "webidlechecktimer";
	public static final String WEB_CONNS_PER_HOST = "webconnsperhost";
	public static final String WEB_MAX_CONNS = "webmaxconns";

	public static final String PHOTO_MAX_WIDTH = "PhotoMaxWidth";
	public static final String PHOTO_MAX_HEIGHT = "PhotoMaxHeight";

	public static final String CONFIG_ID = "configid";

	public static final String AUTH_TYPE = "mozu_authenticator_type";

	public static final String CONTACT_SYNC_FEEDBACK_ENABLED = "contacsyncfeedbackenabled";
	public static final String RETRY_INTERVAL_1 = "retryinterval1";
	public static final String RETRY_INTERVAL_2 = "retryinterval2";
	public static final String RETRY_INTERVAL_3 = "retryinterval3";
	public static final String RETRY_INTERVAL_4 = "retryinterval4";
	public static final String RETRY_INTERVAL_5 = "retryinterval5";
	public static final String RETRY_INTERVAL_MAX = "retryintervalmax";
	public static final String SHOW_PROFILE_EXTRA_FIELDS = "show_profile_extra_fields";

	public static final String CONNECTION_TIMEOUT = "connectiontimeout";
	public static final String SOCKET_TIMEOUT = "sockettimeout";
	public static final String DEACTIVATE_TIMEOUT = "deactivatetimeout";

	public static final String FDCMIP = "fdcmip";
	public static final String FUCMIP = "fucmip";
	public static final String DCMIP = "dcmip";

	public static final String MAX_CALL_LOG_INTERVAL = "maxcallloginterval";
	public static final String MIN_CALL_LOG_INTERVAL = "mincallloginterval";

	public static final String MAX_RECENT_ACTIVITY_SIZE = "maxRecentActivitySize";
	public static final String LIFESTREAM_REFRESH_BACKOFF = "lifestreamRefreshBackoff";
	public static final String STATUS_POST_REFRESH_DELAY = "statusPostLifeStreamRefreshDelay";
	public static final String APPLINK_URL = "applinkUrl";

	public static final String SHOW_DATA_PLAN_WARNING_DEFAULT = "showDataPlanWarningDefault";
	public static final String MODIFY_USERAGENT = "modifyuseragent";
	public static final String GZIP_ENABLED = "gzipenabled";

	public static final String MAIN_NOTIFICATION_PAGE_ANCHOR = "mainNotificationPageAnchor";


	// dynamic version of server URLs
	public static final String DEST_ADD_SITE_URL = "destAddSiteUrl";
	/**
	 * The DEST_* URL keys and the terms URL key below name string resources that getDynamicUrl
	 * reads as URL templates.
	 */
	public static final String DEST_AUTHENTICATE_SITE_URL = "destAuthenticateSiteUrl";
	public static final String DEST_REAUTH_SITE_URL = "destReauthSiteUrl";



	public static final String URL_SHORTEN_LENGTH = "url_shorten_length";
	public static final String URL_SHORTEN_MIN_LENGTH = "url_shorten_min_length";
	public static final String URL_SHORTEN_PREFIX = "url_shorten_prefix";
	public static final String URL_SHORTEN_EXCEPTION_DOMAIN = "url_shorten_exception_domains";

	public static final String WIDGET_REFRESH_PERIOD = "widgetRefreshPeriod";

	public static final String WIFI_DELAY_TIME = "wifiBannerDelayTime";
	public static final String WIFI_SHOWN_TIME = "wifiBannerShownTime";

	public static final String DATA_PLAN_TIMEOUT = "dataPlanTimeout";

	public static final String SETUP_WIZARD_ACTIVATION_DELAY = "setupWizardActivationDelay";

	public static final String SPOOF_MSISDN = "spoofMSISDN";

	public static final String SSL_WHITELIST = "sslwhitelist";

    public static final String MOBUI_TERMS_CONDITIONS_URL_EXTERNAL = "external_terms_and_conditions_url";
    
	public static enum ConfigURL{
		MOBUI_TERMS_AND_CONDITIONS_EXTERNAL,
		DEST_ADD_SITE,
		DEST_AUTHENTICATE_SITE,
		DEST_REAUTH_SITE
	}

	/**
	 * Filled by loadArrays and read by canBypassSslError.
	 */
	private ArrayList<SslWhitelistCert> sslCertWhitelist;
	
	private ServiceProperties(){
		sslCertWhitelist = new ArrayList<SslWhitelistCert>();
		synchronized (this){
			serviceContext = Utils.getContext();
			// The instance is set before loadArrays runs, because loadArrays calls getInstance();
			// otherwise that call would construct a second object.
			instance = this;
			Ln.d("Creating ServiceProperties() instance -> assigned instance -> OK");
			
			Configuration appConfig = getResources().getConfiguration();
			Ln.d("Creating ServiceProperties() instance with app config: %s ", appConfig);
			Util.setAdminConfig(serviceContext, getResources());
			Ln.d("Creating ServiceProperties() instance with admin config: %s ", appConfig);
			loadArrays();


		}
	}

	public static ServiceProperties getInstance(){
		if(instance == null){
			instance = new ServiceProperties();
		}

		return instance;
	}
	
	private void loadArrays(){		
		// The integer resource gives how many arrays to try, named sslCertWhitelist1 to
		// sslCertWhitelistN. For example, a count of 3 with sslCertWhitelist2 absent yields at
		// most 2 certificates.
		int numCerts = Utils.getContext().getResources().getInteger(R.integer.ssl_certificate_whitelist_num);
		sslCertWhitelist = new ArrayList<SslWhitelistCert>(numCerts);
		for(int certNum = 1; certNum <= numCerts; certNum++){
			int arrayID = ServiceProperties.getInstance().getResourceID("sslCertWhitelist" + certNum, "array");
			// getIdentifier returns 0 when no resource has that name, so such numbers are skipped
			// with a warning.
			if(arrayID < 1){
				Ln.w("Could not get resource sslCertWhitelist%d", certNum);
			}
			else{
				String[] certCriteria = ServiceProperties.getInstance().getResources().getStringArray(arrayID);
				// Only a non-empty array becomes a certificate entry; an empty one is logged and
				// skipped.
				if(certCriteria != null && certCriteria.length != 0){
					SslWhitelistCert cert = new SslWhitelistCert(certCriteria);
					Ln.d("Created SslCert from %s : %s ", Arrays.toString(certCriteria), cert);
					sslCertWhitelist.add(cert);
				}
				else{
					Ln.w("Could not get ssl cert data for <sslCertWhitelist%d> empty data", certNum);
				}
			}
		}
		Ln.d("Whitelist of SSL certs contains %d certs", sslCertWhitelist.size());
	}
	
	public String[] getStringArray(String aId){
		// The key must name an array resource, since its id goes straight to getStringArray.
		return getResources().getStringArray(getResourceID(aId, "array"));
	}
	
	public ArrayList<SslWhitelistCert> getSslCertWhitelist(){
		return sslCertWhitelist;
	}

	public Resources getResources(){
		return serviceContext.getResources();
	}
	
	public String getDynamicUrl(ConfigURL url){
		String toReturn = null;
		Environment currentServer = Environments.getInstance().getCurrentEnvironment();
		// With no environment selected, the result is null.
		if(currentServer == null){
			Ln.w("Attempted operation that needs a Prime Server selected w/o having selected one");
		}
		else{
			Ln.v("Building Dynamic URL %s with selected Primer Server <%s>", url, currentServer.getName());
			switch(url){
				case DEST_ADD_SITE:
					toReturn = ServiceProperties.buildUrl(getResString(DEST_ADD_SITE_URL), currentServer.getAuthServer(), currentServer);
					break;
				case DEST_AUTHENTICATE_SITE:
					toReturn = ServiceProperties.buildUrl(getResString(DEST_AUTHENTICATE_SITE_URL), currentServer.getAuthServer(), currentServer);
					break;
				case DEST_REAUTH_SITE:
					toReturn = ServiceProperties.buildUrl(getResString(DEST_REAUTH_SITE_URL), currentServer.getAuthServer(), currentServer);
					break;
                    // The terms URL is resolved against the mobile UI server, while the three
                    // DEST_* cases use the auth server.
                    case MOBUI_TERMS_AND_CONDITIONS_EXTERNAL:                        
                        toReturn = ServiceProperties.buildUrl(getResString(MOBUI_TERMS_CONDITIONS_URL_EXTERNAL), currentServer.getMobileUIServer(), currentServer);
                        String language = Utils.getContext().getString(R.string.tos_map_id);
                        // A blank tos_map_id resource falls back to the client locale, for example
                        // "en_US", which then replaces "{language_name}" in the built URL.
                        language = language.trim().equals("") ? Utils.getClientLocale().toString() : language;                        
                        toReturn = toReturn == null ? null : toReturn.replace("{language_name}", language);
                        break;
				// Each of the four enum values has its own case, so this branch only logs.
				default:
					Ln.w("Built Dynamic URL for %s -> DEFAULT should never happen", url);
					break;
			}
			Ln.v("Built Dynamic URL for %s ->  %s", url, toReturn);
		}
		return toReturn;
	}
	
	public String getString(String aId, String params[], int positions[])
	{
		// The text for the key comes from getDynamicString, so a missing key gives Util.getFilled
		// an empty string.
		return Util.getFilled(params, positions, getDynamicString(aId));
	}
	public boolean existsDynamicString(String key){
		boolean toReturn = false;
		try{		
			int res = ServiceProperties.getInstance().getResources().getIdentifier("net.cp.connect.nii:string/" + key, null, null);
			// An id below 1 means no such string resource, and the method returns false; any
			// exception also gives false.
			if(res < 1){
				Ln.w("Checking dynamic string key %s -> Does not exist:", key, res);
			}
			else{
				toReturn = true;
			}
		}
		catch (Exception exc){
			Ln.w(exc, "Dynamic String Check Failed for key %s: %s", key, exc);
		}
		return toReturn;
	}

	public int getResourceID(String key, String type){
		int res = 0;
		try{
			// The Android lookup yields 0 for an unknown name; an exception is logged and also
			// leaves 0.
			res = ServiceProperties.getInstance().getResources().getIdentifier("net.cp.connect.nii:" + type + "/" + key, null, null);
		}
		catch (Exception exc){
			Ln.w(exc, "Could not find resource ID for key %s (type: %s)", key, type);
		}
		return res;
	}
	
	public String getDynamicString(String key){
		// An empty string is returned both for an unknown key and for any exception while reading.
		String toReturn = "";
		try{		
			int res = getResourceID(key, "string");
			if(res < 1){
				Ln.w("Could not get asset for key: " + key);
			}
			else{
				toReturn = getResources().getString(res);
				Ln.d("Dynamic String  %s[%d] -> Text %s", key, res, toReturn);
			}
		}
		catch (Exception exc){
			Ln.w(exc, "Dynamic String Failed %s", exc);
			toReturn = "";
		}
		return toReturn;		
	}

	private static String buildUrl(String aUrl, String baseUrl, Environment server)
	{
		Ln.v("Building URL %s (rel to: %s) with Server Data: %s", aUrl, baseUrl, server.getName());
		String toReturn = aUrl;
		// A null or blank template yields null.
		if(toReturn == null || toReturn.trim().length() == 0){
			toReturn = null;
			Ln.v("Building URL - received null or empty");
		}
		else{
			toReturn = toReturn.trim();
			// Placeholders are substituted only when the trimmed text starts with "$". For
			// example, "${AuthServer}/x" becomes the environment's auth server followed by "/x".
			if(toReturn.startsWith("$")){
				toReturn = toReturn.replace("${MobileUIServer}", server.getMobileUIServer());
				toReturn = toReturn.replace("${AuthServer}", server.getAuthServer());
				toReturn = toReturn.replace("${PrimeServer}", server.getHubServer());
				Ln.v("Building URL - $ replaced to: %s", toReturn);
			}
			else if(toReturn.startsWith("/")){
				if(baseUrl == null){
					Ln.v("Building URL - relative to NULL: %s", toReturn);
				}
				else{
					toReturn = baseUrl + toReturn;
					Ln.v("Building URL - relative + received: %s ", toReturn);
				}
			}
			else{
				// Any other text is returned trimmed and otherwise as given.
				Ln.v("Building URL - Absolute: " + toReturn);
			}
		}
		return toReturn;
	}
	
	
	public String getResString(String aKey){
		// Unlike getDynamicString, this passes the id on unchecked, so an unknown key leaves the
		// error to Resources.getString with id 0. The same holds for the bool, drawable and
		// integer getters below.
		String toReturn = getResources().getString(getResourceID(aKey, "string"));		
		return toReturn;
	}
	
	public boolean getResBool(String aKey){
		boolean toReturn = getResources().getBoolean(getResourceID(aKey, "bool"));		
		return toReturn;
	}

	public Drawable getResDrawable(String aKey){
		Drawable toReturn = getResources().getDrawable(getResourceID(aKey, "drawable"));		
		return toReturn;
	}
	
	public int getResInteger(String aKey){
		int toReturn = getResources().getInteger(getResourceID(aKey, "integer"));
		return toReturn;
	}

    @TargetApi(8)
	public boolean canBypassSslError(SslError error) {
        // This returns true at the first whitelist entry whose matches accepts the error's
        // certificate. An empty whitelist gives false.
        boolean toReturn = false;
        for(SslWhitelistCert cert : sslCertWhitelist){
            if(cert.matches(error.getCertificate())){
                toReturn = true;
                break;
            }
        }
        return toReturn;
    }

}
