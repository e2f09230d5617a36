/*
 * Offers a dialog pinned to the bottom of the screen for picking an area code from a list. The
 * list is read once from SharedPreferences, or fetched from the server and saved there when
 * nothing is stored. A single shared instance keeps the list in memory, so once mList is set
 * loadData does nothing more and showSelectDialog uses it directly. The fetch is asynchronous, so
 * the first call with nothing stored only starts it and shows nothing; the dialog appears on a
 * later call once the response has arrived.
 */
package com.tencent.qcloud.tim.demo.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tencent.qcloud.tim.demo.R;
import com.tencent.qcloud.tim.demo.bean.AreaCodeEntity;
import com.tencent.qcloud.tim.demo.login.GetAreaCodeListRequest;
import com.tencent.qcloud.tim.demo.login.SelectAreaListAdapter;
import com.tencent.qcloud.tuicore.ServiceInitializer;
import com.tencent.qcloud.tuikit.timcommon.server.okhttp.RequestListener;
import com.tencent.qcloud.tuikit.timcommon.util.ScreenUtil;

import java.lang.reflect.Type;
import java.util.List;

public class SelectAreaUtil {
    private static final String TAG = "SelectAreaUtil";
    private static SelectAreaUtil mInstance;
    private Context mContext;
    private List<AreaCodeEntity> mList;

    private SelectAreaUtil(Context context) {
        mContext = context;
    }

    /**
     * The context passed first is kept for the whole process; later calls return the same instance
     * and ignore their argument, yet mContext still supplies the screen height and the request's
     * context.
     */
    public static SelectAreaUtil getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new SelectAreaUtil(context);
        }
        return mInstance;
    }

    public void showSelectDialog(Context context, SelectAreaListener listener) {
        // When nothing is stored this only starts the fetch, so mList is still null here and the
        // method returns without a dialog.
        loadData();
        if (mList == null || mList.size() == 0) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context, com.mengyuAhead.YunXinchat.R.style.CommonDialogStyle);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_select_area_code, null);
        AlertDialog dialog = builder.create();
        dialog.setView(view);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();

        Window window = dialog.getWindow();
        // Replacing the window content after show means the views looked up below come from this
        // layout on the window, not from the view passed to setView.
        window.setContentView(R.layout.dialog_select_area_code);

        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        // Eighty percent of the screen height, e.g. 2000 px gives 1600 px, with the dialog pinned
        // to the bottom edge.
        params.height = (int) (ScreenUtil.getScreenHeight(mContext)*0.8);
        params.gravity = Gravity.BOTTOM;
        window.setAttributes(params);

        ImageView closeImgv = window.findViewById(R.id.dialog_select_area_close_tv);
        closeImgv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        ListView listView = window.findViewById(R.id.dialog_select_area_list_lv);
        SelectAreaListAdapter adapter = new SelectAreaListAdapter(context, mList);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (listener != null) {
                    // The adapter got the same mList, so a list position maps straight to its
                    // entry.
                    listener.onSelect(mList.get(position));
                }
                dialog.dismiss();
            }
        });
    }

    public void loadData() {
        // Any non-null list, even an empty one from the stored JSON, stops further loading for the
        // life of the instance.
        if (mList != null) {
            return;
        }
        SharedPreferences sharedPreferences =
                ServiceInitializer.getAppContext().getSharedPreferences("sp_area_code", Context.MODE_PRIVATE);
        String json = sharedPreferences.getString("list", "");
        if (TextUtils.isEmpty(json)) {
            getAreaList();
        } else {
            Type listType = new TypeToken<List<AreaCodeEntity>>() {}.getType();
            Gson gson = new Gson();
            mList = gson.fromJson(json, listType);
        }

    }

    private void getAreaList() {
        GetAreaCodeListRequest request = new GetAreaCodeListRequest(mContext);
        request.schedule(false, new RequestListener<List<AreaCodeEntity>>() {
            @Override
            public void onSuccess(List<AreaCodeEntity> response) {
                // Kept in memory and in "sp_area_code", which loadData reads on later starts.
                mList = response;
                ServiceInitializer.getAppContext().getSharedPreferences("sp_area_code", Context.MODE_PRIVATE)
                        .edit().putString("list", new Gson().toJson(response)).apply();
            }

            @Override
            public void onFailed(Throwable error) {
                // Failure is only logged; mList stays null, so the next loadData tries the request
                // again.
                DemoLog.d(TAG, error.getMessage());
            }
        });
    }

    public interface SelectAreaListener {
        void onSelect(AreaCodeEntity bean);
    }
}
