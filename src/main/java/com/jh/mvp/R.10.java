package com.jh.mvp;

public final class R {
	public static final class anim {
		/** 渐变快显示动画
		 */
		public static final int hey_clear_away=0x7f040002;

		/** 渐变动画
		 */
		public static final int hey_frame=0x7f040003;

		/** 均匀转动动画
		 */
		public static final int hey_go_frame=0x7f040004;
		public static final int loading_anim=0x7f040005;
		/** Activity切换XML动画 
        */
		public static final int slide_down_in = 0x7f04000c;
		public static final int slide_up_out = 0x7f04000d;
		public static final int dialog_bottom_enter = 0x7f040000;
		public static final int dialog_bottom_out = 0x7f040001;

		/** 加载框动画
		 */
		public static final int loading_animation;
		public static final int refreshable_widget_slide_in_from_bottom;
		public static final int refreshable_widget_slide_in_from_top;
		public static final int refreshable_widget_slide_out_to_bottom;
		public static final int refreshable_widget_slide_out_to_top;
		public static final int progressbar = 0x7f040007;
		public static final int tip = 0x7f04000e;

		static {
			loading_animation = 0x7f040006;
			refreshable_widget_slide_in_from_bottom = 0x7f040008;
			refreshable_widget_slide_in_from_top = 0x7f040009;
			refreshable_widget_slide_out_to_bottom = 0x7f04000a;
			refreshable_widget_slide_out_to_top = 0x7f04000b;
		}
	}
	public static final class array {
		public static final int sample_names=0x7f0b0000;
		public static final int sort_list;
		public static final int change_arrays=0x7f0b0001;

		static {
			sort_list = 0x7f0b0002;
		}
	}
	public static final class attr {
		 /** 登录输入颜色
		 */
		 public static final int login_input_text_color=0x7f01000c;
		 public static final int login_forget_pass_fontcolor=0x7f01000d;
		 public static final int login_remembe_rpass_fontcolor=0x7f01000e;
		 public static final int logincheckbox=0x7f010010;
		 public static final int login_back_visiable=0x7f01000f;
		 /** 登录按钮背景
		 */
		 public static final int login_btn_background=0x7f010005;
		 /** Password 对话框背景
        */
		 public static final int login_password_background=0x7f010002;
		 /** 输入时的Password编辑框背景
        */
		 public static final int login_password_edit_background=0x7f010004;
		 /** 标题栏背景
        */
		 public static final int login_title_background = 0x7f010008;
		 public static final int  login_title_back_background = 0x7f010009;
		 public static final int login_title_registerbutton_background = 0x7f01000a;
		 public static final int login_sendbutton_fontcolor=0x7f01000b;
		 public static final int login_username_background=0x7f010006;
		 /** 登录背景
		 */
		 public static final int login_all_background_color=0x7f010007;
		 /** 用户名输入编辑框背景
        */
		 public static final int login_username_edit_background=0x7f010003;
		 /** 登陆标题字体颜色
		 */
		 public static final int login_title_text_color=0x7f010014;
		 /** 登陆标题按钮字体颜色
		 */
		 public static final int login_title_cancel_button_fontcolor=0x7f010015;
		 /** 登陆标题注册按钮字体颜色
		 */
		 public static final int login_title_register_button_fontcolor=0x7f010016;
		 /** 登陆标题 左右外边距
		 */
		 public static final int login_title_button_left_right_margin=0x7f010018;
		 /** 登陆标题 上下外边距
		 */
		 public static final int login_title_button_up_down_margin=0x7f010017;
		 public static final int login_register_text=0x7f010012;
		 /** 登陆标题 文字大小
		 */
		 public static final int login_title_button_fontsize=0x7f010019;
		 public static final int login_back_text=0x7f010011;
		 public static final int login_checkbox=0x7f010013;
		 public static final int login_title_button_type=0x7f01001b;
		 public static final int login_title_title_font_size=0x7f01001a;

