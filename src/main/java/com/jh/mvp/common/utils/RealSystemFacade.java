/*
 * Returns the device wall-clock time through SystemFacade; the Context argument is accepted but
 * not used.
 */
package com.jh.mvp.common.utils;

import android.content.Context;

/**
 * SystemFacade 的实际实现。
 */
public class RealSystemFacade implements SystemFacade {

	public RealSystemFacade(Context context) {
	}

	@Override
	public long currentTimeMillis() {
		return System.currentTimeMillis();
	}
}
