package com.mellania;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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
 * The library's jobs as an app calls them.
 */
@RunWith(RobolectricTestRunner.class)
public class MellaniaManagerTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private final MellaniaManager manager = MellaniaManager.getInstatnce();

	@Test
	public void opensAFileAndClosesIt() throws Exception {
		assertEquals(-1, manager.openUart(tmp.getRoot() + "/no-such-tty", Uart.serialTTySBaud));
		int fd = manager.openUart(tmp.newFile().getPath(), Uart.serialTTySBaud);
		assertTrue(fd > 0);
		manager.closeTTy(fd);
		assertEquals(-1, manager.writeUart(fd, new byte[] { 1 }, 1));
	}

	@Test
	public void writesBytesToThePort() throws Exception {
		File port = tmp.newFile();
		byte[] data = { 'A', 'T', '\r', '\n', 0 };
		int fd = manager.openUart(port.getPath(), Uart.serialTTySBaud);
		assertEquals(data.length, manager.writeUart(fd, data, data.length));
		manager.closeTTy(fd);
		assertArrayEquals(data, Files.readAllBytes(port.toPath()));
	}

	@Test
	public void readsBytesFromThePort() throws Exception {
		File port = tmp.newFile();
		byte[] data = { 'O', 'K', '\r', '\n' };
		int writer = manager.openUart(port.getPath(), Uart.serialTTySBaud);
		manager.writeUart(writer, data, data.length);
		int reader = manager.openUart(port.getPath(), Uart.serialTTySBaud);
		byte[] buf = new byte[16];
		assertEquals(data.length, manager.readUart(reader, buf, buf.length));
		assertArrayEquals(data, Arrays.copyOf(buf, data.length));
		manager.closeTTy(reader);
		manager.closeTTy(writer);
	}
}
