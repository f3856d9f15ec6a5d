// Stand-in for the maker's framework class com.jh.fragment.JHFragmentActivity: the support-v4
// FragmentActivity base of the screens that hold fragments.
package com.jh.fragment;

import android.support.v4.app.FragmentActivity;

public class JHFragmentActivity extends FragmentActivity {
}
