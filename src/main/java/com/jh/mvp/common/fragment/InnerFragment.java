/*
 * Adds one more abstract method to BaseFragment, so a subclass supplies both tags.
 */
package com.jh.mvp.common.fragment;

/**
 * 内页：按返回键时主界面切回 getOutFragmentTag 给出的外层页面，而不是退出。
 */
public abstract class InnerFragment extends BaseFragment {

	public abstract String getOutFragmentTag();
}