		 public static final int global_titlebar_return = 0x7f01014f;
		 public static final int global_btn_bg = 0x7f010150;
		 public static final int acount_select_line = 0x7f010151;
		 public static final int bill_bg = 0x7f010153;
		 public static final int loadnew_bg = 0x7f010152;
		 public static final int retu_bg = 0x7f010118;
		 public static final int passwordimage_bg = 0x7f010116;
		 public static final int titlebar_bg = 0x7f010135;
		 /** 頂部圖片背景
        */
		 public static final int top_background_bg = 0x7f010117;
		 public static final int usernameimage_bg = 0x7f01011a;
		 public static final int send_selector_bg = 0x7f010119;
		 public static final int qrcode_title_text_color = 0x7f0100fe;
		 public static final int share_allbackground_color = 0x7f010138;
		 /** 加载框
        */
		 public static final int jhmarket_load_bg = 0x7f010137;
		 public static final int qrcode_back_visiable=0x7f010101;
		 /** 背景颜色
		 */
		 public static final int qrcode_allbackground_color=0x7f0100fb;
		 /** 标题背景颜色
		 */
		 public static final int qrcode_title_background=0x7f0100fc;
		 /** 标题左上角返回按钮
		 */
		 public static final int qrcode_title_back_background=0x7f0100fd;
		 public static final int qrcode_title_title_text=0x7f010105;
		 public static final int qrcode_title_title_text_size=0x7f010104;
		 public static final int qrcode_downtext_color=0x7f01010a;
		 /** 内部二维码
		 */
		 public static final int qrcode_qrcodeimage=0x7f010106;
		 /** 左线
		 */
		 public static final int qrcode_leftlineimage=0x7f010110;
		 public static final int qrcode_downtext=0x7f010109;
		 public static final int qrcode_back_text=0x7f010102;
		 /** 返回文字颜色
		 */
		 public static final int qrcode_back_text_color=0x7f010103;
		 /** 返回文字大小
		 */
		 public static final int qrcode_back_text_size=0x7f01010b;
		 public static final int qrcode_sharefriend_text=0x7f010111;
		 public static final int qrcode_downtext_fontsize=0x7f01010f;
		 /** 分享字体
		 */
		 public static final int qrcode_sharefriend_fontsize=0x7f010113;
		 /** 标题按钮上下边距
		 */
		 public static final int qrcode_title_button_up_down_margin=0x7f0100ff;
		 /** 标题按钮左右边距
		 */
		 public static final int qrcode_title_button_left_right_margin=0x7f010100;
		 /** 分享字体颜色
		 */
		 public static final int qrcode_sharefriend_color=0x7f010112;
		 /** 标题布局视觉类型
		 */
		 public static final int share_title_button_type=0x7f010140;
		 public static final int qrcode_title_title_font_size=0x7f01010d;
		 /** 上部分图片右线
		 */
		 public static final int qrcode_rightlineimage=0x7f010114;
		 public static final int qrcode_uptext_fontsize=0x7f01010e;
		 public static final int qrcode_title_button_type=0x7f01010c;
		 public static final int qrcode_uptext_color=0x7f010108;
		 public static final int qrcode_uptext=0x7f010107;
		 public static final int share_leftlineimage=0x7f01014d;
		 public static final int share_qrcodeimage=0x7f010145;
		 public static final int share_rightlineimage=0x7f010149;
		 public static final int share_title_text=0x7f010142;
		 public static final int share_title_text_color=0x7f010143;
		 public static final int share_title_title_font_size=0x7f010144;
		 public static final int share_title_background=0x7f010139;
		 public static final int share_downtext=0x7f010146;
		 public static final int share_downtext_fontsize=0x7f010148;
		 public static final int share_sharefriend_text=0x7f01014a;
		 public static final int share_title_button_left_right_margin=0x7f01013b;
		 public static final int share_back_visiable=0x7f010141;
		 public static final int share_downtext_color=0x7f010147;
		 public static final int share_back_text_size=0x7f01013f;
		 public static final int share_back_text_color=0x7f01013e;
		 public static final int share_back_text=0x7f01013d;
		 public static final int share_title_back_background=0x7f01013c;
		 public static final int share_title_title_text = 0x7f010115;
		 public static final int share_sharefriend_color=0x7f01014b;
		 public static final int share_sharefriend_fontsize=0x7f01014c;
		 public static final int share_title_button_up_down_margin=0x7f01013a;
		 public static final int share_title_sharebutton_background=0x7f01014e;

