package com.valterix.android.cutnroll;

public final class R {
    public static final class attr {
        /** Brasavo Only indication
         */
        public static final int brasavo_brasavoOnly = 0x7f010000;
        /** Your Brasavo ID
         */
        public static final int brasavo_brasavoId = 0x7f010001;
        /** Your Google AdSense publisherId code
         */
        public static final int google_publisherId = 0x7f010002;
        /** Google AdSense keywords
         */
        public static final int google_keywords = 0x7f010003;
        /** Is expand direction top
         */
        public static final int google_isExpandDirectionTop = 0x7f010004;
        /** Period between Ad refreshes
         */
        public static final int autoRefreshSeconds = 0x7f010005;
        /** Millenial AppId when display on BOTTOM
         */
        public static final int millenial_appId_bottom = 0x7f010006;
        /** Millenial AppId when display on TOP
         */
        public static final int millenial_appId_top = 0x7f010007;
        /** Build variant flag
         */
        public static final int google_isSimonsBuild = 0x7f010008;
        /** Greystripe AppId
         */
        public static final int greystripe_appId = 0x7f010009;
        /** Greystripe enabled
         */
        public static final int greystripe_enabled = 0x7f01000a;
        /** Fall back URL
         */
        public static final int fall_back_url = 0x7f01000b;
        /** Fall back URL App params
         */
        public static final int fall_back_url_app_param = 0x7f01000c;
        /** The InfoTextView FontName
         */
        public static final int fontName = 0x7f01000d;
        /** The InfoTextView WebLink
         */
        public static final int webLink = 0x7f01000e;
        /** Normal (Released) Source
         */
        public static final int src_released = 0x7f01000f;
        /** Pressed Source
         */
        public static final int src_pressed = 0x7f010010;
        /** Button Type
         */
        public static final int button_type = 0x7f010011;
        /** Margins
         */
        public static final int margins = 0x7f010012;
        /** The InfoImageView Image
         */
        public static final int image = 0x7f010013;
        /** The InfoImageView Scaling
         */
        public static final int scaling = 0x7f010014;
        /** The InfoImageView Width
         */
        public static final int imageWidth = 0x7f010015;
        /** The InfoImageView Height
         */
        public static final int imageHeight = 0x7f010016;
    }
    public static final class raw {
        public static final int background_music = 0x7f050000;
        public static final int mraid = 0x7f050001;
        public static final int sound_boring = 0x7f050002;
        public static final int sound_chih = 0x7f050003;
        public static final int sound_contact = 0x7f050004;
        public static final int sound_crush = 0x7f050005;
        public static final int sound_cut = 0x7f050006;
        public static final int sound_happy = 0x7f050007;
        public static final int sound_jump = 0x7f050008;
        public static final int sound_level_complete = 0x7f050009;
        public static final int sound_level_failed = 0x7f05000a;
        public static final int sound_no_cut = 0x7f05000b;
        public static final int sound_star_1 = 0x7f05000c;
        public static final int sound_star_2 = 0x7f05000d;
        public static final int sound_star_3 = 0x7f05000e;
        public static final int sound_turn = 0x7f05000f;
        public static final int sound_wave = 0x7f050010;
    }
    public static final class drawable {
        public static final int bill_buy_full=0x7f020001;
        public static final int bill_buy_group=0x7f020002;
        public static final int bill_background=0x7f020000;
        public static final int bill_exit_button=0x7f020003;
        public static final int bill_icon=0x7f020004;
        public static final int bkgrnd=0x7f020005;
        public static final int close=0x7f020006;
        public static final int close_button_normal=0x7f020007;
        public static final int close_button_pressed=0x7f020008;
        public static final int default_video_poster=0x7f020009;
        public static final int dialog=0x7f02000a;
        public static final int dialog_fc=0x7f02000b;
        public static final int dialog_feedback=0x7f02000c;
        public static final int dialog_left=0x7f02000d;
        public static final int dialog_right=0x7f02000e;
        public static final int valterix_dot_com=0x7f02000f;
        public static final int valterix_dot_com_vertical=0x7f020010;
        public static final int icon=0x7f020011;
        public static final int leftarrow=0x7f020012;
        public static final int pay_full=0x7f020013;
        public static final int pay_group=0x7f020014;
        public static final int refresh=0x7f020015;
        public static final int rightarrow=0x7f020016;
        public static final int star_empty=0x7f020017;
        public static final int star_full=0x7f020018;
        public static final int toast_small1=0x7f020019;
        public static final int unleftarrow=0x7f02001a;
        public static final int unrightarrow=0x7f02001b;
    }
    public static final class layout {
        public static final int ad_view=0x7f030000;
        
