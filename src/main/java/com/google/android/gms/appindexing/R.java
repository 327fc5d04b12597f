package com.google.android.gms.appindexing;

public final class R
{
  public static final class attr
  {
    public static final int circleCrop = 2130903101;
    public static final int imageAspectRatio = 2130903147;
    public static final int imageAspectRatioAdjust = 2130903148;
  }

  public static final class color
  {
    public static final int common_action_bar_splitter = 2131034143;
    public static final int common_signin_btn_dark_text_default = 2131034144;
    public static final int common_signin_btn_dark_text_disabled = 2131034145;
    public static final int common_signin_btn_dark_text_focused = 2131034146;
    public static final int common_signin_btn_dark_text_pressed = 2131034147;
    public static final int common_signin_btn_default_background = 2131034148;
    public static final int common_signin_btn_light_text_default = 2131034149;
    public static final int common_signin_btn_light_text_disabled = 2131034150;
    public static final int common_signin_btn_light_text_focused = 2131034151;
    public static final int common_signin_btn_light_text_pressed = 2131034152;
    public static final int common_signin_btn_text_dark = 2131034153;
    public static final int common_signin_btn_text_light = 2131034154;
  }

  public static final class drawable
  {
    public static final int common_full_open_on_phone = 2131165284;
    public static final int common_ic_googleplayservices = 2131165285;
  }

  public static final class id
  {
    public static final int adjust_height = 2131230744;
    public static final int adjust_width = 2131230745;
    public static final int none = 2131230821;
    public static final int normal = 2131230822;
    public static final int wrap_content = 2131230893;
  }

  public static final class integer
  {
    public static final int google_play_services_version = 2131296260;
  }

  public static final class string
  {
    public static final int auth_google_play_services_client_facebook_display_name = 2131558420;
    public static final int auth_google_play_services_client_google_display_name = 2131558421;
    public static final int common_android_wear_notification_needs_update_text = 2131558422;
    public static final int common_android_wear_update_text = 2131558423;
    public static final int common_android_wear_update_title = 2131558424;
    public static final int common_google_play_services_api_unavailable_text = 2131558425;
    public static final int common_google_play_services_enable_button = 2131558426;
    public static final int common_google_play_services_enable_text = 2131558427;
    public static final int common_google_play_services_enable_title = 2131558428;
    public static final int common_google_play_services_error_notification_requested_by_msg = 2131558429;
    public static final int common_google_play_services_install_button = 2131558430;
    public static final int common_google_play_services_install_text_phone = 2131558431;
    public static final int common_google_play_services_install_text_tablet = 2131558432;
    public static final int common_google_play_services_install_title = 2131558433;
    public static final int common_google_play_services_invalid_account_text = 2131558434;
    public static final int common_google_play_services_invalid_account_title = 2131558435;
    public static final int common_google_play_services_needs_enabling_title = 2131558436;
    public static final int common_google_play_services_network_error_text = 2131558437;
    public static final int common_google_play_services_network_error_title = 2131558438;
    public static final int common_google_play_services_notification_needs_update_title = 2131558439;
    public static final int common_google_play_services_notification_ticker = 2131558440;
    public static final int common_google_play_services_sign_in_failed_text = 2131558441;
    public static final int common_google_play_services_sign_in_failed_title = 2131558442;
    public static final int common_google_play_services_unknown_issue = 2131558443;
    public static final int common_google_play_services_unsupported_text = 2131558444;
    public static final int common_google_play_services_unsupported_title = 2131558445;
    public static final int common_google_play_services_update_button = 2131558446;
    public static final int common_google_play_services_update_text = 2131558447;
    public static final int common_google_play_services_update_title = 2131558448;
    public static final int common_google_play_services_updating_text = 2131558449;
    public static final int common_google_play_services_updating_title = 2131558450;
    public static final int common_open_on_phone = 2131558451;
  }

  public static final class styleable
  {
    public static final int[] LoadingImageView = { R.attr.circleCrop, R.attr.imageAspectRatio, R.attr.imageAspectRatioAdjust };
    public static final int LoadingImageView_circleCrop = 0;
    public static final int LoadingImageView_imageAspectRatio = 1;
    public static final int LoadingImageView_imageAspectRatioAdjust = 2;
  }
}
