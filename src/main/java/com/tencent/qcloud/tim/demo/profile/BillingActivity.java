/*
 * Shows the user's billing records one month at a time as a paged list. loadData turns the
 * selected year and month into the first and last millisecond of that month and sends them with
 * the base list's paging values in a GetBillingRecordRequest. mListener hands each page to the
 * base list and fills the income and expenditure totals. The date dialog writes mCurrSelectYear
 * and mCurrSelectMonth and asks the base list to refresh. Those two fields are the state that
 * links the picker to the next loadData.
 */
package com.tencent.qcloud.tim.demo.profile;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.tencent.qcloud.tim.demo.R;
import com.tencent.qcloud.tim.demo.bean.BillingEntity;
import com.tencent.qcloud.tim.demo.bean.BillingItemInfo;
import com.tencent.qcloud.tuikit.timcommon.component.TitleBarLayout;
import com.tencent.qcloud.tuikit.timcommon.component.action.BaseListItemAdapter;
import com.tencent.qcloud.tuikit.timcommon.component.activities.BasePagedListActivity;
import com.tencent.qcloud.tuikit.timcommon.component.interfaces.ITitleBarLayout;
import com.tencent.qcloud.tuikit.timcommon.server.okhttp.RequestListener;

import java.util.Calendar;
import java.util.List;

/**
 * 账单页面
 */
public class BillingActivity extends BasePagedListActivity<BillingItemInfo> implements View.OnClickListener {

    private static final String TAG = "BillingActivity";
    private TitleBarLayout mTitleBarLayout;
    private TextView mCurrDateTv;
    private ImageView mSelectDateIv;
    private TextView mTotalValueTv;
    /**
     * Selected year and 1-based month (1 to 12). The picker dialog writes them and loadData reads
     * them to build the request's time range. Zero means initData has not set them yet.
     */
    private int mCurrSelectYear;
    private int mCurrSelectMonth;

