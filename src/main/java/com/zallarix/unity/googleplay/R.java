package com.zallarix.unity.googleplay;

/**
 * Wrapper class for the resource ids of the main module.
 */
public final class R {

    private R() { /* Hide constructor */ }

    /**
     * Wrapper class for string resources.
     */
    public static final class string {

        private string() { /* Hide constructor */ }

        /**
         * I18N'd name of the application.
         */
        public static final int app_name = 0x7f0c001c;

    }


}