		 public static final int uep_allbackground_color=0x7f0100e1;
        public static final int uep_back_visiable=0x7f0100ec;
		public static final int uep_title_back_background=0x7f0100e3;
        public static final int uep_back_text=0x7f0100ed;
        public static final int uep_title_background=0x7f0100e2;
        public static final int uep_title_text_color=0x7f0100e4;
        public static final int uep_back_text_color=0x7f0100ee;
        public static final int uep_title_title_text_size=0x7f0100f0;
        public static final int uep_back_text_size=0x7f0100ef;
        public static final int uep_title_button_up_down_margin=0x7f0100ea;
        public static final int uep_title_button_left_right_margin=0x7f0100eb;
        public static final int uep_bottom_textview_color=0x7f0100e9;
        public static final int uep_bottom_button_background=0x7f0100e6;
        public static final int uep_bottom_item_background=0x7f0100e7;
        public static final int uep_checkbox=0x7f0100e5;
        public static final int uep_bottom_button_text_color=0x7f0100e8;
		public static final int ula_title_back_text=0x7f0100f5;
       public static final int ula_title_text_color=0x7f0100f4;
       public static final int ula_title_button_fontsize=0x7f0100f8;
       /**设置背景 
        */
       public static final int ula_allbackground_color=0x7f0100f1;
       public static final int ula_title_back_background=0x7f0100f3;
       
       /**标题栏背景
        */
       public static final int ula_title_background=0x7f0100f2;
       /**文字边距
        */
       public static final int ula_title_button_up_down_margin=0x7f0100f6;
       /**文字边距
        */
       public static final int ula_title_button_left_right_margin=0x7f0100f7;
       public static final int ula_title_cancel_button_fontcolor=0x7f0100fa;
       public static final int ula_back_visiable=0x7f0100f9;

       public static final int accountmanager_logout_button_font_size=0x7f01006a;
       public static final int accountmanager_title_button_type = 0x7f01006c;
       public static final int accountmanager_title_title_fontsize=0x7f01006b;
       public static final int accountmanager_logout_visiable=0x7f010066;
       public static final int accountmanager_title_button_up_down_margin=0x7f010068;
       public static final int accountmanager_safe_title_cancel_font_size=0x7f010067;
       public static final int accountmanager_title_button_left_right_margin=0x7f010069;
       public static final int accountmanager_titlebackground=0x7f01005d;
       public static final int accountmanager_usernamebackground=0x7f01005f;
       public static final int accountmanager_allbackground=0x7f01005c;
       public static final int accountmanager_textviewfontcolor=0x7f010063;
       public static final int accountmanager_titleandsendbuttonfontcolor=0x7f010062;
       public static final int accountmanager_titlelefttext=0x7f010064;
       public static final int accountmanager_passwordbackground=0x7f010060;
       public static final int accountmanager_titlecancelbackground=0x7f01005e;
       public static final int accountmanager_titlecancelmargin_left=0x7f010065;
       public static final int accountmanager_unregisterbackground=0x7f010061;

       public static final int accountsafeunregisterbackground=0x7f010050;
       public static final int accountsafeusernamebackground=0x7f01004e;
       public static final int accountsafetitlelefttext=0x7f010053;
       public static final int accountsafetitleandsendbuttonfontcolor=0x7f010051;
       public static final int accountsafetextviewfontcolor=0x7f010052;
       public static final int accountsafeallbackground=0x7f01004b;
       public static final int accountsafepasswordbackground=0x7f01004f;
       public static final int accountsafetitlecancelbackground=0x7f01004d;
       public static final int accountsafetitlecancelmargin_left=0x7f010054;
       public static final int accountsafetitlebackground=0x7f01004c;
       
