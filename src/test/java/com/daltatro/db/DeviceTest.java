/*
 * Checks the saved-camera table through Device: a repeated insert of one devid, a password update,
 * a rename made through SettingActivity's dialog, a rename for another user, and deletion.
 */
package com.daltatro.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;

import com.daltatro.bean.DevInfo;
import com.daltatro.cam.SettingActivity;
import com.daltatro.home.R;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class DeviceTest {
	/** Saving a devid again replaces it; renames from the setting screen apply to the current user only. */
	@Test
	public void savedCamerasFollowTheTableRules() {
		Device db = new Device(RuntimeEnvironment.getApplication());
		DevInfo d = new DevInfo();
		d.setDevid("CAM001");
		d.setName("Door");
		d.setPassword("1");
		db.insert(d);
		d.setName("Hall");
		d.setPassword("2");
		// The second insert of CAM001 must leave a single row holding the newer name and password.
		db.insert(d);
		assertEquals("Hall 2", row(db));
		db.updatePwd("CAM001", "123456");
		d.setHkid(1);
		d.setNetType(2);
		SettingActivity s = Robolectric.buildActivity(SettingActivity.class,
				new Intent().putExtra("devInfo", d)).setup().get();
		// updateName opens a dialog; entering Garage and pressing OK renames the row.
		s.updateName(null);
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.msg_edit)).setText("Garage");
		dialog.findViewById(R.id.ok_btn).performClick();
		db.updateName("CAM001", "Other", "someone else");
		assertEquals("Garage 123456", row(db));
		assertTrue(db.isExist("CAM001"));
		assertTrue(db.del("CAM001"));
		assertFalse(db.isExist("CAM001"));
		// del returns false once the row is gone.
		assertFalse(db.del("CAM001"));
	}

	/**
	 * Asserts there is exactly one row and returns its name and password joined by a space.
	 */
	private static String row(Device db) {
		List<DevInfo> list = db.GetDevList();
		assertEquals(1, list.size());
		return list.get(0).getName() + " " + list.get(0).getPassword();
	}
}
