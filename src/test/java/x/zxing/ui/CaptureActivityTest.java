/*
 * Checks that the QR scan screen ignores a frame with no code and adds the camera whose id is
 * encoded in a scanned QR code.
 */
package x.zxing.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Camera;

import com.daltatro.bean.DevInfo;
import com.daltatro.cam.AddScreensTest;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CaptureActivityTest {

	@Test
	public void addsTheIdOfAScannedQrCode() throws Exception {
		CaptureActivity c = AddScreensTest.open(CaptureActivity.class, d -> d.goScanQr(null));
		Camera.Size s = c.camera.getParameters().getPreviewSize();
		// A YUV420 frame has w*h luma bytes plus half as many chroma bytes, hence * 3 / 2; all
		// zeros is a dark frame.
		byte[] f = new byte[s.width * s.height * 3 / 2];
		shadowOf(c.camera).invokePreviewCallback(f); // a dark frame, no code
		assertFalse(c.isFinishing());
		BitMatrix m = new QRCodeWriter().encode("CAM003", BarcodeFormat.QR_CODE, s.width, s.height);
		for (int y = 0; y < s.height; y++) {
			for (int x = 0; x < s.width; x++) {
				// Only the luma plane is written: 16 for dark modules and 235 for light ones.
				f[y * s.width + x] = (byte) (m.get(x, y) ? 16 : 235);
			}
		}
		shadowOf(c.camera).invokePreviewCallback(f);
		// The scanned id is expected as both the devid and the default name.
		DevInfo d = AddScreensTest.back(c);
		assertEquals("CAM003 CAM003", d.getDevid() + " " + d.getName());
	}
}
