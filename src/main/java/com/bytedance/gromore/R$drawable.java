/*
 * Maps drawable names to fixed int IDs as public static final fields on a class that cannot be
 * instantiated, so other code looks up a drawable by reading a field such as
 * R$drawable.tt_close_btn and passing the int wherever an ID is expected. There is no state or
 * behaviour beyond these constants: nothing is computed, nothing changes at run time, and no call
 * order matters. Names are declared in alphabetical order and their values rise with that order,
 * so every value in the class is distinct.
 */
package com.bytedance.gromore;

/**
 * Being final with only a private constructor, the class can be neither subclassed nor
 * instantiated, so the static fields are the only way to use it. Each field is a compile-time
 * constant, so Java copies the literal into any class that reads it rather than loading it from
 * here. Changing a value therefore changes nothing in callers until they are recompiled against
 * the new value.
 */
public final class R$drawable {
    /**
     * Private and empty so no instance can ever be created; nothing would be gained by one, since
     * the class holds nothing but static constants.
     */
    private R$drawable() {
    }

    /**
     * Because these fields are constant expressions, they can be used anywhere Java needs one,
     * such as a switch case label or an annotation argument. Two fields sharing a value would
     * break a switch over them at compile time with a duplicate label. The rising order here rules
     * that out.
     */
    public static final int abc_ab_share_pack_mtrl_alpha = 2131165190;

    public static final int abc_action_bar_item_background_material = 2131165191;

    public static final int abc_btn_borderless_material = 2131165192;

    public static final int abc_btn_check_material = 2131165193;

    /**
     * Names that differ only by a numeric suffix, as in _000 and _015 here, are separate constants
     * with separate values. Code that wants one of them must name it exactly, since nothing in
     * this class relates one to the other.
     */
    public static final int abc_btn_check_to_on_mtrl_000 = 2131165195;

    public static final int abc_btn_check_to_on_mtrl_015 = 2131165196;

    public static final int abc_btn_colored_material = 2131165197;

    public static final int abc_btn_default_mtrl_shape = 2131165198;

    public static final int abc_btn_radio_material = 2131165199;

    /**
     * Like the check pair above, this _000 and _015 pair has adjacent values, 2131165201 and
     * 2131165202, yet each is read on its own. Adjacency gives no arithmetic link, so code should
     * not reach one by adding or subtracting from the other.
     */
    public static final int abc_btn_radio_to_on_mtrl_000 = 2131165201;

    public static final int abc_btn_radio_to_on_mtrl_015 = 2131165202;

    public static final int abc_btn_switch_to_on_mtrl_00001 = 2131165203;

    public static final int abc_btn_switch_to_on_mtrl_00012 = 2131165204;

    public static final int abc_cab_background_internal_bg = 2131165205;

    public static final int abc_cab_background_top_material = 2131165206;

    public static final int abc_cab_background_top_mtrl_alpha = 2131165207;

    public static final int abc_control_background_material = 2131165208;

    public static final int abc_dialog_material_background = 2131165209;

    public static final int abc_edit_text_material = 2131165210;

    public static final int abc_ic_ab_back_material = 2131165211;

    public static final int abc_ic_arrow_drop_right_black_24dp = 2131165212;

    public static final int abc_ic_clear_material = 2131165213;

    public static final int abc_ic_commit_search_api_mtrl_alpha = 2131165214;

    public static final int abc_ic_go_search_api_material = 2131165215;

    public static final int abc_ic_menu_copy_mtrl_am_alpha = 2131165216;

    public static final int abc_ic_menu_cut_mtrl_alpha = 2131165217;

    public static final int abc_ic_menu_overflow_material = 2131165218;

    public static final int abc_ic_menu_paste_mtrl_am_alpha = 2131165219;

    public static final int abc_ic_menu_selectall_mtrl_alpha = 2131165220;

    public static final int abc_ic_menu_share_mtrl_alpha = 2131165221;

    public static final int abc_ic_search_api_material = 2131165222;

    public static final int abc_ic_voice_search_api_material = 2131165223;

    public static final int abc_item_background_holo_dark = 2131165224;

    public static final int abc_item_background_holo_light = 2131165225;

    public static final int abc_list_divider_material = 2131165226;

    public static final int abc_list_divider_mtrl_alpha = 2131165227;

    public static final int abc_list_focused_holo = 2131165228;

    public static final int abc_list_longpressed_holo = 2131165229;

    public static final int abc_list_pressed_holo_dark = 2131165230;

    public static final int abc_list_pressed_holo_light = 2131165231;

    public static final int abc_list_selector_background_transition_holo_dark = 2131165232;

    public static final int abc_list_selector_background_transition_holo_light = 2131165233;

    public static final int abc_list_selector_disabled_holo_dark = 2131165234;

