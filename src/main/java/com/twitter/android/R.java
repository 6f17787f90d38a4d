package com.twitter.android;

public final class R {

    public static final class attr {
        public static final int activeColor = 2130771969;
        public static final int activeType = 2130771975;
        public static final int centered = 2130771972;
        public static final int clipPadding = 2130771977;
        public static final int customTypeface = 2130771986;
        public static final int fadeOut = 2130771973;
        public static final int footerColor = 2130771984;
        public static final int footerLineHeight = 2130771983;
        public static final int footerTriangleHeight = 2130771985;
        public static final int inactiveColor = 2130771970;
        public static final int inactiveType = 2130771974;
        public static final int radius = 2130771971;
        public static final int selectedBold = 2130771979;
        public static final int selectedColor = 2130771978;
        public static final int selectedSize = 2130771980;
        public static final int sidebuffer = 2130771968;
        public static final int textColor = 2130771981;
        public static final int textSize = 2130771982;
        public static final int titlePadding = 2130771976;
    }

    public static final class anim {
        public static final int fadeinanimation = 2130968576;
        public static final int fadeinpanzoom = 2130968577;
        public static final int fadeoutanimation = 2130968578;
        public static final int noanimation = 2130968579;
        public static final int panzoom = 2130968580;
        public static final int slide_in_bottom = 2130968581;
        public static final int slide_in_left = 2130968582;
        public static final int slide_in_right = 2130968583;
        public static final int slide_in_top = 2130968584;
        public static final int slide_out_bottom = 2130968585;
        public static final int slide_out_left = 2130968586;
        public static final int slide_out_right = 2130968587;
        public static final int slide_out_top = 2130968588;
    }

    public static final class color {
        public static final int black = 2131165208;
        public static final int contents_text = 2131165184;
        public static final int encode_view = 2131165185;
        public static final int green = 2131165209;
        public static final int help_button_view = 2131165186;
        public static final int help_view = 2131165187;
        public static final int possible_result_points = 2131165188;
        public static final int result_image_border = 2131165189;
        public static final int result_minor_text = 2131165190;
        public static final int result_points = 2131165191;
        public static final int result_text = 2131165192;
        public static final int result_view = 2131165193;
        public static final int sbc_header_text = 2131165194;
        public static final int sbc_header_view = 2131165195;
        public static final int sbc_layout_view = 2131165197;
        public static final int sbc_list_item = 2131165196;
        public static final int sbc_page_number_text = 2131165198;
        public static final int sbc_snippet_text = 2131165199;
        public static final int share_text = 2131165200;
        public static final int status_text = 2131165202;
        public static final int status_view = 2131165201;
        public static final int transparent = 2131165203;
        public static final int viewfinder_frame = 2131165204;
        public static final int viewfinder_laser = 2131165205;
        public static final int viewfinder_mask = 2131165206;
        public static final int white = 2131165207;
    }

    public static final class drawable {
        public static final int bingmaps_icon = 2130837504;
        public static final int bingmaps_logo = 2130837505;
        public static final int close = 2130837506;
        public static final int close_button = 2130837507;
        public static final int close_button_selector = 2130837508;
        public static final int close_touch = 2130837509;
        public static final int company_logo = 2130837510;
        public static final int custom_menu_header = 2130837511;
        public static final int eqw = 2130837512;
        public static final int facebook_icon = 2130837513;
        public static final int ic_pulltorefresh_arrow = 2130837514;
        public static final int icon = 2130837515;
        public static final int image_for_rotation = 2130837516;
        public static final int launcher_icon = 2130837517;
        public static final int my_progress_indeterminate = 2130837518;
        public static final int playbutton = 2130837519;
        public static final int share_via_barcode = 2130837520;
        public static final int shopper_icon = 2130837521;
        public static final int stopbutton = 2130837522;
        public static final int tab_bg_selected = 2130837523;
        public static final int tab_bg_selector = 2130837524;
        public static final int tab_bg_unselected = 2130837525;
        public static final int tab_text_selector = 2130837526;
        public static final int trackingdot = 2130837527;
        public static final int twitter_icon = 2130837528;
        public static final int twitter_img_off = 2130837529;
        public static final int twitter_img_on = 2130837530;
    }

