package com.evtanor.engine;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Rect;
import android.os.Environment;
import android.util.Log;

import com.evtanor.define.Ola_Genernal;
import com.evtanor.library.JNILoader;

import java.io.File;

public class FaceRecognizer
{
	private static final String TAG = "Evtanor";

	public static final int FACECONDITION_NONE = 0;
	public static final int FACECONDITION_GOOD = 1;
	public static final int FACECONDITION_LOW_ILLUMINATION = 2;
	public static final int FACECONDITION_BACKLIT = 3;
	public static final int FACECONDITION_DIRECTIONAL_ILLUMINATION = 4;

	static {
		// Same load sequence as FaceDetector; whichever engine class initializes first does the
		// loading, and later ones reuse JNILoader's instance.
		JNILoader.loadLibrary(Ola_Genernal.OLA_LIBRARY_LIST);
		if( !JNILoader.isLoaded(Ola_Genernal.OLA_LIBRARY_LIST[0]) ) {
			Log.i(TAG, "loading unaccel library");
			String[] fail_safe_lib = {"ola"};
			JNILoader.loadLibrary(fail_safe_lib);
		}
	}

	private FaceRecognizer()
	{
	}
	
	
	
	/**
	 * 初始化函数
	 */
    public static native int Initialize();
	
	
	/**
	 * 销毁函数
	 */
    public static native int Destroy();
	
    
    
	/**
	 * 人脸跟随 获得人脸的位置信息，同时给出了人脸ID
	 * 
	 * @param detectedfaces, 检测到人脸
	 * @param faceID, 人脸的ID号
	 * @param facecondition, 人脸的状态...
	 * @return 人脸的个数
	 */
    public static native int ProcessFrame(Rect[] detectedfaces,
    										  int[] faceID,
    										  int[] facecondition);

    /**
	 * 人脸跟随 获得人脸的位置信息，同时给出了人脸ID
	 *
	 * @param detectedfaces, 检测到人脸
	 * @param faceID, 人脸的ID号
	 * @param facecondition, 人脸的状态...
	 * @param faceDirection, 人脸的方向...
	 * @return 人脸的个数
	 */
    public static native int ProcessFrameCondition(Rect[] detectedfaces,
    										  int[] faceID,
    										  int[] facecondition,
    										  int[] faceDirection);

    public static native int ProcessImage(int [] yuv420_nv21, int [] faceinfo);
    
    /**
	 * 准备人脸信息
	 */
    public static native int PrepareMatching();
	
	
	/**
	 * 单次人脸信息
	 * 
	 * @param face_id, 人脸ID
	 * @return PersonID
	 */
    public static native int SingleMatching(int face_id);

    /**
    *
    * @return PersonID
    */
   public static native int SingleMatchingExtra();
	
	/**
	 * 多个人脸匹配
	 * 
	 * @param facesID, 人脸ID
	 * @param person_ids, Person ID
	 * @return FaceCnt
	 */
    public static native int MultipleMatching(int[] facesID, int[] person_ids);

    /**
	 * 从指定目录同步人脸特征库
	 * 
	 * @param sAbsDirName, 数据库目录
	 * @return 错误值
	 */
    public static native int SynchronizeFaceFeatureDBFromDirectory(String sAbsDirName);
        
	/**
	 * 注册信息
	 * 
	 * @param face_id, 人脸ID
	 * @param person_id, Person ID
	 */
    public static native int RegisterFaceWithPersonId(int face_id, int person_id);
    
	/**
	 * 注销一个Face
	 * 
	 * @param face_id, 人脸ID
	 */
    public static native int UnregisterFace(int face_id);
    
	/**
	 * 注销一个Person id
	 * 
	 * @param person_id, Person ID
	 */
	
    public static native int UnregisterAllFacesWithPersonId(int person_id);
    
	/**
	 * 更改PersonID
	 * 
	 * @param originalPersonID, PersonID
	 * @param modifiedPersonID, PersonID
	 */
	
    public static native int ChangePersonId(int originalPersonID, int modifiedPersonID);
    
	
	/**
	 * 合并 人脸跟随 人脸检测 和人脸匹配函数
	 * 
	 * @param detectedFaceInfo, 检测到的人脸信息
	 * @param faceID, 检测到的人脸ID号
	 * @param facecondition, 检测到的人脸状态
	 * @param PersonIDs, 检测到的人脸PersonID
	 */
    public static native int ProcessFrameExtra(int[] detectedFaceInfo,
    										   int[] faceID,
    										   int[] facecondition,
    										   int[] PersonIDs,
    										   int[] scores,
    										   int[] extraInfo);
    
	
	/**
	 * 获取人脸库的信息
	 * 
	 * @return  信息
	 */
    public static native String GetDBInfo();

	/**
	 *  获取人名
	 *
	 * @param person_id, Person Id
	 * @return  人名
	 */
    public static String GetPersonNameFromDB( int person_id )
    {
    	// Returned as an empty string when no row matches or the query throws.
    	String name = "";
       	File pFolder = new File( Environment.getExternalStorageDirectory() + "/DCIM/.gallerydb" );
    	String pDataBaseFilePath = pFolder + "/frgallery.db";
    	final File dbFile = new File( pDataBaseFilePath );
    	// A missing file returns null, unlike the empty string for an unknown person; the file is
    	// never created here.
    	if( dbFile.exists() == false )
    	{
    		Log.e(TAG,"can't find database file");
    		return null;
    	}

    	// 开始读DB
    	SQLiteDatabase pDatabase = SQLiteDatabase.openDatabase( pDataBaseFilePath, null, SQLiteDatabase.OPEN_READONLY );

    	Cursor result = null;
    	try
    	{
    	String[] columns = {"name"};
		String selection = "_id=?";
		// The id is passed as a bound argument, not concatenated into the selection.
		String[] selectionArgs = {String.valueOf(person_id)};
		result = pDatabase.query("Person", columns, selection, selectionArgs, null, null, null);
		// Only the first row is read if several match.
		if( result.getCount() > 0 )
	    {
			result.moveToFirst();
			name = result.getString( result.getColumnIndex( "name" ) );
	    }
    	}catch(Exception e)
    	{
    		e.printStackTrace();
    	}
		finally{
		    // The cursor stays null when query itself threw, so it is checked before closing; it
		    // is closed before the database.
		    if( result != null )
		    {
		    	result.close();
		    }
		    // 断开连接
		    pDatabase.close();
    	}

		return name;
    }
}
