package com.jh.mvp.common.utils;

/**
 * 系统服务的接口，便于替换。
 */
public interface SystemFacade {

	/**
	 * @see System#currentTimeMillis()
	 */
	long currentTimeMillis();
}