    public static final class id {
        public static final int AlbumImage = 2131230756;
        public static final int AlbumLayout = 2131230755;
        public static final int AudioManagerArtist = 2131230758;
        public static final int AudioManagerSong = 2131230757;
        public static final int BuyButton = 2131230882;
        public static final int CloseButton = 2131230764;
        public static final int ControlButton = 2131230760;
        public static final int ControlsLayout = 2131230759;
        public static final int Description = 2131230881;
        public static final int FirstLayout = 2131230753;
        public static final int Image = 2131230879;
        public static final int ImageLayout = 2131230878;
        public static final int ImageView = 2131230785;
        public static final int NotificationArtist = 2131230791;
        public static final int NotificationImage = 2131230787;
        public static final int NotificationName = 2131230788;
        public static final int NotificationSong = 2131230790;
        public static final int NotificationSubtitle = 2131230796;
        public static final int NotificationTime = 2131230797;
        public static final int NotificationTitle = 2131230789;
        public static final int Playlist = 2131230765;
        public static final int PlaylistItem = 2131230840;
        public static final int PlaylistTitle = 2131230763;
        public static final int PlaylistTitleLayout = 2131230762;
        public static final int RestoreButton = 2131230883;
        public static final int SeekBar = 2131230761;
        public static final int TextView = 2131230786;
        public static final int TextView1 = 2131230836;
        public static final int Title = 2131230880;
        public static final int TitleBarLayout = 2131230834;
        public static final int TopLayout = 2131230754;
        public static final int aboutMenuBtn = 2131230850;
        public static final int aboutView = 2131230751;
        public static final int accessoryRelativeLayout = 2131230830;
        public static final int adwhirl_layout = 2131230733;
        public static final int aerialBtn = 2131230846;
        public static final int autoBtn = 2131230844;
        public static final int auto_focus = 2131230720;
        public static final int back_button = 2131230812;
        public static final int badgeRelativeLayout = 2131230829;
        public static final int barcode_image_view = 2131230771;
        public static final int bcimg = 2131230892;
        public static final int birdseyeBtn = 2131230847;
        public static final int blimg = 2131230891;
        public static final int bookmark_title = 2131230766;
        public static final int bookmark_url = 2131230767;
        public static final int brimg = 2131230893;
        public static final int buttonNavigation = 2131230747;
        public static final int buttonsLayout = 2131230874;
        public static final int ccimg = 2131230889;
        public static final int centerNavigation = 2131230745;
        public static final int childView = 2131230742;
        public static final int clearCache = 2131230858;
        public static final int clearMapMenuBtn = 2131230852;
        public static final int climg = 2131230888;
        public static final int contentPrimaryRelativeLayout = 2131230819;
        public static final int contentRelativeLayout = 2131230818;
        public static final int contentSecondaryContentsRelativeLayout = 2131230826;
        public static final int contentSecondaryLogoRelativeLayout = 2131230824;
        public static final int contentSecondaryRelativeLayout = 2131230823;
        public static final int contents_supplement_text_view = 2131230781;
        public static final int contents_text_view = 2131230780;
        public static final int crimg = 2131230890;
        public static final int custom_menu_item_caption = 2131230794;
        public static final int custom_menu_item_icon = 2131230793;
        public static final int custom_menu_table = 2131230792;
        public static final int decode = 2131230721;
        public static final int decode_failed = 2131230722;
        public static final int decode_succeeded = 2131230723;
        public static final int detailsAddress = 2131230800;
        public static final int detailsCustomContent = 2131230801;
        public static final int detailsPhoneBtn = 2131230802;
        public static final int detailsView = 2131230799;
        public static final int directionsFromInput = 2131230804;
        public static final int directionsInputView = 2131230803;
        public static final int directionsMenuBtn = 2131230842;
        public static final int directionsToInput = 2131230805;
        public static final int done_button = 2131230813;
        public static final int encode_view = 2131230806;
        public static final int fill = 2131230731;
        public static final int format_text_view = 2131230773;
        public static final int format_text_view_label = 2131230772;
        public static final int gpsMenuBtn = 2131230848;
        public static final int groupedType = 2131230738;
        public static final int help_contents = 2131230811;
        public static final int image = 2131230809;
        public static final int image_view = 2131230807;
        public static final int imgViewAccessory = 2131230832;
        public static final int imgViewDetailLogo = 2131230825;
        public static final int imgViewLogo = 2131230816;
        public static final int launch_product_query = 2131230724;
        public static final int layersMenuBtn = 2131230851;
        public static final int layout = 2131230795;
        public static final int layout_main = 2131230735;
        public static final int leftNavigation = 2131230744;
        public static final int listItem = 2131230740;
        public static final int listView = 2131230876;
        public static final int logoRelativeLayout = 2131230815;
        public static final int mainBackgroundImage = 2131230814;
        public static final int mainLayout = 2131230752;
        public static final int mainNavigationBarLayout = 2131230741;
        public static final int mainRelativeLayout = 2131230808;
        public static final int mapModeMenuBtn = 2131230843;
        public static final int mapView = 2131230837;
        public static final int menuBarElement = 2131230748;
        public static final int menuBarID = 2131230749;
        public static final int meta_text_view = 2131230779;
        public static final int meta_text_view_label = 2131230778;
        public static final int moreMenuBtn = 2131230849;
        public static final int myTitleBarLayout = 2131230743;
        public static final int myTitleBarTextView = 2131230835;
        public static final int navigationBarTitle = 2131230734;
        public static final int networkStatus = 2131230853;
        public static final int page_number_view = 2131230864;
        public static final int preview_view = 2131230768;
        public static final int pull_to_refresh_image = 2131230855;
        public static final int pull_to_refresh_progress = 2131230854;
        public static final int pull_to_refresh_text = 2131230856;
        public static final int pull_to_refresh_updated_at = 2131230857;
        public static final int query_button = 2131230862;
        public static final int query_text_view = 2131230861;
        public static final int quit = 2131230725;
        public static final int reloadApp = 2131230859;
        public static final int restart_preview = 2131230726;
        public static final int result_button_view = 2131230782;
        public static final int result_list_view = 2131230863;
        public static final int result_view = 2131230770;
        public static final int return_scan_result = 2131230727;
        public static final int rightNavigation = 2131230746;
        public static final int roadBtn = 2131230845;
        public static final int searchInput = 2131230867;
        public static final int searchInputView = 2131230866;
        public static final int searchMenuBtn = 2131230841;
        public static final int search_book_contents_failed = 2131230728;
        public static final int search_book_contents_succeeded = 2131230729;
        public static final int sectionIndex = 2131230868;
        public static final int sectionIndexLayout = 2131230739;
        public static final int share_app_button = 2131230869;
        public static final int share_bookmark_button = 2131230870;
        public static final int share_clipboard_button = 2131230872;
        public static final int share_contact_button = 2131230871;
        public static final int share_text_view = 2131230873;
        public static final int shopper_button = 2131230783;
        public static final int signOut = 2131230860;
        public static final int snippet_view = 2131230865;
        public static final int spinnerTarget = 2131230798;
        public static final int splashHolder = 2131230732;
        public static final int splashScreen = 2131230877;
        public static final int status_view = 2131230784;
        public static final int strechableImage = 2131230736;
        public static final int strechableImageCenter = 2131230737;
        public static final int stroke = 2131230730;
        public static final int tableImage = 2131230884;
        public static final int tabsImage = 2131230895;
        public static final int tabsLayout = 2131230894;
        public static final int tabsText = 2131230896;
        public static final int tcimg = 2131230886;
        public static final int text = 2131230810;
        public static final int textView = 2131230875;
        public static final int time_text_view = 2131230777;
        public static final int time_text_view_label = 2131230776;
        public static final int tlimg = 2131230885;
        public static final int trimg = 2131230887;
        public static final int txtViewAccessory = 2131230833;
        public static final int txtViewBadge = 2131230831;
        public static final int txtViewDescription = 2131230822;
        public static final int txtViewDetailDescription = 2131230828;
        public static final int txtViewDetailName = 2131230827;
        public static final int txtViewLogo = 2131230817;
        public static final int txtViewName = 2131230820;
        public static final int txtViewSubtitle = 2131230821;
        public static final int type_text_view = 2131230775;
        public static final int type_text_view_label = 2131230774;
        public static final int videoPlayer = 2131230897;
        public static final int viewfinder_view = 2131230769;
        public static final int widgetID = 2131230750;
        public static final int zoomInBtn = 2131230838;
        public static final int zoomOutBtn = 2131230839;
    }

