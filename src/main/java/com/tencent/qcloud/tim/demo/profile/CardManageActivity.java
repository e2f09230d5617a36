/*
 * Lists the user's bound bank cards and links to AddCardActivity. The "from" extra chooses the
 * mode: recharge and withdraw turn the list into a picker that returns the tapped CardInfo to the
 * caller, while the wallet default only manages cards. The cards are fetched again on every
 * onStart and copied into mList, which the CardListAdapter displays.
 */
package com.tencent.qcloud.tim.demo.profile;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.tencent.qcloud.tim.demo.R;
import com.tencent.qcloud.tuicore.util.ToastUtil;
import com.tencent.qcloud.tuikit.timcommon.component.NoScrollListView;
import com.tencent.qcloud.tuikit.timcommon.component.TitleBarLayout;
import com.tencent.qcloud.tuikit.timcommon.component.activities.BaseLightActivity;
import com.tencent.qcloud.tuikit.timcommon.component.interfaces.ITitleBarLayout;
import com.tencent.qcloud.tuikit.timcommon.server.okhttp.RequestListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 银行卡管理页面
 */
public class CardManageActivity extends BaseLightActivity implements View.OnClickListener {

    private static final String TAG = "CardManageActivity";
	/**
	 * Values for the "from" extra. Only FROM_RECHARGE and FROM_WITHDRAW enable picking a card.
	 */
	public static final int FROM_WALLET = 0;
	public static final int FROM_RECHARGE = 1;
	public static final int FROM_WITHDRAW = 2;

	private TitleBarLayout mTitleBarLayout;
	private NoScrollListView mListView;
	private TextView mAddTv;
	private List<CardInfo> mList;
	private CardListAdapter mAdapter;

	private int from;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initActivity();
		initData();
	}

	private void initActivity() {
		setContentView(R.layout.activity_card_manage);
		setTopPadding(findViewById(R.id.root_view));
		mTitleBarLayout = findViewById(R.id.card_title_bar);
		mListView = findViewById(R.id.card_list_lv);
		mAddTv = findViewById(R.id.card_add_btn_tv);
		mAddTv.setOnClickListener(this);
	}

	private void initData() {
		Intent intent = getIntent();
		// A missing extra means FROM_WALLET, so no item click handler is installed.
		from = intent.getIntExtra("from", FROM_WALLET);
		mTitleBarLayout.getRightIcon().setVisibility(View.GONE);
		mTitleBarLayout.setTitle("银行卡", ITitleBarLayout.Position.MIDDLE);
		mTitleBarLayout.setOnLeftClickListener(this);

		mList = new ArrayList<>();
		// The adapter is given mList itself, and getData refills that list in place.
		mAdapter = new CardListAdapter(this, mList);
		mListView.setAdapter(mAdapter);
		// In pick mode, tapping a card sends it back as the "card_info" extra with RESULT_OK and
		// closes the page.
		if (from == FROM_RECHARGE || from == FROM_WITHDRAW) {
			mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
					CardInfo info = mList.get(i);
					Intent intent = new Intent();
					intent.putExtra("card_info", info);
					setResult(RESULT_OK, intent);
					finish();
				}
			});
		}
	}

	@Override
	protected void onStart() {
		// Loading on every onStart, rather than once in onCreate, makes the list refresh after the
		// user returns from AddCardActivity.
		super.onStart();
		getData();
	}

	private void getData() {
		GetCardListRequest request = new GetCardListRequest(this);
		request.schedule(false, new RequestListener<List<CardInfo>>() {
			@Override
			public void onSuccess(List<CardInfo> list) {
				// A null list leaves the cards already shown. Otherwise the contents are replaced
				// whole, so repeated loads never duplicate entries.
				if (list != null) {
					mList.clear();
					mList.addAll(list);
					mAdapter.notifyDataSetChanged();
				}
			}

			@Override
			public void onFailed(Throwable e) {
                ToastUtil.toastLongMessage(e.getMessage());
			}
		});
	}

	@Override
	public void onClick(View v) {
		if (v == mTitleBarLayout.getLeftGroup()) {
			finish();
		} else if (v == mAddTv) {
			gotoAddPage();
		}
	}

	/**
	 * Started without a result. The new card appears through the reload in onStart.
	 */
	private void gotoAddPage() {
		Intent intent = new Intent(this, AddCardActivity.class);
		startActivity(intent);
	}
}
