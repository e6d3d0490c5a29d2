/*
 * STAND-IN for the UHF RFID reader on USB HID (vendor 0x0471, product 0x124A). It is not the
 * device: a small model of it, written from the driver in src/main/java/mideno, that lets the app
 * run under Robolectric. It keeps RF power, the inventory threshold, what it was told to do
 * (buzzer, LED) and a field of EPC Gen2 tags with their memory, so a test or a run can see them.
 */
package standin;

import android.content.Context;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

public class UhfReader {
	public static final byte[] VERSION = { 0x01, 0x02 };
	public static final byte[] SERIAL = { 0x59, 0x57, 0x00, 0x00, 0x12, 0x34 };
	public static byte[] NUMBER;

	public static int power;
	public static int threshold;
	/** What the reader was told to do, e.g. "buzzer 2,2,1" or "led 1,2,2,1,0". */
	public static final List<String> done = new ArrayList<String>();
	/** Line noise: flips a bit of the next packet to the reader (it answers status 1), or from it. */
	public static boolean noiseIn, noiseOut;
	/** Garbles the end of every tag-module frame inside otherwise sound packets, until reset. */
	public static boolean garbled;
	/** The tags in the reader's field. */
	public static final List<Tag> field = new ArrayList<Tag>();

	private static final ByteArrayOutputStream packet = new ByteArrayOutputStream();
	private static final LinkedList<byte[]> replyFrames = new LinkedList<byte[]>();
	private static int nextTag;
	private static Tag selected;

	/** An EPC Gen2 tag: banks 0 reserved (kill and access passwords), 1 EPC, 2 TID, 3 user. */
	public static class Tag {
		public final byte[][] bank = { new byte[8], new byte[36], new byte[12], new byte[64] };
		public int rssi;
		/** The lock, read protection, permalock and EAS commands the tag was given, by command. */
		public final Map<Integer, byte[]> kept = new HashMap<Integer, byte[]>();

		public byte[] epc() {
			int words = (bank[1][2] & 0xFF) >> 3;
			return Arrays.copyOfRange(bank[1], 4, 4 + words * 2);
		}

		byte[] pcEpc() {
			return Arrays.copyOfRange(bank[1], 2, 4 + epc().length);
		}
	}

	public static synchronized void reset() {
		power = 0;
		threshold = 0;
		noiseIn = noiseOut = garbled = false;
		NUMBER = new byte[] { 0x00, 0x01 };
		done.clear();
		field.clear();
		packet.reset();
		replyFrames.clear();
		nextTag = 0;
		selected = null;
	}

	/** Puts a tag with this EPC (whole words) and signal strength into the field. */
	public static synchronized Tag addTag(byte[] epc, int rssi) {
		Tag tag = new Tag();
		tag.rssi = rssi;
		tag.bank[1][2] = (byte) ((epc.length / 2) << 3);
		System.arraycopy(epc, 0, tag.bank[1], 4, epc.length);
		for (int i = 0; i < tag.bank[2].length; i++)
			tag.bank[2][i] = (byte) (0xE2 + i);
		field.add(tag);
		return tag;
	}

	/** Plugs the reader into this context's USB manager, with permission granted. */
	public static void plugIn(Context context) {
		UsbInterface hid = new UsbInterface(0, 0, "HID", UsbConstants.USB_CLASS_HID, 0, 0);
		hid.setEndpoints(new UsbEndpoint[] {
				new UsbEndpoint(0x81, UsbConstants.USB_ENDPOINT_XFER_INT, 64, 1),
				new UsbEndpoint(0x01, UsbConstants.USB_ENDPOINT_XFER_INT, 64, 1) });
		UsbConfiguration config = new UsbConfiguration(1, "HID", 0x80, 50);
		config.setInterfaces(new UsbInterface[] { hid });
		UsbDevice device = new UsbDevice.Builder("/dev/bus/usb/001/002", 0x0471, 0x124A, 0, 0, 0,
				"mideno", "UHF reader", "1.0", new UsbConfiguration[] { config }, "0001",
				false, false, false, false, false).build(new IUsbSerialReader.Default());
		UsbManager manager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
		shadowOf(manager).addOrUpdateUsbDevice(device, true);
	}

