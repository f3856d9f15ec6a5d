/*
 * Holds the app-wide constants: integer codes for age band and sex, preference keys and switch
 * names, server, share and recharge addresses, an email pattern, and the tab tags paired with
 * their fragment classes. The cache path and the address fields are computed when the class is
 * first loaded. So the application instance and AddressConfig must be ready before anything
 * touches Constants. COLLECT_SHAREINFO_URL appends a service path to HTTP_BASE, which works
 * because HTTP_BASE is declared earlier and static fields initialise in textual order.
 */
package com.jh.mvp;

import com.jh.common.app.application.AddressConfig;
import com.jh.mvp.category.fragment.StoryStoreFragment;
import com.jh.mvp.more.fragment.MoreFragment;
import com.jh.mvp.my.fragment.DownloadFragment;
import com.jh.mvp.my.fragment.MyCustomPlayListFragment;
import com.jh.mvp.my.fragment.MyFavoriteFragment;
import com.jh.mvp.my.fragment.MyFragment;
import com.jh.mvp.my.fragment.MyPlayListFragment;
import com.jh.mvp.my.fragment.MyStoryFragment;
import com.jh.mvp.play.fragment.StoryPlayerFragment;
import com.jh.mvp.record.fragment.SpeakStoryFragment;

/**
 * 常量定义类。
 *
 */
public class Constants {

	//以下4个常量，用于设置用户的年龄段
	public static final int AGE_LEVEL_1 = 1;
	/**
	 * Age bands run from 1 to 4 with no zero value, so a stored 0 matches none of them.
	 */
	public static final int AGE_LEVEL_2 = 2;
	public static final int AGE_LEVEL_3 = 3;
	public static final int AGE_LEVEL_4 = 4;
	
	//以下2个常量，用于设置用户的性别
	public static final int SEX_TYPE_MALE = 0;//男
	/**
	 * Sex codes start at 0 for male, while the age levels start at 1.
	 */
	public static final int SEX_TYPE_FEMALE = 1;//女
	
	//首次启动app的键值
	public static final String KEY_APP_FIRST_USE = "app_first_use";
	
	//用户设置的性别键值
	public static final String KEY_SEX_TYPE = "sex_type";
	
	//用户设置的年龄段键值
	public static final String KEY_AGE_LEVEL = "age_level";
	
	//是否提供续听提示开关的键值
	public static final String KEY_CONTINUE_LISTEN_REMIND = "continue_listen_remind";

	//开关设置的键值
	public static final String SWITCHER = "switcher";
	/**
	 * Keys for individual on/off settings; two switches given the same string would read and write
	 * one stored setting.
	 */
	public static final String SWITCHER_CONTINUE_LISTEN_STORY = "switcher_continue_listen_story";
	public static final String SWITCHER_DOWNLOAD_PIC_WIFI = "switcher_download_pic_wifi";
	public static final String SWITCHER_DOWNLOAD_STORY_WIFI = "switcher_download_story_wifi";
	public static final String SWITCHER_PUSH_MSG = "switcher_push_msg";
	public static final String SWITCHER_UPLOAD_PIC_WIFI = "switcher_upload_pic_wifi";
	public static final String SWITCHER_UPLOAD_STORY_WIFI = "switcher_upload_story_wifi";

	//内容缓存在SD卡上的路径
	public static final String CONTENT_CACHE_SDCARD_PATH = "/" + BBStoryApplication.getInst().getPackageName() + "/cache/content";
	
	//首页的导航按钮设计加载网络最新上架故事的键值
	public static final String LOAD_NET_NEWEST = "load_net_newest";

	//加载网络故事分类的键值
	public static final String LOAD_NET_CATESTORY = "load_net_catestory";
	
	//服务器基础地址
	public static final String HTTP_BASE = AddressConfig.getInstance().getAddress("MVPAddress");
	
	//生成分享短链接的地址
	public static final String SHARE_URL = "http://shorturl.example/Jinher.JAP.ShortUrl.SV.ShortUrlManageSV.svc/GenShortUrl";
	
	//拼接充值链接
	public static final String RECHARGE_URL = AddressConfig.getInstance().getGoldAddress() + "/alipay/chargingoptions";

	//邮箱验证的规则
	public static final String EMAIL_REGEX = "^[\\w-]+(\\.[\\w-]+)*@[\\w-]+(\\.[\\w-]+)+$";
	
	//"我的"界面各子页签的标识
	public static final String TAB_MY_STORY = "tab_my_story";
	/**
	 * Identifiers of the sub-pages of the My screen; these five are also the first five entries of
	 * TAGS.
	 */
	public static final String TAB_MY_FAVORITE = "tab_my_favorite";
	public static final String TAB_DOWNLOAD = "tab_download";
	public static final String TAB_MY_PLAY_LIST = "tab_my_play_list";
	public static final String TAB_MY_CUSTOM_LIST = "tab_my_custom_list";

	//通用的tab_界面
	public static final String TAB = "tab_";
	//通用的tab标识
	public static final String TAG0 = "tag0_";
	//通用的tab标识
	public static final String TAG1 = "tag1_";

	/**
	 * Each is TAG0 plus a suffix, so this one is tag0_story_store, and all are compile-time
	 * constants. TAG0_MY_STORY, TAG0_SEARCH and TAG0_TOP_LIST are not listed in TAGS.
	 */
	public static final String TAG0_STORY_STORE = TAG0+"story_store";
	public static final String TAG0_STORY_PLAYER = TAG0+"story_player";
	public static final String TAG0_MY_STORY = TAG0+"my_story";
	public static final String TAG0_SPEAK_STORY = TAG0+"speak_story";
	public static final String TAG0_SEARCH = TAG0+"search";
	public static final String TAG0_TOP_LIST = TAG0+"top_list";
	public static final String TAG0_MORE = TAG0+"more";
	public static final String TAG0_MY = TAG0+"my";

	//主界面顶层Activity的Tab
	public static final String[] TAGS;
	static {
		// The ten tags line up by position with the ten classes in CLASSES, for example index 5 is
		// TAG0_STORY_STORE and StoryStoreFragment. An entry added to one array needs its partner
		// at the same index in the other.
		TAGS = new String[]{TAB_MY_STORY,TAB_MY_FAVORITE,TAB_DOWNLOAD,TAB_MY_PLAY_LIST,TAB_MY_CUSTOM_LIST,TAG0_STORY_STORE,TAG0_STORY_PLAYER,TAG0_SPEAK_STORY,TAG0_MORE,TAG0_MY};
	}
	
	/**
	 * Same order as TAGS, ending at index 9 with MyFragment for TAG0_MY.
	 */
	public static final Class<?>[] CLASSES = 
		new Class[]{
					MyStoryFragment.class, MyFavoriteFragment.class,DownloadFragment.class,MyPlayListFragment.class,
					MyCustomPlayListFragment.class,StoryStoreFragment.class,StoryPlayerFragment.class,SpeakStoryFragment.class,
					MoreFragment.class,MyFragment.class
					};
	
	/**
	 * Four seconds in milliseconds: 4 * 1000 = 4000.
	 */
	public static final int TEST_SLEEP_MILLIS = 4 * 1000;
	
	//全局静态的API访问地址
	public static final String API_SERVER_NAME = AddressConfig.getInstance().getAddress("MVPAddress");
	
	//获取分享跳转的中间页面
	public static final String COLLECT_SHAREINFO_URL = HTTP_BASE + "/Jinher.AMP.MVP.SV.UserSV.svc" + "/ShareStory";

}
