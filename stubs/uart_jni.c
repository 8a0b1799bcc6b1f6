/*
 * Stand-in for the board's native library libuart_jni, which ships with the board, not here.
 * It holds the natives of com.mellania.uart.Uart and does their work on this machine's files
 * with POSIX calls: a terminal (a serial port, a pty) is set raw at the given baud rate, anything
 * else is read and written as it is.
 */
#include <jni.h>
#include <fcntl.h>
#include <stdlib.h>
#include <termios.h>
#include <unistd.h>

/* The termios speed for a standard rate from 1200 to 115200, else 0. */
static speed_t baud_speed(jint baud)
{
	switch (baud) {
	case 1200: return B1200;
	case 2400: return B2400;
	case 4800: return B4800;
	case 9600: return B9600;
	case 19200: return B19200;
	case 38400: return B38400;
	case 57600: return B57600;
	case 115200: return B115200;
	default: return 0;
	}
}

JNIEXPORT jint JNICALL Java_com_mellania_uart_Uart_openUart(JNIEnv *env, jobject self,
		jstring dev, jint baud)
{
	const char *path = (*env)->GetStringUTFChars(env, dev, NULL);
	int fd = open(path, O_RDWR | O_NOCTTY);
	(*env)->ReleaseStringUTFChars(env, dev, path);
	if (fd < 0 || !isatty(fd))
		return fd;

	struct termios tio;
	speed_t speed = baud_speed(baud);
	if (speed == 0 || tcgetattr(fd, &tio) < 0) {
		close(fd);
		return -1;
	}
	cfmakeraw(&tio);
	tio.c_cflag |= CLOCAL | CREAD;
	tio.c_cc[VMIN] = 1;
	tio.c_cc[VTIME] = 0;
	cfsetispeed(&tio, speed);
	cfsetospeed(&tio, speed);
	if (tcsetattr(fd, TCSANOW, &tio) < 0) {
		close(fd);
		return -1;
	}
	return fd;
}

JNIEXPORT jint JNICALL Java_com_mellania_uart_Uart_closeUart(JNIEnv *env, jobject self, jint fd)
{
	return close(fd);
}

JNIEXPORT jint JNICALL Java_com_mellania_uart_Uart_writeUart(JNIEnv *env, jobject self, jint fd,
		jbyteArray buf, jint length)
{
	jbyte *bytes = (*env)->GetByteArrayElements(env, buf, NULL);
	jint n = write(fd, bytes, length);
	(*env)->ReleaseByteArrayElements(env, buf, bytes, JNI_ABORT);
	return n;
}

JNIEXPORT jint JNICALL Java_com_mellania_uart_Uart_readUart(JNIEnv *env, jobject self, jint fd,
		jbyteArray buf, jint length)
{
	jbyte *bytes = malloc(length);
	jint n = read(fd, bytes, length);
	if (n > 0)
		(*env)->SetByteArrayRegion(env, buf, 0, n, bytes);
	free(bytes);
	return n;
}
