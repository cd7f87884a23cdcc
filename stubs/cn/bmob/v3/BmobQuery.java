/*
 * Stand-in for the Bmob cloud SDK's BmobQuery: finds the rows of the listener's class in the
 * stand-in's store (see BmobObject), ordered by one field, at most the limit.
 */
package cn.bmob.v3;

import android.content.Context;

import cn.bmob.v3.listener.FindListener;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class BmobQuery<T> {

	private int limit = 10;
	private String order;

	public void setLimit(int limit) {
		this.limit = limit;
	}

	/**
	 * The real BmobQuery reads a leading minus, as in -createdAt, as descending order. This stub
	 * takes the whole string, minus included, as the field name and always sorts ascending.
	 */
	public void order(String field) {
		this.order = field;
	}

	@SuppressWarnings("unchecked")
	public void findObjects(Context context, final FindListener<T> listener) {
		final List<T> found = new ArrayList<T>();
		try {
			Class<T> type = (Class<T>) ((ParameterizedType) listener.getClass().getGenericSuperclass())
					.getActualTypeArguments()[0];
			JSONArray table = BmobObject.table(context, type.getSimpleName());
			List<JSONObject> rows = new ArrayList<JSONObject>();
			for (int i = 0; i < table.length(); i++) {
				rows.add(table.getJSONObject(i));
			}
			if (order != null) {
				Collections.sort(rows, new Comparator<JSONObject>() {
					public int compare(JSONObject a, JSONObject b) {
						Object x = a.opt(order), y = b.opt(order);
						if (x instanceof Number && y instanceof Number) {
							return Double.compare(((Number) x).doubleValue(), ((Number) y).doubleValue());
						}
						return String.valueOf(x).compareTo(String.valueOf(y));
					}
				});
			}
			for (JSONObject row : rows.subList(0, Math.min(limit, rows.size()))) {
				found.add(BmobObject.fromJson(row, type));
			}
		} catch (final Exception e) {
			BmobObject.later(new Runnable() {
				public void run() {
					listener.onError(9015, e.toString());
				}
			});
			return;
		}
		BmobObject.later(new Runnable() {
			public void run() {
				listener.onSuccess(found);
			}
		});
	}
}
