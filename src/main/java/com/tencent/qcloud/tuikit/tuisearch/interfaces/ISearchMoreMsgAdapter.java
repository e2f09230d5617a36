package com.tencent.qcloud.tuikit.tuisearch.interfaces;

import com.tencent.qcloud.tuikit.tuisearch.bean.SearchDataBean;

import java.util.List;

/**
 * What the search presenter tells a result adapter.
 */
public interface ISearchMoreMsgAdapter {
    void onTotalCountChanged(int totalCount);

    void onDataSourceChanged(List<SearchDataBean> dataSource);
}
