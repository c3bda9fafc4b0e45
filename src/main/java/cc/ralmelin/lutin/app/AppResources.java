/*
 * Holds integer identifiers for application resources, grouped into nested classes by kind:
 * colors, drawables, view ids, layouts, mipmaps, plurals, strings, styles and xml files. Code
 * names a resource through its group, as in AppResources.string.app_title, and passes the int to
 * whatever API resolves it. The outer class and each nested class have only a private constructor
 * and static fields, so none of them is instantiated. The fields are plain static ints, not final,
 * so they are not compile-time constants and cannot serve as switch case labels.
 */
package cc.ralmelin.lutin.app;

/** application resource ID constants. */
public final class AppResources {
    /**
     * The private constructor keeps this class a namespace for the nested groups only.
     */
    private AppResources() {}

    /** color values. */
    public final static class color {
        /**
         * Each nested group blocks construction the same way. Its lowercase name matches the
         * resource kind, so references read as AppResources.color.primary.
         */
        private color() {}

        /**
         * Every value is an identifier to look up, not a color value itself.
         */
        public static int bgBase = 2131099681;
        public static int bgDark = 2131099682;
        public static int bgPopup = 2131099683;
        public static int ic_launcher_background = 2131099787;
        public static int primary = 2131099806;
        public static int textGrey = 2131099827;
        public static int textPerforated = 2131099828;
        public static int textPrimary = 2131099829;
    }

    /** drawable (icon) values. */
    public final static class drawable {
        private drawable() {}

        /**
         * Drawable identifiers cover icons, backgrounds used by the native ad layouts, and preview
         * images for the widgets.
         */
        public static int animated_icon = 2131230806;
        public static int arrow_forward = 2131230808;
        public static int bg_ad_badge = 2131230812;
        public static int bg_native_banner_m_ad_cta = 2131230813;
        public static int bg_native_banner_m_ad_icon = 2131230814;
        public static int bg_native_banner_m_ad_media_view = 2131230815;
        public static int bg_native_banner_m_feed_ad_media_view = 2131230816;
        public static int bg_native_banner_s_ad_icon = 2131230817;
        public static int bg_native_banner_s_ad_media_view = 2131230818;
        public static int bg_native_banner_s_ad_media_view_wrapper = 2131230819;
        public static int bg_native_bottom_sheet_line_ad_icon = 2131230820;
        public static int bg_native_dialog_ad = 2131230821;
        public static int bg_native_dialog_ad_cta = 2131230822;
        public static int bg_native_dialog_ad_media_view = 2131230823;
        public static int bg_native_line_ad_icon = 2131230824;
        public static int button_background = 2131230836;
        public static int daily_progress_widget_preview = 2131230885;
        public static int heatmap_widget_preview = 2131230932;
        public static int logo_white = 2131230951;
        public static int normal_background = 2131230954;
        public static int routine_list_widget_preview = 2131230976;
        public static int todo_list_widget_preview = 2131230989;
        public static int widget_loading_layout_background = 2131230996;
    }

    /** view id values. */
    public final static class id {
        private id() {}

        /**
         * View identifiers used to find views inside the ad layouts and the widget configuration
         * screens, such as the seek bars, spinners, switch and submit button.
         */
        public static int ad_advertiser = 2131296324;
        public static int ad_app_icon = 2131296325;
        public static int ad_badge = 2131296326;
        public static int ad_badge_end = 2131296327;
        public static int ad_badge_front = 2131296328;
        public static int ad_body = 2131296329;
        public static int ad_call_to_action = 2131296330;
        public static int ad_headline = 2131296331;
        public static int ad_media = 2131296332;
        public static int ad_price = 2131296334;
        public static int ad_stars = 2131296335;
        public static int ad_store = 2131296336;
        public static int ad_wrapper = 2131296337;
        public static int font_size_seek_bar = 2131296566;
        public static int font_size_text = 2131296567;
        public static int group_spinner = 2131297079;
        public static int routine_spinner = 2131297193;
        public static int split_column_switch = 2131297248;
        public static int submit_button = 2131297266;
        public static int tag_spinner = 2131297281;
        public static int theme_spinner = 2131297293;
        public static int transparency_seek_bar = 2131297309;
        public static int transparency_text = 2131297310;
    }

    /** layout values. */
    public final static class layout {
        private layout() {}

        /**
         * Layout identifiers. The configure layouts pair with the widget xml entries below, and
         * the spinner layouts are for item views.
         */
        public static int daily_progress_widget_configure = 2131493193;
        public static int default_loading_layout = 2131493194;
        public static int heatmap_widget_configure = 2131493499;
        public static int native_banner_m_ad = 2131493505;
        public static int native_banner_m_feed_ad = 2131493506;
        public static int native_banner_s_ad = 2131493507;
        public static int native_bottom_sheet_line_ad = 2131493508;
        public static int native_dialog_ad = 2131493509;
        public static int native_line_ad = 2131493510;
        public static int native_sample_ad = 2131493511;
        public static int routine_list_widget_configure = 2131494038;
        public static int spinner_dropdown_item = 2131494122;
        public static int spinner_item = 2131494123;
        public static int todo_list_widget_configure = 2131494126;
    }

