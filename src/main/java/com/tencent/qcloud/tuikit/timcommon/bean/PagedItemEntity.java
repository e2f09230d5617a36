package com.tencent.qcloud.tuikit.timcommon.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of a paged list, with the paging numbers the server returned.
 */
public class PagedItemEntity<E> {
    public int currPage;
    public int pageSize;
    public int totalPage;
    public int totalCount;
    private List<E> list = new ArrayList<>();

    public List<E> getList() {
        return list;
    }

    public void setList(List<E> list) {
        this.list = list;
    }
}
