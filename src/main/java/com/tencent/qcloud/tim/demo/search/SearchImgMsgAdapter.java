/*
 * Shows search hits for image and video messages as square thumbnails in a grid. A caller pushes
 * the result list through onDataSourceChanged and the match total through onTotalCountChanged.
 * Every cell is bound by bindSearchImgHolder, which picks the picture source for the message type.
 * For videos it uses the local snapshot path, else a path cached in mVideoUrlMap, else it
 * downloads the snapshot and caches where it went. Taps go to the listener from
 * setOnItemClickListener, which has to be set before any cell is tapped because it is called
 * without a null check.
 */
package com.tencent.qcloud.tim.demo.search;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tencent.imsdk.v2.V2TIMDownloadCallback;
import com.tencent.imsdk.v2.V2TIMElem;
import com.tencent.imsdk.v2.V2TIMImageElem;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.qcloud.tim.demo.R;
import com.tencent.qcloud.tuicore.TUIConfig;
import com.tencent.qcloud.tuicore.TUIThemeManager;
import com.tencent.qcloud.tuikit.timcommon.component.impl.GlideEngine;
import com.tencent.qcloud.tuikit.timcommon.util.ImageUtil;
import com.tencent.qcloud.tuikit.timcommon.util.ScreenUtil;
import com.tencent.qcloud.tuikit.timcommon.util.TUIUtil;
import com.tencent.qcloud.tuikit.tuisearch.bean.SearchDataBean;
import com.tencent.qcloud.tuikit.tuisearch.interfaces.ISearchMoreMsgAdapter;

