/*
 * Holds the state of one contact list page: the start offset, whether more rows can be loaded, the
 * group unit shown, the accumulated ContactInfo rows, search mode with its keywords, a title and a
 * sort flag. Rows are appended with addAll and removed with clearListData. getListData returns the
 * live list rather than a copy, so callers read and change this same instance.
 */
package com.belrazo.binder.ui.vo;

import com.belrazo.binder.model.entity.BizGroupUnit;

import java.util.ArrayList;
import java.util.List;

public class BizPageInfo {
    private int start = 0;
    private boolean loadMoreEnable = false;
    private BizGroupUnit groupUnit = null;
    /**
     * Created once here and never reassigned in this class, so the null checks in addAll and
     * clearListData always pass.
     */
    private List<ContactInfo<?>> listData = new ArrayList<>();
    private boolean search = false;
    private String keywords = "";
    private String title = "";
    private boolean sort = false;

    public int getStart() {
        return start;
    }

    public void setStart(int start) {
        this.start = start;
    }

    public boolean isLoadMoreEnable() {
        return loadMoreEnable;
    }

    public void setIsLoadMoreEnable(boolean isLoadMoreEnable) {
        this.loadMoreEnable = isLoadMoreEnable;
    }

    public BizGroupUnit getGroupUnit() {
        return groupUnit;
    }

    public void setGroupUnit(BizGroupUnit groupUnit) {
        this.groupUnit = groupUnit;
    }

    public List<ContactInfo<?>> getListData() {
        return listData;
    }

    /**
     * ArrayList.addAll throws NullPointerException when data is null; an empty list adds nothing.
     */
    public void addAll(List<ContactInfo<?>> data) {
        if(listData!=null) {
            listData.addAll(data);
        }
    }

    public void clearListData() {
        if(listData!=null) {
            listData.clear();
        }
    }

    public boolean isSearch() {
        return search;
    }

    public void setIsSearch(boolean isSearch) {
        this.search = isSearch;
    }

    public String getKeywords() {
        return keywords;
    }

    public void setKeywords(String keywords) {
        this.keywords = keywords;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean isSort() {
        return sort;
    }

    public void setIsSort(boolean isSort) {
        this.sort = isSort;
    }
}