    public static final int abc_list_selector_disabled_holo_light = 2131165235;

    public static final int abc_list_selector_holo_dark = 2131165236;

    public static final int abc_list_selector_holo_light = 2131165237;

    public static final int abc_menu_hardkey_panel_mtrl_mult = 2131165238;

    public static final int abc_popup_background_mtrl_mult = 2131165239;

    public static final int abc_ratingbar_indicator_material = 2131165240;

    public static final int abc_ratingbar_material = 2131165241;

    public static final int abc_ratingbar_small_material = 2131165242;

    public static final int abc_scrubber_control_off_mtrl_alpha = 2131165243;

    public static final int abc_scrubber_control_to_pressed_mtrl_000 = 2131165244;

    public static final int abc_scrubber_control_to_pressed_mtrl_005 = 2131165245;

    public static final int abc_scrubber_primary_mtrl_alpha = 2131165246;

    public static final int abc_scrubber_track_mtrl_alpha = 2131165247;

    public static final int abc_seekbar_thumb_material = 2131165248;

    public static final int abc_seekbar_tick_mark_material = 2131165249;

    public static final int abc_seekbar_track_material = 2131165250;

    public static final int abc_spinner_mtrl_am_alpha = 2131165251;

    public static final int abc_spinner_textfield_background_material = 2131165252;

    /**
     * The value jumps from 2131165252 on the field above to 2131165255 here. Values rise with the
     * names but do not step by one, so code must not count from one field to find the next.
     */
    public static final int abc_switch_thumb_material = 2131165255;

    public static final int abc_switch_track_mtrl_alpha = 2131165256;

    public static final int abc_tab_indicator_material = 2131165257;

    public static final int abc_tab_indicator_mtrl_alpha = 2131165258;

    public static final int abc_text_cursor_material = 2131165259;

    public static final int abc_textfield_activated_mtrl_alpha = 2131165263;

    public static final int abc_textfield_default_mtrl_alpha = 2131165264;

    public static final int abc_textfield_search_activated_mtrl_alpha = 2131165265;

    public static final int abc_textfield_search_default_mtrl_alpha = 2131165266;

    public static final int abc_textfield_search_material = 2131165267;

    public static final int abc_vector_test = 2131165268;

    /**
     * The prefix changes here from abc_ to bg_, and the value jumps from 2131165268 to 2131165541.
     * This confirms that a field's value can only be found by reading it, never by counting from
     * its neighbours.
     */
    public static final int bg_round_blue = 2131165541;

    public static final int bg_round_white = 2131165542;

    public static final int live_loading_anim = 2131166052;

    public static final int live_loading_background = 2131166053;

    /**
     * The notification_ constants run in steps of one from 2131166299 here to 2131166309 on
     * notification_tile_bg. notify_panel_notification_icon_bg follows at 2131166310 because
     * "notify" sorts after "notification".
     */
    public static final int notification_action_background = 2131166299;

    public static final int notification_bg = 2131166300;

    public static final int notification_bg_low = 2131166301;

    public static final int notification_bg_low_normal = 2131166302;

    public static final int notification_bg_low_pressed = 2131166303;

    public static final int notification_bg_normal = 2131166304;

    public static final int notification_bg_normal_pressed = 2131166305;

    public static final int notification_icon_background = 2131166306;

    public static final int notification_template_icon_bg = 2131166307;

    public static final int notification_template_icon_low_bg = 2131166308;

    public static final int notification_tile_bg = 2131166309;

    public static final int notify_panel_notification_icon_bg = 2131166310;

    public static final int tooltip_frame_dark = 2131166552;

    public static final int tooltip_frame_light = 2131166553;

    /**
     * The tt_ constants start here, and this is the largest group by name prefix. It runs to
     * tt_wriggle_union_white, and the alphabetical order extends to suffix characters too. For
     * example, tt_dislike_icon2 (2131166643) sits before tt_dislike_icon_inter_night (2131166644),
     * since the digit sorts before the underscore.
     */
    public static final int tt_ad_download_progress_bar_horizontal = 2131166606;

    public static final int tt_ad_logo = 2131166607;

    public static final int tt_ad_logo_backup = 2131166608;

    public static final int tt_ad_logo_new = 2131166609;

    public static final int tt_ad_logo_small = 2131166610;

    public static final int tt_ad_skip_btn_bg = 2131166611;

    public static final int tt_adapter_baidu_logo = 2131166612;

    public static final int tt_adapter_gdt_logo = 2131166613;

    public static final int tt_adapter_ks_logo = 2131166614;

    public static final int tt_adl_action_bg = 2131166615;

    public static final int tt_adl_action_new_bg = 2131166616;

    public static final int tt_adl_download_progress_bar_horizontal = 2131166617;

    public static final int tt_adl_download_progress_bar_horizontal_new = 2131166618;