        // Billing
        public static final int billing_item_row=0x7f030001;
        public static final int billing_main=0x7f030002;
        public static final int billing_not_supported=0x7f030003;
        public static final int buy_simulate=0x7f030004;
        
        public static final int complete=0x7f030005;
        public static final int custom_toast=0x7f030006;
        public static final int exit=0x7f030007;
        public static final int failed=0x7f030008;
        
        public static final int game=0x7f030009;
        public static final int help=0x7f03000a;
        public static final int info=0x7f03000b;
        public static final int item_row=0x7f03000c;
        
        // Menu
        public static final int level_select=0x7f03000d;
        public static final int level_select_button=0x7f03000e;
        public static final int levels_page_24=0x7f03000f;
        public static final int loading=0x7f030010;
        public static final int loading_small=0x7f030011;
        public static final int main=0x7f030012;
        public static final int main_menu=0x7f030013;
        public static final int main_menu_anim=0x7f030014;
        public static final int main_menu_buttons=0x7f030015;
        public static final int mraid_browser=0x7f030016;
        public static final int package_buttons=0x7f030017;
        public static final int package_element=0x7f030018;
        public static final int pause=0x7f030019;
        public static final int settings=0x7f03001a;
        
        public static final int test_layout=0x7f03001b;
        
        //MRAID video specific
        public static final int video_loading_progress=0x7f03001c;
    }
    
    public static final class id {
        
        public static final int item_name=0x7f090000;
        public static final int item_quantity=0x7f090001;
        
        public static final int billing_title=0x7f090002;
        public static final int billing_title_text=0x7f090003;
        public static final int billing_exit_button=0x7f090004;
        public static final int billing_supported=0x7f090006;
        
        public static final int MainMenuLayout=0x7f090046;
        public static final int MainMenuAnimBackground=0x7f090047;
        public static final int MainMenuAnimFlipper=0x7f090048;
        public static final int MainMenuPlayButton=0x7f090049;
        public static final int MainMenuToolsButton=0x7f09004a;
        
        public static final int CompleteTextView = 0x7f090018;
        public static final int CompleteStar_1 = 0x7f090019;
        public static final int CompleteStar_2 = 0x7f09001a;
        public static final int CompleteStar_3 = 0x7f09001b;
        public static final int CompleteNextLevelButton = 0x7f09001c;
        public static final int CompleteRestartButton = 0x7f09001d;
        public static final int CompleteMainMenuButton = 0x7f09001e;
        
        public static final int ToastTextView = 0x7f09001f;
        public static final int ExitParentLayout = 0x7f090020;
        public static final int ExitTextView = 0x7f090021;
        public static final int ExitYesButton = 0x7f090022;
        public static final int ExitNoButton = 0x7f090023;
        
        public static final int FailedTextView = 0x7f090024;
        public static final int FailedRestartButton = 0x7f090025;
        public static final int FailedSkipButton = 0x7f090026;
        public static final int FailedMainMenuButton = 0x7f090027;
        public static final int HelpLayout = 0x7f090029;
        public static final int MainLayout = 0x7f090028;
        public static final int InfoMainLayout = 0x7f09002a;
        public static final int InfoLayout = 0x7f09002b;
        public static final int InfoMarginView = 0x7f09002c;
        
        public static final int RelatContain_group=0x7f090007;
        public static final int buy_group_image=0x7f090008;
        public static final int pay_group_text=0x7f09000a;
        public static final int buy_group_button=0x7f090009;
        public static final int RelatContain_full=0x7f09000b;
        public static final int buy_full_image=0x7f09000c;
        public static final int buy_full_text=0x7f09000e;
        public static final int buy_full_button=0x7f09000d;
        public static final int RelatContain_fullAds=0x7f09000f;
        public static final int buy_full_ads_image=0x7f090010;
        public static final int buy_full_ads_button=0x7f090011;
        public static final int buy_full_ads_text=0x7f090012;
        public static final int buy_ads_ability_text=0x7f090013;
        
        public static final int log=0x7f090014;
        public static final int message=0x7f090015;
        public static final int description=0x7f090016;
        public static final int buy_simulate_text=0x7f090017;
        
        public static final int ScrollView01=0x7f090005;
        
        public static final int linearLayout1=0x7f09004c;
        public static final int webView=0x7f090051;
        public static final int browserBackButton=0x7f09004d;
        public static final int browserForwardButton=0x7f09004e;
        public static final int browserRefreshButton=0x7f09004f;
        public static final int browserCloseButton=0x7f090050;
        
        public static final int LoadingLayout=0x7f090044;
        public static final int LoadingTextView=0x7f090045;
        
