package galnofen.android.tapjoy;

public final class R {

	public static final class attr {
		public static final int adSize        = 0x7f010021;
		public static final int adSizes       = 0x7f010022;
		public static final int adUnitId      = 0x7f010023;
		public static final int circleCrop    = 0x7f010045;
		public static final int imageAspectRatio = 0x7f010044;
		public static final int imageAspectRatioAdjust = 0x7f010043;
	}

	public static final class id {
		public static final int adjust_height = 0x7f0d001b;
		public static final int adjust_width  = 0x7f0d001c;
		public static final int none          = 0x7f0d000e;
	}

	public static final class integer {
		public static final int google_play_services_version = 0x7f0b0004;
	}

	public static final class string {
		public static final int accept                                               = 0x7f070055;
		public static final int auth_google_play_services_client_facebook_display_name = 0x7f070057;
		public static final int auth_google_play_services_client_google_display_name = 0x7f070058;
		public static final int common_google_play_services_unknown_issue            = 0x7f070035;
		public static final int create_calendar_message                              = 0x7f070059;
		public static final int create_calendar_title                                = 0x7f07005a;
		public static final int decline                                              = 0x7f07005b;
		public static final int store_picture_message                                = 0x7f070082;
		public static final int store_picture_title                                  = 0x7f070083;
	}

	public static final class style {
		public static final int Theme_IAPTheme = 0x7f0a00fe;
	}

	public static final class styleable {
		public static final int[] AdsAttrs = { 0x7f010021, 0x7f010022, 0x7f010023 };
		public static final int AdsAttrs_adSize   = 0;
		public static final int AdsAttrs_adSizes   = 1;
		public static final int AdsAttrs_adUnitId = 2;
		public static final int[] LoadingImageView = { 0x7f010043, 0x7f010044, 0x7f010045 };
		public static final int LoadingImageView_circleCrop             = 2;
		public static final int LoadingImageView_imageAspectRatio       = 1;
		public static final int LoadingImageView_imageAspectRatioAdjust = 0;
	}
}
