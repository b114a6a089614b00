package com.pubmatic.sdk.appopenad;

public final class R {
  private R() {
  }

  public static final class animator {
    public static int pob_progress_animator = 0x7f020023;

    private animator() {
    }
  }

  public static final class color {
    public static int pob_app_name_text_color = 0x7f0603c0;

    public static int pob_app_open_header_bg = 0x7f0603c1;

    public static int pob_background_white = 0x7f0603c2;

    public static int pob_button_background = 0x7f0603c3;

    public static int pob_button_pressed = 0x7f0603c4;

    public static int pob_content_background = 0x7f0603c5;

    public static int pob_custom_page_background_color = 0x7f0603c9;

    public static int pob_forward_arrow_blue = 0x7f0603ca;

    public static int pob_forward_arrow_color = 0x7f0603cb;

    public static int pob_forward_text_color = 0x7f0603cc;

    public static int pob_forward_text_gray = 0x7f0603cd;

    public static int pob_semi_transparent_color = 0x7f0603d4;

    public static int pob_spinner_background = 0x7f0603d6;

    private color() {
    }
  }

  public static final class dimen {
    public static int pob_app_icon_margin_end = 0x7f0703f4;

    public static int pob_app_icon_size = 0x7f0703f5;

    public static int pob_app_name_max_width = 0x7f0703f6;

    public static int pob_app_name_text_size = 0x7f0703f7;

    public static int pob_content_padding = 0x7f0703fc;

    public static int pob_continue_text_margin_end = 0x7f0703fd;

    public static int pob_continue_text_size = 0x7f0703fe;

    public static int pob_forward_arrow_margin_end = 0x7f070444;

    public static int pob_forward_arrow_size = 0x7f070445;

    public static int pob_forward_btn_margin_start = 0x7f070446;

    public static int pob_forward_btn_padding_end = 0x7f070447;

    public static int pob_forward_btn_padding_start = 0x7f070448;

    public static int pob_forward_btn_size = 0x7f070449;

    public static int pob_header_bottom_margin = 0x7f07044a;

    public static int pob_header_height = 0x7f07044b;

    public static int pob_header_item_spacing = 0x7f07044c;

    public static int pob_header_left_corner_radius = 0x7f07044d;

    public static int pob_header_padding = 0x7f07044e;

    public static int pob_header_padding_start = 0x7f07044f;

    public static int pob_header_right_corner_radius = 0x7f070450;

    public static int pob_header_width = 0x7f070451;

    public static int pob_loading_indicator_margin_end = 0x7f07045f;

    public static int pob_vector_icon_height = 0x7f070471;

    public static int pob_vector_icon_width = 0x7f070472;

    public static int pob_webview_corner_radius = 0x7f070473;

    private dimen() {
    }
  }

  public static final class drawable {
    public static int pob_circular_progress_drawable = 0x7f080361;

    public static int pob_header_rounded_background = 0x7f080366;

    public static int pob_ic_forward_arrow_blue = 0x7f08036e;

    public static int pob_webview_rounded_background = 0x7f08037c;

    private drawable() {
    }
  }

  public static final class id {
    public static int pob_app_icon = 0x7f0a04f3;

    public static int pob_app_name = 0x7f0a04f4;

    public static int pob_app_open_forward_btn = 0x7f0a04f5;

    public static int pob_app_open_forward_icon = 0x7f0a04f6;

    public static int pob_content_container = 0x7f0a04f8;

    public static int pob_continue_to_app = 0x7f0a04f9;

    public static int pob_header_action_container = 0x7f0a0505;

    public static int pob_header_container = 0x7f0a0506;

    public static int pob_loading_indicator = 0x7f0a050d;

    private id() {
    }
  }

  public static final class layout {
    public static int pob_app_open_ad_container = 0x7f0d01d0;

    private layout() {
    }
  }

  public static final class string {
    public static int app_name = 0x7f130022;

    public static int pob_app_icon_description = 0x7f13020d;

    public static int pob_continue_to_app = 0x7f13020e;

    public static int pob_forward_button_description = 0x7f13020f;

    public static int pob_loading_progress_description = 0x7f130210;


    private string() {
    }
  }

}