        public static final int PackageBackButton=0x7f090052;
        public static final int PackageElementView0=0x7f090053;
        public static final int PackageElementView1=0x7f090057;
        public static final int PackageElementImage=0x7f090054;
        
        public static final int PackageElementNameTextView=0x7f090055;
        public static final int PackageElementTextTextView=0x7f090056;
        
        public static final int LevelSelectParent=0x7f09002d;
        public static final int LevelSelectPackageNameText=0x7f09002f;
        public static final int LevelSelectSkipText=0x7f09002e;
        public static final int LevelSelectStarsText=0x7f090030;
        public static final int LevelSelectStarImage=0x7f090031;
        public static final int LevelSelectBackButton=0x7f090032;
        public static final int LevelTableLayout=0x7f090033;
        public static final int LevelButton=0x7f090034;
        public static final int LevelText_1=0x7f090035;
        public static final int LevelText_2=0x7f090036;
        public static final int LevelText_3=0x7f090037;
        public static final int LevelText_4=0x7f090038;
        public static final int LevelText_5=0x7f090039;
        public static final int LevelText_6=0x7f09003A;
        public static final int LevelText_7=0x7f09003B;
        public static final int LevelText_8=0x7f09003C;
        public static final int LevelText_9=0x7f09003D;
        public static final int LevelText_10=0x7f09003E;
        public static final int LevelText_11=0x7f09003F;
        public static final int LevelText_12=0x7f090040;
        public static final int LevelText_13=0x7f090041;
        public static final int LevelText_14=0x7f090042;
        public static final int LevelText_15=0x7f090043;
        
        public static final int PauseMainForm=0x7f090058;
        public static final int PauseTextView = 0x7f090059;
        public static final int PauseSkipButton = 0x7f09005A;
        public static final int PauseRestartButton = 0x7f09005B;
        public static final int PauseMainMenuButton = 0x7f09005C;
        public static final int PauseSoundButton = 0x7f09005D;
        public static final int PauseMusicButton = 0x7f09005E;
        public static final int PausePlayButton = 0x7f09005F;
        
        public static final int TestStartLevelButton = 0x7f09006E;
        public static final int TestDecreaseLevelButton = 0x7f09006B;
        public static final int TestIncreaseLevelButton = 0x7f09006D;
        public static final int TestQuickStartLevelButton = 0x7f09006F;
        public static final int TestChooseFileButton = 0x7f09006A;
        public static final int TestLevelNumberEditText = 0x7f09006C;
        
        public static final int SettingsMain = 0x7f090060;
        public static final int SettingsCancelButton = 0x7f090061;
        public static final int SettingsButtonsLayout = 0x7f090062;
        public static final int SettingsTextView = 0x7f090063;
        public static final int SettingsPayButton = 0x7f090064;
        public static final int SettingsSoundButton = 0x7f090065;
        public static final int SettingsMusicButton = 0x7f090066;
        public static final int SettingsVibrateButton = 0x7f090067;
        public static final int SettingsInfoButton = 0x7f090068;
        public static final int SettingsHeyzApButton = 0x7f090069;
        
        public static final int relativeLayout1=0x7f09004B;
        public static final int progress_indicator=0x7f090070;
    }
    public static final class string {
        public static final int app_name=0x7f060001;
        public static final int hello=0x7f060000;
        
        public static final int welcome=0x7f060002;
        public static final int learn_more=0x7f060008;
        public static final int help_url=0x7f060009;
        public static final int select_item=0x7f06000B;
        public static final int buy=0x7f06000A;
        public static final int edit_buy_simulate=0x7f06000C;
        public static final int edit_buy_simulate_title=0x7f06000D;
        public static final int edit_buy_simulate_accept=0x7f06000E;
        public static final int edit_buy_simulate_clear=0x7f06000F;
        public static final int items_for_sale=0x7f060010;
        public static final int items_you_own=0x7f060011;
        public static final int recent_transactions=0x7f060012;
        
        public static final int restoring_transactions=0x7f060007;
        public static final int package_not_purchased=0x7f060036;
        public static final int package_feedback_text=0x7f060035;
        
        public static final int billing_not_supported_title = 0x7f060003;
        public static final int billing_not_supported_message = 0x7f060004;
        public static final int cannot_connect_message = 0x7f060006;
        public static final int cannot_connect_title = 0x7f060005;
        
        public static final int android_test_canceled = 0x7f060013;
        public static final int android_test_purchased = 0x7f060014;
        public static final int android_test_item_unavailable = 0x7f060015;
        public static final int android_test_refunded = 0x7f060016;
        
        //Google In App Billing
        public static final int billing_title=0x7f060019;
        public static final int billing_title_full=0x7f06001A;
        public static final int buy_button_text=0x7f060017;
        public static final int buy_button_ads_text=0x7f060018;
        
