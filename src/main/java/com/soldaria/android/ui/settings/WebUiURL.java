/*
 * Builds a web UI URL from a template by replacing literal placeholder tokens with values for the
 * current device, user and environment. Every constructor or static factory ends in
 * initiateProcess, which stores the template in Url, gathers values through populateValues and
 * populateBasicValues, then runs buildURL to rewrite Url one token at a time through safeReplace.
 * Most values are URL-encoded with escapeParaValue before substitution, while the mobile UI server
 * and the first PTT number are inserted as read. The search term and other-user values must be set
 * by their constructors before initiateProcess runs, or their tokens are simply removed. getURL
 * logs and returns the finished string.
 */
package com.soldaria.android.ui.settings;

import android.content.Context;

import com.soldaria.android.configuration.Environments;
import com.soldaria.android.utils.Ln;
import com.soldaria.android.utils.Utils;
import com.soldaria.midp.ServiceProperties;

import net.cp.connect.nii.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

/**
 * <p>
 * Adds additional parameters to a passed in URL.
 * </p>
 * <p>
 * An URL can contain special labels that will be swapped out for correct values
 * associated with the current user. For instance if you have the label
 * "{domain_name}" in the passed in URL, this class will replace that with the
 * domain name.
 * </p>
 *
 */
public class WebUiURL {

    /**
     * Tokens are matched literally with String.replace, not as regular expressions, and each is
     * paired with a value field below.
     */
    private static final String DOMAIN_NAME_LABEL = "{domain_name}";
    private static final String MOBILE_UI_SERVER_LABEL = "{mobile_ui_server}";
    private static final String PASSWORD_LABEL = "{password}";
    private static final String LOCAL_NAME_LABEL = "{local_name}";
    private static final String MSISDN_LABEL = "{msisdn_name}";
    private static final String PTT_LABEL = "{ptt_name}";
    private static final String IMEI_LABEL = "{imei_name}";
    private static final String IMSI_LABEL = "{imsi_name}";
    private static final String LANGUAGE_LABEL = "{language_name}";
    private static final String MNC_LABEL = "{mnc_name}";
    private static final String MCC_LABEL = "{mcc_name}";
    private static final String CLIENT_TYPE_LABEL = "{client_type}";
    private static final String CLIENT_VERSION_LABEL = "{client_version}";
    private static final String SEARCH_TERM_LABEL = "{search_term}";

    /**
     * These two tokens are filled only through the three-argument constructor; otherwise they
     * become empty.
     */
    private static final String OTHER_USER_LABEL = "{userName}";
    private static final String OTHER_DOMAIN_LABEL = "{domainName}";

    /**
     * Public query-parameter key names for callers; nothing in this class reads them.
     */
    public static final String PASSWORD_KEY_LABEL = "password";
    public static final String DOMAIN_NAME_KEY_LABEL = "d";
    public static final String LOCAL_NAME_KEY_LABEL = "u";

    /**
     * Holds the raw template at first, then is overwritten by each replacement step until it is
     * the finished URL; it stays null when no template was given.
     */
    private String Url;

    /**
     * Because every value starts as "", any token whose value is never set is stripped from the
     * URL instead of being left in place.
     */
    private String MOBILE_UI_SERVER_VALUE = "";
    private String DOMAIN_NAME_VALUE = "";
    private String PASSWORD_VALUE = "";
    private String LOCAL_NAME_VALUE = "";
    private String MSISDN_VALUE = "";
    private String PTT_VALUE = "";
    private String IMEI_VALUE = "";
    private String IMSI_VALUE = "";
    private String LANGUAGE_VALUE = "";
    private String MNC_VALUE = "";
    private String MCC_VALUE = "";
    private String CLIENT_TYPE_VALUE = "";
    private String CLIENT_VERSION_VALUE = "";
    private String SEARCH_TERM_VALUE = "";

    private String OTHER_USER_VALUE = "";
    private String OTHER_DOMAIN_VALUE = "";

    /**
     * Used by getTermsAndConditionsUrl, which fetches its template first and then calls
     * initiateProcess itself.
     */
    private WebUiURL() {
        super();
    }

    private WebUiURL(String url) {
        super();
        initiateProcess(url);
    }

    /**
     * The term is encoded and stored before initiateProcess so that buildURL can substitute it; a
     * null or empty term leaves the value "", which removes the token.
     */
    private WebUiURL(String url, String searchTerm) {
        super();

        if (searchTerm != null && searchTerm.length() >= 1) {
            SEARCH_TERM_VALUE = escapeParaValue(searchTerm);
        }

        initiateProcess(url);
    }

    /**
     * Both values are stored before initiateProcess so that they are available when buildURL runs;
     * null or empty arguments leave their tokens replaced by "".
     */
    private WebUiURL(String url, String otherUser, String otherDomain) {
        super();

        if (otherDomain != null && otherDomain.length() >= 1) {
            OTHER_DOMAIN_VALUE = escapeParaValue(otherDomain);
        }

        if (otherUser != null && otherUser.length() >= 1) {
            OTHER_USER_VALUE = escapeParaValue(otherUser);
        }

        initiateProcess(url);
    }

    /**
     * The template comes from the service properties' dynamic URL table and is logged before its
     * tokens are filled.
     */
    public static String getTermsAndConditionsUrl(Context context) {
        WebUiURL url = new WebUiURL();
        String t_and_c_external_url = ServiceProperties.getInstance().getDynamicUrl(
                ServiceProperties.ConfigURL.MOBUI_TERMS_AND_CONDITIONS_EXTERNAL);

        Ln.v("Terms and Conditions URL: %s", t_and_c_external_url);

        url.initiateProcess(t_and_c_external_url);

        return url.getURL();
    }

