/*
 * Calls usbreaderuhf directly for operations no screen uses: reader info, error codes on corrupted
 * frames, kill, protection and lock commands, erase, EAS, and opening without permission. Each
 * test starts from a reset UhfReader plugged into the application's USB manager, one tag with EPC
 * at rssi 80, and a fresh reader whose Initial must succeed. Assertions read UhfReader's tag
 * memory, its kept commands and its done list to see what reached the reader.
 */
package mideno;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import standin.UhfReader;

/** The driver's calls that no screen makes, as a caller makes them. */
@RunWith(RobolectricTestRunner.class)
public class DriverTest {
	/**
	 * Eight bytes make the tag's EPC four words long.
	 */
	private static final byte[] EPC = { 0x30, 0x08, 0x33, (byte) 0xB2, (byte) 0xDD, (byte) 0xD9, 0x01, 0x40 };
	private usbreaderuhf reader;
	private UhfReader.Tag tag;

	@Before
	public void plugInReader() {
		UhfReader.reset();
		UhfReader.plugIn(RuntimeEnvironment.getApplication());
		tag = UhfReader.addTag(EPC, 80);
		reader = new usbreaderuhf();
		assertTrue(reader.Initial(RuntimeEnvironment.getApplication()));
	}

	@Test
	public void readerInfo() {
		assertEquals(1, reader.ReaderHardware.YW_GetLibVersion());
		// The reader version bytes {0x01, 0x02} are expected back as the big-endian value 0x0102.
		assertEquals(0x0102, reader.ReaderHardware.YW_GetReaderVersion());
		assertArrayEquals(UhfReader.SERIAL, reader.ReaderHardware.YW_GetReaderSerial());
		assertArrayEquals(UhfReader.NUMBER, reader.ReaderHardware.YW_GetReaderNo());
		// a reply with a single data byte
		UhfReader.NUMBER = new byte[] { 0x07 };
		assertArrayEquals(UhfReader.NUMBER, reader.ReaderHardware.YW_GetReaderNo());
	}

	@Test
	public void badRepliesAreErrors() {
		UhfReader.noiseOut = true;
		// A corrupted reply gives -2, while a packet the reader rejects with status 1 gives -1.
		assertEquals(-2, reader.ReaderHardware.YW_Buzzer(1, 1, 1));
		UhfReader.noiseIn = true;
		assertEquals(-1, reader.ReaderHardware.YW_GetReaderVersion());
		// fromHost clears both noise flags after every packet, so each case sets its flag again.
		UhfReader.noiseIn = true;
		assertEquals(-1, reader.ReaderHardware.YW_SetPower(1000));
		// The rejected set-power packet never reached the reader, so power stays at its reset
		// value of 0.
		assertEquals(0, UhfReader.power);
		// a tag that is not there, and a module reply that is lost, fail the tag call
		assertEquals(-1, reader.G2.YW_G2_Write(new byte[] { 1, 2 }, (byte) 3, (byte) 0, 0, new byte[2]));
		UhfReader.noiseOut = true;
		assertNull(reader.G2.YW_G2_Read(EPC, (byte) 3, (byte) 0, (byte) 2, 0));
	}

	@Test
	public void killNeedsTheKillPassword() {
		// UhfReader compares the first four reserved-bank bytes with the password, so 00 00 00 42
		// matches 0x42 and 0x41 does not.
		tag.bank[0][3] = 0x42;
		assertEquals(-2, reader.G2.YW_G2_KillTag(EPC, 0x41));
		assertNotNull(reader.G2.YW_G2_Inventory());
		assertEquals(1, reader.G2.YW_G2_KillTag(EPC, 0x42));
		// A successful kill removes the tag from the field, so inventory then finds nothing.
		assertNull(reader.G2.YW_G2_Inventory());
	}

	@Test
	public void protectLocksTheTag() {
		assertEquals(1, reader.G2.YW_G2_SetProtected(EPC, (byte) 2, (byte) 1, 0));
		// kept stores each command's data after the four-byte access password, keyed by command.
		assertArrayEquals(new byte[] { 0x00, (byte) 0xC0, 0x10 }, tag.kept.get(0x82));
		assertEquals(1, reader.G2.YW_G2_SetReadProtectedWithEPC(EPC, 0));
		assertArrayEquals(new byte[] { 0 }, tag.kept.get(0xE1));
		assertEquals(1, reader.G2.YW_G2_LockUser(EPC, 0, (byte) 20));
		assertArrayEquals(new byte[] { 1, 3, 0, 1, 1, 0x08, 0 }, tag.kept.get(0xD3));
	}

	@Test
	public void eraseZeroesWholeWords() {
		Arrays.fill(tag.bank[3], (byte) 0x55);
		assertEquals(1, reader.G2.YW_G2_Earse(EPC, (byte) 3, (byte) 2, (byte) 5, 0));
		// Bytes 2 to 5 are zeroed and byte 6 is untouched, so the erase covers whole two-byte
		// words.
		assertArrayEquals(new byte[] { 0x55, 0x55, 0, 0, 0, 0, 0x55 }, Arrays.copyOf(tag.bank[3], 7));
	}

	@Test
	public void easAlertsOnceSet() {
		// UhfReader raises an EAS alert only once some tag has a kept EAS command whose first byte
		// is nonzero.
		assertNull(reader.G2.YW_G2_TestEASAlert());
		assertEquals(1, reader.G2.YW_G2_SetEASAlert(EPC, 0, (byte) 1));
		assertNotNull(reader.G2.YW_G2_TestEASAlert());
	}

	@Test
	public void withoutPermissionNothingIsOpened() {
		Application app = RuntimeEnvironment.getApplication();
		UsbManager usb = (UsbManager) app.getSystemService(Context.USB_SERVICE);
		for (UsbDevice device : usb.getDeviceList().values())
			shadowOf(usb).revokePermission(device, app.getPackageName());
		usbreaderuhf first = new usbreaderuhf();
		assertFalse(first.Initial(app));
		assertEquals(-1, first.ReaderHardware.YW_Buzzer(1, 1, 1));
		// The buzzer call returns -1 and nothing reaches the reader, so done stays empty.
		assertTrue(UhfReader.done.isEmpty());
	}

	@Test
	public void tryUsbOpensTheReaderAlone() {
		usbreaderuhf tried = new usbreaderuhf();
		tried.TryUSB(RuntimeEnvironment.getApplication());
		// After TryUSB the test expects both ReaderHardware and G2 to stay null.
		assertNull(tried.ReaderHardware);
		assertNull(tried.G2);
	}
}
