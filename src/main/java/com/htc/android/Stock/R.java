package com.htc.android.Stock;

public final class R {

    public static final class anim {
        public static final int detail_in = 0x7f040000;
        public static final int detail_out = 0x7f040001;
        public static final int fade_in = 0x7f040002;
        public static final int fade_out = 0x7f040003;
        public static final int move_down = 0x7f040004;
        public static final int move_up = 0x7f040005;
    }

    public static final class array {
        public static final int entries_colors = 0x7f070000;
        public static final int entries_freq = 0x7f070002;
        public static final int entryvalues_colors = 0x7f070001;
        public static final int entryvalues_freq = 0x7f070003;
    }

    public static final class attr {
    }

    public static final class color {
        public static final int black = 0x7f080003;
        public static final int color4c4c4c = 0x7f080006;
        public static final int color515151 = 0x7f080005;
        public static final int dragndrop_background = 0x7f080000;
        public static final int grey = 0x7f080004;
        public static final int transparent = 0x7f080002;
        public static final int white = 0x7f080001;
    }

    public static final class drawable {
        public static final int change_btn = 0x7f020000;
        public static final int chgcolor_bw = 0x7f020001;
        public static final int chgcolor_gw = 0x7f020002;
        public static final int chgcolor_wg = 0x7f020003;
        public static final int glance_view = 0x7f020004;
        public static final int htc_list_selector = 0x7f020005;
        public static final int icon_btn_search_disable = 0x7f020006;
        public static final int icon_btn_search_press = 0x7f020007;
        public static final int icon_btn_search_rest = 0x7f020008;
        public static final int icon_menu_add = 0x7f020009;
        public static final int icon_menu_delete = 0x7f02000a;
        public static final int icon_menu_rearrange = 0x7f02000b;
        public static final int icon_menu_refresh = 0x7f02000c;
        public static final int icon_menu_settings = 0x7f02000d;
        public static final int stock_detail = 0x7f02000e;
        public static final int stock_indicator_black = 0x7f02000f;
        public static final int stock_indicator_gray = 0x7f020010;
        public static final int stock_indicator_green = 0x7f020011;
        public static final int stock_indicator_red = 0x7f020012;
        public static final int stock_refresh = 0x7f020013;
        public static final int stocks = 0x7f020014;
        public static final int yahoo_logo_gray = 0x7f020015;
        public static final int yahoo_logo_purple = 0x7f020016;
    }

