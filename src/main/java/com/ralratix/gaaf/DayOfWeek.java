/*
 * Maps each short day name to its column, from Mon as 1 to Sun as 7.
 */
package com.ralratix.gaaf;

/**
 * Days by their short names; value is the day's column in the hours grid, Monday first.
 */
public enum DayOfWeek {
	Mon(1), Tue(2), Wed(3), Thu(4), Fri(5), Sat(6), Sun(7);

	public final int value;

	DayOfWeek(int value) {
		this.value = value;
	}
}
