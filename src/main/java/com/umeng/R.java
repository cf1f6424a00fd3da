package com.umeng;

public final class R {
	public static final class drawable {
		public static final int umeng_socialize_back_icon = 2131165391;
		public static final int umeng_socialize_btn_bg = 2131165392;
		public static final int umeng_socialize_copy = 2131165393;
		public static final int umeng_socialize_copyurl = 2131165394;
		public static final int umeng_socialize_delete = 2131165395;
		public static final int umeng_socialize_edit_bg = 2131165396;
		public static final int umeng_socialize_menu_default = 2131165398;
		public static final int umeng_socialize_more = 2131165399;
		public static final int umeng_socialize_share_music = 2131165402;
		public static final int umeng_socialize_share_video = 2131165403;
		public static final int umeng_socialize_share_web = 2131165404;
	}

	public static final class id {
		public static final int progress_bar_parent = 2131230948;
		public static final int root = 2131230967;
		public static final int socialize_image_view = 2131231008;
		public static final int socialize_text_view = 2131231009;
		public static final int umeng_back = 2131231056;
		public static final int umeng_del = 2131231057;
		public static final int umeng_image_edge = 2131231058;
		public static final int umeng_share_btn = 2131231059;
		public static final int umeng_share_icon = 2131231060;
		public static final int umeng_socialize_follow = 2131231061;
		public static final int umeng_socialize_follow_check = 2131231062;
		public static final int umeng_socialize_share_bottom_area = 2131231063;
		public static final int umeng_socialize_share_edittext = 2131231064;
		public static final int umeng_socialize_share_titlebar = 2131231065;
		public static final int umeng_socialize_share_word_num = 2131231066;
		public static final int umeng_socialize_titlebar = 2131231067;
		public static final int umeng_title = 2131231068;
		public static final int umeng_web_title = 2131231069;
		public static final int webView = 2131231077;
	}

	public static final class layout {
		public static final int socialize_share_menu_item = 2131361893;
		public static final int umeng_socialize_oauth_dialog = 2131361895;
		public static final int umeng_socialize_share = 2131361896;
	}

	public static final class string {
		public static final int app_name = 2131558435;
		public static final int umeng_socialize_sharetodouban = 2131558486;
		public static final int umeng_socialize_sharetolinkin = 2131558487;
		public static final int umeng_socialize_sharetorenren = 2131558488;
		public static final int umeng_socialize_sharetosina = 2131558489;
		public static final int umeng_socialize_sharetotencent = 2131558490;
		public static final int umeng_socialize_sharetotwitter = 2131558491;
	}

	public static final class style {
		public static final int Theme_UMDefault = 2131624234;
		public static final int umeng_socialize_popup_dialog = 2131624336;
	}
}