    /** mipmap values. */
    public final static class mipmap {
        private mipmap() {}

        /**
         * Launcher icon identifiers in plain, foreground and round forms.
         */
        public static int ic_launcher = 2131558400;
        public static int ic_launcher_foreground = 2131558401;
        public static int ic_launcher_round = 2131558402;
    }

    /** plurals values. */
    public final static class plurals {
        private plurals() {}

        /**
         * The single plurals identifier. The quantity-dependent text is chosen when it is
         * resolved, not here.
         */
        public static int daily_progress_widget_remain_routine = 2131623936;
    }

    /** string values. */
    public final static class string {
        private string() {}

        /**
         * These are identifiers only. The text, including the entries named for client ids and
         * keys, is resolved from resources when code passes the int along.
         */
        public static int app_title = 2131755042;
        public static int common_complete = 2131755078;
        public static int common_complete_all = 2131755079;
        public static int common_stop_alarm = 2131755080;
        public static int complete = 2131755099;
        public static int completed = 2131755100;
        public static int daily_progress_widget_completed = 2131755105;
        public static int daily_progress_widget_description = 2131755106;
        public static int daily_progress_widget_name = 2131755107;
        public static int daily_progress_widget_remain_routine_completed = 2131755108;
        public static int daily_progress_widget_today_routine = 2131755109;
        public static int date_format_mde = 2131755110;
        public static int default_web_client_id = 2131755115;
        public static int facebook_app_id = 2131755127;
        public static int facebook_client_token = 2131755128;
        public static int gcm_defaultSenderId = 2131755139;
        public static int google_api_key = 2131755146;
        public static int google_app_id = 2131755147;
        public static int google_crash_reporting_api_key = 2131755148;
        public static int google_storage_bucket = 2131755149;
        public static int heatmap_widget_all = 2131755150;
        public static int heatmap_widget_description = 2131755151;
        public static int heatmap_widget_name = 2131755152;
        public static int heatmap_widget_routine = 2131755153;
        public static int heatmap_widget_tag = 2131755154;
        public static int local_notification_routine_action_complete_with_target_amount = 2131755158;
        public static int local_notification_routine_action_complete_with_target_amount_label = 2131755159;
        public static int local_notification_today_completed_routines_confirm = 2131755160;
        public static int local_notification_today_completed_todos_confirm = 2131755161;
        public static int lutin = 2131755162;
        public static int naver_client_id = 2131755224;
        public static int naver_client_name = 2131755225;
        public static int naver_client_secret = 2131755226;
        public static int project_id = 2131755254;
        public static int routine = 2131755261;
        public static int routine_all = 2131755262;
        public static int routine_list_widget_description = 2131755263;
        public static int routine_list_widget_group = 2131755264;
        public static int routine_list_widget_group_etc = 2131755265;
        public static int routine_list_widget_group_single = 2131755266;
        public static int routine_list_widget_group_title_etc = 2131755268;
        public static int routine_list_widget_group_title_single = 2131755269;
        public static int routine_list_widget_group_title_today = 2131755270;
        /**
         * Entries are listed by name, so this value sits below those of the three title entries
         * above it, even though it is declared after them.
         */
        public static int routine_list_widget_group_today = 2131755267;
        public static int routine_list_widget_name = 2131755271;
        public static int routine_list_widget_split_column = 2131755272;
        public static int routine_list_widget_tag = 2131755273;
        public static int routine_list_widget_tag_all = 2131755274;
        public static int schedule_target_amount_label = 2131755282;
        public static int todo_list_widget_description = 2131755297;
        public static int todo_list_widget_name = 2131755298;
        public static int todo_list_widget_split_column = 2131755299;
        public static int todo_list_widget_title = 2131755300;
        public static int widget_dark_mode = 2131755308;
        public static int widget_dark_mode_app = 2131755309;
        public static int widget_dark_mode_auto = 2131755310;
        public static int widget_dark_mode_off = 2131755311;
        public static int widget_dark_mode_on = 2131755312;
        public static int widget_font_size = 2131755313;
        public static int widget_transparency = 2131755314;
    }

    /** style values. */
    public final static class style {
        private style() {}

        /**
         * Theme identifiers for the launch, normal and switch styles.
         */
        public static int LaunchTheme = 2131820753;
        public static int NormalTheme = 2131820754;
        public static int SwitchTheme = 2131820814;
    }

    /** xml values. */
    public final static class xml {
        private xml() {}

        /**
         * Identifiers for xml resources: one per widget, plus the locale configuration.
         */
        public static int daily_progress_widget = 2131951618;
        public static int heatmap_widget = 2131951620;
        public static int locales_config = 2131951622;
        public static int routine_list_widget = 2131951623;
        public static int todo_list_widget = 2131951625;
    }
}
