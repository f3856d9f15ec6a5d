/*
 * Abstract base that adds one required method to the support Fragment.
 */
package com.jh.mvp.common.fragment;

import android.support.v4.app.Fragment;

/**
 * 主界面各页面的基类。getNavigationTag 返回底部导航中应选中的页签（如 "tag0_my"）。
 */
public abstract class BaseFragment extends Fragment {

	public abstract String getNavigationTag();
}
