package com.tencent.qcloud.tuikit.timcommon.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.core.util.Supplier;

import com.tencent.qcloud.tuikit.timcommon.R;
import com.tencent.qcloud.tuikit.timcommon.component.PasswordEditText;
import com.tencent.qcloud.tuikit.timcommon.databinding.DialogCommonInputPayPwdViewBinding;
import com.tencent.qcloud.tuikit.timcommon.databinding.DialogCommonInputViewBinding;
import com.tencent.qcloud.tuikit.timcommon.databinding.DialogCommonViewDoubleBinding;

/**
 * The common dialogs. In the two-button dialogs the left button cancels and the right one
 * confirms; either closes the dialog before the listener is told.
 */
public class DialogUtil {

    public interface IDialogListener {
        void onLeftClick();

        /** text is the typed text in the input dialog, "" in the message dialog. */
        void onRightClick(String text);
    }

    /** Title, message (hidden when empty) and two buttons. */
    public static void showCommonDoubleDialog(Context context, String title, String content, String leftText,
                                              String rightText, final IDialogListener listener) {
        DialogCommonViewDoubleBinding binding = DialogCommonViewDoubleBinding.inflate(LayoutInflater.from(context));
        final Dialog dialog = createDialog(context, binding.getRoot());
        binding.dialogCommonViewTitleText.setText(title);
        binding.dialogCommonViewMessageText.setText(content);
        binding.dialogCommonViewMessageText.setVisibility(TextUtils.isEmpty(content) ? View.GONE : View.VISIBLE);
        showWithButtons(dialog, binding.dialogCommonViewButtonLeft, leftText, binding.dialogCommonViewButtonRight,
                rightText, listener, () -> "");
    }

    /** Title, a text field pre-filled with prefill, and two buttons; confirm passes the typed text. */
    public static void showCommonInputDialog(Context context, String title, String prefill, String leftText,
                                             String rightText, final IDialogListener listener) {
        final DialogCommonInputViewBinding binding = DialogCommonInputViewBinding.inflate(LayoutInflater.from(context));
        final Dialog dialog = createDialog(context, binding.getRoot());
        binding.dialogCommonViewTitleText.setText(title);
        binding.dialogCommonViewInputEdit.setText(prefill);
        binding.dialogCommonViewInputEdit.setSelection(binding.dialogCommonViewInputEdit.length());
        showWithButtons(dialog, binding.dialogCommonViewButtonLeft, leftText, binding.dialogCommonViewButtonRight,
                rightText, listener, () -> binding.dialogCommonViewInputEdit.getText().toString());
    }

    /** A message with one button that closes it. */
    public static void showCommonSingleDialog(Context context, String title, String content, String buttonText) {
        new AlertDialog.Builder(context).setTitle(title).setMessage(content).setPositiveButton(buttonText, null).show();
    }

    /**
     * Asks for the 6-digit pay password for amountText. The dialog closes when the sixth digit is
     * entered, then the listener gets the password; the close button just closes it.
     */
    public static void showCommonPayPwdInputDialog(Context context, String title, String amountText,
                                                   final PasswordEditText.PasswordFullListener listener) {
        DialogCommonInputPayPwdViewBinding binding = DialogCommonInputPayPwdViewBinding.inflate(LayoutInflater.from(context));
        final Dialog dialog = createDialog(context, binding.getRoot());
        binding.dialogCommonViewTitleText.setText(title);
        binding.dialogCommonViewSubtitleText.setText(R.string.timcommon_pay_pwd_subtitle);
        binding.dialogCommonViewAmountText.setText(context.getString(R.string.timcommon_pay_amount, amountText));
        binding.dialogCommonViewCloseBtn.setOnClickListener(v -> dialog.dismiss());
        binding.dialogCommonViewInputEdit.setPasswordFullListener(password -> {
            dialog.dismiss();
            if (listener != null) {
                listener.passwordFull(password);
            }
        });
        binding.dialogCommonViewInputEdit.requestFocus();
        dialog.show();
    }

    /** Left cancels, right confirms with the dialog's text; either closes the dialog. */
    private static void showWithButtons(final Dialog dialog, TextView left, String leftText, TextView right,
                                        String rightText, final IDialogListener listener, final Supplier<String> text) {
        left.setText(leftText);
        right.setText(rightText);
        left.setOnClickListener(v -> {
            dialog.dismiss();
            if (listener != null) {
                listener.onLeftClick();
            }
        });
        right.setOnClickListener(v -> {
            dialog.dismiss();
            if (listener != null) {
                listener.onRightClick(text.get());
            }
        });
        dialog.show();
    }

    private static Dialog createDialog(Context context, View content) {
        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(content);
        return dialog;
    }
}
