package com.m7788.screen;

public final class R {
	public static final class attr {
	}

	public static final class dimen {
		public static final int activity_horizontal_margin = 2131099648;
		public static final int activity_vertical_margin = 2131099649;
	}

	public static final class drawable {
		public static final int as_about = 2130837504;
		public static final int as_cipher = 2130837505;
		public static final int as_select = 2130837506;
		public static final int as_select_on = 2130837507;
		public static final int as_user = 2130837508;
		public static final int b_bar = 2130837509;
		public static final int back = 2130837510;
		public static final int back_p = 2130837511;
		public static final int back_style = 2130837512;
		public static final int bottom = 2130837513;
		public static final int bottom_bar = 2130837514;
		public static final int bottom_p = 2130837515;
		public static final int bottom_style = 2130837516;
		public static final int check = 2130837517;
		public static final int check2 = 2130837518;
		public static final int checkbox_bg = 2130837519;
		public static final int farward = 2130837520;
		public static final int farward_p = 2130837521;
		public static final int farward_style = 2130837522;
		public static final int grid_check_off = 2130837523;
		public static final int grid_check_on = 2130837524;
		public static final int grid_frame = 2130837525;
		public static final int home = 2130837526;
		public static final int home_p = 2130837527;
		public static final int home_style = 2130837528;
		public static final int ic_launcher = 2130837529;
		public static final int ic_menu_view_details = 2130837530;
		public static final int ic_spinner1 = 2130837531;
		public static final int ic_spinner2 = 2130837532;
		public static final int ic_spinner3 = 2130837533;
		public static final int ic_spinner4 = 2130837534;
		public static final int ic_spinner5 = 2130837535;
		public static final int ic_spinner6 = 2130837536;
		public static final int ic_spinner7 = 2130837537;
		public static final int ic_spinner8 = 2130837538;
		public static final int icon = 2130837539;
		public static final int icon_cancel = 2130837540;
		public static final int icon_delete = 2130837541;
		public static final int listview_line = 2130837542;
		public static final int menu = 2130837543;
		public static final int menu_camera = 2130837544;
		public static final int menu_cross = 2130837545;
		public static final int menu_folder = 2130837546;
		public static final int menu_p = 2130837547;
		public static final int menu_style = 2130837548;
		public static final int mess = 2130837549;
		public static final int mm_title_back_focused = 2130837550;
		public static final int mm_title_back_normal = 2130837551;
		public static final int mm_title_back_pressed = 2130837552;
		public static final int mm_title_btn_focused = 2130837553;
		public static final int mm_title_btn_normal = 2130837554;
		public static final int mm_title_btn_pressed = 2130837555;
		public static final int noiamge = 2130837556;
		public static final int pro_press1 = 2130837557;
		public static final int pro_press2 = 2130837558;
		public static final int procricle = 2130837559;
		public static final int progress_bar_color = 2130837560;
		public static final int progressbg = 2130837561;
		public static final int refresh = 2130837562;
		public static final int refresh_p = 2130837563;
		public static final int refresh_style = 2130837564;
		public static final int selection_bg_upper = 2130837565;
		public static final int selection_lower_bg = 2130837566;
		public static final int selection_menu_bg = 2130837567;
		public static final int selection_menu_bg_pressed = 2130837568;
		public static final int selection_menu_bg_pressed_left = 2130837569;
		public static final int selection_menu_bg_pressed_right = 2130837570;
		public static final int selection_menu_divider = 2130837571;
		public static final int shape = 2130837572;
		public static final int stack_frame_focus = 2130837573;
		public static final int stack_frame_gold = 2130837574;
		public static final int stack_frame_pressed = 2130837575;
		public static final int status_bar_shadow = 2130837576;
		public static final int test_bg_jpg = 2130837577;
		public static final int timebar_bg = 2130837578;
		public static final int timebar_next = 2130837579;
		public static final int timebar_prev = 2130837580;
		public static final int title_bar = 2130837581;
		public static final int title_btn_back = 2130837582;
		public static final int title_btn_right = 2130837583;
		public static final int title_btn_style = 2130837584;
		public static final int top = 2130837585;
		public static final int top_p = 2130837586;
		public static final int top_style = 2130837587;
		public static final int transparent = 2130837588;
		public static final int wa1 = 2130837589;
		public static final int wa10 = 2130837590;
		public static final int wa2 = 2130837591;
		public static final int wa3 = 2130837592;
		public static final int wa4 = 2130837593;
		public static final int wa5 = 2130837594;
		public static final int wa6 = 2130837595;
		public static final int wa7 = 2130837596;
		public static final int wa8 = 2130837597;
		public static final int wa9 = 2130837598;
		public static final int welcome = 2130837599;
	}