       public static final int accountsafe_title_title_fontsize=0x7f01005a;
       public static final int accountsafe_logout_button_font_size=0x7f010059;
       public static final int accountsafe_title_button_left_right_margin=0x7f010058;
       public static final int accountsafe_title_button_up_down_margin=0x7f010057;
       public static final int account_safe_title_cancel_font_size=0x7f010056;
       public static final int accountsafe_title_button_type=0x7f01005b;

       public static final int accountsafe_logout_visiable=0x7f010055;
       
       public static final int disclaimer_allbackground_color=0x7f01015c;
       public static final int disclaimer_title_back_background=0x7f01015e;
       public static final int disclaimer_back_visiable=0x7f010164;
       public static final int disclaimer_title_cancel_button_fontcolor=0x7f010165;
       public static final int disclaimer_title_text_color=0x7f01015f;
       public static final int disclaimer_title_button_left_right_margin=0x7f010162;
       public static final int disclaimer_title_background=0x7f01015d;
       public static final int disclaimer_title_button_fontsize=0x7f010163;
       public static final int disclaimer_title_button_up_down_margin=0x7f010161;
       public static final int disclaimer_title_back_text=0x7f010160;
       
       /**功能介绍
        */
       public static final int function_introduce_allbackground_color=0x7f0100dc;
       public static final int function_introduce_title_background=0x7f0100dd;
       public static final int function_introduce_title_back_background=0x7f0100de;
       /**功能介绍
        */
       public static final int function_introduce_title_text_color = 0x7f0100df;
       public static final int function_introduce_title_back_text = 0x7f0100e0;

       /**忘记密码
       */
       public static final int searchpassword_editbackground=0x7f01009f;
       /**忘记密码
       */    
       public static final int searchpassword_getcode_btn_fontcolor=0x7f0100a1;
       /**忘记密码
       */
       public static final int searchpassword_getcode_btn_background=0x7f0100a0;
       /**忘记密码
       */
       public static final int searchpasswordeditbackground=0x7f0100a2;
       public static final int register_phone_getcode_btn_background=0x7f010031;
       public static final int register_phone_getcode_btn_fontcolor=0x7f010032;
       public static final int registerallbackground=0x7f01001c;
       public static final int registercheckbox=0x7f01001d;
       public static final int registercheckboxbackground=0x7f010023;
       public static final int registerinputfontcolorbackground=0x7f010028;
       public static final int registerintroducefontcolorbackground=0x7f010024;
       public static final int registerpasswordeditbackground=0x7f010022;
       public static final int registerregisterbackground=0x7f010020;
       public static final int registertitlebackground=0x7f01001e;
       public static final int registertitlecancelbackground=0x7f01001f;
       public static final int registertitlelefttext=0x7f010027;
       public static final int registertpasswordimagebackground=0x7f010021;

       public static final int register_send_button_textsize=0x7f01002b;
       public static final int register_sendbutton_color=0x7f010025;
       public static final int register_sendbutton_unclick_color=0x7f010026;
       public static final int register_title_button_fontsize=0x7f01002e;
       public static final int register_title_button_left_right_margin=0x7f01002c;
       public static final int register_title_button_type=0x7f010030;
       public static final int register_title_button_up_down_margin=0x7f01002d;
       public static final int register_title_cancel_color=0x7f01002a;
       public static final int register_title_text_color=0x7f010029;
       public static final int register_title_title_font_size=0x7f01002f;
       
