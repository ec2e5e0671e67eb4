package com.soldaria.android.configuration;

import com.soldaria.android.utils.AssetUtils;
import com.soldaria.android.utils.Ln;

import java.util.ArrayList;
import java.util.List;

/**
 * Device dependent capabilities. Use these capabilities to switch implementation based on the device.
 */
public class Capabilities {

    public static final String SHOW_KEYBOARD_SUGGESTIONS = "showKeyboardSuggestions";
    public static final String WIFIBANNER = "wifiBannerAllowed";
    public static final String PHOTO_SYNC = "PhotoSync";
    public static final String VALUE_SYNC_QUEUE_SIZE = "SyncQueueSize";
    public static final String VALUE_SYNC_PAGE_SIZE = "SyncPageSize";
    public static final String VALUE_SYNC_BATCH_SIZE = "SyncBatchSize";
    public static final String SYNC_BATCHING = "SyncBatching";
    public static final String SSL_ERROR_BYPASS = "SSLErrorBypass";
    public static final String DUAL_SIM_DEVICE = "DualSIMDevice";
    public static final String PTT_CALLING = "PTTCalling";
    public static final String PTT_GROUPS = "PTTGroups";
    public static final String PTT_BUTTON_KEY_CODE = "PTTButtonKeyCode";
    public static final String STATUS_POST_LS_REFRESH_ENABLED = "StatusPostLifeStreamRefresh";
    public static final String SIM_SWAP_CHECK = "SIMSwapCheck";
    public static final String SYNC_VERSION_CHECKING_ONLY = "SyncVersionCheckingOnly";
    public static final String DELETE_NULL_GROUPS = "DeleteNullGroups";
    public static final String SYNC_GROUP_VERSION_CHECKING_ONLY = "SyncGroupVersionCheckingOnly";
    public static final String IMAGE_MEMORY_CACHE_RATIO = "image_memory_cache_ratio";
    public static final String SHOW_AVATAR_SCROLLING = "display_contact_list_avatar_scrolling";
    public static final String DISPLAY_CONNECTION_TEMPLATE_NAME = "display_connection_template_name";
    public static final String CONTACT_QUERY_IN_VISIBLE_GROUPS = "minimal_contact_query_in_visible_group";
    public static final String ENABLE_GROUPS = "enable_groups";

    public static final String VALUE_DEST_CONTACT_IMPORT_OFF = "DestinationContactImportDisabled";
    public static final String SN_WEBVIEW_SCROLL_EXTRA = "sn_webview_scroll_extra";

    public static final String IMPL_ADDRESSBOOK = "IMPL_Addressbook";
    public static final String IMPL_ADDRESSBOOK_V2 = "IMPL_AddressbookV2";
    public static final String IMPL_MOZU_CONTACT_MAPPING = "IMPL_MozuToContactMapping";
    public static final String IMPL_CONTACT_DISPLAY_SCHEMA = "IMPL_ContactDisplaySchema";
    public static final String IMPL_CONTACT_INFO = "IMPL_ContactInformation";
    public static final String IMPL_PTT_CALLING = "IMPL_PTTCalling";
    public static final String IMPL_PTT_GROUPS = "IMPL_PTTGroups";
    public static final String IMPL_CONTACT_LIST = "IMPL_ContactList";
    public static final String IMPL_TRANSACTION_FACTORY = "IMPL_TransactionFactory";

