/*
 * Loads native libraries through one static instance and records which names succeeded, so callers
 * can check availability by name. Load failures are logged and skipped instead of thrown.
 */
package com.evtanor.library;

import android.util.Log;

import java.util.ArrayList;

public class JNILoader {
    private final String TAG="JNILoader";
    private static JNILoader mInstance=null;
    private static ArrayList<String> mLoadedLibrary=new ArrayList<String>();
    
    private JNILoader(String libList[]){
        mLoadedLibrary.clear();
        for(String name: libList){
            try{
                System.loadLibrary(name);
                mLoadedLibrary.add(name);
                Log.i(TAG,name+" loaded");
            }catch(SecurityException se){
                Log.e(TAG,"SecurityException: "+se);
            }catch(UnsatisfiedLinkError ule){
                Log.e(TAG,"UnsatisfiedLinkError: "+ule);
            }finally{
                Log.i(TAG,mLoadedLibrary.toString());
            }
        }
    }
    
    public static JNILoader loadLibrary(String libList[]){
        if( mInstance==null )
            mInstance = new JNILoader(libList);
        
        // If nothing loaded, the instance is dropped so the next call retries with its own list.
        // Otherwise later calls return the existing instance and ignore their argument.
        if( mLoadedLibrary.isEmpty() )
            mInstance=null;
        
        return mInstance;
    }
    
    public static boolean isLoaded(String name){
        for(String value: mLoadedLibrary){
            // Matching ignores case.
            if(value.equalsIgnoreCase(name))
                return true;
        }
        return false;
    }
}
