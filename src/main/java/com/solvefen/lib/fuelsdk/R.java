package com.solvefen.lib.fuelsdk;

public final class R {

    public static final class attr {
        public static final int imageAspectRatioAdjust = 0x7F010043;
        public static final int colorScheme = 0x7F01006C;
        public static final int circleCrop = 0x7F010045;
        public static final int imageAspectRatio = 0x7F010044;
        public static final int scopeUris = 0x7F01006D;
        public static final int buttonSize = 0x7F01006B;
    }

    public static final class color {
        public static final int common_plus_signin_btn_text_light_disabled = 0x7F0C0036;
        public static final int common_plus_signin_btn_text_dark_default = 0x7F0C0031;
        public static final int common_plus_signin_btn_text_light_pressed = 0x7F0C0038;
        public static final int common_plus_signin_btn_text_dark = 0x7F0C0075;
        public static final int common_google_signin_btn_text_light = 0x7F0C0074;
        public static final int common_plus_signin_btn_text_light = 0x7F0C0076;
        public static final int common_google_signin_btn_text_dark_focused = 0x7F0C002B;
        public static final int common_google_signin_btn_text_light_focused = 0x7F0C002F;
        public static final int common_plus_signin_btn_text_dark_disabled = 0x7F0C0032;
        public static final int common_plus_signin_btn_text_dark_focused = 0x7F0C0033;
        public static final int common_google_signin_btn_text_light_disabled = 0x7F0C002E;
        public static final int common_google_signin_btn_text_light_default = 0x7F0C002D;
        public static final int common_google_signin_btn_text_dark_default = 0x7F0C0029;
        public static final int common_plus_signin_btn_text_light_focused = 0x7F0C0037;
        public static final int common_plus_signin_btn_text_dark_pressed = 0x7F0C0034;
        public static final int common_plus_signin_btn_text_light_default = 0x7F0C0035;
        public static final int common_google_signin_btn_text_dark_disabled = 0x7F0C002A;
        public static final int common_google_signin_btn_text_dark_pressed = 0x7F0C002C;
        public static final int common_google_signin_btn_text_light_pressed = 0x7F0C0030;
        public static final int common_google_signin_btn_text_dark = 0x7F0C0073;
    }

    public static final class drawable {
        public static final int common_plus_signin_btn_icon_dark_disabled = 0x7F020077;
        public static final int common_plus_signin_btn_icon_dark_focused = 0x7F020078;
        public static final int common_google_signin_btn_icon_dark_pressed = 0x7F020065;
        public static final int common_plus_signin_btn_text_dark_focused = 0x7F020082;
        public static final int common_google_signin_btn_text_light_focused = 0x7F020072;
        public static final int common_plus_signin_btn_icon_dark = 0x7F020076;
        public static final int common_plus_signin_btn_icon_light = 0x7F02007B;
        public static final int common_plus_signin_btn_text_dark_pressed = 0x7F020084;
        public static final int common_google_signin_btn_text_light_disabled = 0x7F020071;
        public static final int common_google_signin_btn_icon_dark = 0x7F020061;
        public static final int common_google_signin_btn_text_dark = 0x7F02006B;
        public static final int common_plus_signin_btn_text_light_pressed = 0x7F020089;
        public static final int common_full_open_on_phone = 0x7F020060;
        public static final int common_google_signin_btn_text_light_normal = 0x7F020073;
        public static final int common_plus_signin_btn_text_dark = 0x7F020080;
        public static final int common_plus_signin_btn_text_dark_normal = 0x7F020083;
        public static final int common_google_signin_btn_icon_dark_normal = 0x7F020064;
        public static final int common_plus_signin_btn_text_light_disabled = 0x7F020086;
        public static final int common_plus_signin_btn_icon_dark_normal = 0x7F020079;
        public static final int common_google_signin_btn_icon_light_normal = 0x7F020069;
        public static final int common_plus_signin_btn_text_light = 0x7F020085;
        public static final int common_google_signin_btn_icon_light_pressed = 0x7F02006A;
        public static final int common_plus_signin_btn_icon_light_focused = 0x7F02007D;
        public static final int common_google_signin_btn_text_dark_normal = 0x7F02006E;
        public static final int common_google_signin_btn_icon_light_disabled = 0x7F020067;
        public static final int common_google_signin_btn_icon_dark_disabled = 0x7F020062;
        public static final int common_google_signin_btn_text_light_pressed = 0x7F020074;
        public static final int common_plus_signin_btn_text_dark_disabled = 0x7F020081;
        public static final int common_google_signin_btn_icon_dark_focused = 0x7F020063;
        public static final int common_google_signin_btn_text_dark_focused = 0x7F02006D;
        public static final int common_plus_signin_btn_text_light_focused = 0x7F020087;
        public static final int common_plus_signin_btn_icon_light_pressed = 0x7F02007F;
        public static final int common_google_signin_btn_icon_light_focused = 0x7F020068;
        public static final int common_google_signin_btn_text_light = 0x7F020070;
        public static final int common_plus_signin_btn_icon_light_normal = 0x7F02007E;
        public static final int common_plus_signin_btn_text_light_normal = 0x7F020088;
        public static final int common_plus_signin_btn_icon_dark_pressed = 0x7F02007A;
        public static final int common_plus_signin_btn_icon_light_disabled = 0x7F02007C;
        public static final int common_google_signin_btn_text_dark_disabled = 0x7F02006C;
        public static final int common_google_signin_btn_icon_light = 0x7F020066;
        public static final int common_ic_googleplayservices = 0x7F020075;
        public static final int common_google_signin_btn_text_dark_pressed = 0x7F02006F;
    }

