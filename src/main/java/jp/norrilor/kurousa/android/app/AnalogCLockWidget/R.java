package jp.norrilor.kurousa.android.app.AnalogCLockWidget;

public final class R {
    private R() {}

    public static final class array {
        private array() {}

        public static int array_template_name = 2130903040;
        public static int reply_entries = 2130903041;
        public static int reply_values = 2130903042;
    }

    public static final class attr {
        private attr() {}

        public static int appWidgetInnerRadius = 2130968641;
        public static int appWidgetPadding = 2130968642;
        public static int appWidgetRadius = 2130968643;
    }

    public static final class color {
        private color() {}

        public static int black = 2131099681;
        public static int light_blue_200 = 2131099744;
        public static int light_blue_50 = 2131099745;
        public static int light_blue_600 = 2131099746;
        public static int light_blue_900 = 2131099747;
        public static int purple_200 = 2131100413;
        public static int purple_500 = 2131100414;
        public static int purple_700 = 2131100415;
        public static int teal_200 = 2131100428;
        public static int teal_700 = 2131100429;
        public static int white = 2131100432;
    }

    public static final class dimen {
        private dimen() {}

        public static int widget_margin = 2131165994;
    }

    public static final class drawable {
        private drawable() {}

        public static int app_widget_background = 2131230840;
        public static int app_widget_inner_view_background = 2131230841;
        public static int example_appwidget_preview = 2131230857;
        public static int ic_launcher_background = 2131230869;
        public static int ic_launcher_foreground = 2131230870;
        public static int image_main1 = 2131230879;
        public static int thum_tmp001 = 2131230955;
        public static int thum_tmp002 = 2131230956;
        public static int thum_tmp003 = 2131230957;
        public static int thum_tmp004 = 2131230958;
        public static int thum_tmp005 = 2131230959;
    }

    public static final class id {
        private id() {}

        public static int adView = 2131296327;
        public static int adView2 = 2131296328;
        public static int app_name = 2131296340;
        public static int backgnd_list = 2131296349;
        public static int button_customize = 2131296363;
        public static int button_setwp = 2131296364;
        public static int check_box = 2131296377;
        public static int imageDownload = 2131296490;
        public static int imageView = 2131296491;
        public static int layoutSetting = 2131296504;
        public static int linearLayout = 2131296511;
        public static int list_view = 2131296514;
        public static int list_view_item_date = 2131296515;
        public static int main = 2131296519;
        public static int radio_button = 2131296638;
        public static int settings = 2131296676;
        public static int textMemoView = 2131296734;
        public static int textView = 2131296739;
        public static int textView_Privacy = 2131296740;
        public static int textView_Website = 2131296741;
        public static int textView_copyright = 2131296742;
        public static int textView_customize = 2131296743;
    }

    public static final class layout {
        private layout() {}

        public static int check_listbox = 2131492893;
        public static int my_appwidget = 2131492965;
        public static int my_widget_configure_activity = 2131492966;
        public static int select_listbox_template = 2131492992;
        public static int settings_activity = 2131492993;
    }

    public static final class mipmap {
        private mipmap() {}

        public static int ic_launcher = 2131623936;
        public static int ic_launcher_foreground = 2131623937;
        public static int ic_launcher_round = 2131623938;
    }

    public static final class string {
        private string() {}

        public static int add_widget = 2131755035;
        public static int alert_failed_show_ad = 2131755036;
        public static int app_name = 2131755038;
        public static int app_widget_description = 2131755039;
        public static int appwidget_text = 2131755041;
        public static int attachment_summary_off = 2131755042;
        public static int attachment_summary_on = 2131755043;
        public static int attachment_title = 2131755044;
        public static int color_design_title = 2131755062;
        public static int color_hue_summary = 2131755063;
        public static int color_hue_title = 2131755064;
        public static int configure = 2131755066;
        public static int copy_right_title = 2131755068;
        public static int customize_display_hand = 2131755069;
        public static int customize_display_hand_off = 2131755070;
        public static int customize_display_hand_on = 2131755071;
        public static int customize_header = 2131755072;
        public static int messages_header = 2131755120;
        public static int reply_title = 2131755190;
        public static int settings_customize = 2131755195;
        public static int settings_customize_tips = 2131755196;
        public static int settings_setwidget = 2131755197;
        public static int settings_setwidget_tips = 2131755198;
        public static int signature_title = 2131755201;
        public static int sync_header = 2131755204;
        public static int sync_title = 2131755205;
        public static int title_activity_settings = 2131755206;
    }

    public static final class style {
        private style() {}

        public static int Theme_WatchClockWidget = 2131821205;
        public static int Theme_WatchClockWidget_AppWidgetContainer = 2131821206;
        public static int Theme_WatchClockWidget_AppWidgetContainerParent = 2131821207;
        public static int Widget_WatchClockWidget_AppWidget_Container = 2131821706;
        public static int Widget_WatchClockWidget_AppWidget_InnerView = 2131821707;
    }

    public static final class styleable {
        private styleable() {}

        public static int AppWidgetAttrs_appWidgetInnerRadius;
        public static int AppWidgetAttrs_appWidgetPadding = 1;
        public static int AppWidgetAttrs_appWidgetRadius = 2;
        public static int[] AppWidgetAttrs = {2130968641, 2130968642, 2130968643};
    }

    public static final class xml {
        private xml() {}

        public static int backup_rules = 2131951616;
        public static int data_extraction_rules = 2131951617;
        public static int my_appwidget_info = 2131951619;
        public static int root_preferences = 2131951620;
    }
}
