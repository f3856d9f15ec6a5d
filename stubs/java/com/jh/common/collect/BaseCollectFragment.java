// Stand-in for the maker's framework class com.jh.common.collect.BaseCollectFragment: the
// support-v4 Fragment base of the tab screens (the framework's usage statistics are left out).
package com.jh.common.collect;

import android.content.Context;
import android.support.v4.app.Fragment;

public class BaseCollectFragment extends Fragment {

	/** The hosting activity, or null when the fragment is not attached. */
	public Context getContext() {
		return getActivity();
	}
}