    public static final class layout {
        public static final int about = 2130903040;
        public static final int audiomanagerdialog = 2130903041;
        public static final int bookmark_picker_list_item = 2130903042;
        public static final int capture = 2130903043;
        public static final int coverflowitem = 2130903044;
        public static final int custom_audiomanagernotification = 2130903045;
        public static final int custom_menu = 2130903046;
        public static final int custom_menu_item = 2130903047;
        public static final int custom_notification = 2130903048;
        public static final int custom_spinner_item = 2130903049;
        public static final int details_view = 2130903050;
        public static final int directions_input = 2130903051;
        public static final int encode = 2130903052;
        public static final int griditem = 2130903053;
        public static final int help = 2130903054;
        public static final int listitem = 2130903055;
        public static final int main = 2130903056;
        public static final int map = 2130903057;
        public static final int mediaplayerlistitem = 2130903058;
        public static final int menu = 2130903059;
        public static final int network = 2130903060;
        public static final int pull_to_refresh_header = 2130903061;
        public static final int resetdialog = 2130903062;
        public static final int search_book_contents = 2130903063;
        public static final int search_book_contents_header = 2130903064;
        public static final int search_book_contents_list_item = 2130903065;
        public static final int search_input = 2130903066;
        public static final int sectionindex = 2130903067;
        public static final int share = 2130903068;
        public static final int sociallogindialog = 2130903069;
        public static final int socialsharedialog = 2130903070;
        public static final int splash = 2130903071;
        public static final int storewindow = 2130903072;
        public static final int tablelayout = 2130903073;
        public static final int tabs_bg = 2130903074;
        public static final int test = 2130903075;
        public static final int videoplayer = 2130903076;
    }

