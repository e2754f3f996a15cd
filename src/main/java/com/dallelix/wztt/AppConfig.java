/*
 * String constants for SharedPreferences: PREF_NAME holds preference file names and PREF_KEY holds
 * the keys stored in them.
 */
package com.dallelix.wztt;

public class AppConfig {

    // SharedPreferences名称
    public static class PREF_NAME {
        public static final String PREF_PREFNAME_BASE_INFO = "pref_name_base_info";
        public static final String PREF_NAME_OTHER_INFO = "pref_other_info";
    }

    // SharedPreferences对应key
    public static class PREF_KEY {
        public static final String PREF_KEY_UID = "pref_key_uid";
        public static final String PREF_KEY_USERINFO = "pref_key_userinfo";
        /**
         * Set to 1 by AlipayActivity once a withdraw account has been saved.
         */
        public static final String PREF_KEY_ACCOUNT = "pref_key_account";
        public static final String PREF_KEY_DATE = "pref_key_date";
    }
}
