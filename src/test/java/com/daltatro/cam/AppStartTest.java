/*
 * Resets OnlineService before each run, then launches the launcher activity through AppStart and
 * expects both LAN cameras listed online, in that order.
 */
package com.daltatro.cam;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import x1.Studio.Core.OnlineService;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

	@Before
	public void setUp() {
		OnlineService.reset();
	}

	@Test
	public void launcherListsTheLanCamerasOnline() throws Exception {
		assertEquals(Arrays.asList("CAM001 online", "CAM002 online"), AppStart.launch());
	}
}
