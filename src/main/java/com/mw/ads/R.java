package com.mw.ads;

public final class R {

    public static final class string {
        public static final int app_name = 0x7f0a00df;
        public static final int accept = 0x7f0a0013;
        public static final int store_picture_title = 0x7f0a0086;
        public static final int store_picture_message = 0x7f0a0085;

        public static final int common_google_play_services_unknown_issue = 0x7f0a0058;

        public static final int common_google_play_services_notification_ticker = 0x7f0a0057;

        public static final int common_google_play_services_install_text = 0x7f0a0055;
        public static final int common_google_play_services_enable_text = 0x7f0a0052;
        public static final int decline = 0x7f0a0068;
        public static final int common_signin_button_text_long = 0x7f0a0061;
        public static final int create_calendar_message = 0x7f0a0062;
        public static final int common_google_play_services_update_title = 0x7f0a005c;

        public static final int common_google_play_services_wear_update_text = 0x7f0a005e;

        public static final int debug_menu_creative_preview = 0x7f0a0065;

        public static final int common_google_play_services_update_button = 0x7f0a005a;

        public static final int common_google_play_services_update_text = 0x7f0a005b;
        public static final int common_signin_button_text = 0x7f0a0060;

        public static final int common_google_play_services_install_title = 0x7f0a0056;
        public static final int debug_menu_ad_information = 0x7f0a0064;

        public static final int common_open_on_phone = 0x7f0a005f;
        public static final int common_google_play_services_unsupported_text = 0x7f0a0059;

        public static final int common_google_play_services_enable_button = 0x7f0a0051;
        public static final int debug_menu_troubleshooting = 0x7f0a0067;

        public static final int common_google_play_services_install_button = 0x7f0a0054;
        public static final int common_google_play_services_enable_title = 0x7f0a0053;

        public static final int common_google_play_services_updating_text = 0x7f0a005d;
        public static final int debug_menu_title = 0x7f0a0066;

        public static final int create_calendar_title = 0x7f0a0063;
    }

    public static final class drawable {
        public static final int common_google_signin_btn_icon_dark_normal = 0x7f020114;

        public static final int common_google_signin_btn_icon_light_normal = 0x7f020119;

        public static final int common_google_signin_btn_icon_light_focused = 0x7f020118;

        public static final int common_google_signin_btn_text_dark_normal = 0x7f02011d;

        public static final int common_google_signin_btn_text_dark_focused = 0x7f02011c;

        public static final int common_google_signin_btn_text_light_normal = 0x7f020122;

        public static final int common_google_signin_btn_text_light_focused = 0x7f020121;

        public static final int common_google_signin_btn_icon_dark_focused = 0x7f020113;

        public static final int common_full_open_on_phone = 0x7f020111;

        public static final int common_google_signin_btn_icon_light = 0x7f020117;

        public static final int common_google_signin_btn_icon_dark = 0x7f020112;

        public static final int common_google_signin_btn_text_dark = 0x7f02011b;

        public static final int common_google_signin_btn_text_light = 0x7f020120;
    }

    public static final class color {
        public static final int common_google_signin_btn_text_dark_default = 0x7f10003c;

        public static final int common_google_signin_btn_text_dark_disabled = 0x7f10003d;

        public static final int common_google_signin_btn_text_dark_pressed = 0x7f10003f;

        public static final int common_google_signin_btn_text_light_pressed = 0x7f100043;

        public static final int common_google_signin_btn_text_dark_focused = 0x7f10003e;

        public static final int common_google_signin_btn_text_light = 0x7f1000b6;

        public static final int common_google_signin_btn_text_dark = 0x7f1000b5;

        public static final int common_google_signin_btn_text_light_focused = 0x7f100042;

        public static final int common_google_signin_btn_text_light_default = 0x7f100040;

        public static final int common_google_signin_btn_text_light_disabled = 0x7f100041;
    }

    public static final class attr {
        public static final int adSize = 0x7f010059;
        public static final int adUnitId = 0x7f01005b;
        public static final int adSizes = 0x7f01005a;
        public static final int scopeUris = 0x7f0101c4;
        public static final int imageAspectRatio = 0x7f01017b;
        public static final int imageAspectRatioAdjust = 0x7f01017a;
        public static final int buttonSize = 0x7f0101c2;
        public static final int circleCrop = 0x7f01017c;
        public static final int colorScheme = 0x7f0101c3;
    }

    public static final class integer {
        public static final int google_play_services_version = 0x7f0f000e;
    }

    public static final class style {
        public static final int Theme_IAPTheme = 0x7f0d0160;
    }

    public static final class id {
        public static final int adjust_width = 0x7f110067;
        public static final int dark = 0x7f110054;
        public static final int standard = 0x7f11007c;
        public static final int icon_only = 0x7f11007b;
        public static final int adjust_height = 0x7f110066;
        public static final int wide = 0x7f11007d;
        public static final int none = 0x7f110027;
        public static final int auto = 0x7f110038;
        public static final int light = 0x7f110055;
    }

    public static final class styleable {
        public static final int[] AdsAttrs = { 0x7f010059, 0x7f01005a, 0x7f01005b };
        public static final int[] SignInButton = { 0x7f0101c2, 0x7f0101c3, 0x7f0101c4 };
        public static final int SignInButton_scopeUris = 0x00000002;

        public static final int SignInButton_colorScheme = 0x00000001;

        public static final int SignInButton_buttonSize = 0x00000000;

        public static final int AdsAttrs_adUnitId = 0x00000002;

        public static final int AdsAttrs_adSize = 0x00000000;

        public static final int AdsAttrs_adSizes = 0x00000001;

        public static final int[] LoadingImageView = { 0x7f01017a, 0x7f01017b, 0x7f01017c };

        public static final int LoadingImageView_imageAspectRatioAdjust = 0x00000000;

        public static final int LoadingImageView_imageAspectRatio = 0x00000001;

        public static final int LoadingImageView_circleCrop = 0x00000002;
    }
}