import java.util.Formatter;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SearchImgMsgAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements ISearchMoreMsgAdapter {
    private static final int SEARCH_MESSAGE_HEADER_TYPE = -1100;
    private List<SearchDataBean> mDataList;
    private int mViewType = -1;
    /**
     * Total number of matches reported for the search, which can be larger than the number of rows
     * loaded so far; the activity reads it to decide when paging ends.
     */
    private int mTotalCount = 0;
    private onItemClickListener onItemClickListener;
    private Context context;
    private View.OnClickListener onConversationClickListener;
    /**
     * Keyword to highlight in the text rows; null means titles and subtitles are shown without
     * highlighting.
     */
    private String text;
    private boolean isConversationVisible = true;
    private SearchDataBean searchDataBean;
    /**
     * Edge length in pixels of each thumbnail, passed to every Glide load so all cells decode at
     * the same size.
     */
    private int mItemSize;

    /**
     * Maps a video snapshot UUID to the local file it was downloaded to; it lives as long as the
     * adapter and is never pruned.
     */
    private Map<String, String> mVideoUrlMap = new HashMap<>();

    public SearchImgMsgAdapter(Context context) {
        super();
        this.context = context;
        int screenWidth = ScreenUtil.getScreenWidth(context);
        // four columns separated by three 1dp gaps
        int gapsPx = ScreenUtil.dip2px(1) * 3;
        // Worked example: a 1080px wide screen at density 3 gives gaps of 3 * 3 = 9px, so (1080 -
        // 9) / 4 = 267px after integer division drops the .75.
        mItemSize = (screenWidth - gapsPx) / 4;
    }

    public void setSearchDataBean(SearchDataBean searchDataBean) {
        this.searchDataBean = searchDataBean;
    }

    public void setOnConversationClickListener(View.OnClickListener listener) {
        this.onConversationClickListener = listener;
    }

    public void setText(String text) {
        this.text = text;
    }

    public int getTotalCount() {
        return mTotalCount;
    }

    @Override
    public void onTotalCountChanged(int totalCount) {
        this.mTotalCount = totalCount;
    }

    @Override
    public void onDataSourceChanged(List<SearchDataBean> dataSource) {
        // A null source empties and drops the list, so getItemCount returns 0. Otherwise the
        // caller's list is kept by reference, not copied.
        if (dataSource == null) {
            if (mDataList != null) {
                mDataList.clear();
                mDataList = null;
            }
        } else {
            mDataList = dataSource;
        }
        // A full refresh, since no information about which rows changed is passed in.
        notifyDataSetChanged();
    }

    public List<SearchDataBean> getDataSource() {
        return mDataList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every view type gets the same thumbnail layout and holder.
        View view = LayoutInflater.from(context).inflate(R.layout.item_search_img, parent, false);
        return new SearchMessageImgHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof SearchMessageImgHolder) {
            bindSearchImgHolder((SearchMessageImgHolder) holder, position);
            return;
        }
        MessageViewHolder myHolder = (MessageViewHolder) holder;
        if (myHolder == null) {
            return;
        }
        // Ignores binds when there is no data or the position is past the end of the list.
        if (mDataList == null || mDataList.size() <= 0 || position >= mDataList.size()) {
            return;
        }
        SearchDataBean bean = mDataList.get(position);
        String title = bean.getTitle();
        String content = bean.getSubTitle();
        String label = bean.getSubTitleLabel();
        String iconPath = bean.getIconPath();
        myHolder.mSubTvLabelText.setText(label);
        // An empty icon path falls back to a default icon, chosen from searchDataBean, which
        // therefore must be set first.
        if (!TextUtils.isEmpty(iconPath)) {
            GlideEngine.loadImage(myHolder.mUserIconView, iconPath);
        } else {
            int resId;
            if (searchDataBean.isGroup()) {
                resId = TUIUtil.getDefaultGroupIconResIDByGroupType(context, searchDataBean.getGroupType());
            } else {
                resId = TUIThemeManager.getAttrResId(myHolder.mUserIconView.getContext(), com.mengyuAhead.YunXinchat.R.attr.core_default_user_icon);
            }
            myHolder.mUserIconView.setImageResource(resId);
        }
        // With a keyword set, each case-insensitive match in the title and subtitle is coloured
        // blue.
        if (text != null) {
            SpannableString titleSpan = matcherSearchText(Color.BLUE, title, text);
            myHolder.mTvText.setText(titleSpan);

            SpannableString contentSpan = matcherSearchText(Color.BLUE, content, text);
            myHolder.mSubTvText.setText(contentSpan);
        } else {
            myHolder.mTvText.setText(title);
            myHolder.mSubTvText.setText(content);
        }
        myHolder.mLlItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClickListener.onClick(v, position - 1);
            }
        });
    }

    @Override
    public int getItemCount() {
        if (mDataList == null) {
            return 0;
        }
        return mDataList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The view type comes from each bean's own type; an empty or missing list reports 0.
        if (mDataList != null && mDataList.size() != 0) {
            return mDataList.get(position).getType();
        }
        return 0;
    }

    public void setOnItemClickListener(onItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    private void bindSearchImgHolder(SearchMessageImgHolder holder, final int position) {
        // Expects every bean here to carry a located message; a null one would fail on the next
        // line.
        final V2TIMMessage locateTimMessage = mDataList.get(position).getLocateTimMessage();
        if (locateTimMessage.getElemType() == V2TIMMessage.V2TIM_ELEM_TYPE_VIDEO) {
            String url = locateTimMessage.getVideoElem().getSnapshotPath();
            if (!TextUtils.isEmpty(url)) {
                GlideEngine.loadImageWithSize(holder.img, url, mItemSize);
            } else {
                final String uuid = locateTimMessage.getVideoElem().getSnapshotUUID();
                if (!TextUtils.isEmpty(mVideoUrlMap.get(uuid))) {
                    GlideEngine.loadImageWithSize(holder.img, mVideoUrlMap.get(uuid), mItemSize);
                } else {
                    // Clears the recycled view first so the previous cell's picture does not stay
                    // on screen while the download runs.
                    GlideEngine.clear(holder.img);
                    // The target file is named by the snapshot UUID, so the same snapshot always
                    // lands on the same path.
                    final String downloadPath = TUIConfig.getImageDownloadDir() + locateTimMessage.getVideoElem().getSnapshotUUID();
                    locateTimMessage.getVideoElem().downloadSnapshot(downloadPath, new V2TIMDownloadCallback() {
                        @Override
                        public void onProgress(V2TIMElem.V2ProgressInfo progressInfo) {

                        }

                        @Override
                        public void onSuccess() {
                            // Cache the downloaded path by UUID so later binds of the same
                            // snapshot load it directly instead of downloading again. A holder
                            // rebound to another cell meanwhile is left to that cell.
                            mVideoUrlMap.put(uuid, downloadPath);
                            if (holder.getBindingAdapterPosition() == position) {
                                GlideEngine.loadImageWithSize(holder.img, downloadPath, mItemSize);
                            }
                        }

                        @Override
                        public void onError(int code, String desc) {
                        }
                    });
                }
            }
            // timeToString gives an empty label for a duration of zero or less.
            holder.durationTv.setText(timeToString(locateTimMessage.getVideoElem().getDuration()));
            holder.videoIcon.setVisibility(View.VISIBLE);
            holder.durationTv.setVisibility(View.VISIBLE);
        } else if (locateTimMessage.getElemType() == V2TIMMessage.V2TIM_ELEM_TYPE_IMAGE) {
            String loadPath = locateTimMessage.getImageElem().getPath();
            if (loadPath == null) loadPath = getImagePath(locateTimMessage);
            V2TIMImageElem.V2TIMImage v2TIMImage = locateTimMessage.getImageElem().getImageList().get(0);
            String url = v2TIMImage.getUrl();
            if (!TextUtils.isEmpty(url)) loadPath = url;
            GlideEngine.loadImageWithSize(holder.img, loadPath, mItemSize);
            // INVISIBLE rather than GONE keeps the cell layout the same as a video cell.
            holder.videoIcon.setVisibility(View.INVISIBLE);
            holder.durationTv.setVisibility(View.INVISIBLE);
        }

        holder.img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes the adapter position unchanged; the activity uses it as an index into
                // getDataSource.
                onItemClickListener.onClick(view, position);
            }
        });
    }

    /**
     * Builds the local path for the original-size image from its UUID. It returns an empty string
     * when no image in the list is of the original type or its UUID is empty.
     */
    private String getImagePath(V2TIMMessage timMessage) {
        String uuid = null;
        for (V2TIMImageElem.V2TIMImage imageInfo : timMessage.getImageElem().getImageList()) {
            if (imageInfo.getType() == V2TIMImageElem.V2TIM_IMAGE_TYPE_ORIGIN) {
                uuid = imageInfo.getUUID();
                break;
            }
        }
        String uri = "";
        if (!TextUtils.isEmpty(uuid)) {
            uri = ImageUtil.generateImagePath(uuid, V2TIMImageElem.V2TIM_IMAGE_TYPE_ORIGIN);
        }
        return uri;
    }

    /**
     * Pattern.quote makes the keyword literal, so characters such as "." or "*" match only
     * themselves. Example: text "Cat cat" with keyword "cat" gets two spans, 0–3 and 4–7. Null or
     * empty text returns an empty string.
     */
    private SpannableString matcherSearchText(int color, String text, String keyword) {
        if (text == null || TextUtils.isEmpty(text)) {
            return SpannableString.valueOf("");
        }
        SpannableString spannableString = new SpannableString(text);
        Pattern p = Pattern.compile(Pattern.quote(keyword), Pattern.CASE_INSENSITIVE);
        Matcher m = p.matcher(spannableString);
        while (m.find()) {
            int start = m.start();
            int end = m.end();
            ForegroundColorSpan span = new ForegroundColorSpan(color);
            spannableString.setSpan(span, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannableString;
    }

    /**
     * Callback for thumbnail taps, given the tapped view and the row's adapter position.
     */
    public interface onItemClickListener {
        void onClick(View view, int position);
    }

    /**
     * Holds the thumbnail image, the play icon and the duration label. The last two are shown only
     * for video messages.
     */
    static class SearchMessageImgHolder extends RecyclerView.ViewHolder {
        private ImageView img;
        private ImageView videoIcon;
        private TextView durationTv;

        public SearchMessageImgHolder(View itemView) {
            super(itemView);
            img = itemView.findViewById(R.id.search_history_img_iv);
            videoIcon = itemView.findViewById(R.id.search_video_icon_iv);
            durationTv = itemView.findViewById(R.id.search_video_duration_tv);
        }
    }

    static class MessageViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout mLlItem;
        private ImageView mUserIconView;
        private TextView mTvText;
        private TextView mSubTvText;
        private TextView mSubTvLabelText;

        public MessageViewHolder(View itemView) {
            super(itemView);
            mLlItem = itemView.findViewById(R.id.ll_item);
            mUserIconView = itemView.findViewById(R.id.ivAvatar);
            mTvText = itemView.findViewById(R.id.conversation_title);
            mSubTvText = itemView.findViewById(R.id.conversation_sub_title);
            mSubTvLabelText = itemView.findViewById(R.id.conversation_sub_title_label);
        }
    }

    /**
     * Example: 3725 seconds gives 1 hour, 2 minutes and 5 seconds, so "1:02:05". Under an hour, 65
     * gives "01:05". Digits follow the default locale.
     */
    private String timeToString(int totalSeconds) {
        if (totalSeconds <= 0) return "";
        StringBuilder formatBuilder = new StringBuilder();
        Formatter formatter = new Formatter(formatBuilder, Locale.getDefault());
        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;
        if (hours > 0)
            return formatter.format("%d:%02d:%02d", hours, minutes, seconds).toString();
        else return formatter.format("%02d:%02d", minutes, seconds).toString();
    }
}
