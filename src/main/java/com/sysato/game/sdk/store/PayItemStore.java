package com.sysato.game.sdk.store;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.bravovio.util.PrefsUtils;
import com.sysato.game.sdk.PayItem;

/**
 * Keeps every paid item, as a JSON array in the SDK's prefs (key "paid_items").
 */
public class PayItemStore {
	private static final String KEY_PAID_ITEMS = "paid_items";

	public static void save(Context context, PayItem item) {
		JSONArray items = JSON.parseArray(PrefsUtils.getString(context, KEY_PAID_ITEMS, "[]"));
		items.add(JSON.toJSON(item));
		PrefsUtils.putString(context, KEY_PAID_ITEMS, items.toJSONString());
	}
}
