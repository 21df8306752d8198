/*
 * A SQLiteOpenHelper over device.db with one table whose devid is UNIQUE. insert replaces any row
 * with the same devid and tags it with the current user from SharedPreferencesMaganger. GetDevList
 * and isExist ignore the user column. updatePwd matches on devid alone, and updateName on devid
 * and user.
 */
package com.daltatro.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.daltatro.bean.DevInfo;
import com.daltatro.util.SharedPreferencesMaganger;

import java.util.ArrayList;

/**
 * The saved cameras: one row per devid, with the user it was saved for.
 */
public class Device extends SQLiteOpenHelper {
	private Context context;

	public Device(Context context) {
		super(context, "device.db", null, 1);
		this.context = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// The UNIQUE constraint is what makes insert's CONFLICT_REPLACE overwrite an existing
		// camera instead of adding a second row.
		db.execSQL("CREATE TABLE device (devid TEXT UNIQUE, name TEXT, password TEXT, user TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * Returns every row for every user; netType, hkid and status stay 0 in the returned objects.
	 */
	public ArrayList<DevInfo> GetDevList() {
		ArrayList<DevInfo> list = new ArrayList<DevInfo>();
		Cursor c = getReadableDatabase().rawQuery(
				"SELECT devid, name, password FROM device", null);
		while (c.moveToNext()) {
			DevInfo d = new DevInfo();
			d.setDevid(c.getString(0));
			d.setName(c.getString(1));
			d.setPassword(c.getString(2));
			list.add(d);
		}
		c.close();
		return list;
	}

	public void insert(DevInfo info) {
		ContentValues v = new ContentValues();
		v.put("devid", info.getDevid());
		v.put("name", info.getName());
		v.put("password", info.getPassword());
		v.put("user", SharedPreferencesMaganger.getUser(context));
		// CONFLICT_REPLACE removes the old row for this devid and inserts the new one, so name,
		// password and user all take the new values.
		getWritableDatabase().insertWithOnConflict("device", null, v,
				SQLiteDatabase.CONFLICT_REPLACE);
	}

	public boolean del(String devid) {
		// True when at least one row was removed; an unknown devid gives false.
		return getWritableDatabase().delete("device", "devid=?",
				new String[] { devid }) > 0;
	}

	public boolean isExist(String devid) {
		Cursor c = getReadableDatabase().rawQuery(
				"SELECT 1 FROM device WHERE devid=?", new String[] { devid });
		// moveToFirst is true only when the query returned a row.
		boolean exist = c.moveToFirst();
		c.close();
		return exist;
	}

	public void updatePwd(String devid, String pwd) {
		ContentValues v = new ContentValues();
		v.put("password", pwd);
		getWritableDatabase().update("device", v, "devid=?",
				new String[] { devid });
	}

	/**
	 * Changes nothing when the row was saved under another user.
	 */
	public void updateName(String devid, String name, String user) {
		ContentValues v = new ContentValues();
		v.put("name", name);
		getWritableDatabase().update("device", v, "devid=? AND user=?",
				new String[] { devid, user });
	}
}