       public static final int mailregisterallbackground=0x7f010033;
       public static final int mailregistercheckbox=0x7f010034;
       public static final int mailregistercheckboxbackground=0x7f01003a;
       public static final int mailregisterinputfontcolorbackground=0x7f01003f;
       public static final int mailregisterintroducefontcolorbackground=0x7f01003b;
       public static final int mailregistermailcounteditbackground=0x7f010049;
       public static final int mailregistermailregisterbackground=0x7f010037;
       public static final int mailregisterpasswordeditbackground=0x7f010039;
       public static final int mailregistertitlebackground=0x7f010035;
       public static final int mailregistertitlecancelbackground=0x7f010036;
       public static final int mailregistertitlelefttext=0x7f01003e;
       public static final int mailregistertmailcountimagebackground=0x7f010048;
       public static final int mailregistertpasswordimagebackground=0x7f010038;

       public static final int mailregister_send_button_textsize=0x7f010042;
       public static final int mailregister_sendbutton_color=0x7f01003c;
       public static final int mailregister_sendbutton_unclick_color=0x7f01003d;
       public static final int mailregister_title_button_fontsize=0x7f010045;
       public static final int mailregister_title_button_left_right_margin=0x7f010043;
       public static final int mailregister_title_button_type=0x7f010047;
       public static final int mailregister_title_button_up_down_margin=0x7f010044;
       public static final int mailregister_title_cancel_color=0x7f010041;
       public static final int mailregister_title_text_color=0x7f010040;
       public static final int mailregister_title_title_font_size=0x7f010046;

       public static final int mailregister_input_text_color=0x7f01004a;
       
       public static final int mailbinding_allbackground=0x7f0100cb;
       
       public static final int mailbinding_btnbackground=0x7f0100c9;
       
       public static final int mailbinding_inputfontcolor=0x7f0100d3;
       
       public static final int mailbinding_introducefontcolorbackground=0x7f0100cf;
       
       public static final int mailbinding_passiedittextbackground=0x7f0100d1;
       
       public static final int mailbinding_passimagebackground=0x7f0100d0;
       
       public static final int mailbinding_passtitlelefttext=0x7f0100d2;
       
       public static final int mailbinding_titlebackground=0x7f0100ca;
       
       public static final int mailbinding_titlecancelbackground=0x7f0100cc;
       
       public static final int mailbinding_titlerightbackground=0x7f0100cd;
       
       public static final int mailbinding_titleandsendbuttonfontcolorbackground=0x7f0100ce;

       public static final int mailbinding_send_button_background=0x7f0100d4;
       public static final int mailbinding_title_button_fontcolor=0x7f0100d9;
       /**绑定邮箱
        */
       public static final int mailbinding_title_button_fontsize=0x7f0100d8;
       public static final int mailbinding_title_button_left_right_margin=0x7f0100d6;
       public static final int mailbinding_title_button_type=0x7f0100da;
       public static final int mailbinding_title_button_up_down_margin=0x7f0100d5;
       public static final int mailbinding_title_title_font_color=0x7f0100db;
       /**绑定邮箱
        */
       public static final int mailbinding_title_title_font_size=0x7f0100d7;

       /**手机绑定
        */
       public static final int phonebinding_title_button_fontsize=0x7f010131;
       /**手机绑定
        */
       public static final int phonebinding_title_button_left_right_margin=0x7f010130;
       public static final int phonebinding_title_button_type=0x7f010133;
       public static final int phonebinding_title_button_up_down_margin=0x7f01012f;
       public static final int phonebinding_title_title_font_size=0x7f010132;
       public static final int phonebinding_all_background_color=0x7f010120;
       public static final int phonebinding_back_text=0x7f010129;
       public static final int phonebinding_back_visiable=0x7f010128;
       public static final int phonebinding_btn_background=0x7f01011e;
       public static final int phonebinding_checkbox=0x7f01012b;
       public static final int phonebinding_forget_pass_fontcolor=0x7f010126;
       public static final int phonebinding_input_text_color=0x7f010125;
       public static final int phonebinding_introduce_text_color=0x7f010134;
       public static final int phonebinding_password_background=0x7f01011b;
       public static final int phonebinding_password_edit_background=0x7f01011d;
       public static final int phonebinding_register_text=0x7f01012a;
       public static final int phonebinding_remembe_rpass_fontcolor=0x7f010127;
       public static final int phonebinding_sendbutton_fontcolor=0x7f010124;
       public static final int phonebinding_title_back_background=0x7f010122;
       public static final int phonebinding_title_background=0x7f010121;
       public static final int phonebinding_title_cancel_button_fontcolor=0x7f01012d;
       public static final int phonebinding_title_register_button_fontcolor=0x7f01012e;
       public static final int phonebinding_title_registerbutton_background=0x7f010123;
       public static final int phonebinding_title_text_color=0x7f01012c;
       public static final int phonebinding_username_background=0x7f01011f;
       public static final int phonebinding_username_edit_background=0x7f01011c;

