/*
 * Gives application code one entry point to board GPIO pins and serial ports, handing every
 * hardware call to MellaniaCustGpio and Uart. For GPIO, a caller maps each logical ExterGPIOPIN id
 * to a group and pin with setGpioNum, opens the device once, then drives or reads pins by id. The
 * id-to-pin tables and the device handle are static, so all callers and MellaniaCustGpio see the
 * same state. For serial ports, openUart must run before closeTTy, readUart or writeUart, since
 * only it sets the Uart reference they use.
 */
package com.mellania;

import android.util.Log;

import com.mellania.gpio.MellaniaCustGpio;
import com.mellania.uart.Uart;

public class MellaniaManager {
	private static MellaniaManager instance = null;

	private MellaniaManager() {
	}

	/**
	 * 
	 * 创建SignwayManager实例对象
	 * 
	 */
	public static MellaniaManager getInstatnce() {
		// Creates the instance on the first call and returns that same object on every later call.
		if (instance == null) {
			instance = new MellaniaManager();
		}
		return instance;
	}

	/**
	 * -1 marks the device as closed; openGpioDevice and closeGpioDevice switch it between that and
	 * the handle the native open returns.
	 */
	private static int gpioFd = -1;
	/**
	 * Size of both mapping tables, so setGpioNum accepts ids 0 to 99; a larger or negative id
	 * throws ArrayIndexOutOfBoundsException.
	 */
	private static final int GPIOMAXSIZE = 100;

	/**
	 * Logical pin ids 0 to 8, used as indexes into gpioGroup and gpioNum.
	 */
	public class ExterGPIOPIN {
		public static final int SWH5528_J9_PIN1 = 0;
		public static final int SWH5528_J9_PIN7 = 1;
		public static final int SWH5528_J9_PIN8 = 2;
		public static final int SWH5528_J9_PIN9 = 3;
		public static final int SWH5528_J9_PIN11 = 4;
		public static final int SWH5528_J9_PIN15 = 5;
		public static final int SWH5528_J9_PIN23 = 6;
		public static final int SWH5528_J9_PIN24 = 7;
		public static final int SWH5528_J8_VAL = 8;
	}

	public class GPIOGroup {
		public static final int GPIO0 = 0;
		public static final int GPIO1 = 1;
		public static final int GPIO2 = 2;
		public static final int GPIO3 = 3;
		public static final int GPIO4 = 4;
		public static final int GPIO5 = 5;
		public static final int GPIO6 = 6;
		public static final int GPIO7 = 7;
		public static final int GPIO8 = 8;
	}

	/**
	 * Four banks of eight, PA0 to PD7, numbered 0 to 31, which matches the 32 pins per group that
	 * MellaniaCustGpio assumes.
	 */
	public class GPIONum {
		public static final int PA0 = 0;
		public static final int PA1 = 1;
		public static final int PA2 = 2;
		public static final int PA3 = 3;
		public static final int PA4 = 4;
		public static final int PA5 = 5;
		public static final int PA6 = 6;
		public static final int PA7 = 7;
		public static final int PB0 = 8;
		public static final int PB1 = 9;
		public static final int PB2 = 10;
		public static final int PB3 = 11;
		public static final int PB4 = 12;
		public static final int PB5 = 13;
		public static final int PB6 = 14;
		public static final int PB7 = 15;
		public static final int PC0 = 16;
		public static final int PC1 = 17;
		public static final int PC2 = 18;
		public static final int PC3 = 19;
		public static final int PC4 = 20;
		public static final int PC5 = 21;
		public static final int PC6 = 22;
		public static final int PC7 = 23;
		public static final int PD0 = 24;
		public static final int PD1 = 25;
		public static final int PD2 = 26;
		public static final int PD3 = 27;
		public static final int PD4 = 28;
		public static final int PD5 = 29;
		public static final int PD6 = 30;
		public static final int PD7 = 31;
	}

	/**
	 * Indexed by ExterGPIOPIN id and read directly by MellaniaCustGpio. An id never passed to
	 * setGpioNum keeps group 0, pin 0.
	 */
	public static int[] gpioGroup = new int[GPIOMAXSIZE];
	/**
	 * Parallel to gpioGroup: the same index holds that id's pin number within its group.
	 */
	public static int[] gpioNum = new int[GPIOMAXSIZE];