    public static final class integer {
        public static final int google_play_services_version = 0x7F0B0004;
    }

    public static final class id {
        public static final int none = 0x7F0D000E;
        public static final int dark = 0x7F0D0029;
        public static final int light = 0x7F0D002A;
        public static final int adjust_height = 0x7F0D001B;
        public static final int adjust_width = 0x7F0D001C;
        public static final int auto = 0x7F0D0028;
        public static final int icon_only = 0x7F0D0025;
        public static final int standard = 0x7F0D0026;
        public static final int wide = 0x7F0D0027;
    }

    public static final class string {
        public static final int common_google_play_services_notification_ticker = 0x7F070030;
        public static final int common_google_play_services_enable_button = 0x7F070025;
        public static final int common_signin_button_text_long = 0x7F070040;
        public static final int common_google_play_services_unsupported_text = 0x7F070036;
        public static final int common_google_play_services_unknown_issue = 0x7F070035;
        public static final int common_google_play_services_install_button = 0x7F070028;
        public static final int common_google_play_services_install_text_phone = 0x7F070029;
        public static final int common_google_play_services_enable_title = 0x7F070027;
        public static final int common_open_on_phone = 0x7F07003E;
        public static final int common_google_play_services_update_title = 0x7F07003A;
        public static final int common_signin_button_text = 0x7F07003F;
        public static final int common_google_play_services_unsupported_title = 0x7F070037;
        public static final int common_google_play_services_enable_text = 0x7F070026;
        public static final int common_google_play_services_install_title = 0x7F07002B;
        public static final int common_google_play_services_updating_text = 0x7F07003B;
        public static final int common_google_play_services_update_button = 0x7F070038;
        public static final int common_google_play_services_update_text = 0x7F070039;
        public static final int common_google_play_services_updating_title = 0x7F07003C;
        public static final int common_google_play_services_wear_update_text = 0x7F07003D;
        public static final int common_google_play_services_install_text_tablet = 0x7F07002A;
    }

    public static final class styleable {
        public static final int[] LoadingImageView = {
            0x7F010043, 0x7F010044, 0x7F010045
        };
        public static final int LoadingImageView_circleCrop = 2;
        public static final int LoadingImageView_imageAspectRatio = 1;
        public static final int LoadingImageView_imageAspectRatioAdjust = 0;
        public static final int[] SignInButton = {
            0x7F01006B, 0x7F01006C, 0x7F01006D
        };
        public static final int SignInButton_colorScheme = 1;
        public static final int SignInButton_scopeUris = 2;
        public static final int SignInButton_buttonSize = 0;
    }
}
