package com.soldaria.midp;

public abstract class DisplayEngineConstants
{
    public class Icons
    {
        public static final String ICON_DEFAULT_SITE = "res:///dests/drawable/"+"ic_sn_16_connect_off.png";
        public static final String ICON_CONNECTED_CONTACT = "res:///dests/drawable/"+"connected_small.png";
        public static final String ICON_LIFESTREAM_SMALL_ON = "res:///dests/drawable/ic_sn_16_connect_on.png";
        /**
         * Names the same file as ICON_DEFAULT_SITE.
         */
        public static final String ICON_LIFESTREAM_SMALL_OFF = "res:///dests/drawable/ic_sn_16_connect_off.png";

        public static final int RES_ID_DEFAULT_CONTACTS_ICON = 0x7f02009c;

        public static final String ICONS_ROOT_FOLDER = "res:///dests/drawable/";
    }

    public class RootItem
    {
        public static final int MANAGE_SITES_ITEM = 9;
        public static final int ADD_SITES_ITEM = 8;
    	public static final int SETTINGS_ITEM = 7;
        public static final int NOTIFICATIONS_ITEM = 6;
        public static final int GROUPS_ITEM = 3;
        public static final int CONTACTS_ITEM = 2;
        public static final int SHARING_ITEM = 1;
        public static final int LIFESTREAM_ITEM = 0;
    }

    public class HandyConstants
    {
        public static final int kBytesPerKilobyte = 1024;
        public static final int kKilobytesMegabyte = 1024;
        /**
         * Equals kBytesPerKilobyte times kKilobytesMegabyte: 1024 × 1024 = 1048576.
         */
        public static final int kBytesPerMegabyte = 0x100000;
    }
}
