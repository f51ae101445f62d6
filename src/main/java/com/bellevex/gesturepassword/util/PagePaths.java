package com.bellevex.gesturepassword.util;

/**
 * 页面路径
 */
public class PagePaths {

	/**
	 * 首页路径
	 */
	public static final String homePage = "home/CGForm";

	/**
	 * 我的页面路径
	 */
	public static final String minePage = "home/MineForm";

	/**
	 * 密码登录路径
	 */
	public static final String pwdLoginPage = "login/pwdlogin";

	/**
	 * 手势忘记密码终端页路径
	 */
	public static final String forgetPage = "login/hand_forget1";

	/**
	 * 手势密码登录确认页
	 */
	public static final String checkLoginPage = "GesturePassword/CheckLoginForm";

	/**
	 * 返回首页的参数
	 */
	public static String backPageParams = "backPage=" + homePage + "&backPageName=CGForm&&backPageMod=2&backPageAnmtion=1";

}
