/*
 * Page fields are filled only by Gson from the response, as there are no setters; a field missing
 * from the JSON stays null or 0.
 */
package com.elnorex.phonelocation.net.net;

import java.util.List;

/**
 * 一页数据，number为页码（从0开始）。PagedList、AttentionPagedList 与 HomePagedList 都继承它；
 * 三者互不为子类，EventBus 因此只把各自的页交给订阅该类型的页面
 */
public abstract class BasePagedList<T> {
    private List<T> content;
    private int totalPages;
    private int number;

    public List<T> getContent() {
        return content;
    }

    public int getTotalPages() {
        return totalPages;
    }

    public int getNumber() {
        return number;
    }
}
