package com.elnorex.phonelocation.net.net;

import java.util.List;

/**
 * 一页数据，number为页码（从0开始）
 */
public class PagedList<T> {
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
