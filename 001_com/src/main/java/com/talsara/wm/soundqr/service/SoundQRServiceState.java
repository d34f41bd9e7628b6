/*
 * Holds process-wide static state shared by the service and the receivers: the current state code,
 * plus three rolling lists with the count, time and ID of the most recent extractions. Every
 * accessor is synchronized on the class, so calls from the main thread and from receivers do not
 * interleave. Codes 0 to 3 are states; 4 and 5 are commands carried in intents, and
 * getSqrStringState names both kinds.
 */
package com.talsara.wm.soundqr.service;

import java.util.ArrayList;

public class SoundQRServiceState {
	/**
	 * Starts at FINISH, which is the only state in which onStartCommand accepts a READY command.
	 */
	private static int sqrState = SoundQRServiceState.STATE_FINISH;
	private static ArrayList<Integer> sqrCountList;
	private static ArrayList<String> sqrTimeList;
	private static ArrayList<String> sqrIdList;

	public static final int STATE_READY = 0;
	public static final int STATE_EXTRACT = 1;
	public static final int STATE_PAUSE = 2;
	public static final int STATE_FINISH = 3;
	public static final int START_EXTRACT = 4;
	public static final int STOP_EXTRACT = 5;


	public synchronized static void addSQRCount(int value) {
		if (sqrCountList == null)
			sqrCountList = new ArrayList<Integer>();

		// Drops the oldest entries until nine remain, then adds one. At size 10 the loop runs once
		// (0 <= 0), so the list stays at 10 and never grows past that through these methods.
		for (int i = 0; i <= sqrCountList.size() - 10; i++) {
			sqrCountList.remove(0);
		}
		sqrCountList.add(value);
	}

	public synchronized static void addSQRId(String value) {
		if (sqrIdList == null)
			sqrIdList = new ArrayList<String>();

		for (int i = 0; i <= sqrIdList.size() - 10; i++) {
			sqrIdList.remove(0);
		}
		sqrIdList.add(value);
	}

	public synchronized static void addSQRTime(String value) {
		if (sqrTimeList == null)
			sqrTimeList = new ArrayList<String>();

		for (int i = 0; i <= sqrTimeList.size() - 10; i++) {
			sqrTimeList.remove(0);
		}
		sqrTimeList.add(value);
	}

	/**
	 * Returns the stored list itself, not a copy, so callers see later additions and any change
	 * they make alters the shared state.
	 */
	public synchronized static ArrayList<Integer> getSQRCountList() {
		if (sqrCountList == null)
			sqrCountList = new ArrayList<Integer>();

		return sqrCountList;
	}

	public synchronized static ArrayList<String> getSQRIdList() {
		if (sqrIdList == null)
			sqrIdList = new ArrayList<String>();

		return sqrIdList;
	}

	public synchronized static ArrayList<String> getSQRTimeList() {
		if (sqrTimeList == null)
			sqrTimeList = new ArrayList<String>();

		return sqrTimeList;
	}

	public synchronized static void setSqrState(int state) {
		sqrState = state;
	}

	public synchronized static int getSqrState() {
		return sqrState;
	}

	/**
	 * Unknown codes map to "invalid state".
	 */
	public synchronized static String getSqrStringState() {
		String strState = "";
		switch (sqrState) {
			case STATE_READY:
				strState = "READY";
				break;
			case STATE_PAUSE:
				strState = "PAUSE";
				break;
			case STATE_EXTRACT:
				strState = "EXTRACT";
				break;
			case STATE_FINISH:
				strState = "FINISH";
				break;
			case START_EXTRACT:
				strState = "START_EXTRACT";
				break;
			case STOP_EXTRACT:
				strState = "STOP_EXTRACT";
				break;
			default:
				strState = "invalid state";
		}
		return strState;
	}
}
