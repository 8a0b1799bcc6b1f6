/*
 * Turns a logical pin id into native GPIO driver calls. The id is looked up in MellaniaManager's
 * static gpioGroup and gpioNum tables, folded into one global pin number, and passed with a
 * command code to the native ioctl wrapper. Each public read or write wraps its action between a
 * request and a free of that pin.
 */
package com.mellania.gpio;

import com.mellania.MellaniaManager;

public final class MellaniaCustGpio {
    static {
        // Runs when the class is first used; if the library cannot be found, class initialization
        // fails with UnsatisfiedLinkError.
        System.loadLibrary("mellania_cust_gpio_jni");
    }

    public final static String GPIO_DEVICE_NAME = "/dev/mellania_gpio";
    public static final int GPIOLOWDEFAULT = 0;
    public static final int GPIOHIGHDEFAULT = 1;

    /* CMD */
    private static final class SWCustGpioCMD {
        public static final int SW_REQUEST_GPIO = 0;
        public static final int SW_SET_GPIO_OUTPUT = 1;
        public static final int SW_SET_GPIO_INPUT = 2;
        public static final int SW_SET_GPIO_VALUE = 3;
        public static final int SW_GET_GPIO_VALUE = 4;
        public static final int SW_FREE_GPIO = 5;
    }

    /**
     * Being static synchronized, these native calls lock the class object, so only one of them
     * runs at a time.
     */
    private native static synchronized int CustGpioInit();

    private native static synchronized int CustGpioOpen(String gpio_id);

    private native static synchronized int CustGpioClose();

    private native static synchronized int CustGpioRead();

    private native static synchronized int CustGpioWrite();

    private native static synchronized int CustGpioIOCtrl(int rw_flag, int gpio,
            String label, int inter, int value);

    private static int gpioIoctl(int fd, int rw_flag, int group,
                                 int num, int value) {
        // Sent as inter, together with a constant blank label, on every call.
        int inter = 0;
        // each group holds 32 pins
        int cur_gpio = group * 32 + num;
        // Example: group 1 with num 3 gives 1 * 32 + 3 = 35.
        return CustGpioIOCtrl(rw_flag, cur_gpio, " ", inter, value);
    }

    public static int openGpioDev(String gpio_id) {
        return CustGpioOpen(gpio_id);
    }

    public static void closeGpioDev() {
        CustGpioClose();
    }

    /**
     * Request, read and free run in this order on each call, so every read releases the pin it
     * requested.
     */
    public static int getGpioStatus(int gpioFd, int id) {
        requestGpioPin(gpioFd, id);
        int status = getGpioValue(gpioFd, id);
        freeGpioPin(gpioFd, id);
        return status;
    }

    public static void setGpioStatus(int gpioFd, int id, int value) {
        requestGpioPin(gpioFd, id);
        setGpioValue(gpioFd, id, value);
        freeGpioPin(gpioFd, id);
    }

    /**
     * The id indexes the tables filled by MellaniaManager.setGpioNum.
     */
    private static int getGpioValue(int gpioFd, int id) {
        // Sends 1 as the value argument; the pin state comes back as the native call's return
        // value.
        return gpioIoctl(gpioFd, SWCustGpioCMD.SW_GET_GPIO_VALUE,
                MellaniaManager.gpioGroup[id], MellaniaManager.gpioNum[id], 1);
    }

    private static void setGpioValue(int gpioFd, int id, int value) {
        // Sends the set-output command carrying the caller's value, GPIOLOWDEFAULT or
        // GPIOHIGHDEFAULT from MellaniaManager; the native result is discarded.
        gpioIoctl(gpioFd, SWCustGpioCMD.SW_SET_GPIO_OUTPUT,
                MellaniaManager.gpioGroup[id], MellaniaManager.gpioNum[id], value);
    }

    private static void requestGpioPin(int gpioFd, int id) {
        gpioIoctl(gpioFd, SWCustGpioCMD.SW_REQUEST_GPIO,
                MellaniaManager.gpioGroup[id], MellaniaManager.gpioNum[id], 1);
    }

    private static void freeGpioPin(int gpioFd, int id) {
        gpioIoctl(gpioFd, SWCustGpioCMD.SW_FREE_GPIO,
                MellaniaManager.gpioGroup[id], MellaniaManager.gpioNum[id], 1);
    }
}