	/**
	 * 设置GPIO编号
	 * <p>
	 * 
	 * @param id
	 *            {@link ExterGPIOPIN}
	 * @param group
	 *            组号，取值范围，
	 *            <ul>
	 *            <li>{@link GPIOGroup}</li>
	 *            <li>有效值为0,1,2,3,4,5,6,7,8</li>
	 *            </ul>
	 * @param num
	 *            组内编号，取值范围，
	 *            <ul>
	 *            <li>{@link GPIONum}</li>
	 *            <li>有效值为0~31</li>
	 *            </ul>
	 * 
	 */
	public void setGpioNum(int id, int group, int num) {
		// Values are stored without range checks; MellaniaCustGpio later combines them as group *
		// 32 + num, so group GPIO2 with PA5 becomes 2 * 32 + 5 = 69.
		gpioGroup[id] = group;
		gpioNum[id] = num;
	}

	/**
	 * 打开GPIO设备
	 */
	public void openGpioDevice() {
		// Opens only once; a repeated call keeps the existing handle and just logs it.
		if (gpioFd < 0) {
			gpioFd = MellaniaCustGpio.openGpioDev(MellaniaCustGpio.GPIO_DEVICE_NAME);
		}
		printD("GPIO", "open gpio device gpioFd = " + gpioFd);
	}

	/**
	 * 关闭GPIO设备
	 */
	public void closeGpioDevice() {
		// Resetting to -1 lets a later openGpioDevice open the device again.
		if (gpioFd > 0) {
			MellaniaCustGpio.closeGpioDev();
			gpioFd = -1;
		}
	}

	/**
	 * 设置GPIO 状态为LOW
	 * 
	 * @param id
	 *            {@link ExterGPIOPIN}
	 */
	public void setLowGpio(int id) {
		// Passes the logical id, not a pin number; MellaniaCustGpio resolves it through gpioGroup
		// and gpioNum.
		MellaniaCustGpio.setGpioStatus(gpioFd, id, MellaniaCustGpio.GPIOLOWDEFAULT);
	}

	/**
	 * 设置GPIO状态为HIGH
	 * 
	 * @param id
	 *            {@link ExterGPIOPIN}
	 */
	public void setHighGpio(int id) {
		MellaniaCustGpio.setGpioStatus(gpioFd, id, MellaniaCustGpio.GPIOHIGHDEFAULT);
	}

	/**
	 * 获取GPIO状态
	 * 
	 * @param id
	 *            {@link ExterGPIOPIN}
	 */
	public int getGpioStatus(int id) {
		return MellaniaCustGpio.getGpioStatus(gpioFd, id);
	}

	/**
	 * Null until openUart runs; closeTTy, readUart and writeUart dereference it, so calling them
	 * first throws NullPointerException.
	 */
	private Uart rtd_uart;
	/**
	 * Device paths to pass as the dev argument of openUart.
	 */
	public static final String ttyS1 = "/dev/ttyS1";
	public static final String ttyS2 = "/dev/ttyS2";

	/**
	 * 打开串口
	 * 
	 * @param dev
	 *            设备位置
	 * @param baud
	 *            波特率
	 * @return -1 打开失败
	 */
	public int openUart(String dev, int baud) {
		// Every call fetches the same shared Uart, so several ports opened here share one object
		// and differ only by fd.
		rtd_uart = Uart.getUartInstance();
		int fd = rtd_uart.openUart(dev, baud);
		// Any negative native result becomes -1; otherwise the fd is returned for use with the
		// read, write and close calls.
		if (fd < 0)
			return -1;
		return fd;
	}

	/**
	 * 关闭串口
	 *
	 * @param fd
	 *            串口句柄
	 */
	public void closeTTy(int fd) {
		// Only positive handles are closed; the -1 assignment changes only this local copy, so the
		// caller's own fd variable keeps its old value.
		if (fd > 0) {
			rtd_uart.closeUart(fd);
			fd = -1;
		}
	}

	/**
	 * 串口写数据，写入整个wbuf
	 *
	 * @param wbuf
	 *            写缓冲区
	 */
	public int writeUart(int fd, byte[] wbuf, int length) {
		return rtd_uart.writeUart(fd, wbuf, wbuf.length);
	}

	/**
	 * 串口读数据
	 *
	 * @param rbuf
	 *            读缓冲区
	 * @param length
	 *            读的长度
	 */
	public int readUart(int fd, byte[] rbuf, int length) {
		return rtd_uart.readUart(fd, rbuf, length);
	}

	/**
	 * Writes at debug level to logcat under the given tag.
	 */
	private static void printD(String TAG, String msg) {
		Log.d(TAG, msg);
	}
}
