/*
 * Reads Java runtime heap figures and Android native heap sizes and composes them, prefixed by the
 * caller's memo, into one text line.
 */
package com.solviren.android.common.util;

import android.os.Debug;

public class MemoryLogger {
	
	private static final String LOG_TAG = "mq.util.memory";

	public static void logMemory(String memo){
		long free = Runtime.getRuntime().freeMemory();
		long allocated = Runtime.getRuntime().totalMemory();
		long max = Runtime.getRuntime().maxMemory();
		// Only the three native heap values and the runtime maximum go into the composed text.
		long totalNativeHeap = Debug.getNativeHeapSize();
		long usedNativeHeap = Debug.getNativeHeapAllocatedSize();
		long freeNativeHeap = Debug.getNativeHeapFreeSize();
		String mem = "DEBUG ACE MEMORY USAGE: " + memo 
				+ "| Free: " + freeNativeHeap 
				+ ", Used: " + usedNativeHeap 
				+ ", Total: " + totalNativeHeap
				+ ", Max: " + max;
		
	}
}
