/*
 * Wraps the base_paged_item_footer layout, which has no child views bound by id, so the binding
 * carries only its LinearLayout root. inflate builds the view and hands it to bind, which checks
 * it for null and casts it.
 */
package com.tencent.qcloud.tuikit.timcommon.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.tencent.qcloud.tuikit.timcommon.R;

public final class BasePagedItemFooterBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  private BasePagedItemFooterBinding(@NonNull LinearLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BasePagedItemFooterBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BasePagedItemFooterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.base_paged_item_footer, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BasePagedItemFooterBinding bind(@NonNull View rootView) {
    // Rejects a null view with an exception whose message is the parameter name, before the cast
    // runs. A non-null root that is not a LinearLayout fails at the cast instead.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new BasePagedItemFooterBinding((LinearLayout) rootView);
  }
}
