// Stand-in for the camera vendor's SDK callback interface: what the cameras and the WAN server send back.
package x1.Studio.Core;

import java.nio.ByteBuffer;

public interface IVideoDataCallBack {
	void OnCallbackFunForComData(int type, int result, int attachValueBufSize, String attachValueBuf);

	void OnCallbackFunForDataServer(String key, ByteBuffer buf, int width, int height, int size, int type);

	void OnCallbackFunForUnDecodeDataServer(String key, byte[] buf, int width, int height, int a, int b, int c);

	void OnCallbackFunForLanDate(String devid, String devType, int hkid, int channel, int state, String audioType);

	void OnCallbackFunForRegionMonServer(int flag);

	void OnCallbackFunForGetItem(byte[] item, int total);

	void OnCallbackFunForIPRateData(String data);
}
