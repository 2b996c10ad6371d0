package com.valberex.google.LorvalorResource;

public final class R {

    public static final class drawable {
        public static final int notify_icon = 0x7F020099;
        public static final int pw_notification = 0x7F0200AA;
    }

    public static final class integer {
        public static final int google_play_services_version = 0x7F0B0004;
    }

    public static final class string {
        public static final int seltavex_ad_app_id = 0x7F070080;
        public static final int seltavex_app_id = 0x7F070081;
    }
}
