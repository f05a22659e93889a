package com.lanrevan.gdrivelite;

public final class R {
    private R() {}
    public static final class attr {
        /** <p>May be a color value, in the form of "<code>#&lt;alpha&gt;&lt;rgb&gt;</code>",
         * "<code>#&lt;rgb&gt;</code>", "<code>#&lt;argb&gt;</code>",
         * or "<code>#&lt;aarrggbb&gt;</code>".
         */
        public static int backgroundColor=0x7f03004e;
        /** <p>May be a color value, in the form of "<code>#&lt;alpha&gt;&lt;rgb&gt;</code>",
         * "<code>#&lt;rgb&gt;</code>", "<code>#&lt;argb&gt;</code>",
         * or "<code>#&lt;aarrggbb&gt;</code>".
         */
        public static int fontButtonsColor=0x7f03022d;
        public static int fontLevelDetailsColor=0x7f03022f;
        public static int fontTitleColor=0x7f030238;
        /** <p>May be a color value, in the form of "<code>#&lt;alpha&gt;&lt;rgb&gt;</code>",
         * "<code>#&lt;rgb&gt;</code>", "<code>#&lt;argb&gt;</code>",
         * or "<code>#&lt;aarrggbb&gt;</code>".
         */
        public static int primaryColor=0x7f0303da;
        /** <p>May be a color value, in the form of "<code>#&lt;alpha&gt;&lt;rgb&gt;</code>",
         * "<code>#&lt;rgb&gt;</code>", "<code>#&lt;argb&gt;</code>",
         * or "<code>#&lt;aarrggbb&gt;</code>".
         */
        public static int progressBackgroundColor=0x7f0303db;
        /** <p>May be a color value, in the form of "<code>#&lt;alpha&gt;&lt;rgb&gt;</code>",
         * "<code>#&lt;rgb&gt;</code>", "<code>#&lt;argb&gt;</code>",
         * or "<code>#&lt;aarrggbb&gt;</code>".
         */
        public static int progressTextColor=0x7f0303de;
        /** <p>May be a color value, in the form of "<code>#&lt;alpha&gt;&lt;rgb&gt;</code>",
         * "<code>#&lt;rgb&gt;</code>", "<code>#&lt;argb&gt;</code>",
         * or "<code>#&lt;aarrggbb&gt;</code>".
         */
        public static int secondaryColor=0x7f0303fd;

        private attr() {}
    }
    public static final class color {
        public static int black=0x7f050021;
        public static int blue=0x7f050022;
        public static int blue_background=0x7f050023;
        public static int blue_primary=0x7f050024;
        public static int blue_secondary=0x7f050025;
        public static int colorAccent=0x7f050038;
        public static int colorPrimary=0x7f050039;
        public static int colorPrimaryDark=0x7f05003a;
        public static int divider_color=0x7f050070;
        public static int green=0x7f050075;
        public static int green_background=0x7f050076;
        public static int green_primary=0x7f050077;
        public static int green_secondary=0x7f050078;
        public static int orange=0x7f0503a6;
        public static int orange_background=0x7f0503a7;
        public static int orange_primary=0x7f0503a8;
        public static int orange_secondary=0x7f0503a9;
        public static int pink_background=0x7f0503aa;
        public static int pink_primary=0x7f0503ab;
        public static int pink_secondary=0x7f0503ac;
        public static int purple_background=0x7f0503b6;
        public static int purple_primary=0x7f0503b7;
        public static int purple_secondary=0x7f0503b8;
        public static int red=0x7f0503b9;
        public static int white=0x7f0503c8;
        public static int yellow_background=0x7f0503c9;
        public static int yellow_primary=0x7f0503ca;
        public static int yellow_secondary=0x7f0503cb;

        private color() {}
    }
    public static final class dimen {
        public static int activity_horizontal_margin=0x7f060051;
        public static int activity_vertical_margin=0x7f060052;
        public static int extra_large_font_size=0x7f060096;
        public static int extra_small_font_size=0x7f060097;
        public static int large_font_size=0x7f0600a5;
        public static int medium_font_size=0x7f06029c;
        public static int micro_font_size=0x7f06029d;
        public static int mini_font_size=0x7f06029e;
        public static int nano_font_size=0x7f060364;
        public static int nav_header_height=0x7f060365;
        public static int nav_header_vertical_spacing=0x7f060366;
        public static int small_font_size=0x7f06037d;

        private dimen() {}
    }
    public static final class drawable {
        public static int round_corner_button_rectangle=0x7f070106;
        public static int side_nav_bar=0x7f070107;
        public static int splash_screen=0x7f070108;