	/** A 64-byte frame from the host: byte 0 counts the bytes that follow; under 63 ends a packet. */
	static synchronized void fromHost(byte[] frame) {
		int count = frame[0];
		packet.write(frame, 1, count);
		if (count < 63) {
			byte[] p = packet.toByteArray();
			packet.reset();
			if (noiseIn)
				p[p.length - 1] ^= 1;
			byte[] reply = answer(p);
			if (noiseOut)
				reply[reply.length - 1] ^= 1;
			noiseIn = noiseOut = false;
			for (int i = 0; i <= reply.length / 63; i++) {
				int n = Math.min(63, reply.length - i * 63);
				byte[] out = new byte[64];
				out[0] = (byte) n;
				System.arraycopy(reply, i * 63, out, 1, n);
				replyFrames.add(out);
			}
		}
	}

	/** The next reply frame for the host, or null when the reader has nothing to say. */
	static synchronized byte[] toHost() {
		return replyFrames.poll();
	}

	private static byte[] answer(byte[] p) {
		int len = p.length < 6 ? -1 : ((p[0] & 0xFF) << 8) | (p[1] & 0xFF);
		byte xor = 0;
		for (byte b : p)
			xor ^= b;
		if (len != p.length || xor != 0)
			return reply(p, 1, new byte[0]);
		byte[] d = Arrays.copyOfRange(p, 5, len - 1);
		switch (p[4]) {
		case 0x04:
			return reply(p, 0, VERSION);
		case 0x05:
			return reply(p, 0, SERIAL);
		case 0x06:
			done.add("buzzer " + join(d));
			return reply(p, 0, new byte[0]);
		case 0x07:
			done.add("led " + join(d));
			return reply(p, 0, new byte[0]);
		case 0x08:
			return reply(p, 0, NUMBER);
		case (byte) 0xF8:
			if (d.length == 0 || (d[0] != 1 && d[0] != 2))
				break;
			if (d.length == 3) {
				int value = ((d[1] & 0xFF) << 8) | (d[2] & 0xFF);
				if (d[0] == 1)
					power = value;
				else
					threshold = value;
				return reply(p, 0, new byte[0]);
			}
			int value = d[0] == 1 ? power : threshold;
			return reply(p, 0, new byte[] { d[0], (byte) (value >> 8), (byte) value });
		case (byte) 0xF7:
			byte[] f = module(d);
			if (garbled)
				f[f.length - 1] = 0;
			return reply(p, 0, f);
		}
		return reply(p, 2, new byte[0]);
	}

	/** [length high, length low, reader id (2), command, status, data..., xor] */
	private static byte[] reply(byte[] p, int status, byte[] data) {
		int len = data.length + 7;
		byte[] r = new byte[len];
		r[0] = (byte) (len >> 8);
		r[1] = (byte) len;
		r[2] = p.length > 3 ? p[2] : 0;
		r[3] = p.length > 3 ? p[3] : 0;
		r[4] = p.length > 4 ? p[4] : 0;
		r[5] = (byte) status;
		System.arraycopy(data, 0, r, 6, data.length);
		for (int i = 0; i < len - 1; i++)
			r[len - 1] ^= r[i];
		return r;
	}

