package com.jh.mvp;

public final class R {
    public static final class color {
        public static final int black_slight = 2131230723;
        public static final int loginallbackground = 2131230724;
        public static final int registerallbackground = 2131230725;
        public static final int accountsafeallbackground = 2131230726;
        public static final int feedbackallbackground = 2131230727;
        public static final int white = 2131230728;
        public static final int black;
        public static final int findpassallbackground = 2131230730;
        public static final int blue = 2131230731;
        public static final int uepAllbackgroundcolor = 2131230732;
        public static final int ulaAllbackgroundcolor = 2131230733;
        public static final int gray = 2131230734;
        public static final int news_logo_color = 2131230735;
        public static final int dialog_backgroup = 2131230736;
        public static final int transparent = 2131230737;
        public static final int grey;
        public static final int sort_trans = 2131230739;
        public static final int dark_gray = 2131230740;
        public static final int gold = 2131230741;
        public static final int green = 2131230742;
        public static final int light_gray = 2131230743;
        public static final int red = 2131230744;
        public static final int blue_ads = 2131230745;
        public static final int light_black = 2131230746;
        public static final int light_grey = 2131230747;
        public static final int line_grey = 2131230748;
        public static final int btn_grey_bg = 2131230749;
        public static final int btn_grey_pressed_bg = 2131230750;
        public static final int normal_text_grey;
        public static final int text_grey = 2131230752;
        public static final int line_grey_bg = 2131230753;
        public static final int player_grey = 2131230754;
        public static final int seekbar_grey = 2131230755;
        public static final int line_green = 2131230756;
        public static final int select_text_bg;
        public static final int normal_text_bg;
        public static final int transcribe_green = 2131230759;
        public static final int deep_green;
        public static final int tab_green = 2131230761;
        public static final int choose_lables_bg = 2131230762;
        public static final int radio_button_color = 2131230763;
        public static final int app_background_color = 2131230764;
        public static final int split_line = 2131230765;
        public static final int dialog_title_bg = 2131230766;
        public static final int record_text_color = 2131230768;
        public static final int start_record_color = 2131230767;
        public static final int translucent_background = 2131230769;
        public static final int divider_line = 2131230770;
        public static final int protocol = 2131230771;
        public static final int send_gray = 2131230772;
        public static final int tab_button_nor = 2131230773;
        public static final int tab_button_select = 2131230774;
        public static final int tab_button_nor_textcolor = 2131230775;
        public static final int tab_button_select_textcolor = 2131230776;
        public static final int mystory_edit_dialog_textcolor = 2131230777;
        public static final int comment_name_color = 2131230778;
        public static final int local_audio_item_click = 2131230779;
        public static final int local_audio_item_nor = 2131230780;
        public static final int local_audio_item_split = 2131230781;
        public static final int local_audio_cancle_txt = 2131230782;
        public static final int local_audio_cancle_bg = 2131230783;
        public static final int local_audio_cancle_bg_press = 2131230784;
        public static final int tab_xian = 2131230785;
        public static final int publish_textcolor;
        public static final int store_item_split_line = 2131230787;
        public static final int store_item_bg_nor = 2131230788;
        public static final int comment_time = 2131230789;
        public static final int edit_text = 2131230790;
        public static final int tab_radio_textcolor_selector = 2131230791;
        public static final int tab_text = 2131230792;
        public static final int text_color = 2131230793;
        public static final int black_middle = 2131230722;
        public static final int black_dark = 2131230721;
        public static final int app_top_title_font_color = 2131230720;

        // Assigned here rather than inline, so these are not compile-time constants.
        static {
            black = 2131230729;
            deep_green = 2131230760;
            grey = 2131230738;
            normal_text_bg = 2131230758;
            normal_text_grey = 2131230751;
            publish_textcolor = 2131230786;
            select_text_bg = 2131230757;
        }
    }
    