        private drawable() {}
    }
    public static final class id {
        public static int adView=0x7f080043;
        public static int adViewThemes=0x7f080044;
        public static int bar_layout=0x7f080057;
        public static int blue_theme=0x7f08005d;
        public static int cache_icon=0x7f080066;
        public static int cancel_button=0x7f080067;
        public static int close_button=0x7f080077;
        public static int divider=0x7f080099;
        public static int divider1=0x7f08009a;
        public static int drawer_layout=0x7f0800a1;
        public static int fileListAdRow=0x7f0800b4;
        public static int fileListScrollView=0x7f0800b5;
        public static int fileListTableRowLayout=0x7f0800b6;
        public static int fileListView=0x7f0800b7;
        public static int file_icon=0x7f0800b8;
        public static int file_modified_label=0x7f0800b9;
        public static int file_name_field=0x7f0800ba;
        public static int file_name_label=0x7f0800bb;
        public static int filter_by_listView=0x7f0800c0;
        public static int frame_title_label=0x7f0800cb;
        public static int green_theme=0x7f0800d2;
        public static int grp1=0x7f0800d5;
        public static int grp2=0x7f0800d6;
        public static int grp3=0x7f0800d7;
        public static int imageView=0x7f0800e6;
        /**
         * Main application frame
         */
        public static int mainFrame=0x7f0800fd;
        /**
         * Main container for whole activity_main page
         */
        public static int main_container=0x7f0800fe;
        public static int menu_create_folder=0x7f080117;
        public static int menu_filter_by=0x7f080118;
        public static int menu_refresh_files=0x7f080119;
        public static int menu_sort_by=0x7f08011a;
        public static int nav_header_main=0x7f08013c;
        public static int nav_more_user_apps=0x7f08013d;
        public static int nav_privacy_policy=0x7f08013e;
        public static int nav_rate_us=0x7f08013f;
        public static int nav_remove_ads=0x7f080140;
        public static int nav_settings=0x7f080141;
        public static int nav_share_app=0x7f080142;
        public static int nav_take_a_photo=0x7f080143;
        public static int nav_themes=0x7f080144;
        public static int nav_upload_files=0x7f080145;
        public static int nav_view=0x7f080146;
        public static int new_name_label=0x7f080152;
        /**
         * Option available if there are no items in the folder
         */
        public static int noItems=0x7f080153;
        public static int noItemsUpFolderIcon=0x7f080154;
        public static int noItemsUpFolderLabel=0x7f080155;
        public static int noItemsView=0x7f080156;
        public static int noItemsdivider=0x7f080157;
        public static int ok_button=0x7f080162;
        public static int orange_theme=0x7f080172;
        public static int pink_theme=0x7f080181;
        public static int privacy_label=0x7f080188;
        public static int privacy_policy_title_row=0x7f080189;
        public static int progress_bar=0x7f08018a;
        public static int progress_bar_message=0x7f08018b;
        public static int purple_theme=0x7f08018e;
        public static int scrollView=0x7f0801a5;
        public static int search=0x7f0801a7;
        public static int sort_by_listView=0x7f0801c2;
        public static int splash_screen_progress_bar=0x7f0801c6;
        public static int table_row=0x7f0801de;
        public static int themes_table=0x7f0801fc;
        public static int title_label=0x7f080200;
        public static int toolbar=0x7f080203;
        public static int upFolderIcon=0x7f080217;
        public static int upFolderLabel=0x7f080218;
        public static int user_name=0x7f08021a;
        public static int yellow_theme=0x7f080228;

        private id() {}
    }
    public static final class layout {
        /**
         * Main activity
         */
        public static int activity_main=0x7f0b001c;
        /** Activity shown while loading data
         */
        public static int activity_splash=0x7f0b001d;
        /**
         * Layout for actionbar
         */
        public static int app_bar_main=0x7f0b001f;
        /**
         * Main layout for activity (includes the various fragments)
         */
        public static int content_main=0x7f0b0022;
        /**
         * Layout for single row
         */
        public static int file_name_row_layout=0x7f0b0034;
        /**
         * Layout for list of file names
         */
        public static int file_names_layout=0x7f0b0035;
        /**
         * Filter By Dialog.
         */
        public static int filter_by_layout=0x7f0b0036;
        /**
         * Header for navigation drawer
         */
        public static int nav_header_main=0x7f0b006f;
        public static int privacy_policy=0x7f0b0087;
        /**
         * Progress Bar Alert Dialog.
         */
        public static int progress_bar_layout=0x7f0b0088;
        /**
         * Alert Dialog for entering new file name. This is used while renaming a file or creating a new folder
         */
        public static int rename_file_layout=0x7f0b0089;
        /**
         * Sort By Dialog.
         */
        public static int sort_by_layout=0x7f0b008d;
        public static int themes_layout=0x7f0b0090;

        private layout() {}
    }
    public static final class menu {
        public static int activity_main_drawer=0x7f0d0000;
        public static int file_list_menu=0x7f0d0001;

