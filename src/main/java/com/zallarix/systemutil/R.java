package com.zallarix.systemutil;

public final class R {
    private R() {}

    public static final class color {
        public static final int colorAccent = 0x7f04002e;
        public static final int colorPrimary = 0x7f040030;
        public static final int colorPrimaryDark = 0x7f040031;

        private color() {}
    }

    public static final class string {
        public static final int app_name = 0x7f0c001c;

        private string() {}
    }

    public static final class xml {
        public static final int sharedpaths = 0x7f0f0001;

        private xml() {}
    }

}