    public static final class id {
        public static final int _PrevClose = 0x7f0a0024;
        public static final int _change = 0x7f0a0027;
        public static final int _high = 0x7f0a0021;
        public static final int _low = 0x7f0a0022;
        public static final int _open = 0x7f0a0025;
        public static final int _vol = 0x7f0a0028;
        public static final int alert_content = 0x7f0a0000;
        public static final int bottom_corner = 0x7f0a000f;
        public static final int btnAddStock = 0x7f0a003c;
        public static final int cbxeDelete = 0x7f0a0003;
        public static final int change = 0x7f0a001e;
        public static final int changepercent = 0x7f0a001d;
        public static final int chartimg = 0x7f0a002a;
        public static final int dlg_title = 0x7f0a0013;
        public static final int htclvAdd = 0x7f0a0008;
        public static final int htclvDelete = 0x7f0a0005;
        public static final int htclvStock = 0x7f0a0041;
        public static final int img_nospace = 0x7f0a003f;
        public static final int indColor = 0x7f0a001c;
        public static final int item_group = 0x7f0a0012;
        public static final int ivChangeBar = 0x7f0a0048;
        public static final int ivyahoo = 0x7f0a002e;
        public static final int ivyahoo1 = 0x7f0a000c;
        public static final int labelCh = 0x7f0a0026;
        public static final int labelHigh = 0x7f0a0020;
        public static final int labelPrevClose = 0x7f0a0023;
        public static final int labelvol = 0x7f0a0037;
        public static final int llheader2 = 0x7f0a0015;
        public static final int name = 0x7f0a0019;
        public static final int namesd = 0x7f0a0018;
        public static final int price = 0x7f0a001b;
        public static final int pricesd = 0x7f0a001a;
        public static final int quotedelay20mins = 0x7f0a0044;
        public static final int quotedelay20mins1 = 0x7f0a000e;
        public static final int rearrangelv = 0x7f0a0011;
        public static final int refreshimg = 0x7f0a0032;
        public static final int rlPrompt = 0x7f0a0009;
        public static final int rlchartview = 0x7f0a0029;
        public static final int rldeletetitle = 0x7f0a0004;
        public static final int rlheader1 = 0x7f0a0014;
        public static final int rllv1 = 0x7f0a0040;
        public static final int rlnavbar = 0x7f0a0006;
        public static final int rlrearrangetitle = 0x7f0a0010;
        public static final int rlsearchinfo = 0x7f0a0007;
        public static final int rlstockshow = 0x7f0a003b;
        public static final int rlstoragefull = 0x7f0a003e;
        public static final int rlupdateQuotedelay = 0x7f0a0030;
        public static final int rlupdated = 0x7f0a0034;
        public static final int rlupdating = 0x7f0a0031;
        public static final int searchresult2 = 0x7f0a003a;
        public static final int stockheadview = 0x7f0a0039;
        public static final int symbol = 0x7f0a0017;
        public static final int symbolsd = 0x7f0a0016;
        public static final int task_bar = 0x7f0a0042;
        public static final int tlstockinfo = 0x7f0a001f;
        public static final int tvAddStockNotice = 0x7f0a003d;
        public static final int tvChange = 0x7f0a004a;
        public static final int tvChangePercent = 0x7f0a0049;
        public static final int tvName = 0x7f0a0046;
        public static final int tvPrice = 0x7f0a0047;
        public static final int tvQuoteDelay = 0x7f0a0038;
        public static final int tvSymbol = 0x7f0a0045;
        public static final int tveName = 0x7f0a0002;
        public static final int tveSymbol = 0x7f0a0001;
        public static final int tvfinance = 0x7f0a002f;
        public static final int tvfinance1 = 0x7f0a000d;
        public static final int tvnodata = 0x7f0a002b;
        public static final int upd = 0x7f0a0036;
        public static final int updatedimg = 0x7f0a0035;
        public static final int updtag = 0x7f0a0033;
        public static final int yahoofinance = 0x7f0a002d;
        public static final int yahoofinance1 = 0x7f0a000b;
        public static final int yahoofooterview = 0x7f0a0043;
        public static final int yahoofooterview1 = 0x7f0a000a;
        public static final int yahoolink = 0x7f0a002c;
    }

    public static final class layout {
        public static final int alert = 0x7f030000;
        public static final int autocompleteview = 0x7f030001;
        public static final int deletelist = 0x7f030002;
        public static final int deletestock = 0x7f030003;
        public static final int quote = 0x7f030004;
        public static final int quotelist = 0x7f030005;
        public static final int rearrange = 0x7f030006;
        public static final int rearrange_item = 0x7f030007;
        public static final int showdialog = 0x7f030008;
        public static final int stockdetail = 0x7f030009;
        public static final int stockfooterview = 0x7f03000a;
        public static final int stockheaderview = 0x7f03000b;
        public static final int stockshow = 0x7f03000c;
        public static final int stockshowlist = 0x7f03000d;
    }

