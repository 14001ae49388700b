package com.dorrorex.pilipili.core.request;

import com.alibaba.fastjson.JSONObject;

/**
 * Page number that advances by one after each parsed page, whatever the response holds.
 */
public class NumberPage implements PageKey {
    public int page;

    public NumberPage() {
        this(0);
    }

    public NumberPage(final int page) {
        this.page = page;
    }

    @Override
    public int getPage() {
        return page;
    }

    @Override
    public void updatePage(final JSONObject data) {
        page++;
    }

    @Override
    public PageKey createInitial() {
        return new NumberPage();
    }

}
