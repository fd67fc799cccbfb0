/*
 * Holds the shared native library list that the engine classes load, replaceable from an array
 * resource or a plain array.
 */
package com.evtanor.define;

import android.content.Context;

public class Ola_Genernal
{
	public static String[] OLA_LIBRARY_LIST =
		{
			"ola_acc"	
		};//默认值执行acc的，可以调用 SetLibraryList 改为fail safe的
	
	public static void SetLibraryList(Context context, int resourceID)
	{
		String[] LibraryList = context.getResources().getStringArray(resourceID);
		SetLibraryList(LibraryList);
	}
	
	public static void SetLibraryList(String[] libraryList)
	{
		// Engine static blocks read this once, so set it before their first use.
		OLA_LIBRARY_LIST = libraryList;
	}
}
