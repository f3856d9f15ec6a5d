/*
 * Callback pair through which a carousel ad load reports its reply or its failure.
 */
package com.jh.mvp.ad.controller;

/**
 * Result of a carousel ad load, called by LoadADsTask on its worker thread.
 */
public interface ITurnADsLoad {
	/** resJson is the raw reply of the ad server. */
	public void LoadADsSuccess(String resJson);

	public void LoadADsFailed();
}
