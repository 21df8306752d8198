// Stand-in for the video renderer library's display: draws the Y plane of the last YUV420 frame in grey.
package com.microembed.displaymodule;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;

public class DisplayView extends View {
	private byte[] frame;
	private int frameWidth, frameHeight;

	public DisplayView(Context context) {
		super(context);
	}

	public void displayVideo(byte[] yuv, int w, int h, int type) {
		frame = yuv;
		frameWidth = w;
		frameHeight = h;
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (frame == null)
			return;
		int[] px = new int[frameWidth * frameHeight];
		for (int i = 0; i < px.length; i++)
			px[i] = 0xff000000 | (frame[i] & 0xff) * 0x010101;
		Bitmap b = Bitmap.createBitmap(px, frameWidth, frameHeight, Bitmap.Config.ARGB_8888);
		canvas.drawBitmap(b, null, new Rect(0, 0, getWidth(), getHeight()), null);
	}
}
