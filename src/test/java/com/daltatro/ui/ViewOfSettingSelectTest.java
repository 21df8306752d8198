/*
 * Checks that ViewOfSettingSelect marks the preselected option and that tapping a row finishes
 * with that row's index, using a result code that depends on the function extra.
 */
package com.daltatro.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.daltatro.home.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class ViewOfSettingSelectTest {
	/** Marks "name", and a tapped row returns its index with 2 for sens, 1 for stream. */
	@Test
	public void tappedRowReturnsIndexWithFunctionCode() {
		assertEquals(2, select("sens"));
		assertEquals(1, select("stream"));
	}

	/**
	 * With options a, b, c and "b" preselected, position 1 must be checked; tapping position 2
	 * must return result 2 and finish.
	 */
	private int select(String function) {
		Intent intent = new Intent().putExtra("function", function)
				.putExtra("info", new String[] { "a", "b", "c" }).putExtra("name", "b");
		ViewOfSettingSelect a = Robolectric.buildActivity(ViewOfSettingSelect.class, intent)
				.setup().get();
		ListView lv = (ListView) a.findViewById(R.id.select_lv);
		assertEquals(1, lv.getCheckedItemPosition());
		lv.performItemClick(null, 2, 2);
		ShadowActivity s = shadowOf(a);
		assertEquals(2, s.getResultIntent().getIntExtra("result", -1));
		assertEquals(true, a.isFinishing());
		return s.getResultCode();
	}
}