    public static final class string {
        public static final int APM_AM = 0x7f060029;
        public static final int APM_PM = 0x7f06002a;
        public static final int Updated = 0x7f06002b;
        public static final int about = 0x7f060021;
        public static final int add = 0x7f060024;
        public static final int add_content = 0x7f060018;
        public static final int add_title = 0x7f060017;
        public static final int addstock_notice = 0x7f060009;
        public static final int addstock_title = 0x7f060008;
        public static final int alert_content = 0x7f060034;
        public static final int alert_data_warning_content = 0x7f060071;
        public static final int alert_data_warning_title = 0x7f060070;
        public static final int alert_dialog_no = 0x7f06001d;
        public static final int alert_dialog_ok = 0x7f060012;
        public static final int alert_dialog_yes = 0x7f06001c;
        public static final int alert_max = 0x7f060036;
        public static final int alert_network_content = 0x7f060011;
        public static final int alert_network_title = 0x7f060010;
        public static final int alert_roaming_content = 0x7f060026;
        public static final int alert_roaming_title = 0x7f060025;
        public static final int ap_version_id = 0x7f060003;
        public static final int appName = 0x7f060055;
        public static final int app_name = 0x7f060000;
        public static final int btn_close = 0x7f060076;
        public static final int btn_setting = 0x7f060013;
        public static final int cancel = 0x7f060060;
        public static final int category_settings = 0x7f060064;
        public static final int chart_nodata = 0x7f060007;
        public static final int connection_error = 0x7f060016;
        public static final int connection_error_content = 0x7f060015;
        public static final int d1chart = 0x7f06003b;
        public static final int d5chart = 0x7f06003c;
        public static final int day = 0x7f060032;
        public static final int days = 0x7f060033;
        public static final int delete = 0x7f06001f;
        public static final int dialog_freq = 0x7f06006b;
        public static final int dialog_setcolor = 0x7f060063;
        public static final int done = 0x7f060061;
        public static final int editstock_rearrange = 0x7f06005e;
        public static final int editstock_remove = 0x7f06005f;
        public static final int finance = 0x7f060072;
        public static final int first_log_content = 0x7f06001b;
        public static final int first_log_title = 0x7f060019;
        public static final int first_time_subcontent = 0x7f06001a;
        public static final int home = 0x7f060023;
        public static final int hour = 0x7f060030;
        public static final int hours = 0x7f060031;
        public static final int htc_company_short_name = 0x7f060001;
        public static final int htc_private_app = 0x7f060002;
        public static final int internal_memory_low = 0x7f06000b;
        public static final int labelCh = 0x7f060057;
        public static final int labelHigh = 0x7f060056;
        public static final int labelLow = 0x7f060058;
        public static final int labelOpen = 0x7f060059;
        public static final int labelPrevClose = 0x7f06005b;
        public static final int labelVol = 0x7f06005a;
        public static final int lastUpdate = 0x7f06002d;
        public static final int liststock_title = 0x7f060028;
        public static final int m1chart = 0x7f06003d;
        public static final int m3chart = 0x7f06003e;
        public static final int m6chart = 0x7f06003f;
        public static final int min = 0x7f06002e;
        public static final int mins = 0x7f06002f;
        public static final int month_Apr = 0x7f060045;
        public static final int month_Aug = 0x7f060049;
        public static final int month_Dec = 0x7f06004d;
        public static final int month_Feb = 0x7f060043;
        public static final int month_Jan = 0x7f060042;
        public static final int month_Jul = 0x7f060048;
        public static final int month_Jun = 0x7f060047;
        public static final int month_Mar = 0x7f060044;
        public static final int month_May = 0x7f060046;
        public static final int month_Nov = 0x7f06004c;
        public static final int month_Oct = 0x7f06004b;
        public static final int month_Sep = 0x7f06004a;
        public static final int no_related_news = 0x7f060005;
        public static final int nodata = 0x7f060004;
        public static final int pref_account_category = 0x7f060073;
        public static final int pref_account_summary = 0x7f060075;
        public static final int pref_account_title = 0x7f060074;
        public static final int prompt = 0x7f060037;
        public static final int quote_delay = 0x7f06000c;
        public static final int quote_delay1 = 0x7f06000e;
        public static final int quote_delay2 = 0x7f06000d;
        public static final int quote_title = 0x7f060035;
        public static final int rearrange = 0x7f06001e;
        public static final int refresh = 0x7f060020;
        public static final int related_news = 0x7f060006;
        public static final int resultsfound = 0x7f06000f;
        public static final int search = 0x7f060038;
        public static final int searchhint = 0x7f060039;
        public static final int searching = 0x7f06003a;
        public static final int settings_title = 0x7f060022;
        public static final int storage_full = 0x7f06000a;
        public static final int str_related = 0x7f06005c;
        public static final int summary_autosync_no = 0x7f060066;
        public static final int summary_autosync_yes = 0x7f060067;
        public static final int summary_dataRoaming_no = 0x7f06006d;
        public static final int summary_dataRoaming_yes = 0x7f06006e;
        public static final int summary_freq = 0x7f06006f;
        public static final int summary_openupdate = 0x7f06006a;
        public static final int title_autosync = 0x7f060065;
        public static final int title_dataRoaming = 0x7f06006c;
        public static final int title_freq = 0x7f060068;
        public static final int title_openupdate = 0x7f060069;
        public static final int title_setcolor = 0x7f060062;
        public static final int updating = 0x7f060027;
        public static final int updtag = 0x7f06005d;
        public static final int warning = 0x7f060014;
        public static final int wkday_Fri = 0x7f060053;
        public static final int wkday_Mon = 0x7f06004f;
        public static final int wkday_Sat = 0x7f060054;
        public static final int wkday_Sun = 0x7f06004e;
        public static final int wkday_Thu = 0x7f060052;
        public static final int wkday_Tue = 0x7f060050;
        public static final int wkday_Wed = 0x7f060051;
        public static final int y1chart = 0x7f060040;
        public static final int y2chart = 0x7f060041;
        public static final int yesterday = 0x7f06002c;
    }

