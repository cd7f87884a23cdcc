/*
 * Stand-in for the Bmob cloud SDK's BmobObject. The "cloud" is a folder of the app's files: one
 * JSON array a class, named after the class. A class that has no file there yet starts from the
 * data shipped in stubs/cloud/ (on the class path as cloud/NAME.json), or empty.
 */
package cn.bmob.v3;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import cn.bmob.v3.datatype.BmobFile;
import cn.bmob.v3.listener.SaveListener;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class BmobObject {

	private String objectId;

	public String getObjectId() {
		return objectId;
	}

	public void save(Context context, final SaveListener listener) {
		try {
			// The real SDK takes objectId from the server after a save succeeds. This stub makes a
			// random 10-character id before writing, so the id is set even when the write fails.
			objectId = UUID.randomUUID().toString().replace("-", "").substring(0, 10);
			insert(context, getClass().getSimpleName(), toJson());
		} catch (Exception e) {
			fail(listener, 9015, e.toString());
			return;
		}
		succeed(listener);
	}

	/** Tells the listener of a success, later on the main thread. */
	static void succeed(final SaveListener listener) {
		later(new Runnable() {
			public void run() {
				listener.onSuccess();
			}
		});
	}

	/** Tells the listener of a failure, later on the main thread. */
	static void fail(final SaveListener listener, final int code, final String msg) {
		later(new Runnable() {
			public void run() {
				listener.onFailure(code, msg);
			}
		});
	}

	/** Runs the listener's call on the main thread, after the caller has returned. */
	static void later(Runnable call) {
		new Handler(Looper.getMainLooper()).post(call);
	}

	static synchronized JSONArray table(Context context, String name) throws Exception {
		File file = new File(new File(context.getFilesDir(), "bmob"), name + ".json");
		InputStream in = file.exists() ? new FileInputStream(file)
				: BmobObject.class.getResourceAsStream("/cloud/" + name + ".json");
		if (in == null) {
			return new JSONArray();
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) != -1;) {
			out.write(buffer, 0, n);
		}
		in.close();
		return new JSONArray(out.toString("UTF-8"));
	}

	static synchronized void insert(Context context, String name, JSONObject row) throws Exception {
		JSONArray rows = table(context, name).put(row);
		File dir = new File(context.getFilesDir(), "bmob");
		dir.mkdirs();
		FileOutputStream out = new FileOutputStream(new File(dir, name + ".json"));
		out.write(rows.toString().getBytes("UTF-8"));
		out.close();
	}

	private static List<Field> fields(Class<?> type) {
		List<Field> fields = new ArrayList<Field>();
		for (Class<?> c = type; c != Object.class; c = c.getSuperclass()) {
			for (Field f : c.getDeclaredFields()) {
				if (!Modifier.isStatic(f.getModifiers()) && !f.isSynthetic()) {
					f.setAccessible(true);
					fields.add(f);
				}
			}
		}
		return fields;
	}

	JSONObject toJson() throws Exception {
		JSONObject row = new JSONObject();
		for (Field f : fields(getClass())) {
			Object value = f.get(this);
			if (value instanceof BmobFile) {
				value = new JSONObject().put("filename", ((BmobFile) value).getFilename());
			}
			row.put(f.getName(), value);
		}
		return row;
	}

	static <T> T fromJson(JSONObject row, Class<T> type) throws Exception {
		T object = type.newInstance();
		for (Field f : fields(type)) {
			if (row.isNull(f.getName())) {
				continue;
			}
			if (f.getType() == BmobFile.class) {
				f.set(object, new BmobFile(row.getJSONObject(f.getName()).getString("filename")));
			} else if (f.getType() == Integer.class) {
				f.set(object, row.getInt(f.getName()));
			} else {
				f.set(object, row.get(f.getName()));
			}
		}
		return object;
	}
}