    /**
     * Views are bound before initData because initData writes into the title bar and the date
     * label.
     */
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        initData();
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_billing);
    }

    @Override
    protected View initHeadView() {
        return null;
    }

    @Override
    protected BaseListItemAdapter<BillingItemInfo> createAdapter(List<BillingItemInfo> list) {
        return new BillingListAdapter(this, list);
    }

    @Override
    protected void loadData(Activity context) {
        Calendar calendar = Calendar.getInstance();
        // While both fields are still zero, the calendar keeps the current month. Otherwise the
        // 1-based month is shifted to Calendar's 0-based index, so month 3 becomes 2.
        if (mCurrSelectYear > 0 && mCurrSelectMonth > 0) {
            calendar.set(Calendar.YEAR, mCurrSelectYear);
            calendar.set(Calendar.MONTH, mCurrSelectMonth - 1);
        }
        // Calendar recomputes its fields only when read, and getTime is the first read. Forcing
        // day 1 before that keeps a current day such as 31 from rolling a shorter target month
        // into the next one.
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        long startTime = calendar.getTime().getTime();
        // getActualMaximum gives the target month's length, for example 29 for month 2 in a leap
        // year. endTime is therefore the last millisecond of the month's final day.
        calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 59);
        calendar.set(Calendar.MILLISECOND, 999);
        long endTime = calendar.getTime().getTime();
        // Page number and page size come from the base list activity, and the response is
        // delivered to mListener.
        GetBillingRecordRequest request = new GetBillingRecordRequest(this, pageNo, pageSize, startTime, endTime);
        request.schedule(false, mListener);
    }

    @Override
    protected void itemClick(ListView listView, View view, int position, long id) {
    }

    private void initView() {
        mTitleBarLayout = findViewById(R.id.billing_title_bar);
        mCurrDateTv = findViewById(R.id.billing_current_date_tv);
        mSelectDateIv = findViewById(R.id.billing_select_date_iv);
        mTotalValueTv = findViewById(R.id.billing_total_value_tv);

        setTopPadding(findViewById(R.id.root_view));
        mSelectDateIv.setOnClickListener(this);
    }

    private void initData() {
        mTitleBarLayout.getRightIcon().setVisibility(View.GONE);
        mTitleBarLayout.setTitle("账单", ITitleBarLayout.Position.MIDDLE);
        mTitleBarLayout.setOnLeftClickListener(this);
        // Defaults to the current month, the same month loadData falls back to when the fields are
        // zero.
        Calendar calendar = Calendar.getInstance();
        mCurrSelectYear = calendar.get(Calendar.YEAR);
        mCurrSelectMonth = calendar.get(Calendar.MONTH) + 1;  // Month is 0-11
        mCurrDateTv.setText(getString(R.string.billing_current_date, mCurrSelectYear, mCurrSelectMonth));
    }

	/**
	 * On success, one page of records goes to the base list and the month's income and expenditure
	 * totals from the same response go to the totals label. On failure, the base list is told and
	 * the message is logged.
	 */
	private RequestListener<BillingEntity> mListener = new RequestListener<BillingEntity>() {
		@Override
		public void onSuccess(BillingEntity entity) {
			onLoadFinish(entity.pagedData);
			mTotalValueTv.setText(getString(R.string.billing_total_value, entity.income + "", entity.expenditure + ""));
		}
      
       @Override
       public void onFailed(Throwable e) {
			onLoadFailed(e.getMessage());
			Log.e(TAG, "Get billing error：" + e.getMessage());
       }
  	};
    
    @Override
    public void onClick(View v) {
        // initData registers this activity as the title bar's left-click listener, so the left
        // group arrives here as the back action.
        if (v == mTitleBarLayout.getLeftGroup()) {
            finish();
        } else if (v == mSelectDateIv) {
            showDateSelectDialog();
        }
    }

    private void showDateSelectDialog() {
        // Opens a bottom sheet with year and month pickers, preset to the current selection, plus
        // close and confirm buttons.
        final AlertDialog dialog = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT).create();
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        dialog.show();

        // The content is replaced only after show(), because AlertDialog installs its own layout
        // when first shown and would overwrite an earlier setContentView.
        Window window = dialog.getWindow();
        window.setContentView(R.layout.billing_select_date_view);
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // Full width and anchored to the bottom edge of the screen.
        params.gravity = Gravity.BOTTOM;
        window.setAttributes(params);

        final NumberPicker yearPicker = window.findViewById(R.id.billing_year_np);
        final NumberPicker monthPicker = window.findViewById(R.id.billing_month_np);
        ImageView closeIv = window.findViewById(R.id.close_iv);
        TextView confirmTv = window.findViewById(R.id.confirm_btn_tv);
        closeIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        confirmTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed first. The fields, the date label and the base list's
                // refresh are touched only when the year or month really changed, so confirming
                // the same month sends no request.
                dialog.dismiss();
                int year = yearPicker.getValue();
                int month = monthPicker.getValue();
                if (year != mCurrSelectYear || month != mCurrSelectMonth) {
                    mCurrSelectYear = year;
                    mCurrSelectMonth = month;
                    mCurrDateTv.setText(getString(R.string.billing_current_date, mCurrSelectYear, mCurrSelectMonth));
                    refresh();
                }
            }
        });

        Calendar calendar = Calendar.getInstance();
        // Years run from three before the current year up to the current year, which gives four
        // choices.
        yearPicker.setMaxValue(calendar.get(Calendar.YEAR));
        yearPicker.setMinValue(calendar.get(Calendar.YEAR) - 3);
        // Blocking descendant focus keeps the picker's text field from taking focus and raising
        // the keyboard, so values change only by scrolling.
        yearPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        // Without wrapping, the wheel stops at the last year instead of looping back to the first.
        yearPicker.setWrapSelectorWheel(false);
        yearPicker.setValue(mCurrSelectYear);

        // Range 1 to 12 matches the 1-based mCurrSelectMonth.
        monthPicker.setMaxValue(12);
        monthPicker.setMinValue(1);
        monthPicker.setValue(mCurrSelectMonth);
        monthPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        monthPicker.setWrapSelectorWheel(false);
    }

    @Override
    public String getEmptyString() {
        return "";
    }
}