        private menu() {}
    }
    public static final class mipmap {
        public static int appearance=0x7f0e0000;
        /**
         * Back button icon
         */
        public static int back=0x7f0e0001;
        public static int close=0x7f0e0002;
        public static int create_folder_icon=0x7f0e0003;
        public static int default_file_icon=0x7f0e0004;
        public static int drive_icon=0x7f0e0005;
        public static int excel_file_icon=0x7f0e0006;
        public static int filter_icon=0x7f0e0007;
        public static int folder_icon=0x7f0e0008;
        /**
         * Launcher icon
         */
        public static int ic_launcher=0x7f0e0009;
        /**
         * Drawble for more apps
         */
        public static int more_apps=0x7f0e000a;
        public static int mp3_file_icon=0x7f0e000b;
        /**
         * Drawble file shown when there are no files in the folder
         */
        public static int no_items=0x7f0e000c;
        public static int pdf_file_icon=0x7f0e000d;
        /**
         * Drawable for take a photo
         */
        public static int photo_icon=0x7f0e000e;
        public static int picture_file_icon=0x7f0e000f;
        public static int privacy=0x7f0e0010;
        public static int rate_icon=0x7f0e0011;
        public static int refresh_icon=0x7f0e0012;
        public static int remove_add=0x7f0e0013;
        public static int settings_icon=0x7f0e0014;
        public static int share_icon=0x7f0e0015;
        public static int sort_by=0x7f0e0016;
        /**
         * Drawable file for splash screen image
         */
        public static int splash=0x7f0e0017;
        public static int text_file_icon=0x7f0e0018;
        /**
         * Drawble for upload files
         */
        public static int upload_icon=0x7f0e0019;
        public static int usb=0x7f0e001a;
        public static int video_file_icon=0x7f0e001b;
        public static int zanimacija_logo=0x7f0e001c;

        private mipmap() {}
    }
    public static final class string {
        public static int ad_unit_id=0x7f10001b;
        /**
         * Application Name
         */
        public static int app_name=0x7f10001f;
        public static int blue_theme=0x7f100029;
        public static int cancel=0x7f10002f;
        public static int close=0x7f100034;
        public static int create_folder=0x7f100049;
        public static int exit=0x7f10004c;
        public static int files=0x7f100054;
        public static int filter_by=0x7f100055;
        public static int green_theme=0x7f100056;
        public static int interestitial_ad=0x7f100059;
        public static int internet_connection=0x7f10005a;
        public static int more_user_apps=0x7f100083;
        public static int mydrive=0x7f1000c6;
        public static int navigation_drawer_close=0x7f1000cc;
        public static int navigation_drawer_open=0x7f1000cd;
        public static int new_file_name=0x7f1000ce;
        public static int no=0x7f1000cf;
        public static int no_connection=0x7f1000d0;
        public static int ok=0x7f1000dd;
        public static int open_settings=0x7f1000de;
        public static int orange_theme=0x7f1000df;
        public static int pink_theme=0x7f1000e5;
        public static int privacy_content=0x7f1000e7;
        public static int privacy_policy=0x7f1000e8;
        public static int prod_ad_unit_id=0x7f1000e9;
        public static int prod_interestitial_ad=0x7f1000ea;
        public static int purple_theme=0x7f1000eb;
        public static int quit_app=0x7f1000ec;
        public static int rate_us=0x7f1000ed;
        public static int refresh=0x7f1000ee;
        public static int remove_ads=0x7f1000ef;
        /**
         * Content of each row in file list
         */
        public static int rowicon=0x7f1000f0;
        /**
         * Search hint
         */
        public static int search_hint=0x7f1000f8;
        public static int settings=0x7f1000fd;
        public static int share_app=0x7f1000fe;
        public static int sort_by=0x7f100102;
        public static int take_a_photo=0x7f100105;
        public static int test_ad_unit_id=0x7f100106;
        public static int test_interestitial_ad=0x7f100107;
        public static int themes=0x7f100108;
        public static int upload_files=0x7f100109;
        /**
         * Warning title
         */
        public static int warning=0x7f10010c;
        public static int yellow_theme=0x7f10010e;
        public static int yes=0x7f10010f;
        public static int zanimacija_logo=0x7f100110;

        private string() {}
    }
    public static final class style {
        /** Base application theme.
         */
        public static int AppBaseTheme=0x7f11000b;
        /** Application theme.
         */
        public static int AppTheme=0x7f11000c;
        public static int AppTheme_AppBarOverlay=0x7f11000d;
        public static int AppTheme_NoActionBar=0x7f11000e;
        public static int AppTheme_PopupOverlay=0x7f11000f;
        public static int BlueTheme=0x7f11012a;
        public static int GDriveLiteDialogTheme=0x7f11012e;
        public static int GreenTheme=0x7f11012f;
        public static int OrangeTheme=0x7f11014a;
        public static int PinkTheme=0x7f11014b;
        public static int PurpleTheme=0x7f110179;
        public static int Theme_App_Starting=0x7f110261;
        public static int TitleTextStyle=0x7f110345;
        public static int YellowTheme=0x7f1104d0;

        private style() {}
    }
    public static final class xml {
        public static int provider_paths=0x7f130004;
        public static int settings_activity_layout=0x7f130005;

        private xml() {}
    }
}