    public static final int tt_adl_install_action_bg = 2131166619;

    public static final int tt_app_detail_back_btn = 2131166620;

    public static final int tt_app_detail_black = 2131166621;

    public static final int tt_app_detail_info = 2131166622;

    public static final int tt_appdownloader_action_bg = 2131166623;

    public static final int tt_appdownloader_action_new_bg = 2131166624;

    public static final int tt_appdownloader_ad_detail_download_progress = 2131166625;

    public static final int tt_appdownloader_detail_download_success_bg = 2131166626;

    public static final int tt_appdownloader_download_progress_bar_horizontal = 2131166627;

    public static final int tt_appdownloader_download_progress_bar_horizontal_new = 2131166628;

    public static final int tt_appdownloader_download_progress_bar_horizontal_night = 2131166629;

    public static final int tt_arrow_down = 2131166630;

    public static final int tt_arrow_left = 2131166631;

    public static final int tt_arrow_right = 2131166632;

    public static final int tt_arrow_up = 2131166633;

    public static final int tt_back_video = 2131166634;

    public static final int tt_blue_hand = 2131166636;

    public static final int tt_browser_progress_style = 2131166637;

    public static final int tt_close_btn = 2131166638;

    public static final int tt_close_move_details_normal = 2131166639;

    public static final int tt_copy_privacy_url_btn = 2131166640;

    public static final int tt_coupon_bg = 2131166641;

    public static final int tt_dislike_icon = 2131166642;

    public static final int tt_dislike_icon2 = 2131166643;

    public static final int tt_dislike_icon_inter_night = 2131166644;

    public static final int tt_dislike_icon_night = 2131166645;

    public static final int tt_download_btn_bg = 2131166646;

    public static final int tt_download_dialog_btn_bg = 2131166647;

    public static final int tt_ecomm_page_backup_img = 2131166648;

    public static final int tt_ecomm_page_btn_bg = 2131166649;

    public static final int tt_ecomm_page_line = 2131166650;

    public static final int tt_enlarge_video = 2131166651;

    public static final int tt_forward_video = 2131166652;

    public static final int tt_ic_back_light = 2131166654;

    public static final int tt_ic_top_again_bg = 2131166655;

    public static final int tt_ic_top_arrow_right = 2131166656;

    public static final int tt_icon_live_video = 2131166657;

    public static final int tt_im_fs_handle = 2131166658;

    public static final int tt_im_fs_tip = 2131166659;

    public static final int tt_live_ad_loading_btn_status = 2131166661;

    public static final int tt_live_ad_status_icon = 2131166662;

    public static final int tt_live_avatar_bg = 2131166663;

    public static final int tt_live_feed_status_icon = 2131166664;

    public static final int tt_live_icon_red = 2131166665;

    public static final int tt_live_loading = 2131166666;

    public static final int tt_live_video_loading_progress = 2131166667;

    public static final int tt_lu_backup_img = 2131166668;

    public static final int tt_mute = 2131166669;

    public static final int tt_new_pause_video = 2131166670;

    public static final int tt_new_play_video = 2131166671;

    public static final int tt_normalscreen_loading = 2131166672;

    public static final int tt_open_app_detail_download_btn_bg = 2131166673;

    public static final int tt_open_app_detail_list_item = 2131166674;

    public static final int tt_play_movebar_textpage = 2131166675;

    public static final int tt_playable_btn_bk = 2131166676;

    public static final int tt_playable_game_icon = 2131166677;

    public static final int tt_ratingbar_empty_star2 = 2131166678;

    public static final int tt_ratingbar_full_star2 = 2131166679;

    public static final int tt_refreshing_video_textpage = 2131166680;

    public static final int tt_refreshing_video_textpage_normal = 2131166681;

    public static final int tt_refreshing_video_textpage_pressed = 2131166682;

    public static final int tt_retain_gift = 2131166683;

    public static final int tt_reward_again_gift = 2131166684;

    public static final int tt_reward_auth_gold_icon = 2131166685;

    public static final int tt_reward_box_time_bg = 2131166686;

    public static final int tt_reward_browse_multi_icon = 2131166687;

    public static final int tt_reward_chest_box = 2131166688;

    public static final int tt_reward_chest_btn_bg = 2131166689;

    public static final int tt_reward_chest_gift2 = 2131166690;

    public static final int tt_reward_chest_gift_open2 = 2131166691;

    public static final int tt_reward_chest_tip = 2131166692;

    public static final int tt_reward_coin = 2131166693;

    public static final int tt_reward_dislike_icon = 2131166694;

    public static final int tt_reward_full_feedback = 2131166695;

    public static final int tt_reward_full_mute = 2131166696;

    public static final int tt_reward_full_unmute = 2131166697;

