/*
 * Gives Java access to a native image-stitching engine whose work is done entirely in native
 * methods. The static block loads the libraries named in Ola_Genernal and falls back to "ola" when
 * the first name did not load. Integer constants name status and direction codes that callers
 * compare against.
 */
package com.evtanor.engine;

import android.util.Log;

import com.evtanor.define.Ola_Genernal;
import com.evtanor.library.JNILoader;

import java.io.OutputStream;

public class Panorama
{
	private static final String TAG = "Evtanor";

	private Panorama(){}

	static {
		JNILoader.loadLibrary(Ola_Genernal.OLA_LIBRARY_LIST);
		// Only the first entry is checked. With the default list, a failed load empties the loaded
		// list and resets the loader, so the fallback call builds a new loader that tries "ola".
		// If a later entry loaded instead, the loader is kept and the fallback call does nothing.
		if( !JNILoader.isLoaded(Ola_Genernal.OLA_LIBRARY_LIST[0]) ) {
			Log.i(TAG, "loading unaccel library");
			String[] fail_safe_lib = {"ola"};
			JNILoader.loadLibrary(fail_safe_lib);
		}
	}
	
	public static final int STATUS_CREATED = 0;
	public static final int STATUS_INITIALIZED = 1;
	public static final int STATUS_IMAGE_SET = 2;
	public static final int STATUS_SYNTHESIS_IN_PROGRESS = 3;
	public static final int STATUS_SYNTHESIS_COMPLETE = 4;
	/**
	 * These higher codes stay private, so callers cannot name them.
	 */
	private static final int STATUS_REQCANCEL = 5;
	private static final int STATUS_CANCELED = 6;
	private static final int STATUS_ERROR = 7;

	public static final int DIRECTION_STILL = 0;
	public static final int DIRECTION_RIGHT = 1;
	public static final int DIRECTION_LEFT = 2;
	public static final int DIRECTION_DOWN = 3;
	public static final int DIRECTION_UP = 4;
	
	
	/**
	 * 初始化环境变量，准备好内存
	 * 
	 * @return 返回0 成功； 否则失败
	 */
    public static native int Initialize();
	
	
	/**
	 * 释放内存
	 * 
	 * @return 返回0 成功； 否则失败
	 */
    public static native int Destroy();
    
    
	/**
	 * 准备输入到图像拼接引擎的图片
	 * 
	 * @return 返回0 成功； 否则失败
	 */
    public static native int SetImage();
    public static native int SetImage(byte[] image_buffer);
    
	/**
	 * 获取当前检测到的水平位移大小
	 * 
	 * @return 返回当前检测到的水平位移大小
	 */
    public static native int GetHorizontalDisplacementInPixel();
    
	/**
	 * 获取当前检测到的垂直位移大小
	 * 
	 * @return 返回当前检测到的垂直位移大小
	 */
    public static native int GetVerticalDisplacementInPixel();
    
    /**
	 * 得到移动方向
	 * 
	 * @return 返回当前移动方向
	 */
    public static native int GetDirection();
    
    /**
	 * 获取合成引擎的当前状态
	 * 
	 * @return 返回当前合成引擎的当前状态
	 */
    public static native int GetStatus();
        
    /**
	 * 执行照片合成
	 * 
	 * @param output 合成照片的输出流
	 */
    public static native int ProcessSynthesis(OutputStream output);
}