	/** A tag-module frame: BB, type, command, length (2), payload, checksum, 7E. */
	private static byte[] module(byte[] f) {
		if (f.length < 7 || f[0] != (byte) 0xBB || f[f.length - 1] != 0x7E)
			return frame(0xFF, new byte[] { 0x17 });
		int n = ((f[3] & 0xFF) << 8) | (f[4] & 0xFF);
		if (n + 7 != f.length || sum(f, n) != f[f.length - 2])
			return frame(0xFF, new byte[] { 0x17 });
		byte[] d = Arrays.copyOfRange(f, 5, 5 + n);
		int cmd = f[2] & 0xFF;
		switch (cmd) {
		case 0x22:
			if (field.isEmpty())
				return frame(0xFF, new byte[] { 0x15 });
			Tag tag = field.get(nextTag++ % field.size());
			byte[] pcEpc = tag.pcEpc();
			int crc = crc16(pcEpc);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			out.write(tag.rssi);
			out.write(pcEpc, 0, pcEpc.length);
			out.write(crc >> 8);
			out.write(crc);
			return frame(cmd, out.toByteArray());
		case 0x0C:
			selected = null;
			int from = d.length < 7 ? 0 : (((d[3] & 0xFF) << 8) | (d[4] & 0xFF)) / 8;
			int to = d.length < 7 ? 0 : from + (d[5] & 0xFF) / 8;
			for (Tag each : field) {
				byte[] mem = each.bank[d[0] & 0x03];
				if (d.length >= 7 && 7 + to - from <= d.length && to <= mem.length
						&& Arrays.equals(Arrays.copyOfRange(mem, from, to), Arrays.copyOfRange(d, 7, 7 + to - from))) {
					selected = each;
					return frame(cmd, new byte[] { 0 });
				}
			}
			return frame(0xFF, new byte[] { 0x09 });
		case 0x12:
			return frame(cmd, new byte[] { 0 });
		case 0xE4:
			for (Tag each : field) {
				byte[] eas = each.kept.get(0xE3);
				if (eas != null && eas.length > 0 && eas[0] != 0)
					return frame(cmd, new byte[] { 0 });
			}
			return frame(0xFF, new byte[] { 0x1D });
		}
		if (selected == null || !field.contains(selected) || d.length < 4)
			return frame(0xFF, new byte[] { 0x09 });
		byte[] selectedPcEpc = selected.pcEpc();
		ByteArrayOutputStream ack = new ByteArrayOutputStream();
		ack.write(selectedPcEpc.length);
		ack.write(selectedPcEpc, 0, selectedPcEpc.length);
		switch (cmd) {
		case 0x39:
		case 0x49:
			if (d.length < 9)
				break;
			byte[] mem = selected.bank[d[4] & 0x03];
			int start = (((d[5] & 0xFF) << 8) | (d[6] & 0xFF)) * 2;
			int count = (((d[7] & 0xFF) << 8) | (d[8] & 0xFF)) * 2;
			if (start + count > mem.length || (cmd == 0x49 && 9 + count > d.length))
				return frame(0xFF, new byte[] { (byte) 0xA3 });
			if (cmd == 0x39) {
				ack.write(mem, start, count);
			} else {
				System.arraycopy(d, 9, mem, start, count);
				ack.write(0);
			}
			return frame(cmd, ack.toByteArray());
		case 0x65:
			if (!Arrays.equals(Arrays.copyOf(d, 4), Arrays.copyOf(selected.bank[0], 4)))
				return frame(0xFF, new byte[] { 0x16 });
			field.remove(selected);
			ack.write(0);
			return frame(cmd, ack.toByteArray());
		case 0x82:
		case 0xE1:
		case 0xD3:
		case 0xE3:
			selected.kept.put(cmd, Arrays.copyOfRange(d, 4, d.length));
			ack.write(0);
			return frame(cmd, ack.toByteArray());
		}
		return frame(0xFF, new byte[] { 0x17 });
	}

	private static byte[] frame(int cmd, byte[] payload) {
		int n = payload.length;
		byte[] f = new byte[n + 7];
		f[0] = (byte) 0xBB;
		f[1] = 0x01;
		f[2] = (byte) cmd;
		f[3] = (byte) (n >> 8);
		f[4] = (byte) n;
		System.arraycopy(payload, 0, f, 5, n);
		f[n + 5] = sum(f, n);
		f[n + 6] = 0x7E;
		return f;
	}

	/** The low byte of the sum from the command through the payload. */
	private static byte sum(byte[] f, int n) {
		int s = 0;
		for (int i = 2; i < 5 + n; i++)
			s += f[i];
		return (byte) s;
	}

	/** The CRC-16 that a Gen2 tag sends after its PC and EPC. */
	private static int crc16(byte[] data) {
		int crc = 0xFFFF;
		for (byte b : data) {
			crc ^= (b & 0xFF) << 8;
			for (int i = 0; i < 8; i++)
				crc = (crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1;
		}
		return ~crc & 0xFFFF;
	}

	private static String join(byte[] d) {
		StringBuilder sb = new StringBuilder();
		for (byte b : d)
			sb.append(sb.length() == 0 ? "" : ",").append(b & 0xFF);
		return sb.toString();
	}
}
