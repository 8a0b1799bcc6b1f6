/*
 * Java front for the native serial-port library: getUartInstance hands out one shared instance
 * whose synchronized methods open, close, read and write ports by the int fd that openUart
 * returns.
 */
package com.mellania.uart;

public class Uart {
	static {
		System.loadLibrary("uart_jni");
	}

	public native synchronized int openUart(String dev, int baud);
	
	public native synchronized int closeUart(int fd);
	
	public native synchronized int readUart(int fd, byte[] buf, int length);
	
	public native synchronized int writeUart(int fd, byte[] buf, int length);

	private static Uart mUart = null;
	public static final int serialTTySBaud = 115200;

	public static Uart getUartInstance() {
		if (mUart == null) {
			mUart = new Uart();
		}
		return mUart;
	}
}
