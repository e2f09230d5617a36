/*
 * Holds typed references to the views of the dialog_common_input_pay_pwd_view layout under a
 * LinearLayout root: three TextViews, an ImageView, a nested LinearLayout and a PasswordEditText
 * from this module's component package. The inflate overloads create the tree and call bind, which
 * looks up all six children in a fixed order. bind builds the binding only if every child is
 * found. A missing view ends the lookups at once with a NullPointerException carrying that view's
 * resource name. The root must be a LinearLayout, since bind casts it.
 */
package com.tencent.qcloud.tuikit.timcommon.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.tencent.qcloud.tuikit.timcommon.R;
import com.tencent.qcloud.tuikit.timcommon.component.PasswordEditText;

public final class DialogCommonInputPayPwdViewBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView dialogCommonViewAmountText;

  @NonNull
  public final ImageView dialogCommonViewCloseBtn;

  /**
   * Typed as PasswordEditText, so the view with this id must be that class or a subclass;
   * otherwise the assignment in bind fails with a ClassCastException.
   */
  @NonNull
  public final PasswordEditText dialogCommonViewInputEdit;

  @NonNull
  public final LinearLayout dialogCommonViewLayout;

  @NonNull
  public final TextView dialogCommonViewSubtitleText;

  @NonNull
  public final TextView dialogCommonViewTitleText;

  /**
   * Private; instances come only from bind, after all six lookups have returned non-null views.
   */
  private DialogCommonInputPayPwdViewBinding(@NonNull LinearLayout rootView,
      @NonNull TextView dialogCommonViewAmountText, @NonNull ImageView dialogCommonViewCloseBtn,
      @NonNull PasswordEditText dialogCommonViewInputEdit,
      @NonNull LinearLayout dialogCommonViewLayout,
      @NonNull TextView dialogCommonViewSubtitleText, @NonNull TextView dialogCommonViewTitleText) {
    this.rootView = rootView;
    this.dialogCommonViewAmountText = dialogCommonViewAmountText;
    this.dialogCommonViewCloseBtn = dialogCommonViewCloseBtn;
    this.dialogCommonViewInputEdit = dialogCommonViewInputEdit;
    this.dialogCommonViewLayout = dialogCommonViewLayout;
    this.dialogCommonViewSubtitleText = dialogCommonViewSubtitleText;
    this.dialogCommonViewTitleText = dialogCommonViewTitleText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogCommonInputPayPwdViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogCommonInputPayPwdViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false even when attaching, so inflate returns the inflated root rather than
    // parent. parent only supplies layout params, and addView below needs it to be non-null when
    // attachToParent is true.
    View root = inflater.inflate(R.layout.dialog_common_input_pay_pwd_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogCommonInputPayPwdViewBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Example: if the amount text and close button are found but the input field is not, id was
    // last set to R.id.dialog_common_view_input_edit. The break then skips the return, that id
    // becomes the exception message, and the remaining three lookups never run.
    missingId: {
      id = R.id.dialog_common_view_amount_text;
      TextView dialogCommonViewAmountText = ViewBindings.findChildViewById(rootView, id);
      if (dialogCommonViewAmountText == null) {
        break missingId;
      }

      id = R.id.dialog_common_view_close_btn;
      ImageView dialogCommonViewCloseBtn = ViewBindings.findChildViewById(rootView, id);
      if (dialogCommonViewCloseBtn == null) {
        break missingId;
      }

      id = R.id.dialog_common_view_input_edit;
      PasswordEditText dialogCommonViewInputEdit = ViewBindings.findChildViewById(rootView, id);
      if (dialogCommonViewInputEdit == null) {
        break missingId;
      }

      id = R.id.dialog_common_view_layout;
      LinearLayout dialogCommonViewLayout = ViewBindings.findChildViewById(rootView, id);
      if (dialogCommonViewLayout == null) {
        break missingId;
      }

      id = R.id.dialog_common_view_subtitle_text;
      TextView dialogCommonViewSubtitleText = ViewBindings.findChildViewById(rootView, id);
      if (dialogCommonViewSubtitleText == null) {
        break missingId;
      }

      id = R.id.dialog_common_view_title_text;
      TextView dialogCommonViewTitleText = ViewBindings.findChildViewById(rootView, id);
      if (dialogCommonViewTitleText == null) {
        break missingId;
      }

      return new DialogCommonInputPayPwdViewBinding((LinearLayout) rootView,
          dialogCommonViewAmountText, dialogCommonViewCloseBtn, dialogCommonViewInputEdit,
          dialogCommonViewLayout, dialogCommonViewSubtitleText, dialogCommonViewTitleText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