    public static final class dimen {
        public static final int title_textSize = 2131361792;
        public static final int title_button_textSize = 2131361793;
        public static final int title_height = 2131361794;
        public static final int app_top_title_height = 2131361795;
        public static final int title_button_padingleft = 2131361796;
        public static final int title_button_padingright = 2131361797;
        public static final int title_save_title_marginright = 2131361798;
        public static final int app_top_title_button_width = 2131361799;
        public static final int app_top_title_font_size = 2131361800;
        public static final int app_top_title_button_font_size = 2131361801;
        public static final int Account_security_reg_layout_marginTop = 2131361802;
        public static final int Account_security_reg_edittop = 2131361803;
        public static final int Account_security_reg_editleft = 2131361804;
        public static final int Account_edit_width = 2131361805;
        public static final int zero_dp = 2131361806;
        public static final int appstitlelefttextsize = 2131361807;
        public static final int feebacktitlelefttextsize = 2131361808;
        public static final int feebacktitlerighttextsize = 2131361809;
        public static final int account_safe_title_cancel_font_size = 2131361810;
        public static final int common_title_up_down_margin = 2131361811;
        public static final int common_title_left_right_margin = 2131361812;
        public static final int qrcode_sharefriend_font_size = 2131361813;
        public static final int feedback_sendbutton_text_size = 2131361814;
        public static final int feedback_input_text_size = 2131361815;
        public static final int title_return_button_margin_left = 2131361816;
        public static final int activity_horizontal_margin = 2131361817;
        public static final int share_top_title_height = 2131361818;
        public static final int share_top_title_button_width = 2131361819;
        public static final int share_zero_dp = 2131361820;
        public static final int share_top_title_font_size = 2131361822;
        public static final int share_top_title_button_font_size = 2131361821;
        public static final int listitem_default_height = 2131361823;
        public static final int listitem_default_padding = 2131361824;
        public static final int listitem_btn_width = 2131361825;
        public static final int listitem_btn_height = 2131361826;
        public static final int padding_small = 2131361827;
        public static final int padding_medium = 2131361828;
        public static final int padding_big = 2131361829;
        public static final int padding_large;
        public static final int picture_size_big = 2131361831;
        public static final int picture_size_small = 2131361832;
        public static final int image_button_size = 2131361833;
        public static final int tab_height = 2131361834;
        public static final int title_bar_height = 2131361835;
        public static final int text_size_ss = 2131361836;
        public static final int text_size_small = 2131361837;
        public static final int text_size_stom = 2131361838;
        public static final int text_size_medium;
        public static final int text_size_large = 2131361840;
        public static final int photo_action_popup_width = 2131361841;
        public static final int story_header_margin = 2131361842;
        public static final int list_divider_height = 2131361843;
        public static final int dialog_btn_width = 2131361844;
        public static final int dialog_btn_height = 2131361845;
        public static final int icon_audio_margin = 2131361846;
        public static final int setting_text_size = 2131361847;
        public static final int more_clear_width = 2131361848;
        public static final int more_clear_height = 2131361849;
        public static final int more_goldnumber_width = 2131361850;
        public static final int more_goldnumber_height = 2131361851;
        public static final int top_nav_operate_width = 2131361852;
        public static final int comment_split_width = 2131361853;
        public static final int comment_head_size;
        public static final int refreshable_widget_indicator_right_padding;
        public static final int refreshable_widget_indicator_corner_radius = 2131361856;
        public static final int refreshable_widget_indicator_internal_padding;
        public static final int refreshable_widget_header_footer_left_right_padding;
        public static final int refreshable_widget_header_footer_top_bottom_padding;
        public static final int refreshable_widget_header_footer_internal_padding = 2131361860;

        // Assigned here rather than inline, so these are not compile-time constants.
        static {
            comment_head_size = 2131361854;
            padding_large = 2131361830;
            refreshable_widget_header_footer_left_right_padding = 2131361858;
            refreshable_widget_header_footer_top_bottom_padding = 2131361859;
            refreshable_widget_indicator_internal_padding = 2131361857;
            refreshable_widget_indicator_right_padding = 2131361855;
            text_size_medium = 2131361839;
        }
    }
    
}