       public static final int feeback_hint_txt=0x7f01007e;
       public static final int feeback_imagebutton_sendbutton_backgroundselector=0x7f010086;
       public static final int feeback_sendbutton_text_color=0x7f010084;
       public static final int feeback_sendbutton_text_size=0x7f010085;
       public static final int feeback_title_button_left_right_margin=0x7f01007c;
       public static final int feeback_title_button_type=0x7f010080;
       public static final int feeback_title_button_up_down_margin=0x7f01007b;
       public static final int feeback_title_title_font_size=0x7f01007d;
       public static final int feeback_title_title_fontcolor=0x7f010071;
       public static final int feebackbottompicbackground=0x7f010076;
       public static final int feebackinstructionfontcolor=0x7f010073;
       public static final int feebackllbackground=0x7f01006d;
       public static final int feebacktiltrighttext=0x7f010075;
       public static final int feebacktitlebackground=0x7f01006e;
       public static final int feebacktitlecancelbackground=0x7f01006f;
       public static final int feebacktitlefontcolor=0x7f010070;
       public static final int feebacktitlelefttext=0x7f010074;
       public static final int feebacktitlelefttextmarginleft=0x7f010078;
       public static final int feebacktitlelefttextsize=0x7f010077;
       public static final int feebacktitlerighttextmarginright=0x7f01007a;
       public static final int feebacktitlerighttextsize=0x7f010079;
       public static final int feebacktitlesendbackground=0x7f010072;
       public static final int feedback_bottom_background=0x7f010082;
       public static final int feedback_hint_textcolor=0x7f010088;
       public static final int feedback_input_text_color=0x7f010087;
       public static final int feedback_input_text_size=0x7f010089;
       public static final int feedback_send_button_type=0x7f010083;
       public static final int feedback_sendbutton_visible=0x7f01008b;
       public static final int feedback_title_rightbutton_visible=0x7f01008a;
       public static final int feedback_title_txt=0x7f01007f;
       public static final int feedbacksendselector=0x7f010081;

