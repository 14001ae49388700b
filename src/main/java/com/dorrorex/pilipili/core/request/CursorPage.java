package com.dorrorex.pilipili.core.request;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/**
 * The cursor is the id of the last item received; getPage parses it as an int and throws if the id
 * is not numeric.
 */
public class CursorPage implements PageKey {

	public String cursor;

	public CursorPage() {
		this("0");
	}

	public CursorPage(String cursor) {
		this.cursor = cursor;
	}

	@Override
	public int getPage() {
		return Integer.parseInt(cursor);
	}

	@Override
	public void updatePage(JSONObject data) {
		JSONArray array = data.getJSONArray("list");
		// An empty or missing list leaves the cursor unchanged.
		if (array != null && array.size() > 0) {
			cursor = array.getJSONObject(array.size() - 1).getString("id");
		}
	}

	@Override
	public PageKey createInitial() {
		return new CursorPage();
	}

}
