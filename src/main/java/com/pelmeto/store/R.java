package com.pelmeto.store;

public final class R {

    private R() {}

    public static final class drawable {
    	private drawable() {}
        public static final int ic_launcher = 0x7f06006a;
    }

    public static final class string {
    	private string() {}
        public static final int app_name = 0x7f0b001d;
    }

    public static final class style {
    	private style() {}
        /** Base application theme.
         */
        public static final int AppBaseTheme = 0x7f0c0005;

        /** Application theme.
         */
        public static final int AppTheme = 0x7f0c0006;
    }
}
