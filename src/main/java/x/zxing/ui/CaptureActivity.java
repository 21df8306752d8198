/*
 * Opens the camera in onResume and releases it in onPause, and starts the preview once both the
 * camera and the surface exist, from whichever of onResume or surfaceCreated comes second. Each
 * preview frame goes to a ZXing QR reader; the first decode returns a DevInfo whose id and name
 * are the decoded text, under "devInfo" with RESULT_OK, and then finishes.
 */
package x.zxing.ui;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.daltatro.bean.DevInfo;
import com.daltatro.home.R;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.IOException;

/** Scans the camera preview for a QR code whose text is the id of the camera to add. */
public class CaptureActivity extends Activity implements
		SurfaceHolder.Callback, Camera.PreviewCallback {
	Camera camera;
	private Camera.Size size;
	private SurfaceHolder holder;
	/**
	 * True between surfaceCreated and surfaceDestroyed; onResume uses it to tell whether the
	 * preview can start now.
	 */
	private boolean hasSurface;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_capture);
		holder = ((SurfaceView) findViewById(R.id.capture_sv)).getHolder();
		holder.addCallback(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		camera = Camera.open();
		// Read once per resume and used to interpret the bytes of each frame.
		size = camera.getParameters().getPreviewSize();
		camera.setPreviewCallback(this);
		if (hasSurface) {
			startPreview();
		}
	}

	@Override
	protected void onPause() {
		camera.setPreviewCallback(null);
		camera.release();
		camera = null;
		super.onPause();
	}

	private void startPreview() {
		try {
			camera.setPreviewDisplay(holder);
			camera.startPreview();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder h) {
		hasSurface = true;
		if (camera != null) {
			startPreview();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder h, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder h) {
		hasSurface = false;
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera cam) {
		try {
			// Only the first width×height bytes are read, as luminance, which matches the Y plane
			// at the start of the default NV21 preview format.
			Result r = new QRCodeReader().decode(new BinaryBitmap(
					new HybridBinarizer(new PlanarYUVLuminanceSource(data,
							size.width, size.height, 0, 0, size.width,
							size.height, false))));
			// Stops further frames, so a second decode cannot set the result again.
			cam.setPreviewCallback(null);
			DevInfo info = new DevInfo();
			info.setDevid(r.getText());
			info.setName(r.getText());
			setResult(RESULT_OK, new Intent().putExtra("devInfo", info));
			finish();
		} catch (ReaderException e) {
			// no code in this frame: keep scanning
		}
	}

	public void goBack(View v) {
		finish();
	}
}
