/*
 * Holds typed references to the dialog_common_input_view layout: a LinearLayout root with two
 * nested LinearLayouts, two Buttons, an EditText and a TextView. inflate creates the tree from
 * that layout and passes its root to bind, which resolves the six children by id in a fixed order.
 * bind builds the binding only when every lookup succeeds; the first failure throws with that
 * view's resource name. The public fields are final and set once, so callers can use them directly
 * for the life of the binding.
 */
package com.tencent.qcloud.tuikit.timcommon.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.tencent.qcloud.tuikit.timcommon.R;

public final class DialogCommonInputViewBinding implements ViewBinding {
  /**
   * Kept private and returned through getRoot, which narrows the ViewBinding return type to
   * LinearLayout.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout dialogCommonViewButtonLayout;

  @NonNull
  public final Button dialogCommonViewButtonLeft;

  @NonNull
  public final Button dialogCommonViewButtonRight;

  @NonNull
  public final EditText dialogCommonViewInputEdit;

  @NonNull
  public final LinearLayout dialogCommonViewLayout;

  @NonNull
  public final TextView dialogCommonViewTitleText;

  private DialogCommonInputViewBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout dialogCommonViewButtonLayout,
      @NonNull Button dialogCommonViewButtonLeft, @NonNull Button dialogCommonViewButtonRight,
      @NonNull EditText dialogCommonViewInputEdit, @NonNull LinearLayout dialogCommonViewLayout,
      @NonNull TextView dialogCommonViewTitleText) {
    this.rootView = rootView;
    this.dialogCommonViewButtonLayout = dialogCommonViewButtonLayout;
    this.dialogCommonViewButtonLeft = dialogCommonViewButtonLeft;
    this.dialogCommonViewButtonRight = dialogCommonViewButtonRight;
    this.dialogCommonViewInputEdit = dialogCommonViewInputEdit;
    this.dialogCommonViewLayout = dialogCommonViewLayout;
    this.dialogCommonViewTitleText = dialogCommonViewTitleText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogCommonInputViewBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root gets no parent-derived layout params and stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogCommonInputViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.dialog_common_input_view, parent, false);
    // Attaching by hand after inflating with attachToRoot false keeps the return value as the
    // inflated root. When attachToParent is true, a null parent throws here.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogCommonInputViewBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Every lookup writes id first, so at the break id names the view that was missing. Because
    // the lookups stop at the first miss, each call reports at most one missing view.
    missingId: {
      id = R.id.dialog_common_view_button_layout;
      LinearLayout dialogCommonViewButtonLayout = ViewBindings.findChildViewById(rootView, id);
      if (dialogCommonViewButtonLayout == null) {
        break missingId;
      }

      id = R.id.dialog_common_view_button_left;
      Button dialogCommonViewButtonLeft = ViewBindings.findChildViewById(rootView, id);
      if (dialogCommonViewButtonLeft == null) {
        break missingId;
      }

      id = R.id.dialog_common_view_button_right;
      Button dialogCommonViewButtonRight = ViewBindings.findChildViewById(rootView, id);
      if (dialogCommonViewButtonRight == null) {
        break missingId;
      }

      id = R.id.dialog_common_view_input_edit;
      // Typed as EditText here, while the pay-password binding types the view with this same id
      // resource as PasswordEditText.
      EditText dialogCommonViewInputEdit = ViewBindings.findChildViewById(rootView, id);
      if (dialogCommonViewInputEdit == null) {
        break missingId;
      }

      id = R.id.dialog_common_view_layout;
      LinearLayout dialogCommonViewLayout = ViewBindings.findChildViewById(rootView, id);
      if (dialogCommonViewLayout == null) {
        break missingId;
      }

      id = R.id.dialog_common_view_title_text;
      TextView dialogCommonViewTitleText = ViewBindings.findChildViewById(rootView, id);
      if (dialogCommonViewTitleText == null) {
        break missingId;
      }

      return new DialogCommonInputViewBinding((LinearLayout) rootView, dialogCommonViewButtonLayout,
          dialogCommonViewButtonLeft, dialogCommonViewButtonRight, dialogCommonViewInputEdit,
          dialogCommonViewLayout, dialogCommonViewTitleText);
    }
    // getResourceName gives the package-qualified form; for example, the name ends in
    // :id/dialog_common_view_title_text when only the title text was missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