    public static final int tt_right_arrow = 2131166698;

    public static final int tt_saas_close = 2131166699;

    public static final int tt_shadow_fullscreen_top = 2131166700;

    public static final int tt_shop_page_red_bag = 2131166701;

    public static final int tt_shop_page_return = 2131166702;

    public static final int tt_shrink_fullscreen = 2131166703;

    public static final int tt_shrink_video = 2131166704;

    public static final int tt_skip_btn = 2131166705;

    public static final int tt_splash_ad_backup_bg = 2131166706;

    public static final int tt_splash_ad_backup_btn_bg = 2131166707;

    public static final int tt_splash_arrow = 2131166708;

    public static final int tt_splash_card_btn_bg = 2131166709;

    public static final int tt_splash_card_close = 2131166710;

    public static final int tt_splash_card_feedback_bg = 2131166711;

    public static final int tt_splash_card_shake = 2131166712;

    public static final int tt_splash_click_bar_go = 2131166713;

    /**
     * The three hand fields with no suffix, then 2 and 3, take the consecutive values 2131166714,
     * 2131166715 and 2131166716. This repeats the rule that a suffixed name sorts, and is
     * numbered, after its unsuffixed base.
     */
    public static final int tt_splash_hand = 2131166714;

    public static final int tt_splash_hand2 = 2131166715;

    public static final int tt_splash_hand3 = 2131166716;

    public static final int tt_splash_mute = 2131166717;

    public static final int tt_splash_rock = 2131166718;

    public static final int tt_splash_shake_hand = 2131166719;

    public static final int tt_splash_slide_right_bg = 2131166720;

    public static final int tt_splash_slide_right_circle = 2131166721;

    public static final int tt_splash_slide_up_10 = 2131166722;

    public static final int tt_splash_slide_up_arrow = 2131166723;

    public static final int tt_splash_slide_up_bg = 2131166724;

    public static final int tt_splash_slide_up_circle = 2131166725;

    public static final int tt_splash_slide_up_finger = 2131166726;

    public static final int tt_splash_twist = 2131166727;

    public static final int tt_splash_unlock_btn_bg = 2131166728;

    public static final int tt_splash_unlock_icon_empty = 2131166729;

    public static final int tt_splash_unlock_image_arrow = 2131166730;

    public static final int tt_splash_unlock_image_go = 2131166731;

    public static final int tt_splash_unmute = 2131166732;

    public static final int tt_star = 2131166733;

    public static final int tt_star_empty_bg = 2131166734;

    public static final int tt_star_full_bg = 2131166735;

    public static final int tt_star_thick = 2131166736;

    public static final int tt_stop_movebar_textpage = 2131166737;

    public static final int tt_suggestion_logo = 2131166738;

    public static final int tt_tooltip_people = 2131166739;

    public static final int tt_ugen_back = 2131166740;

    public static final int tt_ugen_close = 2131166741;

    public static final int tt_ugen_logo = 2131166742;

    public static final int tt_ugen_muted = 2131166743;

    public static final int tt_ugen_rating_star = 2131166744;

    public static final int tt_ugen_unmuted = 2131166745;

    public static final int tt_unmute = 2131166746;

    public static final int tt_user = 2131166747;

    public static final int tt_video_close_drawable = 2131166748;

    public static final int tt_video_loading_progress_bar = 2131166749;

    public static final int tt_white_hand = 2131166750;

    public static final int tt_white_righterbackicon_titlebar = 2131166751;

    public static final int tt_white_slide_up = 2131166752;

    public static final int tt_wriggle_union = 2131166753;

    public static final int tt_wriggle_union_white = 2131166754;

    /**
     * ttdownloader_ names sort after every tt_ name, since "ttd" follows "tt_" in character order.
     * So this group follows tt_wriggle_union_white (2131166754) and carries on directly from
     * 2131166755 here.
     */
    public static final int ttdownloader_bg_appinfo_btn = 2131166755;

    public static final int ttdownloader_bg_appinfo_dialog = 2131166756;

    public static final int ttdownloader_bg_button_blue_corner = 2131166757;

    public static final int ttdownloader_bg_kllk_btn1 = 2131166758;

    public static final int ttdownloader_bg_kllk_btn2 = 2131166759;

    public static final int ttdownloader_bg_transparent = 2131166760;

    public static final int ttdownloader_bg_white_corner = 2131166761;

    public static final int ttdownloader_dash_line = 2131166762;

    public static final int ttdownloader_icon_back_arrow = 2131166763;

    public static final int ttdownloader_icon_download = 2131166764;

    /**
     * This last field has the largest value in the class, 2131166765, which still fits well within
     * the positive int range. Any caller that stores these IDs as int has no risk of overflow or
     * sign change.
     */
    public static final int ttdownloader_icon_yes = 2131166765;
}
