/*
 * Gives typed access to the dialog_common_view_double layout, a LinearLayout root with two nested
 * LinearLayouts and four TextViews. Unlike the input dialog binding, the left and right entries
 * are TextViews, and there is a message text in place of an edit field. inflate builds the tree
 * and hands its root to bind, which resolves the six children by id and throws on the first one
 * that is absent. Instances come only from bind, so every field is set and non-null.
 */
package com.tencent.qcloud.tuikit.timcommon.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.tencent.qcloud.tuikit.timcommon.R;

public final class DialogCommonViewDoubleBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout dialogCommonViewButtonLayout;

  /**
   * Typed as TextView rather than Button, so the view with this id only has to be a TextView or a
   * subclass; the input dialog binding binds the same id as a Button.
   */
  @NonNull
  public final TextView dialogCommonViewButtonLeft;

  @NonNull
  public final TextView dialogCommonViewButtonRight;

  @NonNull
  public final LinearLayout dialogCommonViewLayout;

  @NonNull
  public final TextView dialogCommonViewMessageText;

  @NonNull
  public final TextView dialogCommonViewTitleText;

  private DialogCommonViewDoubleBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout dialogCommonViewButtonLayout,
      @NonNull TextView dialogCommonViewButtonLeft, @NonNull TextView dialogCommonViewButtonRight,
      @NonNull LinearLayout dialogCommonViewLayout,
      @NonNull TextView dialogCommonViewMessageText, @NonNull TextView dialogCommonViewTitleText) {
    this.rootView = rootView;
    this.dialogCommonViewButtonLayout = dialogCommonViewButtonLayout;
    this.dialogCommonViewButtonLeft = dialogCommonViewButtonLeft;
    this.dialogCommonViewButtonRight = dialogCommonViewButtonRight;
    this.dialogCommonViewLayout = dialogCommonViewLayout;
    this.dialogCommonViewMessageText = dialogCommonViewMessageText;
    this.dialogCommonViewTitleText = dialogCommonViewTitleText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogCommonViewDoubleBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses no parent and does not attach, so the caller must add getRoot to a view hierarchy
    // itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogCommonViewDoubleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent lets the inflater create matching layout params, while attachToRoot false
    // keeps the returned view as the inflated root. addView below then attaches it when asked,
    // which needs a non-null parent.
    View root = inflater.inflate(R.layout.dialog_common_view_double, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogCommonViewDoubleBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // The lookups run in a fixed order and stop at the first null, leaving id set to the id just
    // tried. Example: if every view is present except the message text, five lookups run, the
    // title lookup never happens, and the exception names dialog_common_view_message_text.
    missingId: {
      id = R.id.dialog_common_view_button_layout;
      LinearLayout dialogCommonViewButtonLayout = ViewBindings.findChildViewById(rootView, id);
      if (dialogCommonViewButtonLayout == null) {
        break missingId;
      }

      id = R.id.dialog_common_view_button_left;
      TextView dialogCommonViewButtonLeft = ViewBindings.findChildViewById(rootView, id);
      if (dialogCommonViewButtonLeft == null) {
        break missingId;
      }

      id = R.id.dialog_common_view_button_right;
      TextView dialogCommonViewButtonRight = ViewBindings.findChildViewById(rootView, id);
      if (dialogCommonViewButtonRight == null) {
        break missingId;
      }

      id = R.id.dialog_common_view_layout;
      LinearLayout dialogCommonViewLayout = ViewBindings.findChildViewById(rootView, id);
      if (dialogCommonViewLayout == null) {
        break missingId;
      }

      id = R.id.dialog_common_view_message_text;
      TextView dialogCommonViewMessageText = ViewBindings.findChildViewById(rootView, id);
      if (dialogCommonViewMessageText == null) {
        break missingId;
      }

      id = R.id.dialog_common_view_title_text;
      TextView dialogCommonViewTitleText = ViewBindings.findChildViewById(rootView, id);
      if (dialogCommonViewTitleText == null) {
        break missingId;
      }

      // The root is cast without a check, so calling bind on a view that is not a LinearLayout
      // fails with a ClassCastException only after all six lookups succeed.
      return new DialogCommonViewDoubleBinding((LinearLayout) rootView,
          dialogCommonViewButtonLayout, dialogCommonViewButtonLeft, dialogCommonViewButtonRight,
          dialogCommonViewLayout, dialogCommonViewMessageText, dialogCommonViewTitleText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
