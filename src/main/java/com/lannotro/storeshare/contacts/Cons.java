/*
 * Shared constant names and codes: SharedPreferences file names and keys, intent extra keys,
 * broadcast action names and numeric display-state codes. AcContact uses SFbaseUser as its
 * preferences file, and SFContactsSuccess as the key for the last successful contact-sync time,
 * stored in epoch milliseconds. Most members are final; ValueUsername is the only mutable one.
 */
package com.lannotro.storeshare.contacts;

public class Cons {
	// 存储访问地址
	public static final String SFShareAccessUrl = "SFShareAccessUrl";
	public final static String Intent_type = "Intent_type";
	public static final int Intent_type_value_fail = 0;
	public static final int Intent_type_value_success = 1;
	public final static String Intent_type_GetAllFolder = "Intent_type_GetAllFolder";
	public final static String Intent_name = "Intent_name";//分享文件的名字
	public static final String Intent_type_GetShareAccessUrl = "Intent_type_GetShareAccessUrl";
	public static final String Intent_bean = "Intent_bean";
	public static final String Intent_normal = "Intent_normal";
	public static final String token="YOUR_TOKEN_HERE";
	public static final String SFUpLoadDriverID = "SFUpLoadDriverID";
	public static final String SFbaseUser="sfbaseuser";
	
	public static final String SFbaseSystem = "sfbaseSystem";	//用户信息
	
	public static final String SFContactsSuccess = "SFContactsSuccess";//通讯录
	
	/**
	 * Each SHOW_ code is a distinct integer, so a handler can switch on them without two states
	 * clashing.
	 */
	public static final int SHOW_ERROR = 1404;
	public static final int SHOW_START = 1101; //开始加载
	public static final int SHOW_SUCCESS = 1202; //加载成功
	public static final int SHOW_NODATA  = 1303; //请求成功,但是数据错误 或者服务器不允许访问..比如你没有登录,或者网络原因非常差等..
	public static final int SHOW_RELOAD  = 1505; //已经无法在允许网络请求(大部分由网络原因导致),需要手动点击重新请求
	public static final int SHOW_SEPT    = 1606; //创建文件或文件夹时,相同名字阻止创建
	public static final int SHOW_IMAGE   = 1707; //显示图片被隐藏
	public static final int SHOW_ReFresh = 1808; //开始加载
	public static final int SHOW_Order 	 = 1909; //排序
	
	
	public static final String SFUserIsLogin = "SFUserIsLogin";
	public static final String SFUserName = "SFUserName"; 	//用户名  邮箱
	public static final String SFUserPass = "SFUserPass";		//用户密码
	public static final String SFUserCusNo = "SFUserCusNo";
	public static final String DirFileNameCache = "swiftSync";
	public static final String FileNameContactID_Version = "filenamecontactid_version";
	public static final String Action_Sysnc_Contact_Progerss="filenamecontactid_version";
	public static final String Content_Key="Content_valuesKey";
	public static final String Content_value="Content_value";
	public static final String Content_TAG="Content_tag";
	/**
	 * Private, so other classes read the value 5 only through getDabao().
	 */
	private static final int dabao = 5;
	public static final String SFfirstIVer="SFfirstIVer";
	public static final String Action_Server_to_Activity = "Action_Server_to_Activity";
	/**
	 * Not final, so any code can reassign it and later readers see the newest value; no
	 * synchronization guards it.
	 */
	public static  String ValueUsername="";
	
	public static int getDabao(){
		return dabao;
	}
}
