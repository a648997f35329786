/*
 * Holds one notification's schedule and text, and writes or reads it as a fixed sequence: mode,
 * interval, trigger time, six flagged strings, then twelve date ints. readFrom reads in exactly
 * writeTo's order, so a field added, dropped or moved in one method must change in the other, or
 * every later field and record in the stream is misread.
 */
package com.velrara.notification;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * One saved local notification: what LocalPushNotification keeps per key and writes to its file,
 * one record after another behind the count.
 */
public class TianMaNotification {
	public int mode;	// 0 one-shot, 1 repeating
	public int mInterval;	// seconds
	public long triggerTime;
	public String mTodoKey;
	public String mMessage;
	public String mDesc;
	public String mUserData;
	public String entry;
	public String pkg;
	public int year, month, day, hour, minute, second;
	public int endYear, endMonth, endDay, endHour, endMinute, endSecond;

	/**
	 * Writes 4+4+8 bytes, then per string a flag byte plus writeUTF's two-byte length and bytes,
	 * then 12 ints; with all strings null a record takes 16+6+48 = 70 bytes.
	 */
	public void writeTo(DataOutputStream dos) throws IOException {
		dos.writeInt(mode);
		dos.writeInt(mInterval);
		dos.writeLong(triggerTime);
		writeString(dos, mTodoKey);
		writeString(dos, mMessage);
		writeString(dos, mDesc);
		writeString(dos, mUserData);
		writeString(dos, entry);
		writeString(dos, pkg);
		// Start fields come before end fields, the same order readFrom uses.
		int[] times = {year, month, day, hour, minute, second, endYear, endMonth, endDay, endHour, endMinute, endSecond};
		for (int t : times)
			dos.writeInt(t);
	}

	/**
	 * Overwrites this object's fields in place; if the stream ends early, DataInputStream throws
	 * EOFException and the fields already read stay changed.
	 */
	public void readFrom(DataInputStream dis) throws IOException {
		mode = dis.readInt();
		mInterval = dis.readInt();
		triggerTime = dis.readLong();
		mTodoKey = readString(dis);
		mMessage = readString(dis);
		mDesc = readString(dis);
		mUserData = readString(dis);
		entry = readString(dis);
		pkg = readString(dis);
		year = dis.readInt();
		month = dis.readInt();
		day = dis.readInt();
		hour = dis.readInt();
		minute = dis.readInt();
		second = dis.readInt();
		endYear = dis.readInt();
		endMonth = dis.readInt();
		endDay = dis.readInt();
		endHour = dis.readInt();
		endMinute = dis.readInt();
		endSecond = dis.readInt();
	}

	// A flag before each string lets null come back as null.
	private static void writeString(DataOutputStream dos, String s) throws IOException {
		dos.writeBoolean(s != null);
		if (s != null)
			dos.writeUTF(s);
	}

	private static String readString(DataInputStream dis) throws IOException {
		return dis.readBoolean() ? dis.readUTF() : null;
	}
}