    /**
     * Write the capabilities, implementations and values used to the log.
     */
    public static void logCapabilitiesAndImplementations(){
        // Each section header logs the device-dependent prefixes that the following lookups
        // resolve against.
        Ln.i("Capabilities for %s", AssetUtils.getDeviceDependantPrefixes());
        Ln.i("   Capability %s: %b",SHOW_KEYBOARD_SUGGESTIONS,isEnabled(SHOW_KEYBOARD_SUGGESTIONS));
        Ln.i("   Capability %s: %b",PHOTO_SYNC,isEnabled(PHOTO_SYNC));
        Ln.i("   Capability %s: %b",DUAL_SIM_DEVICE,isEnabled(DUAL_SIM_DEVICE));
        Ln.i("   Capability %s: %b",PTT_CALLING,isEnabled(PTT_CALLING));
        // The PTT button key code is logged next to PTTGroups instead of on its own line.
        Ln.i("   Capability %s: %b (PTT button= %d)", PTT_GROUPS, isEnabled(PTT_GROUPS),
                 getIntegerCapability(PTT_BUTTON_KEY_CODE)
        );
        Ln.i("   Capability %s: %b",STATUS_POST_LS_REFRESH_ENABLED,isEnabled(STATUS_POST_LS_REFRESH_ENABLED));
        Ln.i("   Capability %s: %b",WIFIBANNER,isEnabled(WIFIBANNER));
        Ln.i("   Capability %s: %b",SYNC_BATCHING,isEnabled(SYNC_BATCHING));
        Ln.i("   Capability %s: %b",SSL_ERROR_BYPASS,isEnabled(SSL_ERROR_BYPASS));
        Ln.i("   Capability %s: %b",SYNC_VERSION_CHECKING_ONLY,isEnabled(SYNC_VERSION_CHECKING_ONLY));
        Ln.i("   Capability %s: %b", DELETE_NULL_GROUPS, isEnabled(DELETE_NULL_GROUPS));
        Ln.i("   Capability %s: %b",SYNC_GROUP_VERSION_CHECKING_ONLY,isEnabled(SYNC_GROUP_VERSION_CHECKING_ONLY));
        Ln.i("   Capability %s: %b",SHOW_AVATAR_SCROLLING,isEnabled(SHOW_AVATAR_SCROLLING));
        Ln.i("   Capability %s: %b",DISPLAY_CONNECTION_TEMPLATE_NAME,isEnabled(DISPLAY_CONNECTION_TEMPLATE_NAME));
        Ln.i("   Capability %s: %b",CONTACT_QUERY_IN_VISIBLE_GROUPS,isEnabled(CONTACT_QUERY_IN_VISIBLE_GROUPS));
        Ln.i("   Capability %s: %b",ENABLE_GROUPS,isEnabled(ENABLE_GROUPS));

        Ln.i("Implementors for %s", AssetUtils.getDeviceDependantPrefixes());
        Ln.i("   Implementation %s: %s", IMPL_ADDRESSBOOK,getImplementation(IMPL_ADDRESSBOOK));
        Ln.i("   Implementation %s: %s", IMPL_ADDRESSBOOK_V2,getImplementation(IMPL_ADDRESSBOOK_V2));
        Ln.i("   Implementation %s: %s", IMPL_MOZU_CONTACT_MAPPING,getImplementation(IMPL_MOZU_CONTACT_MAPPING));
        Ln.i("   Implementation %s: %s", IMPL_CONTACT_DISPLAY_SCHEMA,getImplementation(IMPL_CONTACT_DISPLAY_SCHEMA));
        Ln.i("   Implementation %s: %s", IMPL_CONTACT_LIST,getImplementation(IMPL_CONTACT_LIST));
        Ln.i("   Implementation %s: %s", IMPL_PTT_GROUPS,getImplementation(IMPL_PTT_GROUPS));
        Ln.i("   Implementation %s: %s", IMPL_PTT_CALLING,getImplementation(IMPL_PTT_CALLING));
        Ln.i("   Implementation %s: %s", IMPL_TRANSACTION_FACTORY,getImplementation(IMPL_TRANSACTION_FACTORY));

        Ln.i("Values for %s", AssetUtils.getDeviceDependantPrefixes());
        // getValue throws NumberFormatException when a key is missing or not numeric, and that
        // exception escapes this logging method.
        Ln.i("   value %s: %d", VALUE_SYNC_QUEUE_SIZE,getValue(VALUE_SYNC_QUEUE_SIZE));
        Ln.i("   value %s: %d", VALUE_SYNC_BATCH_SIZE,getValue(VALUE_SYNC_BATCH_SIZE));
        Ln.i("   value %s: %d", VALUE_SYNC_PAGE_SIZE,getValue(VALUE_SYNC_PAGE_SIZE));
        Ln.i("   value %s: %s", VALUE_DEST_CONTACT_IMPORT_OFF,getCapability(VALUE_DEST_CONTACT_IMPORT_OFF));
        // getLongList never throws. An absent or malformed entry logs as an empty list.
        Ln.i("   value %s: %s",SN_WEBVIEW_SCROLL_EXTRA,getLongList(SN_WEBVIEW_SCROLL_EXTRA));
    }