    public static final class style {
        public static final int HtcListStyle = 0x7f090001;
        public static final int Theme_DetailStartup = 0x7f090025;
        public static final int Theme_Hero = 0x7f090000;
        public static final int Theme_Others = 0x7f090026;
        public static final int Theme_Startup = 0x7f090024;
        public static final int button_16 = 0x7f090005;
        public static final int button_18 = 0x7f090004;
        public static final int sdLabel = 0x7f090018;
        public static final int sdLabel10 = 0x7f090019;
        public static final int sdLabel10x = 0x7f09001a;
        public static final int sdLabel20b = 0x7f090027;
        public static final int sdLabel_QLand = 0x7f09001b;
        public static final int sdLabel_land = 0x7f09001c;
        public static final int sdValue = 0x7f09001d;
        public static final int sdValue10 = 0x7f09001e;
        public static final int sdValue10x = 0x7f09001f;
        public static final int sdValue20b = 0x7f090028;
        public static final int sdValue_QLand = 0x7f090020;
        public static final int sdValue_land = 0x7f090021;
        public static final int text11g = 0x7f090013;
        public static final int text11g1 = 0x7f090014;
        public static final int text11gx = 0x7f090015;
        public static final int text11gx1 = 0x7f090016;
        public static final int text12g = 0x7f09000f;
        public static final int text12g1 = 0x7f090017;
        public static final int text12ws = 0x7f09000a;
        public static final int text14g = 0x7f090010;
        public static final int text14w = 0x7f09000d;
        public static final int text14ws = 0x7f09000c;
        public static final int text15g = 0x7f090012;
        public static final int text15g1 = 0x7f09000e;
        public static final int text15w = 0x7f090011;
        public static final int text16ws = 0x7f09000b;
        public static final int text18px_g = 0x7f09002a;
        public static final int text18ws = 0x7f090009;
        public static final int text24b = 0x7f090029;
        public static final int text_percent = 0x7f090006;
        public static final int text_percent12 = 0x7f090007;
        public static final int text_percent12x = 0x7f090008;
        public static final int titleBarShadowStyle = 0x7f090023;
        public static final int titleBarStyle = 0x7f090022;
        public static final int title_glance_layer = 0x7f090002;
        public static final int title_second_layer = 0x7f090003;
    }

    public static final class xml {
        public static final int account_authenticator = 0x7f050000;
        public static final int account_preferences = 0x7f050001;
        public static final int sync_adapter = 0x7f050002;
    }
}
