/*
 * Integer codes passed with ad calls to mark where the ad appears.
 */
package com.jh.mvp.ad.controller;

/**广告业务常量类
 */
public class ADConstant {
	public static final int LOAD_AD_INIT = 7;//加载闪屏页广告标志
	public static final int LOAD_AD_STORY = 8;//加载故事广告标志
}
