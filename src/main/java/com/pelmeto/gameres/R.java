package com.pelmeto.gameres;

public final class R {
    private R() {
    }

    public static final class string {
        public static final int default_web_client_id = 2131427376;
        public static final int firebase_database_url = 2131427377;
        public static final int gcm_defaultSenderId = 2131427378;
        public static final int google_api_key = 2131427379;
        public static final int google_app_id = 2131427380;
        public static final int google_crash_reporting_api_key = 2131427381;
        public static final int google_storage_bucket = 2131427382;
        public static final int project_id = 2131427385;

        private string() {
        }
    }

    public static final class xml {
        public static final int network_security_config = 2131623936;

        private xml() {
        }
    }
}
