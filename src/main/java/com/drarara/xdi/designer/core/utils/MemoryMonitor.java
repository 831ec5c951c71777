package com.drarara.xdi.designer.core.utils;

/**
 * class that monitors the memory
 */
public class MemoryMonitor {
	public static boolean isMemoryLow(int minFreeMemoryPercent) {
		// Get the maximum size of heap in bytes. The heap cannot grow beyond this
		// size. Any attempt will result in an OutOfMemoryError.
		long maxHeap = Runtime.getRuntime().maxMemory();

		// Get the free memory in the currently allocated heap
		long freeHeap = Runtime.getRuntime().freeMemory();

		// Get the used heap
		long usedHeap = Runtime.getRuntime().totalMemory() - freeHeap;

		// Get the amount of free heap memory
		long totalFreeHeap = Runtime.getRuntime().maxMemory() - usedHeap;

		// Heap not yet allocated counts as free. For example, with max 1000 MB, total 600 and free
		// 100, used is 500 and the free percentage is 50.
		double freePercentage = (totalFreeHeap * 100.0) / maxHeap;

		// The bound is inclusive: exactly the threshold counts as low.
		if (freePercentage <= minFreeMemoryPercent) {
			return true;
		}
		return false;
	}

}