        //Google In App Billing
        public static final int item_group_descr=0x7f06001B;
        public static final int item_full_descr=0x7f06001C;
        public static final int item_full_ads_descr=0x7f06001D;
        public static final int item_ads_ability=0x7f06001E;
        
        public static final int sett_vibration_title=0x7f06001F;
        public static final int sett_help_title=0x7f060020;
        public static final int sett_help_summary=0x7f060021;
        public static final int finish_trial_text=0x7f060022;
        public static final int finish_full_text=0x7f060023;
        public static final int complete_text_0=0x7f060024;
        public static final int complete_text_1=0x7f060025;
        public static final int complete_text_2=0x7f060026;
        public static final int complete_text_3=0x7f060027;
        public static final int failed_text=0x7f060028;
        public static final int exit_text=0x7f060029;
        public static final int settings_text=0x7f06002A;
        
        public static final int toast_no_cuts=0x7f06002B;
        public static final int toast_nail_intersection=0x7f06002C;
        public static final int toast_sett_music_on=0x7f06002D;
        public static final int toast_sett_music_off=0x7f06002E;
        public static final int toast_sett_sound_on=0x7f06002F;
        public static final int toast_sett_sound_off=0x7f060030;
        public static final int toast_sett_help_on=0x7f060031;
        public static final int toast_sett_help_off=0x7f060032;
        public static final int toast_sett_vibrate_on=0x7f060033;
        public static final int toast_sett_vibrate_off=0x7f060034;
        
        public static final int package_name_0=0x7f060038;
        public static final int package_name_1=0x7f060039;
        public static final int package_name_2=0x7f06003A;
        public static final int package_name_3=0x7f06003B;
        public static final int package_name_4=0x7f06003C;
        public static final int package_name_5=0x7f06003D;
        public static final int package_name_6=0x7f06003E;
        public static final int package_coming_soon_text=0x7f060037;
        
    }
    
    public static final class color {
        public static final int screen_background=0x7f070000;
        public static final int error_message=0x7f070001;
        public static final int item_description=0x7f070002;
    }
    public static final class style {
        public static final int CustomWindowTitleBackground=0x7f080000;
        public static final int CustomTheme=0x7f080001;
        public static final int DialogPause=0x7f080002;
        public static final int Dialog = 0x7f080003;
    }
    public static final class xml {
        public static final int brasavo_config=0x7f040000;
    }
    
    public static final class styleable {
        public static final int[] adRelatedAttributes={
        //Brasavo
       0x7f010000, 0x7f010001, //Google
       0x7f010002, 0x7f010003, 0x7f010004, 0x7f010005, //Millenial
       0x7f010006, 0x7f010007,
       0x7f010008, 0x7f010009, 0x7f01000a, //Fall back URL
       0x7f01000b, 0x7f01000c
        };
        public static final int adRelatedAttributes_brasavo_brasavoOnly=0;
        public static final int adRelatedAttributes_brasavo_brasavoId=1;
        public static final int adRelatedAttributes_google_publisherId=2;
        public static final int adRelatedAttributes_google_keywords=3;
        public static final int adRelatedAttributes_google_isExpandDirectionTop=4;
        public static final int adRelatedAttributes_autoRefreshSeconds=5;
        public static final int adRelatedAttributes_millenial_appId_bottom=6;
        public static final int adRelatedAttributes_millenial_appId_top=7;
        public static final int adRelatedAttributes_google_isSimonsBuild=8;
        public static final int adRelatedAttributes_greystripe_appId=9;
        public static final int adRelatedAttributes_greystripe_enabled=10;
        public static final int adRelatedAttributes_fall_back_url=11;
        public static final int adRelatedAttributes_fall_back_url_app_param=12;
        
        
        public static final int[] InfoTextView = {
            0x7f01000d, 0x7f01000e
        };
        public static final int InfoTextView_fontName=0;
        public static final int InfoTextView_webLink=1;
        
        
        public static final int[] InfoImageView = {
            0x7f010013, 0x7f010014,
            0x7f010015, 0x7f010016
        };
        public static final int InfoImageView_image=0;
        public static final int InfoImageView_scaling=1;
        public static final int InfoImageView_imageWidth=2;
        public static final int InfoImageView_imageHeight=3;
        
        
        public static final int[] GameButton = {
            0x7f01000f, 0x7f010010,
            0x7f010011, 0x7f010012
        };
        public static final int GameButton_src_released=0;
        public static final int GameButton_src_pressed=1;
        public static final int GameButton_button_type=2;
        public static final int GameButton_margins=3;
    }
}