    /**
     * Gets a list of longs -- separated by commas -- of a given key. Returns an empty list if the key does not
     * exist or a value cannot be parsed.
     * @param key the key to use to look up the values
     * @return a list of longs parsed from the comma separated value
     */
    public static List<Long> getLongList(final String key) {
        // One bad entry discards the whole list, not just that entry. "10,20" gives [10, 20], but
        // "10, 20" gives [] because parseLong does not trim " 20".
        List<Long> result;
        try {
            String[] values = getStringArray(key);
            result = new ArrayList<>(values.length);
            for (final String value : values) {
                result.add(Long.parseLong(value));
            }
        } catch (Exception e) {
            // Any exception, including a parse failure, ends with an empty mutable list rather
            // than null.
            Ln.w("Error getting list of longs from capabilities with key '%s':", key, e, e);
            result = new ArrayList<>(0);
        }
        return result;
    }

    /**
     * Get String array from capabilities. Split a comma separated String to a multiple values array.
     * Return an empty array if not found or blank.
     *
     * @param key Key of the capability to look up.
     * @return String array containing the strings.
     */
    public static String[] getStringArray(final String key) {
        String data = AssetUtils.getDeviceDependantString(key);
        // Entries are not trimmed. split drops trailing empty strings, so "1,2," gives ["1","2"],
        // but "1,,2" keeps an empty middle entry.
        return data == null || data.trim().length() == 0 ? new String[0] : data.split(",");
    }

    /**
     * Check that a Capability is enabled.
     * <pre>
     * Example Call:
     * <code>
     *     if(Capabilities.isEnabled(Capabilities.PHOTO_SYNC)) {
     *     ...
     * </code>
     * </pre>
     *
     * @param key Key of the capability that one desire to check.
     * @return true if the capability is enabled, false otherwise.
     */
    public static boolean isEnabled(final String key) {
        // Dual SIM is detected at runtime, never read from the assets. A null key throws
        // NullPointerException here.
        if (key.equals(DUAL_SIM_DEVICE)) {
            return CapabilityDetector.isDualSIMDevice();
        }
        Boolean result;
        // If the lookup yields null, unboxing to the boolean return type throws
        // NullPointerException.
        result = AssetUtils.getDeviceDependantBoolean(key);
        return result;
    }

    /**
     * Gets the capability.
     * <b>Do not use this method to get the capability status. Use isEnabled() instead</b>
     * Only use this method if it is a value if a capability is tested to be enabled.
     * @param key The key of the capability value desired.
     * @return The value or null.
     */
    public static String getCapability(final String key){
        // Returns the raw string, or null when the key is absent. There is no parsing or default.
        return AssetUtils.getDeviceDependantString(key);
    }
    /**
     * Gets the capability value as an integer. Allows you to define capabilities as values.
     * <b>Do not use this method to get the capability status. Use isEnabled() instead</b>
     * @param key The key of the capability value desired.
     * @return The value as an integer.
     */
    public static int getIntegerCapability(final String key){
        // Returns whatever the asset lookup yields as an int. This method adds no default or range
        // check.
        return AssetUtils.getDeviceDependantInteger(key);
    }




    /**
     * Get implementation class to use for this implementation type. Implementation class are define as
     * Capabilities. Use this method to obtain the class name that corresponds to an IMPL_* const.
     *
     * @param impl Key to look for.
     * @return Return the class name or null.
     */
    public static String getImplementation(final String impl) {
        // The result is a class name string for an IMPL_* key, or null when none is configured for
        // this device.
        return AssetUtils.getDeviceDependantString(impl);
    }

    /**
     * Get the value from the Capabilities Asset.
     * @param key The key of the value you are looking for.
     * @return an integer representing the value.
     */
    public static int getValue(final String key) {
        // There is no default value. A missing key or a non-numeric string makes Integer.valueOf
        // throw NumberFormatException.
        return Integer.valueOf(AssetUtils.getDeviceDependantString(key));
    }

}
