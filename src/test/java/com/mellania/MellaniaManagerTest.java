/*
 * Tests the manager singleton under Robolectric through its GPIO and UART calls. The GPIO tests
 * map an exterior pin id to a group and pin with setGpioNum, open the device, drive a level, and
 * read it back with getGpioStatus. The UART tests use temporary files as ports to check open
 * failures, write counts, file contents and read-back. Mapping must come before open, and a level
 * is only read while the device is open.
 */
package com.mellania;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.mellania.MellaniaManager.ExterGPIOPIN;
import com.mellania.MellaniaManager.GPIOGroup;
import com.mellania.MellaniaManager.GPIONum;
import com.mellania.uart.Uart;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The library's jobs as an app calls them. The GPIO state is static and lives across tests, so
 * each test opens the device and sets what it reads.
 */
@RunWith(RobolectricTestRunner.class)
public class MellaniaManagerTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Every test shares this one instance from getInstatnce, so mappings made by earlier tests may
	 * still be in place.
	 */
	private final MellaniaManager manager = MellaniaManager.getInstatnce();

	@Test
	public void mappedIdsKeepTheirOwnPinsAndShareAGpio() {
		manager.setGpioNum(ExterGPIOPIN.SWH5528_J9_PIN1, GPIOGroup.GPIO0, GPIONum.PA3);
		manager.setGpioNum(ExterGPIOPIN.SWH5528_J9_PIN7, GPIOGroup.GPIO3, GPIONum.PD7);
		manager.openGpioDevice();
		manager.setHighGpio(ExterGPIOPIN.SWH5528_J9_PIN1);
		manager.setLowGpio(ExterGPIOPIN.SWH5528_J9_PIN7);
		assertEquals(1, manager.getGpioStatus(ExterGPIOPIN.SWH5528_J9_PIN1));
		assertEquals(0, manager.getGpioStatus(ExterGPIOPIN.SWH5528_J9_PIN7));

		// group 1 pin 37 and group 2 pin 5 are both gpio 69
		manager.setGpioNum(ExterGPIOPIN.SWH5528_J9_PIN8, GPIOGroup.GPIO1, 37);
		// This maps to the same gpio as PIN8, so a level written through one id is read through
		// the other.
		manager.setGpioNum(ExterGPIOPIN.SWH5528_J9_PIN9, GPIOGroup.GPIO2, GPIONum.PA5);
		manager.setHighGpio(ExterGPIOPIN.SWH5528_J9_PIN8);
		assertEquals(1, manager.getGpioStatus(ExterGPIOPIN.SWH5528_J9_PIN9));
		manager.setLowGpio(ExterGPIOPIN.SWH5528_J9_PIN9);
		assertEquals(0, manager.getGpioStatus(ExterGPIOPIN.SWH5528_J9_PIN8));
	}

	@Test
	public void closedGpioDeviceReadsMinusOneUntilReopened() {
		manager.setGpioNum(ExterGPIOPIN.SWH5528_J9_PIN11, GPIOGroup.GPIO4, GPIONum.PB2);
		manager.openGpioDevice();
		manager.setHighGpio(ExterGPIOPIN.SWH5528_J9_PIN11);
		manager.closeGpioDevice();
		// After closing, reads give -1 instead of the level, but reopening at the next step reads
		// 1 again, so the level set before closing is kept.
		assertEquals(-1, manager.getGpioStatus(ExterGPIOPIN.SWH5528_J9_PIN11));
		manager.openGpioDevice();
		assertEquals(1, manager.getGpioStatus(ExterGPIOPIN.SWH5528_J9_PIN11));
	}

	@Test
	public void drivesAPinLowAndHigh() {
		manager.setGpioNum(ExterGPIOPIN.SWH5528_J9_PIN15, GPIOGroup.GPIO8, GPIONum.PD7);
		manager.openGpioDevice();
		manager.setLowGpio(ExterGPIOPIN.SWH5528_J9_PIN15);
		assertEquals(0, manager.getGpioStatus(ExterGPIOPIN.SWH5528_J9_PIN15));
		manager.setHighGpio(ExterGPIOPIN.SWH5528_J9_PIN15);
		assertEquals(1, manager.getGpioStatus(ExterGPIOPIN.SWH5528_J9_PIN15));
	}

	@Test
	public void readsAnUnmappedIdAtGroupZeroPinZero() {
		manager.setGpioNum(ExterGPIOPIN.SWH5528_J9_PIN24, GPIOGroup.GPIO0, GPIONum.PA0);
		manager.openGpioDevice();
		manager.setHighGpio(ExterGPIOPIN.SWH5528_J9_PIN24);
		// J8_VAL is never mapped here, and the test relies on it reading group 0 pin PA0, which
		// PIN24 drives.
		assertEquals(1, manager.getGpioStatus(ExterGPIOPIN.SWH5528_J8_VAL));
		manager.setLowGpio(ExterGPIOPIN.SWH5528_J9_PIN24);
		assertEquals(0, manager.getGpioStatus(ExterGPIOPIN.SWH5528_J8_VAL));
	}

	@Test
	public void opensAFileAndClosesIt() throws Exception {
		// The path does not exist, so open gives -1.
		assertEquals(-1, manager.openUart(tmp.getRoot() + "/no-such-tty", Uart.serialTTySBaud));
		int fd = manager.openUart(tmp.newFile().getPath(), Uart.serialTTySBaud);
		// A positive descriptor means the open succeeded.
		assertTrue(fd > 0);
		manager.closeTTy(fd);
		// Writing through a descriptor after closeTTy must fail with -1.
		assertEquals(-1, manager.writeUart(fd, new byte[] { 1 }, 1));
	}

	@Test
	public void writesBytesToThePort() throws Exception {
		File port = tmp.newFile();
		// The trailing zero byte checks that a NUL is written like any other byte, since the
		// length is passed explicitly.
		byte[] data = { 'A', 'T', '\r', '\n', 0 };
		int fd = manager.openUart(port.getPath(), Uart.serialTTySBaud);
		assertEquals(data.length, manager.writeUart(fd, data, data.length));
		manager.closeTTy(fd);
		// The file is read only after closeTTy, so all written bytes are checked.
		assertArrayEquals(data, Files.readAllBytes(port.toPath()));
	}

	@Test
	public void readsBytesFromThePort() throws Exception {
		File port = tmp.newFile();
		byte[] data = { 'O', 'K', '\r', '\n' };
		int writer = manager.openUart(port.getPath(), Uart.serialTTySBaud);
		manager.writeUart(writer, data, data.length);
		// A second, separate descriptor on the same file is expected to read from the start, where
		// the writer left four bytes.
		int reader = manager.openUart(port.getPath(), Uart.serialTTySBaud);
		byte[] buf = new byte[16];
		// The buffer holds 16 bytes, but the return is the count actually read, 4.
		assertEquals(data.length, manager.readUart(reader, buf, buf.length));
		assertArrayEquals(data, Arrays.copyOf(buf, data.length));
		manager.closeTTy(reader);
		manager.closeTTy(writer);
	}
}