    /**
     * The template is the current environment's reset-password URL; a null template yields null.
     */
    public static String getResetPasswordUrl() {
        WebUiURL url = new WebUiURL(Environments.getInstance().getCurrentEnvironment().getResetPasswordUrl());
        return url.getURL();
    }

    /**
     * Because this method is public it can run again on an existing instance: values set by a
     * constructor persist, and all other values are recomputed on each call.
     */
    public void initiateProcess(String url) {
        Url = url;

        populateValues();
        buildURL();
    }

    /**
     * Populate most of the URL
     */
    private void populateBasicValues() {
        // The server value is not encoded, so a value such as "host:8080" keeps its colon, whereas
        // escapeParaValue would turn it into "%3A".
        MOBILE_UI_SERVER_VALUE = Environments.getInstance().getCurrentEnvironment().getMobileUIServer();
        MSISDN_VALUE = escapeParaValue(Utils.getMSISDN(false));
        List<String> pttNumbers = Utils.getPTTs();
        // Only the first PTT number is used, without encoding; with an empty list the value is
        // null and safeReplace turns the token into "".
        PTT_VALUE = pttNumbers.size() > 0 ? pttNumbers.get(0) : null;
        IMEI_VALUE = escapeParaValue(Utils.getIMEI());
        IMSI_VALUE = escapeParaValue(Utils.getIMSI());
        LANGUAGE_VALUE = escapeParaValue(Utils.getContext().getString(R.string.language_code));
        MNC_VALUE = escapeParaValue(Utils.getMNC());
        MCC_VALUE = escapeParaValue(Utils.getMCC());
        CLIENT_TYPE_VALUE = escapeParaValue(Utils.getClientType());
        CLIENT_VERSION_VALUE = escapeParaValue(Utils.getClientVersion());
    }

    /**
     * Populate everything needed
     */
    private void populateValues() {
        populateBasicValues();
        // The result is read as local name at index 0 and domain at index 1.
        String[] userName = Utils.getUserAndDomain();

        // If the user has no domain (null or empty), the current environment's default domain is
        // used instead.
        if (userName[1] != null && userName[1].length() > 0) { // Domain name
            DOMAIN_NAME_VALUE = escapeParaValue(userName[1]);
        }
        else {
            DOMAIN_NAME_VALUE = escapeParaValue(Environments.getInstance().getCurrentEnvironment()
                    .getDefaultDomain());
        }
        PASSWORD_VALUE = escapeParaValue(Utils.getUserPassword());
        // A null local name encodes to "", so the token disappears.
        LOCAL_NAME_VALUE = escapeParaValue(userName[0]);
    }

    /**
     * Build the URL by replacing the 'labels' with their correct values
     */
    private void buildURL() {

        // When there is no template, Url stays null and getURL returns null.
        if (Url == null) {
            Ln.w("WebUiURL is null - skipping url build");
        }
        else {
            // Each step replaces every occurrence of its token in the current Url. Encoded values
            // cannot introduce a later token, because URLEncoder turns braces into %7B and %7D.
            Url = safeReplace(MOBILE_UI_SERVER_LABEL, MOBILE_UI_SERVER_VALUE);
            Url = safeReplace(DOMAIN_NAME_LABEL, DOMAIN_NAME_VALUE);
            Url = safeReplace(PASSWORD_LABEL, PASSWORD_VALUE);
            Url = safeReplace(LOCAL_NAME_LABEL, LOCAL_NAME_VALUE);
            Url = safeReplace(MSISDN_LABEL, MSISDN_VALUE);
            Url = safeReplace(PTT_LABEL, PTT_VALUE);
            Url = safeReplace(IMEI_LABEL, IMEI_VALUE);
            Url = safeReplace(IMSI_LABEL, IMSI_VALUE);
            Url = safeReplace(LANGUAGE_LABEL, LANGUAGE_VALUE);
            Url = safeReplace(MNC_LABEL, MNC_VALUE);
            Url = safeReplace(MCC_LABEL, MCC_VALUE);
            Url = safeReplace(CLIENT_TYPE_LABEL, CLIENT_TYPE_VALUE);
            Url = safeReplace(CLIENT_VERSION_LABEL, CLIENT_VERSION_VALUE);
            Url = safeReplace(SEARCH_TERM_LABEL, SEARCH_TERM_VALUE);

            Url = safeReplace(OTHER_DOMAIN_LABEL, OTHER_DOMAIN_VALUE);
            Url = safeReplace(OTHER_USER_LABEL, OTHER_USER_VALUE);
        }

    }

    /**
     * Null is mapped to "" because String.replace throws NullPointerException for a null
     * replacement.
     */
    private String safeReplace(String label, String value) {
        String replacementValue = value == null ? "" : value;
        return Url.replace(label, replacementValue);
    }

    /**
     * Escape the URI String for passing in WebUI
     *
     * @param value
     * @return valueString
     */
    public static String escapeParaValue(String value) {
        // Returns "" for null or empty input and also when encoding fails. Encoding uses form
        // rules: for example, "a b&c" becomes "a+b%26c".
        String valueString = "";
        if (value != null && value.length() > 0) {
            try {
                valueString = URLEncoder.encode(value, "UTF-8");
            }
            catch (UnsupportedEncodingException e) {
                Ln.e(e, "Error encoding to UTF-8 %s", e);
            }
        }

        return valueString;
    }

    /**
     * Returns the URL
     *
     * @return URL
     */
    public String getURL() {
        // the password is masked so that it never reaches the log
        Ln.d("URL: %s", Url == null || PASSWORD_VALUE.length() == 0 ? Url : Url.replace(PASSWORD_VALUE, "****"));
        return Url;
    }

}