	public static final class id {
		public static final int CameraView = 2131296338;
		public static final int ag_main = 2131296256;
		public static final int alc_tv_attr0 = 2131296259;
		public static final int alc_tv_attr1 = 2131296260;
		public static final int ali_btn_close = 2131296262;
		public static final int ali_cpb = 2131296263;
		public static final int ali_tv_date = 2131296264;
		public static final int ali_tv_fail = 2131296265;
		public static final int ali_tv_name = 2131296261;
		public static final int as_btn_file = 2131296275;
		public static final int as_btn_left = 2131296266;
		public static final int as_btn_list = 2131296267;
		public static final int as_btn_next = 2131296283;
		public static final int as_btn_order = 2131296271;
		public static final int as_btn_rechoose = 2131296286;
		public static final int as_btn_right = 2131296270;
		public static final int as_btn_roll = 2131296287;
		public static final int as_btn_submitSingle_2 = 2131296288;
		public static final int as_btn_submit_1 = 2131296281;
		public static final int as_btn_submit_2 = 2131296282;
		public static final int as_gridview = 2131296280;
		public static final int as_iv_pro = 2131296269;
		public static final int as_iv_prob = 2131296289;
		public static final int as_iv_single = 2131296285;
		public static final int as_ll_file = 2131296272;
		public static final int as_ll_page1 = 2131296279;
		public static final int as_ll_page2 = 2131296284;
		public static final int as_rl_residue = 2131296276;
		public static final int as_tv_already = 2131296277;
		public static final int as_tv_attr1 = 2131296273;
		public static final int as_tv_file = 2131296274;
		public static final int as_tv_residue = 2131296278;
		public static final int as_tv_title = 2131296268;
		public static final int button1 = 2131296361;
		public static final int button2 = 2131296362;
		public static final int button3 = 2131296363;
		public static final int button4 = 2131296364;
		public static final int button5 = 2131296365;
		public static final int button6 = 2131296366;
		public static final int button7 = 2131296367;
		public static final int choose_dialog = 2131296291;
		public static final int dcm_ll_camera = 2131296292;
		public static final int dcm_ll_cancel = 2131296294;
		public static final int dcm_ll_file = 2131296293;
		public static final int duf_btn_left = 2131296295;
		public static final int duf_listview = 2131296297;
		public static final int duf_tv_title = 2131296296;
		public static final int gs_btn_start = 2131296299;
		public static final int guidePages = 2131296298;
		public static final int hus_btn_left = 2131296300;
		public static final int hus_btn_right = 2131296302;
		public static final int hus_listview = 2131296303;
		public static final int itemImage = 2131296257;
		public static final int itemImageCheck = 2131296258;
		public static final int ls_btn_about = 2131296304;
		public static final int ls_btn_forget = 2131296312;
		public static final int ls_btn_login = 2131296309;
		public static final int ls_btn_return = 2131296310;
		public static final int ls_ck_auto_login = 2131296313;
		public static final int ls_ck_save_pass = 2131296311;
		public static final int ls_et_account = 2131296306;
		public static final int ls_et_password = 2131296307;
		public static final int ls_et_password2 = 2131296308;
		public static final int ls_tv_num = 2131296305;
		public static final int progress = 2131296290;
		public static final int rs_btn_left = 2131296314;
		public static final int rs_btn_right = 2131296316;
		public static final int rs_et_name = 2131296317;
		public static final int rs_et_pass = 2131296318;
		public static final int rs_et_pass2 = 2131296319;
		public static final int rs_tv_title = 2131296315;
		public static final int sps_btn_file = 2131296323;
		public static final int sps_btn_return = 2131296320;
		public static final int sps_btn_right = 2131296326;
		public static final int sps_btn_roll = 2131296327;
		public static final int sps_btn_submit_1 = 2131296328;
		public static final int sps_btn_submit_2 = 2131296329;
		public static final int sps_iv_image1 = 2131296325;
		public static final int sps_text_title = 2131296321;
		public static final int sps_tv_file = 2131296322;
		public static final int ss_webview = 2131296330;
		public static final int tps_btn_camera = 2131296333;
		public static final int tps_btn_file = 2131296336;
		public static final int tps_btn_left = 2131296339;
		public static final int tps_btn_list = 2131296332;
		public static final int tps_btn_return = 2131296331;
		public static final int tps_btn_right = 2131296341;
		public static final int tps_btn_roll = 2131296337;
		public static final int tps_btn_submit = 2131296334;
		public static final int tps_iv_image1 = 2131296335;
		public static final int tps_ll_image1 = 2131296324;
		public static final int tps_tv_tip = 2131296340;
		public static final int uis_btn_left = 2131296342;
		public static final int uis_btn_right = 2131296343;
		public static final int uis_cpb = 2131296345;
		public static final int uis_iv_pro = 2131296344;
		public static final int uis_listview = 2131296346;
		public static final int uis_tv_title = 2131296301;
		public static final int ws_iv_mess = 2131296356;
		public static final int ws_iv_pro = 2131296353;
		public static final int ws_ll_btns = 2131296360;
		public static final int ws_ll_pro = 2131296358;
		public static final int ws_parent = 2131296347;
		public static final int ws_progress = 2131296359;
		public static final int ws_rl_mess = 2131296354;
		public static final int ws_rl_pro = 2131296352;
		public static final int ws_rl_titlel = 2131296348;
		public static final int ws_rl_titlelm = 2131296350;
		public static final int ws_tv_right_title = 2131296355;
		public static final int ws_tv_titlel = 2131296349;
		public static final int ws_tv_titlelm = 2131296351;
		public static final int ws_webview = 2131296357;
	}