    public static final class raw {
        public static final int beep = 2131099648;
    }

    public static final class string {
        public static final int about = 2131296391;
        public static final int aerial = 2131296395;
        public static final int app_description = 2131296381;
        public static final int app_name = 2131296256;
        public static final int app_picker_name = 2131296257;
        public static final int auto = 2131296393;
        public static final int below_layout_xml = 2131296399;
        public static final int birdseye = 2131296396;
        public static final int bookmark_picker_name = 2131296258;
        public static final int button_add_calendar = 2131296259;
        public static final int button_add_contact = 2131296260;
        public static final int button_back = 2131296261;
        public static final int button_book_search = 2131296262;
        public static final int button_cancel = 2131296263;
        public static final int button_clipboard_empty = 2131296264;
        public static final int button_custom_product_search = 2131296265;
        public static final int button_dial = 2131296266;
        public static final int button_done = 2131296267;
        public static final int button_email = 2131296268;
        public static final int button_get_directions = 2131296269;
        public static final int button_google_shopper = 2131296270;
        public static final int button_mms = 2131296271;
        public static final int button_ok = 2131296272;
        public static final int button_open_browser = 2131296273;
        public static final int button_product_search = 2131296274;
        public static final int button_read_book = 2131296275;
        public static final int button_search_book_contents = 2131296276;
        public static final int button_share_app = 2131296277;
        public static final int button_share_bookmark = 2131296278;
        public static final int button_share_by_email = 2131296279;
        public static final int button_share_by_sms = 2131296280;
        public static final int button_share_clipboard = 2131296281;
        public static final int button_share_contact = 2131296282;
        public static final int button_show_map = 2131296283;
        public static final int button_sms = 2131296284;
        public static final int button_web_search = 2131296285;
        public static final int button_wifi = 2131296286;
        public static final int clearMap = 2131296390;
        public static final int contents_contact = 2131296287;
        public static final int contents_email = 2131296288;
        public static final int contents_location = 2131296289;
        public static final int contents_phone = 2131296290;
        public static final int contents_sms = 2131296291;
        public static final int contents_text = 2131296292;
        public static final int details = 2131296385;
        public static final int directions = 2131296388;
        public static final int hello = 2131296380;
        public static final int history_clear_text = 2131296293;
        public static final int history_email_title = 2131296294;
        public static final int history_send = 2131296295;
        public static final int history_title = 2131296296;
        public static final int layers = 2131296397;
        public static final int loading = 2131296384;
        public static final int mapCulture = 2131296382;
        public static final int mapMode = 2131296392;
        public static final int menu_about = 2131296297;
        public static final int menu_help = 2131296298;
        public static final int menu_history = 2131296299;
        public static final int menu_settings = 2131296300;
        public static final int menu_share = 2131296301;
        public static final int more = 2131296389;
        public static final int msg_about = 2131296302;
        public static final int msg_buggy = 2131296303;
        public static final int msg_bulk_mode_scanned = 2131296304;
        public static final int msg_camera_framework_bug = 2131296305;
        public static final int msg_default_contents = 2131296306;
        public static final int msg_default_format = 2131296307;
        public static final int msg_default_meta = 2131296308;
        public static final int msg_default_mms_subject = 2131296309;
        public static final int msg_default_status = 2131296310;
        public static final int msg_default_time = 2131296311;
        public static final int msg_default_type = 2131296312;
        public static final int msg_encode_barcode_failed = 2131296313;
        public static final int msg_encode_contents_failed = 2131296314;
        public static final int msg_google_shopper_missing = 2131296315;
        public static final int msg_install_google_shopper = 2131296316;
        public static final int msg_intent_failed = 2131296317;
        public static final int msg_loading_apps = 2131296318;
        public static final int msg_not_our_results = 2131296319;
        public static final int msg_redirect = 2131296320;
        public static final int msg_sbc_book_not_searchable = 2131296321;
        public static final int msg_sbc_failed = 2131296322;
        public static final int msg_sbc_no_page_returned = 2131296323;
        public static final int msg_sbc_page = 2131296324;
        public static final int msg_sbc_searching_book = 2131296325;
        public static final int msg_sbc_snippet_unavailable = 2131296326;
        public static final int msg_sbc_unknown_page = 2131296327;
        public static final int msg_share_explanation = 2131296328;
        public static final int msg_share_subject_line = 2131296329;
        public static final int msg_share_text = 2131296330;
        public static final int msg_unmount_usb = 2131296331;
        public static final int myLocation = 2131296386;
        public static final int preferences_actions_title = 2131296332;
        public static final int preferences_bulk_mode_summary = 2131296333;
        public static final int preferences_bulk_mode_title = 2131296334;
        public static final int preferences_copy_to_clipboard_title = 2131296335;
        public static final int preferences_custom_product_search_summary = 2131296336;
        public static final int preferences_custom_product_search_title = 2131296337;
        public static final int preferences_decode_1D_title = 2131296338;
        public static final int preferences_decode_Data_Matrix_title = 2131296339;
        public static final int preferences_decode_QR_title = 2131296340;
        public static final int preferences_front_light_summary = 2131296341;
        public static final int preferences_front_light_title = 2131296342;
        public static final int preferences_general_title = 2131296343;
        public static final int preferences_name = 2131296344;
        public static final int preferences_play_beep_title = 2131296345;
        public static final int preferences_remember_duplicates_summary = 2131296346;
        public static final int preferences_remember_duplicates_title = 2131296347;
        public static final int preferences_result_title = 2131296350;
        public static final int preferences_reverse_image_summary = 2131296348;
        public static final int preferences_reverse_image_title = 2131296349;
        public static final int preferences_scanning_title = 2131296351;
        public static final int preferences_supplemental_summary = 2131296352;
        public static final int preferences_supplemental_title = 2131296353;
        public static final int preferences_vibrate_title = 2131296354;
        public static final int pull_to_refresh_pull_label = 2131296400;
        public static final int pull_to_refresh_refreshing_label = 2131296402;
        public static final int pull_to_refresh_release_label = 2131296401;
        public static final int result_address_book = 2131296355;
        public static final int result_calendar = 2131296356;
        public static final int result_email_address = 2131296357;
        public static final int result_geo = 2131296358;
        public static final int result_isbn = 2131296359;
        public static final int result_product = 2131296360;
        public static final int result_sms = 2131296361;
        public static final int result_tel = 2131296362;
        public static final int result_text = 2131296363;
        public static final int result_uri = 2131296364;
        public static final int result_wifi = 2131296365;
        public static final int road = 2131296394;
        public static final int sbc_name = 2131296366;
        public static final int search = 2131296387;
        public static final int serviceCulture = 2131296383;
        public static final int share_name = 2131296367;
        public static final int title_about = 2131296368;
        public static final int traffic = 2131296398;
        public static final int wa_name = 2131296369;
        public static final int wifi_changing_network = 2131296370;
        public static final int wifi_connect_failed = 2131296376;
        public static final int wifi_connected = 2131296371;
        public static final int wifi_creating_network = 2131296372;
        public static final int wifi_modifying_network = 2131296373;
        public static final int wifi_ssid_label = 2131296377;
        public static final int wifi_ssid_missing = 2131296374;
        public static final int wifi_type_incorrect = 2131296375;
        public static final int wifi_type_label = 2131296378;
        public static final int zxing_url = 2131296379;
    }

