/*
 * Shows bound bank cards as alternating red and green rows, each with its own unbind button.
 * Tapping unbind opens a confirmation dialog. Confirming sends an UnbindCardRequest for that
 * card's linkId. On success the card is dropped from the adapter's list and the list is redrawn.
 */
package com.tencent.qcloud.tim.demo.profile;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tencent.qcloud.tim.demo.R;
import com.tencent.qcloud.tuicore.util.ToastUtil;
import com.tencent.qcloud.tuikit.timcommon.component.action.BaseListItemAdapter;
import com.tencent.qcloud.tuikit.timcommon.server.okhttp.RequestListener;
import com.tencent.qcloud.tuikit.timcommon.util.DialogUtil;

import java.util.List;

/**
 * 银行卡列表适配器
 */
public class CardListAdapter extends BaseListItemAdapter<CardInfo> {
	private int mItemSize;

	public CardListAdapter(Context context, List<CardInfo> items) {
		super(context, items);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		View view;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			view = inflater.inflate(R.layout.card_list_item, null);
			viewHolder.rootView = view.findViewById(R.id.card_item_root_rl);
			viewHolder.nameView = view.findViewById(R.id.card_item_name_tv);
			viewHolder.noView = view.findViewById(R.id.card_item_no_tv);
			viewHolder.unbindView = view.findViewById(R.id.card_item_unbind_tv);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
			view = convertView;
		}

		final CardInfo info = items.get(position);
		viewHolder.nameView.setText(info.bankName);
		viewHolder.noView.setText(info.bankAccountNo);
		// Backgrounds alternate by row parity: even positions are red and odd positions green, so
		// row 3 is green.
		int index = position % 2;
		viewHolder.rootView.setBackgroundResource(index == 0 ?
				R.drawable.card_item_bg_red_shape : R.drawable.card_item_bg_green_shape);

		// A new listener is set on every bind because rows are recycled. It captures this row's
		// CardInfo rather than the card the view showed before.
		viewHolder.unbindView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showCheckDialog(info);
			}
		});
		return view;
	}

	class ViewHolder {
		public View rootView;
		public TextView nameView;
		public TextView noView;
		public TextView unbindView;
	}
	
	private void showCheckDialog(final CardInfo info) {
		// Cancel does nothing, and confirm starts the unbind call.
		DialogUtil.showCommonDoubleDialog(context, "是否确认解绑该银行卡？", "", "取消", "确认", new DialogUtil.IDialogListener() {
			@Override
			public void onLeftClick() {
			}

			@Override
			public void onRightClick(String s) {
				unbindCard(info);
			}
		});
	}

	private void unbindCard(final CardInfo info) {
		// The server identifies the card by linkId. On success the card is removed from the list
		// by equality and the rows are redrawn. On failure only the error message is shown and the
		// list is left as it was.
		UnbindCardRequest request = new UnbindCardRequest(context, info.linkId);
		request.schedule(true, new RequestListener<Boolean>() {
			@Override
			public void onSuccess(Boolean data) {
				com.tencent.qcloud.tuicore.util.ToastUtil.toastShortMessage("解绑成功");
				items.remove(info);
				notifyDataSetChanged();
			}

			@Override
			public void onFailed(Throwable e) {
				com.tencent.qcloud.tuicore.util.ToastUtil.toastShortMessage(e.getMessage());
			}
		});
	}
}