	public static final class layout {
		public static final int adapter_gridview = 2130903040;
		public static final int adapter_listview_category = 2130903041;
		public static final int adapter_listview_image = 2130903042;
		public static final int album_screen = 2130903043;
		public static final int common_progress = 2130903044;
		public static final int dialog_choose_menu = 2130903045;
		public static final int dialog_upload_file = 2130903046;
		public static final int guide_screen = 2130903047;
		public static final int guide_screen_son1 = 2130903048;
		public static final int guide_screen_son2 = 2130903049;
		public static final int guide_screen_son3 = 2130903050;
		public static final int history_url_screen = 2130903051;
		public static final int index_screen = 2130903052;
		public static final int login_screen = 2130903053;
		public static final int register_screen = 2130903054;
		public static final int single_photo_screen = 2130903055;
		public static final int start_screen = 2130903056;
		public static final int take_photo_screen = 2130903057;
		public static final int take_photo_sufview = 2130903058;
		public static final int upload_info_screen = 2130903059;
		public static final int web_screen = 2130903060;
	}

	public static final class raw {
		public static final int alert = 2131034112;
		public static final int open = 2131034113;
	}

	public static final class string {
		public static final int app_name = 2131165184;
	}

	public static final class style {
		public static final int AppBaseTheme = 2131230720;
		public static final int AppTheme = 2131230721;
		public static final int BodyTV = 2131230736;
		public static final int RS_ET = 2131230737;
		public static final int TitleBtn = 2131230734;
		public static final int TitleBtnLeft = 2131230732;
		public static final int TitleBtnLeft_120 = 2131230733;
		public static final int TitleBtnRight = 2131230731;
		public static final int TitleBtnRight_100 = 2131230727;
		public static final int TitleBtnRight_120 = 2131230728;
		public static final int TitleBtnRight_160 = 2131230729;
		public static final int TitleBtnRight_200 = 2131230730;
		public static final int TitleBtnRight_80 = 2131230726;
		public static final int TitleTV = 2131230735;
		public static final int button_back = 2131230738;
		public static final int button_bottom = 2131230743;
		public static final int button_farward = 2131230739;
		public static final int button_home = 2131230741;
		public static final int button_menu = 2131230744;
		public static final int button_refresh = 2131230740;
		public static final int button_top = 2131230742;
		public static final int dialog = 2131230722;
		public static final int dialog2 = 2131230723;
		public static final int tab_imageview = 2131230725;
		public static final int tab_imageview2 = 2131230724;
	}

	public static final class xml {
		public static final int syncadapter = 2130968576;
	}
}
