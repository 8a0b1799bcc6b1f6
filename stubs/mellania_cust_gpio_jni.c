/*
 * Stand-in for the board's native library libmellania_cust_gpio_jni and the driver behind
 * /dev/mellania_gpio, which ship with the board, not here. It holds only the natives that
 * com.mellania.gpio.MellaniaCustGpio calls, over a pin bank kept in memory: 9 groups of 32 pins,
 * each with a requested flag and a level that stays once set, across free, close and reopen.
 */
#include <jni.h>

#define GPIO_COUNT (9 * 32)

/* the numbers of MellaniaCustGpio.SWCustGpioCMD */
enum {
    SW_REQUEST_GPIO = 0,
    SW_SET_GPIO_OUTPUT = 1,
    SW_GET_GPIO_VALUE = 4,
    SW_FREE_GPIO = 5,
};

static int device_open;
static int requested[GPIO_COUNT];
static int level[GPIO_COUNT];

JNIEXPORT jint JNICALL Java_com_mellania_gpio_MellaniaCustGpio_CustGpioOpen(JNIEnv *env,
        jclass cls, jstring gpio_id)
{
    device_open = 1;
    return 1;
}

JNIEXPORT jint JNICALL Java_com_mellania_gpio_MellaniaCustGpio_CustGpioClose(JNIEnv *env,
        jclass cls)
{
    device_open = 0;
    return 0;
}

JNIEXPORT jint JNICALL Java_com_mellania_gpio_MellaniaCustGpio_CustGpioIOCtrl(JNIEnv *env,
        jclass cls, jint rw_flag, jint gpio, jstring label, jint inter, jint value)
{
    if (!device_open || gpio < 0 || gpio >= GPIO_COUNT)
        return -1;
    if (rw_flag == SW_REQUEST_GPIO) {
        if (requested[gpio])
            return -1;
        requested[gpio] = 1;
        return 0;
    }
    if (!requested[gpio])
        return -1;
    switch (rw_flag) {
    case SW_SET_GPIO_OUTPUT:
        level[gpio] = value != 0;
        return 0;
    case SW_GET_GPIO_VALUE:
        return level[gpio];
    case SW_FREE_GPIO:
        requested[gpio] = 0;
        return 0;
    default:
        return -1;
    }
}
