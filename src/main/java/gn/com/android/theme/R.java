package gn.com.android.theme;

public final class R {
    public static final class attr {
        public static final int icon=0x7f010000;
        public static final int textColor=0x7f010003;
        public static final int textSize=0x7f010002;
        public static final int txt=0x7f010001;
    }
    public static final class color {
        public static final int black=0x7f060000;
        public static final int button_selected=0x7f06000b;
        public static final int button_unselected=0x7f06000a;
        public static final int chat_title_name=0x7f06000d;
        public static final int disable_text=0x7f060006;
        public static final int grid_text_bg=0x7f060013;
        public static final int header_bg=0x7f060011;
        public static final int info_panel_bg=0x7f06000c;
        public static final int lightgray=0x7f060004;
        public static final int list_bg=0x7f060005;
        public static final int preference_txt_color=0x7f060012;
        public static final int text_color=0x7f060003;
        public static final int theme_bg=0x7f060014;
        public static final int title_bg=0x7f060009;
        public static final int touming=0x7f060002;
        public static final int traffic_bg=0x7f06000e;
        public static final int traffic_data=0x7f060010;
        public static final int traffic_txt=0x7f06000f;
        public static final int transparent=0x7f060008;
        public static final int white=0x7f060001;
        public static final int window_bg=0x7f060007;
    }
    public static final class dimen {
        public static final int gallery_marginBottom=0x7f080001;
        public static final int gallery_marginTop=0x7f080000;
        public static final int gallery_px_itemheight=0x7f080018;
        public static final int gallery_px_itemwidth=0x7f080017;
        public static final int gnImagTextMargin=0x7f080016;
        public static final int gnImagTextSize=0x7f080015;
        public static final int gridCheck_marginLeft=0x7f080003;
        public static final int gridCheck_marginTop=0x7f080002;
        public static final int gridItemText_marginBottom=0x7f080004;
        public static final int gridItemText_marginLeft=0x7f080007;
        public static final int gridItemText_paddingBottom=0x7f080005;
        public static final int gridItemText_paddingLeft=0x7f080006;
        public static final int grid_bg_margin=0x7f080010;
        public static final int grid_columnWidth=0x7f080009;
        public static final int grid_gnbuttonHeight=0x7f080014;
        public static final int grid_gnbuttonTextSize=0x7f080013;
        public static final int grid_item_textsize=0x7f080012;
        public static final int grid_itemheight=0x7f08000b;
        public static final int grid_itemmargin=0x7f08000c;
        public static final int grid_itemwidth=0x7f08000a;
        public static final int grid_marginLeftRight=0x7f08000e;
        public static final int grid_marginTop=0x7f08000d;
        public static final int grid_space=0x7f080008;
        public static final int grid_textsize=0x7f080011;
        public static final int grid_vertical_space=0x7f08000f;
        public static final int net_download_progress=0x7f08002a;
        public static final int net_list_button_Height=0x7f08001c;
        public static final int net_list_button_Width=0x7f08001d;
        public static final int net_list_button_bottom=0x7f08001f;
        public static final int net_list_button_top=0x7f08001e;
        public static final int net_list_spinner_Height=0x7f08001a;
        public static final int net_list_spinner_Width=0x7f08001b;
        public static final int net_list_spinner_marginLeft=0x7f080020;
        public static final int net_list_spinner_marginRight=0x7f080021;
        public static final int net_list_title_Height=0x7f080019;
        public static final int net_list_webview_height=0x7f080029;
        public static final int net_pre_btn_top=0x7f080026;
        public static final int net_pre_ralate_height=0x7f080024;
        public static final int net_pre_txt_left=0x7f080025;
        public static final int net_progress_top=0x7f080028;
        public static final int net_spinner_txt_height=0x7f080023;
        public static final int net_spinner_txt_width=0x7f080022;
        public static final int net_webview_height=0x7f080027;
    }
    public static final class drawable {
        public static final int arrow_left=0x7f020000;
        public static final int arrow_left_disable=0x7f020001;
        public static final int arrow_right=0x7f020002;
        public static final int arrow_right_disable=0x7f020003;
        public static final int background=0x7f020004;
        public static final int btn_cancle=0x7f020005;
        public static final int btn_continue=0x7f020006;
        public static final int btn_download=0x7f020007;
        public static final int btn_pause=0x7f020008;
        public static final int btn_press_light_bg=0x7f020009;
        public static final int checkbox_state_normal=0x7f02000a;
        public static final int checkbox_state_press=0x7f02000b;
        public static final int delete=0x7f02000c;
        public static final int download=0x7f02000d;
        public static final int empty_photo=0x7f02000e;
        public static final int flag_using=0x7f02000f;
        public static final int foot_bg=0x7f020010;
        public static final int gn_action_bar_item_back=0x7f020011;
        public static final int gn_action_bottom=0x7f020012;
        public static final int gn_cab_background_bottom_light=0x7f020013;
        public static final int gn_tab_light_bg=0x7f020014;
        public static final int gn_tab_selected_focused_holo=0x7f020015;
        public static final int gn_tab_selected_holo=0x7f020016;
        public static final int gn_tab_selected_pressed_holo=0x7f020017;
        public static final int gn_tab_unselected_focused_holo=0x7f020018;
        public static final int gn_tab_unselected_holo=0x7f020019;
        public static final int gn_tab_unselected_pressed_holo=0x7f02001a;
        public static final int gn_theme_pager_dot_normal=0x7f02001b;
        public static final int gn_theme_pager_dot_normal_black=0x7f02001c;
        public static final int gn_theme_pager_dot_selected=0x7f02001d;
        public static final int gn_theme_pager_dot_selected_black=0x7f02001e;
        public static final int gn_theme_pager_dots=0x7f02001f;
        public static final int grid_item_bg=0x7f020020;
        public static final int hot_bt=0x7f020021;
        public static final int hot_bt_select=0x7f020022;
        public static final int i_btn_disable=0x7f020023;
        public static final int i_btn_normal=0x7f020024;
        public static final int i_btn_pressed=0x7f020025;
        public static final int ic_action_search=0x7f020026;
        public static final int ic_apply=0x7f020027;
        public static final int ic_checkmark_holo_light=0x7f020028;
        public static final int ic_delete=0x7f020029;
        public static final int ic_delete_disable=0x7f02002a;
        public static final int ic_diy=0x7f02002b;
        public static final int ic_edit=0x7f02002c;
        public static final int icon=0x7f02002d;
        public static final int icon_pressed=0x7f02002e;
        public static final int left_disable=0x7f02002f;
        public static final int mc_table_bg=0x7f020030;
        public static final int menu_arrow_left=0x7f020031;
        public static final int menu_arrow_right=0x7f020032;
        public static final int navigation_back=0x7f020033;
        public static final int net_layout_spinner_bg=0x7f020034;
        public static final int net_load_fail=0x7f020035;
        public static final int net_spinner_bg=0x7f020036;
        public static final int net_spinner_line=0x7f020037;
        public static final int net_webview_load_fail=0x7f020038;
        public static final int new_bt=0x7f020039;
        public static final int new_bt_select=0x7f02003a;
        public static final int online_downloading=0x7f02003b;
        public static final int operation_button_delete=0x7f02003c;
        public static final int right_disable=0x7f02003d;
        public static final int style_btn=0x7f02003e;
        public static final int theme_full=0x7f02003f;
        public static final int touming=0x7f020040;
    }
    public static final class id {
        public static final int action_text=0x7f0d0000;
        public static final int btn_apply=0x7f0d001d;
        public static final int btn_cancle=0x7f0d001a;
        public static final int btn_continue=0x7f0d0017;
        public static final int btn_delete=0x7f0d001c;
        public static final int btn_download=0x7f0d0019;
        public static final int btn_pause=0x7f0d0016;
        public static final int btn_retry=0x7f0d0018;
        public static final int download_bar=0x7f0d0011;
        public static final int download_progress=0x7f0d0014;
        public static final int downloaded_txt=0x7f0d0012;
        public static final int gallery_image_item=0x7f0d0002;
        public static final int gallery_show=0x7f0d0023;
        public static final int gnDrawable=0x7f0d0003;
        public static final int gnText=0x7f0d0004;
        public static final int gnWidgetView1=0x7f0d002d;
        public static final int gn_net_hot_btn=0x7f0d000c;
        public static final int gn_net_new_btn=0x7f0d000b;
        public static final int grid_check_item=0x7f0d0020;
        public static final int grid_image_item=0x7f0d001e;
        public static final int grid_text_name=0x7f0d001f;
        public static final int left_text=0x7f0d0006;
        public static final int list_loading=0x7f0d000e;
        public static final int loadbar=0x7f0d000f;
        public static final int local_grid=0x7f0d0022;
        public static final int main_layout=0x7f0d0021;
        public static final int menu_delete=0x7f0d002f;
        public static final int menu_left=0x7f0d0030;
        public static final int menu_right=0x7f0d0031;
        public static final int net_theme_list_title=0x7f0d0009;
        public static final int net_theme_spinner=0x7f0d000a;
        public static final int pager=0x7f0d0001;
        public static final int pre_apply_bt=0x7f0d002a;
        public static final int pre_custom_theme_bt=0x7f0d002b;
        public static final int pre_del_bt=0x7f0d0028;
        public static final int pre_edit_bt=0x7f0d0029;
        public static final int pre_foot=0x7f0d0015;
        public static final int pre_footView=0x7f0d0027;
        public static final int pre_gallery=0x7f0d0024;
        public static final int pre_indicator=0x7f0d0026;
        public static final int pre_tools=0x7f0d001b;
        public static final int preroot=0x7f0d0007;
        public static final int progress_txt=0x7f0d0013;
        public static final int screen=0x7f0d0005;
        public static final int spinner=0x7f0d0010;
        public static final int textView1=0x7f0d002c;
        public static final int textView2=0x7f0d002e;
        public static final int transimageView=0x7f0d0008;
        public static final int transition_view=0x7f0d0025;
        public static final int webView=0x7f0d000d;
    }
    public static final class integer {
        public static final int desktopindicator_height=0x7f070001;
        public static final int gallery_itemheight=0x7f070005;
        public static final int gallery_itemwidth=0x7f070004;
        public static final int grid_numColumns=0x7f070000;
        public static final int imag_height=0x7f070003;
        public static final int imag_width=0x7f070002;
    }
    public static final class layout {
        public static final int actionbar_layout=0x7f030000;
        public static final int activity_main=0x7f030001;
        public static final int fragment_pager=0x7f030002;
        public static final int gallery_item=0x7f030003;
        public static final int gn_imagetext_button_layout=0x7f030004;
        public static final int gn_main_title=0x7f030005;
        public static final int gn_theme_download=0x7f030006;
        public static final int gn_theme_list_main=0x7f030007;
        public static final int gn_theme_net_main=0x7f030008;
        public static final int gn_theme_net_spinner=0x7f030009;
        public static final int gn_theme_pre_main=0x7f03000a;
        public static final int grid_item=0x7f03000b;
        public static final int local_main=0x7f03000c;
        public static final int local_main_load=0x7f03000d;
        public static final int local_pre=0x7f03000e;
        public static final int theme_appwidget=0x7f03000f;
        public static final int theme_widgetview=0x7f030010;
    }
    public static final class menu {
        public static final int action_menu=0x7f0c0000;
        public static final int localpre_action_menu=0x7f0c0001;
    }
    public static final class string {
        public static final int alert_dialog_cancel=0x7f09001a;
        public static final int alert_dialog_ok=0x7f090019;
        public static final int app_name=0x7f090004;
        public static final int apply_fail=0x7f090035;
        public static final int apply_loading=0x7f090026;
        public static final int apply_suc=0x7f090031;
        public static final int batch_del_body=0x7f090018;
        public static final int batch_del_title=0x7f090017;
        public static final int btn_cancle=0x7f09000f;
        public static final int btn_continue=0x7f09000e;
        public static final int btn_download=0x7f09000d;
        public static final int btn_pause=0x7f090010;
        public static final int btn_retry=0x7f090030;
        public static final int clear_cache_complete_toast=0x7f090008;
        public static final int clear_cache_menu=0x7f090007;
        public static final int delete_alert_current=0x7f090028;
        public static final int delete_alert_system=0x7f090029;
        public static final int delete_theme_btn=0x7f090016;
        public static final int diy_theme=0x7f09001d;
        public static final int download=0x7f090011;
        public static final int download_bt=0x7f090012;
        public static final int gallery_animation=0x7f090021;
        public static final int grid_item_checkbox=0x7f09000c;
        public static final int grid_item_img=0x7f09000b;
        public static final int imageview_description=0x7f090009;
        public static final int local=0x7f090005;
        public static final int local_current=0x7f09002b;
        public static final int local_delete_suc=0x7f090027;
        public static final int local_scale_height=0x7f090001;
        public static final int local_scale_width=0x7f090000;
        public static final int menu_left_str=0x7f09001b;
        public static final int menu_right_str=0x7f09001c;
        public static final int net_all=0x7f090025;
        public static final int net_btn_hot=0x7f090022;
        public static final int net_btn_new=0x7f090023;
        public static final int net_catagory=0x7f090024;
        public static final int net_download_fail=0x7f090033;
        public static final int net_load=0x7f09002a;
        public static final int no_network_connection_toast=0x7f09000a;
        public static final int online=0x7f090006;
        public static final int path_desktoppaper=0x7f090003;
        public static final int path_lockpaper=0x7f090002;
        public static final int push_msg_prefix=0x7f09002e;
        public static final int push_msg_suffix=0x7f09002f;
        public static final int push_title=0x7f09002d;
        public static final int sd_lock_merroy=0x7f090034;
        public static final int select_all=0x7f090014;
        public static final int selection=0x7f090013;
        public static final int str_apply=0x7f090020;
        public static final int str_delete=0x7f09001e;
        public static final int str_edit=0x7f09001f;
        public static final int theme_sd_unmount=0x7f09002c;
        public static final int unselect_all=0x7f090015;
        public static final int widget_loadurl=0x7f090032;
    }
    public static final class style {
        public static final int ActivityText=0x7f0a0001;
        public static final int AnimationActivity=0x7f0a000c;
        public static final int AppTheme=0x7f0a0002;
        public static final int MainActivityTheme=0x7f0a0008;
        public static final int PreTheme=0x7f0a0007;
        public static final int PreThemeActionBar=0x7f0a0006;
        public static final int ThemeActionBar=0x7f0a0005;
        public static final int ThemeActionBarTabText=0x7f0a0003;
        public static final int ThemeActionBarTabView=0x7f0a0004;
        public static final int ThemeApplyLoading=0x7f0a000a;
        public static final int ThemeFullLoading=0x7f0a000b;
        public static final int iBtn=0x7f0a0000;
        public static final int theme_haveactionbar=0x7f0a0009;
    }
    public static final class array {
        public static final int local_pre_imgs=0x7f0b0000;
    }
    public static final class update_id {
        public static final int pbDownload=0x7f0e0001;
        public static final int theme_name=0x7f0e0000;
        public static final int tvProcess=0x7f0e0002;
    }
    public static final class xml {
        public static final int config=0x7f050000;
        public static final int widget_42=0x7f050001;
    }
    public static final class anim {
        public static final int gn_theme_anim_activity_enter=0x7f040000;
        public static final int gn_theme_anim_activity_exit=0x7f040001;
        public static final int gn_theme_anim_fade_out_fast=0x7f040002;
        public static final int gn_theme_anim_webview_in=0x7f040003;
        public static final int gn_theme_anim_webview_out=0x7f040004;
    }
    public static final class styleable {
        public static final int[] ImageTextButton={
			0x7f010000, 0x7f010001, 0x7f010002, 0x7f010003
		};
        public static final int ImageTextButton_icon=0;
        public static final int ImageTextButton_textColor=3;
        public static final int ImageTextButton_textSize=2;
        public static final int ImageTextButton_txt=1;
    }
}