    public static final class style {
        public static final int AudioManager = 2131361792;
        public static final int SocialShare = 2131361793;
        public static final int SocialShareWindow = 2131361794;
    }

    public static final class styleable {
        public static final int[] CircleFlowIndicator = {
            2130771969,
            2130771970,
            2130771971,
            2130771972,
            2130771973,
            2130771974,
            2130771975
        };
        public static final int CircleFlowIndicator_activeColor = 0;
        public static final int CircleFlowIndicator_activeType = 6;
        public static final int CircleFlowIndicator_centered = 3;
        public static final int CircleFlowIndicator_fadeOut = 4;
        public static final int CircleFlowIndicator_inactiveColor = 1;
        public static final int CircleFlowIndicator_inactiveType = 5;
        public static final int CircleFlowIndicator_radius = 2;
        public static final int[] TitleFlowIndicator = {
            2130771976,
            2130771977,
            2130771978,
            2130771979,
            2130771980,
            2130771981,
            2130771982,
            2130771983,
            2130771984,
            2130771985,
            2130771986
        };
        public static final int TitleFlowIndicator_clipPadding = 1;
        public static final int TitleFlowIndicator_customTypeface = 10;
        public static final int TitleFlowIndicator_footerColor = 8;
        public static final int TitleFlowIndicator_footerLineHeight = 7;
        public static final int TitleFlowIndicator_footerTriangleHeight = 9;
        public static final int TitleFlowIndicator_selectedBold = 3;
        public static final int TitleFlowIndicator_selectedColor = 2;
        public static final int TitleFlowIndicator_selectedSize = 4;
        public static final int TitleFlowIndicator_textColor = 5;
        public static final int TitleFlowIndicator_textSize = 6;
        public static final int TitleFlowIndicator_titlePadding = 0;
        public static final int[] ViewFlow = {
            2130771968
        };
        public static final int ViewFlow_sidebuffer = 0;
        public static final int[] ViewfinderView = {
        };
    }

    public static final class xml {
        public static final int preferences = 2131034112;
    }
}
