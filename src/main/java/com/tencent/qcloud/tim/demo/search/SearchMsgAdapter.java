/*
 * Shows message search results in a RecyclerView with three row layouts: transfer rows, file rows,
 * and a general row for everything else. The list and the total hit count arrive through the
 * ISearchMoreMsgAdapter callbacks. The adapter keeps the list by reference and redraws every row
 * on each update. getItemViewType maps each item to a view type, onCreateViewHolder inflates the
 * layout for that type, and onBindViewHolder hands the holder to the bind routine for its class.
 * Taps on any row are forwarded, with the position captured at bind time, to the listener
 * registered through setOnItemClickListener.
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

import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.qcloud.tim.demo.R;
import com.tencent.qcloud.tuicore.TUIThemeManager;
import com.tencent.qcloud.tuikit.timcommon.bean.TUIMessageBean;
import com.tencent.qcloud.tuikit.timcommon.component.impl.GlideEngine;
import com.tencent.qcloud.tuikit.timcommon.util.DateTimeUtil;
import com.tencent.qcloud.tuikit.timcommon.util.FileUtil;
import com.tencent.qcloud.tuikit.timcommon.util.TUIUtil;
import com.tencent.qcloud.tuikit.tuichat.TUIChatService;
import com.tencent.qcloud.tuikit.tuichat.bean.CustomTransferMessage;
import com.tencent.qcloud.tuikit.tuichat.bean.message.CustomTransferMessageBean;
import com.tencent.qcloud.tuikit.tuisearch.bean.SearchDataBean;
import com.tencent.qcloud.tuikit.tuisearch.interfaces.ISearchMoreMsgAdapter;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SearchMsgAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements ISearchMoreMsgAdapter {

    private int mViewType = -1;
    private List<SearchDataBean> mDataList;
    private String mName;
    private SearchDataBean searchDataBean;
    private onItemClickListener onItemClickListener;
    /**
     * Search keyword used for highlighting; while it is null, titles and subtitles are shown as
     * plain text.
     */
    private String text;
    /**
     * Total hit count last reported by the search layer, not the number of items held; it stays 0
     * until the first report.
     */
    private int mTotalCount = 0;
    private boolean isConversationVisible = true;
    private View.OnClickListener onConversationClickListener;
    private Context context;

    /**
     * View type of its own for custom messages whose business ID is "user_transfer", so they get
     * the transfer layout instead of the code returned by getType.
     */
    private static final int MESSAGE_TYPE_TRANSFER = 111;

    /**
     * The context is used to inflate every row layout and to pick default group icons.
     */
    public SearchMsgAdapter(Context context) {
        this.context = context;
    }

    public void setSearchDataBean(SearchDataBean searchDataBean,String name) {
        this.searchDataBean = searchDataBean;
        this.mName = name;
    }


    public void setOnConversationClickListener(View.OnClickListener onConversationClickListener) {
        this.onConversationClickListener = onConversationClickListener;
    }

    /**
     * Set the keyword before data is bound; rows bound earlier keep their old highlighting until
     * they are bound again.
     */
    public void setText(String str) {
        this.text = str;
    }

    /**
     * Read by the hosting screen to work out how many pages exist and when paging should stop.
     */
    public int getTotalCount() {
        return mTotalCount;
    }

    @Override
    public void onTotalCountChanged(int totalCount) {
        mTotalCount = totalCount;
    }

    @Override
    public void onDataSourceChanged(List<SearchDataBean> dataSource) {
        if (dataSource == null) {
            if (mDataList != null) {
                mDataList.clear();
                mDataList = null;
            }
        } else {
            mDataList = dataSource;
        }
        // Every update redraws all rows, because there is no per-item diff.
        notifyDataSetChanged();
    }

    public List<SearchDataBean> getDataSource() {
        return mDataList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == MESSAGE_TYPE_TRANSFER){
            return new SearchMessageTradeHolder(LayoutInflater.from(context).inflate(R.layout.item_search_trade, parent, false));
        } else if (viewType == V2TIMMessage.V2TIM_ELEM_TYPE_FILE){
            return new SearchMessageFileHolder(LayoutInflater.from(context).inflate(R.layout.item_search_file, parent, false));
        } else {
            return new MessageViewHolder(LayoutInflater.from(context).inflate(R.layout.item_contact_search, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        if (holder instanceof SearchMessageTradeHolder){
            bindTradeHolder((SearchMessageTradeHolder) holder,position);
        } else if (holder instanceof SearchMessageFileHolder){
            bindFileHolder((SearchMessageFileHolder) holder,position);
        } else {
            MessageViewHolder messageViewHolder = (MessageViewHolder) holder;
            if (messageViewHolder == null) {
                return;
            }

            // Positions outside the current list leave the row as it is instead of throwing.
            if (mDataList == null || mDataList.size() <= 0 || position >= mDataList.size()) {
                return;
            }


            final SearchDataBean dataBean = mDataList.get(position);
            final String title = dataBean.getTitle();
            String subTitle = dataBean.getSubTitle();
            String subTitleLabel = dataBean.getSubTitleLabel();
            String iconPath = dataBean.getIconPath();

            messageViewHolder.mSubTvLabelText.setText(subTitleLabel);

            // A non-empty icon path is loaded from that path. Otherwise a local default resource
            // is used.
            if (!TextUtils.isEmpty(iconPath)) {
                GlideEngine.loadImage(messageViewHolder.mUserIconView, iconPath);
            } else {
                int defaultAvatar;
                // Groups get an icon chosen by group type; everyone else gets the theme's default
                // user icon.
                if (dataBean.isGroup()) { // 选中来自群
                    defaultAvatar = TUIUtil.getDefaultGroupIconResIDByGroupType(context, dataBean.getGroupType());
                } else {
                    defaultAvatar = TUIThemeManager.getAttrResId(messageViewHolder.mUserIconView.getContext(), com.mengyuAhead.YunXinchat.R.attr.core_default_user_icon);
                }
                messageViewHolder.mUserIconView.setImageResource(defaultAvatar);
            }

            // Title and subtitle are highlighted in blue only when a keyword has been set.
            if (text != null) {
                messageViewHolder.mTvText.setText(matcherSearchText(Color.BLUE, title, text));
                messageViewHolder.mSubTvText.setText(matcherSearchText(Color.BLUE, subTitle, text));
            } else {
                messageViewHolder.mTvText.setText(title);
                messageViewHolder.mSubTvText.setText(subTitle);
            }
            // The stored message time is scaled by 1000 before it is formatted as year, month and
            // day. The long literal keeps the product in long arithmetic, so large times don't
            // wrap as an int would.
            messageViewHolder.mDateText.setText(DateTimeUtil.getStringFromDate("yyyy年MM月dd日",dataBean.getMessageTime() * 1000L));
            // 点击消息条目
            messageViewHolder.mLlItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItemClickListener.onClick(v, position);
                }
            });

        }

    }

    @Override
    public int getItemCount() {
        return mDataList == null ? 0 : mDataList.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (mDataList == null || mDataList.size() == 0)
            return 0;
        else {
            if (mDataList.get(position).getType() == V2TIMMessage.V2TIM_ELEM_TYPE_CUSTOM
                    && "user_transfer".equals(mDataList.get(position).getBusinessID())) {
                return MESSAGE_TYPE_TRANSFER;
            }
            return mDataList.get(position).getType();
        }
    }

    public void setOnItemClickListener(onItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * <字体高亮>
     *
     * @param color
     * @param text
     * @param keyword
     */
    private SpannableString matcherSearchText(int color, String text, String keyword) {
        if (text == null || TextUtils.isEmpty(text)) {
            return SpannableString.valueOf("");
        }
        SpannableString spannableString = new SpannableString(text);
        // Pattern.quote makes regex characters in the search keyword match literally. Matching
        // ignores case, and every occurrence is coloured. For example, "Hello hello" searched with
        // "he" gets spans [0,2) and [6,8).
        Pattern p = Pattern.compile(Pattern.quote(keyword), Pattern.CASE_INSENSITIVE);
        Matcher m = p.matcher(spannableString);
        while (m.find()) {
            int start = m.start();
            int end = m.end();
            spannableString.setSpan(new ForegroundColorSpan(color), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);        //设置匹配位置的前景色
        }
        return spannableString;
    }


    /**
     * Creates the message bean registered for the item's business ID and fills it from the located
     * IM message. The transfer's state, amount and sender side are then read from that bean.
     */
    private void bindTradeHolder(SearchMessageTradeHolder holder, final int position){

        SearchDataBean dataBean = mDataList.get(position);
        // The bean's class is chosen by business ID at runtime, so the cast holds only when that
        // ID maps to the transfer bean.
        CustomTransferMessageBean transferMessageBean = (CustomTransferMessageBean) parseCustomMessageFromMap(dataBean.getBusinessID());
        if (transferMessageBean != null) {
            // Common attributes are applied first, then onProcessMessage processes the same
            // message; the customMessage fields are read only after both calls.
            transferMessageBean.setCommonAttribute(dataBean.getLocateTimMessage());
            if (transferMessageBean != null) {
                transferMessageBean.onProcessMessage(dataBean.getLocateTimMessage());
            }
        }

        String iconPath = dataBean.getIconPath();
        if (!TextUtils.isEmpty(iconPath)) {
            GlideEngine.loadImage(holder.avatarIv, iconPath);
        } else {
            int defaultAvatar;
            if (dataBean.isGroup()) { // 选中来自群
                defaultAvatar = TUIUtil.getDefaultGroupIconResIDByGroupType(context, dataBean.getGroupType());
            } else {
                defaultAvatar = TUIThemeManager.getAttrResId(holder.avatarIv.getContext(), com.mengyuAhead.YunXinchat.R.attr.core_default_user_icon);
            }
            holder.avatarIv.setImageResource(defaultAvatar);
        }

        // The title is the sender's name with a fixed suffix saying that a transfer was started.
        holder.titleTv.setText(dataBean.getTitle() + "发起了一笔转账");
        holder.dateTv.setText(DateTimeUtil.getStringFromDate("yyyy年MM月dd日",dataBean.getMessageTime() * 1000L));
        // The state text depends on the transfer state and on whether the current user sent the
        // message.
        holder.tradeStateTv.setText(CustomTransferMessage.getDefaultInfo(transferMessageBean.customMessage.state, transferMessageBean.isSelf()));
        // The amount is shown as stored, behind a yuan sign, with no formatting of its own.
        holder.tradeAmountTv.setText("￥" + transferMessageBean.customMessage.amount);
        setTradeIcon(holder.tradeIconIv, transferMessageBean.customMessage.state);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClickListener.onClick(v, position);
            }
        });
    }


    /**
     * Pending gets the pending icon on the dark background. Received gets its own icon. Expired
     * and returned share the refund icon. Any other state falls back to the pending icon on the
     * light background.
     */
    private void setTradeIcon(ImageView tradeIconIv, int state){
        int iconId;
        int bgId;
        switch (state) {
            case CustomTransferMessage.STATUS_PENDING:
                iconId = R.drawable.ic_transfer_pending;
                bgId = R.drawable.dark_orange_bg_shape;
                break;
            case CustomTransferMessage.STATUS_RECEIVED:
                iconId = R.drawable.ic_transfer_received;
                bgId = R.drawable.light_orange_bg_shape;
                break;
            case CustomTransferMessage.STATUS_EXPIRED:
            case CustomTransferMessage.STATUS_RETURNED:
                iconId = R.drawable.ic_transfer_refund;
                bgId = R.drawable.light_orange_bg_shape;
                break;
            default:
                iconId = R.drawable.ic_transfer_pending;
                bgId = R.drawable.light_orange_bg_shape;
        }
        tradeIconIv.setImageResource(iconId);
        tradeIconIv.setBackgroundResource(bgId);
    }


    /**
     * Binds a file result: avatar, title and date as in the other rows, plus the file name and
     * size read from the file element of the located message.
     */
    private void bindFileHolder(SearchMessageFileHolder holder, final int position){
        SearchDataBean dataBean = mDataList.get(position);

        String iconPath = dataBean.getIconPath();
        if (!TextUtils.isEmpty(iconPath)) {
            GlideEngine.loadImage(holder.avatarIv, iconPath);
        } else {
            int defaultAvatar;
            if (dataBean.isGroup()) { // 选中来自群
                defaultAvatar = TUIUtil.getDefaultGroupIconResIDByGroupType(context, dataBean.getGroupType());
            } else {
                defaultAvatar = TUIThemeManager.getAttrResId(holder.avatarIv.getContext(), com.mengyuAhead.YunXinchat.R.attr.core_default_user_icon);
            }
            holder.avatarIv.setImageResource(defaultAvatar);
        }

        dataBean.getLocateTimMessage().isSelf();
        holder.titleTv.setText(dataBean.getTitle());
        holder.dateTv.setText(DateTimeUtil.getStringFromDate("yyyy年MM月dd日",dataBean.getMessageTime() * 1000L));
        holder.fileNameTv.setText(dataBean.getLocateTimMessage().getFileElem().getFileName());
        // The raw byte count from the file element is turned into a readable size string by
        // FileUtil.
        String fileSize = FileUtil.formatFileSize(dataBean.getLocateTimMessage().getFileElem().getFileSize());
        holder.fileSizeTv.setText(fileSize);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClickListener.onClick(v, position);
            }
        });

    }


    /**
     * Looks up the message bean class registered for the business ID and creates it through its
     * no-argument constructor. It returns null when no class is registered or when creation fails;
     * the failure is printed.
     */
    private static TUIMessageBean parseCustomMessageFromMap(String businessID) {
        Class<? extends TUIMessageBean> messageBeanClass = TUIChatService.getInstance().getMessageBeanClass(businessID);
        if (messageBeanClass != null) {
            TUIMessageBean messageBean = null;
            try {
                messageBean = messageBeanClass.newInstance();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
                return null;
            } catch (InstantiationException e) {
                e.printStackTrace();
                return null;
            }
            return messageBean;
        } else {
            return null;
        }
    }



    /**
     * The callback receives the clicked view and the item position captured when the row was
     * bound.
     */
    public interface onItemClickListener {
        void onClick(View view, int position);
    }

    /**
     * General result row. mLlItem is the click target, not the whole item view as in the two other
     * holders.
     */
    static class MessageViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout mLlItem;
        private TextView mTvText;
        private TextView mSubTvText;
        private TextView mSubTvLabelText;
        private ImageView mUserIconView;
        private TextView mDateText;

        public MessageViewHolder(View view) {
            super(view);
            mLlItem = view.findViewById(R.id.ll_item);
            mUserIconView = view.findViewById(R.id.ivAvatar);
            mTvText = view.findViewById(R.id.conversation_title);
            mSubTvText = view.findViewById(R.id.conversation_sub_title);
            mSubTvLabelText = view.findViewById(R.id.conversation_sub_title_label);
            mDateText = view.findViewById(R.id.search_date_tv);
        }
    }

    /**
     * Holder for file results; its views are looked up once per inflated row.
     */
    static class SearchMessageFileHolder extends RecyclerView.ViewHolder {
        private ImageView avatarIv;
        private TextView titleTv;
        private TextView dateTv;
        private ImageView fileIconIv;
        private TextView fileNameTv;
        private TextView fileSizeTv;

        public SearchMessageFileHolder(View view) {
            super(view);
            avatarIv = view.findViewById(R.id.search_avatar_iv);
            titleTv = view.findViewById(R.id.search_title_tv);
            dateTv = view.findViewById(R.id.search_date_tv);
            fileIconIv = view.findViewById(R.id.search_file_icon_iv);
            fileNameTv = view.findViewById(R.id.search_file_name_tv);
            fileSizeTv = view.findViewById(R.id.search_file_size_tv);
        }
    }

    /**
     * Holder for transfer results, with views for the transfer icon, the amount and the state
     * text.
     */
    static class SearchMessageTradeHolder extends RecyclerView.ViewHolder {
        private ImageView avatarIv;
        private TextView titleTv;
        private TextView dateTv;
        private ImageView tradeIconIv;
        private TextView tradeAmountTv;
        private TextView tradeStateTv;

        public SearchMessageTradeHolder(View view) {
            super(view);
            avatarIv = view.findViewById(R.id.search_avatar_iv);
            titleTv = view.findViewById(R.id.search_title_tv);
            dateTv = view.findViewById(R.id.search_date_tv);
            tradeIconIv = view.findViewById(R.id.search_transfer_icon_iv);
            tradeAmountTv = view.findViewById(R.id.search_transfer_amount_tv);
            tradeStateTv = view.findViewById(R.id.search_transfer_state_tv);
        }
    }

}
