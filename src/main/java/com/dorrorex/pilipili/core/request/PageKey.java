package com.dorrorex.pilipili.core.request;

import com.alibaba.fastjson.JSONObject;

/**
 * Page position for ListRequest; getPage() == 0 means a refresh.
 */
public interface PageKey {

	public int getPage();

	public void updatePage(JSONObject data);

	public PageKey createInitial();

}
