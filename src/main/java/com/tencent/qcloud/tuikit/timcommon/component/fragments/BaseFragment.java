package com.tencent.qcloud.tuikit.timcommon.component.fragments;

import androidx.fragment.app.Fragment;

/**
 * Common base of the tab fragments.
 */
public class BaseFragment extends Fragment {
}
