package com.daltatro.cam;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.daltatro.bean.DevInfo;
import com.daltatro.home.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app in its host here: the manifest's MAIN/LAUNCHER activity under Robolectric, with the
 * stand-in cameras of stubs/ answering, and prints the rows the device list shows. Run it with
 * mvn -B -q test -Dtest=AppStart (surefire's default includes leave it out of the test run).
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	/** Launches the launcher activity, lets the cameras answer and returns "name online|offline" per row. */
	static List<String> launch() throws Exception {
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		ResolveInfo ri = RuntimeEnvironment.getApplication().getPackageManager()
				.queryIntentActivities(main, 0).get(0);
		Activity a = Robolectric.buildActivity(
				Class.forName(ri.activityInfo.name).asSubclass(Activity.class), main).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		ListAdapter ad = ((ListView) a.findViewById(R.id.dev_lv)).getAdapter();
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < ad.getCount(); i++) {
			if (ad.getItem(i) instanceof DevInfo) {
				DevInfo d = (DevInfo) ad.getItem(i);
				rows.add(d.getName() + " " + (d.getStatus() == 1 ? "online" : "offline"));
			}
		}
		return rows;
	}

	@Test
	public void run() throws Exception {
		for (String row : launch()) {
			System.out.println(row);
		}
	}
}
