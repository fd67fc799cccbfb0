package com.evtanor.engine;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.util.Log;

import com.evtanor.define.Ola_Genernal;
import com.evtanor.library.JNILoader;

public class FaceDetector
{
	private static final String TAG = "Evtanor";

	/**
	 * Clockwise quarter turns: the value times 90 degrees, so CW270 is 3.
	 */
	public static final int IMAGE_ORIENTATION_NORMAL = 0;
	public static final int IMAGE_ORIENTATION_CW90 = 1;
	public static final int IMAGE_ORIENTATION_CW180 = 2;
	public static final int IMAGE_ORIENTATION_CW270 = 3;

	static {
		// Only the first list entry is checked. The fallback load runs only when nothing from the
		// list loaded, because JNILoader keeps its instance otherwise.
		JNILoader.loadLibrary(Ola_Genernal.OLA_LIBRARY_LIST);
		if( !JNILoader.isLoaded(Ola_Genernal.OLA_LIBRARY_LIST[0]) ) {
			Log.i(TAG, "loading unaccel library");
			String[] fail_safe_lib = {"ola"};
			JNILoader.loadLibrary(fail_safe_lib);
		}
	}

	private FaceDetector(){
	}
	
	
	/**
	 * 获取版本号
	 * @return 返回 string 版本号
	 */
	public static String GetLibraryVersion()
	{
		String VersionString = GetVersion();
		String OlaLibVersion = "OlaEngineAcc.jar 1.03";
		// Gives "OlaEngineAcc.jar 1.03/" followed by the native version string.
		return OlaLibVersion+"/"+VersionString;
	}
	
	/**
	 * 获取库的版本号
	 * @return 返回 string 版本号
	 */
	private static native String GetVersion();
	
	
	/**
	 * 对指定的帧进行人脸检测
	 * @param pfaces, 人脸区域[out]
	 * @return 人脸个数
	 */
    public static native int ProcessFrame(Rect[] pfaces);
	
	/**
	 * 对指定的图像进行人脸检测
	 * @param pfaces, 人脸区域[out]
	 * @param _bitmap, 图像
	 * @return 人脸个数
	 */
    public static native int FindFaces(Rect[] pfaces,Bitmap _bitmap);
	
	/**
	 * 设置图片的方向（注意了：这里图像方向是相对图像顺时针旋转几度）
	 * 
	 * @param image_orientation, 图像的方向
	 */
    public static native int SetOrientation(int image_orientation);
    
    /**
	 * 获取图像的方向（注意了：这里图像方向是相对图像顺时针旋转几度）
	 * 
	 * @return 图像的方向
	 */
    public static native int GetOrientation();
}
