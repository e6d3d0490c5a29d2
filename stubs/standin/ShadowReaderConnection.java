/*
 * STAND-IN: a Robolectric shadow of UsbDeviceConnection that joins the driver to the reader
 * stand-in (UhfReader) instead of a USB device. Frames written to the OUT endpoint go to the
 * reader; reads from the IN endpoint take its reply frames, or time out (-1) when it has none.
 */
package standin;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(UsbDeviceConnection.class)
public class ShadowReaderConnection {

	@Implementation
	protected boolean claimInterface(UsbInterface intf, boolean force) {
		return true;
	}

	@Implementation
	protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int length, int timeout) {
		if (endpoint.getDirection() == UsbConstants.USB_DIR_OUT) {
			UhfReader.fromHost(buffer);
			return length;
		}
		byte[] frame = UhfReader.toHost();
		if (frame == null)
			return -1;
		System.arraycopy(frame, 0, buffer, 0, Math.min(length, frame.length));
		return Math.min(length, frame.length);
	}
}