       public static final int findpass_mail_allbackground=0x7f0100a5;
       public static final int findpass_mail_btnbackground=0x7f0100a3;
       public static final int findpass_mail_inputfontcolor=0x7f0100ad;
       public static final int findpass_mail_introducefontcolorbackground=0x7f0100a9;
       public static final int findpass_mail_passiedittextbackground=0x7f0100ab;
       public static final int findpass_mail_passimagebackground=0x7f0100aa;
       public static final int findpass_mail_passtitlelefttext=0x7f0100ac;
       public static final int findpass_mail_send_button_background=0x7f0100ae;
       public static final int findpass_mail_title_button_fontcolor=0x7f0100b3;
       public static final int findpass_mail_title_button_fontsize=0x7f0100b2;
       public static final int findpass_mail_title_button_left_right_margin=0x7f0100b0;
       public static final int findpass_mail_title_button_type=0x7f0100b4;
       public static final int findpass_mail_title_button_up_down_margin=0x7f0100af;
       public static final int findpass_mail_title_title_font_color=0x7f0100b5;
       public static final int findpass_mail_title_title_font_size=0x7f0100b1;
       public static final int findpass_mail_titleandsendbuttonfontcolorbackground=0x7f0100a8;
       public static final int findpass_mail_titlebackground=0x7f0100a4;
       public static final int findpass_mail_titlecancelbackground=0x7f0100a6;
       public static final int findpass_mail_titlerightbackground=0x7f0100a7;
       public static final int findpass_phone_allbackground=0x7f0100b8;
       public static final int findpass_phone_btnbackground=0x7f0100b6;
       public static final int findpass_phone_inputfontcolor=0x7f0100c0;
       public static final int findpass_phone_introducefontcolorbackground=0x7f0100bc;
       public static final int findpass_phone_passiedittextbackground=0x7f0100be;
       public static final int findpass_phone_passimagebackground=0x7f0100bd;
       public static final int findpass_phone_passtitlelefttext=0x7f0100bf;
       public static final int findpass_phone_send_button_background=0x7f0100c1;
       public static final int findpass_phone_title_button_fontcolor=0x7f0100c6;
       public static final int findpass_phone_title_button_fontsize=0x7f0100c5;
       public static final int findpass_phone_title_button_left_right_margin=0x7f0100c3;
       public static final int findpass_phone_title_button_type=0x7f0100c7;
       public static final int findpass_phone_title_button_up_down_margin=0x7f0100c2;
       public static final int findpass_phone_title_title_font_color=0x7f0100c8;
       public static final int findpass_phone_title_title_font_size=0x7f0100c4;
       public static final int findpass_phone_titleandsendbuttonfontcolorbackground=0x7f0100bb;
       public static final int findpass_phone_titlebackground=0x7f0100b7;
       public static final int findpass_phone_titlecancelbackground=0x7f0100b9;
       public static final int findpass_phone_titlerightbackground=0x7f0100ba;
       public static final int findpass_send_button_background=0x7f010097;
       public static final int findpass_title_button_fontcolor=0x7f01009c;
       public static final int findpass_title_button_fontsize=0x7f01009b;
       public static final int findpass_title_button_left_right_margin=0x7f010099;
       public static final int findpass_title_button_type=0x7f01009d;
       public static final int findpass_title_button_up_down_margin=0x7f010098;
       public static final int findpass_title_title_font_color=0x7f01009e;
       public static final int findpass_title_title_font_size=0x7f01009a;
       public static final int findpassallbackground=0x7f01008e;
       public static final int findpassbtnbackground=0x7f01008c;
       public static final int findpassinputfontcolor=0x7f010096;
       public static final int findpassintroducefontcolorbackground=0x7f010092;
       public static final int findpasspassiedittextbackground=0x7f010094;
       public static final int findpasspassimagebackground=0x7f010093;
       public static final int findpasspasstitlelefttext=0x7f010095;
       public static final int findpasstitleandsendbuttonfontcolorbackground=0x7f010091;
       public static final int findpasstitlebackground=0x7f01008d;
       public static final int findpasstitlecancelbackground=0x7f01008f;
       public static final int findpasstitlerightbackground=0x7f010090;

       public static final int global_titlebar_bg=0x7f010136;
       public static final int return_selector_bg=0x7f010000;
       public static final int selector_title_save_bg=0x7f010001;
       public static final int screenNum=0x7f01016b;

       public static final int ptrAdapterViewBackground=0x7f010154;
       public static final int ptrAnimationStyle=0x7f01016a;
       public static final int ptrDrawable=0x7f01015a;
       public static final int ptrDrawableBottom=0x7f010166;
       public static final int ptrDrawableTop=0x7f01015b;
       public static final int ptrHeaderBackground=0x7f010155;
       public static final int ptrHeaderSubTextColor=0x7f010157;
       public static final int ptrHeaderTextAppearance=0x7f010168;
       public static final int ptrHeaderTextColor=0x7f010156;
       public static final int ptrMode=0x7f010158;
       public static final int ptrOverScroll=0x7f010167;
       public static final int ptrShowIndicator=0x7f010159;
       public static final int ptrSubHeaderTextAppearance=0x7f010169;

	}
}
