package com.jh.mvp.ad.controller;

/**
 * 轮播广告加载结果，called by LoadADsTask on its worker thread.
 */
public interface ITurnADsLoad {
	/** resJson is the raw reply of the ad server. */
	public void LoadADsSuccess(String resJson);

	public void LoadADsFailed();
}
