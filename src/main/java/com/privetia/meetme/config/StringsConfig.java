/*
 * Defines the key names under which the logged-in user's details and the current event's details
 * are stored and read. User keys come first, then event keys. Each key string differs from its
 * constant name, so writers and readers must share the constant rather than type the text.
 */
package com.privetia.meetme.config;

/**
 * All members are string constants; no state is held here.
 */
public class StringsConfig {
	//********************************************当前登录用户信息*******************************************
	//应用信息
		public final static  String AppInfo="AppInfo";
		//当前用户ID
		public final static  String CurrentUserId="UID";
		//当前用户名
		public final static  String UserName="USER_NAME";
		//当前用户密码
		public final static  String Password="PASSWORD";
		//当前用户邮箱
		public final static  String Email="EMAIL";
		//当前用户姓名
		public final static  String CurrentUserName="NAME";
		//当前用户电话
		public final static  String CurrentUserMobile="MOBILE";
		//当前用户职位
		public final static  String CurrentUserJob="JOB";
		//当前用户公司
		public final static  String CurrentUserCompanyName="COMPANY_NAME";
		//当前用户性别
		public final static  String CurrentUserGender="GENDER";
		//当前用户头像
		public final static  String CurrentUserAvatar="AVATAR_PATH";
		//用户登录状态
		public final static  String IS_LOGIN="LOGIN_STATUS";
		/**
		 * Stored under CONTENT, a key with no User prefix, so it can be confused with a non-user
		 * entry of the same name.
		 */
		public final static  String CurrentUserContent="CONTENT";
		/**
		 * The constant says Selected, but the stored key is PDF_NAME.
		 */
		public final static String PdfItemSelected="PDF_NAME";
		
	//********************************************当前活动信息**********************************************
	//当前活动ID
	public final static  String EventId="EVENT_ID";
	//当前活动名称
	public final static  String EventName="EVENT_NAME";
	//当前活动LOGO
	public final static  String EventLogoUrl="LOGO_URL";
	// 当前活动地点
	public final static String EventAddress="EVENT_ADDRESS";
	// 当前活动时间
	public final static String EventTime="EVENT_TIME";
	// 是否在活动内
	public final static String InEventDetail="INSIDE_EVENT";
	//当前活动皮肤路径
	public final static String  ThemePath="THEME_PATH";
}
