/*
 * Finds the reader among attached USB devices by vendor and product ID, takes its first HID
 * interface with subclass and protocol 0, opens and claims it, and assigns endpoints for 64-byte
 * bulk transfers. Initial runs these stages in order, each needing the field set by the one
 * before, and stops at the first failure. After that, sendData and receiveData each move one
 * report with a 2-second timeout. cardbase fills the public buffers while it rebuilds replies, and
 * Threshold holds the last inventory threshold that was read or accepted.
 */
package mideno;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

import java.util.HashMap;
import java.util.Iterator;

//Low level hid device control for USB interface
public class usbhid
{
  private final int VendorID=0x0471;
  private final int ProductID=0x124A;

  private Context Appcontext;
  private UsbManager yowoUsbManager;
  private UsbDevice yowoUsbDevice;
  private UsbInterface yowoInterface;
  private UsbDeviceConnection yowoDeviceConnection;
  //Out Endpoint to reader
  private UsbEndpoint epOut;
  //In Endpoint from reader
  private UsbEndpoint epIn;
  public byte[] bufferIn = new byte [64];
  /**
   * Holds one rebuilt reply; ReceiveFrame refuses any frame that would run past its 500 bytes.
   */
  public byte[] bufferData = new byte [500];
  /**
   * Counts the bytes of the current reply in bufferData; ReceivePackage resets it to zero before
   * reading.
   */
  public int bufferDataLen;
  private static PendingIntent mPendingIntent;
  private static final String ACTION_USB_PERMISSION = "com.android.example.USB_PERMISSION";
public int Threshold=0;
  //BroadcastReceiver for the USB permission result

  private BroadcastReceiver mUsbReceiver;

  /**
   * Returns true only when a device was found, an interface chosen and a connection opened and
   * claimed; endpoints are assigned only in that case.
   */
  public boolean Initial(Context context)
  {
      boolean rt=true;

      Appcontext=context;
      yowoUsbManager= (UsbManager) Appcontext.getSystemService(Context.USB_SERVICE);
      mPendingIntent = PendingIntent.getBroadcast(Appcontext, 0, new Intent(ACTION_USB_PERMISSION), 0);
      IntentFilter filter = new IntentFilter(ACTION_USB_PERMISSION);
      Appcontext.registerReceiver(mUsbReceiver, filter);

      mUsbReceiver = new BroadcastReceiver() {
          @Override
          public void onReceive(Context context, Intent intent) {
              String action = intent.getAction();
              if (ACTION_USB_PERMISSION.equals(action)) {
                  synchronized (this) {
                      UsbDevice device = (UsbDevice)intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                      if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)){
                      }
                  }
              }
          }
      };

      if(!enumerateDevice())
          rt=false;
      else if(!findInterface())
          rt=false;
      else if(!openDevice())
          rt=false;
      else
      {
          assignEndpoint();
      }

      return rt;
  }

  private boolean enumerateDevice()
  {
      boolean rt=false;

      if (yowoUsbManager != null)
      {
          // The map's iteration order is not fixed, so if two matching readers are attached,
          // either one may be picked.
          HashMap<String, UsbDevice> deviceList = yowoUsbManager.getDeviceList();
          if(!deviceList.isEmpty())
          {
              Iterator<UsbDevice> iterator = deviceList.values().iterator();
              while (iterator.hasNext())
              {
                  UsbDevice device = iterator.next();
                  if(device.getVendorId() == VendorID && device.getProductId() == ProductID)
                  {
                      yowoUsbDevice = device;
                      rt = true;
                      break;
                  }
              }
          }
      }
      return  rt;
  }

  private boolean findInterface()
  {
      boolean rt=false;
      if (yowoUsbDevice != null)
      {
          // Scans interfaces in index order and keeps the first HID interface with subclass and
          // protocol 0.
          for (int i = 0; i < yowoUsbDevice.getInterfaceCount(); i++)
          {
              UsbInterface usbInterface = yowoUsbDevice.getInterface(i);
              if (usbInterface.getInterfaceClass() == UsbConstants.USB_CLASS_HID &&
                      usbInterface.getInterfaceSubclass() == 0 &&
                      usbInterface.getInterfaceProtocol() == 0) // HID Device
              {
                  yowoInterface = usbInterface;
                  rt = true;
                  break;
              }
          }
      }
      return rt;
  }

  private boolean openDevice()
  {
      boolean rt= false;
      if (yowoInterface != null)
      {
          boolean permitToRead = yowoUsbManager.hasPermission(yowoUsbDevice);

          // requestPermission returns at once and the answer arrives later by broadcast. Until
          // then the device is not opened, so Initial fails and the next start opens it.
          if(!permitToRead)
          {
              //This will popup a dialog box asking for permission
              yowoUsbManager.requestPermission(yowoUsbDevice, mPendingIntent);
          }

          UsbDeviceConnection connection = null;
          if(permitToRead)
              connection = yowoUsbManager.openDevice(yowoUsbDevice);
          if (connection != null)
          {
              // With force set to true, Android detaches any kernel driver bound to the interface;
              // if claiming still fails, the connection is closed so it is not left open without
              // an owner.
              if (connection.claimInterface(yowoInterface, true))
              {
                  yowoDeviceConnection = connection;
                  rt= true;
              }
              else
              {
                  connection.close();
              }
          }
      }

      return rt;
  }

  private void assignEndpoint()
  {
      // Endpoints are taken by position, index 1 for output and index 0 for input, without
      // checking their direction.
      if (yowoInterface.getEndpoint(1) != null)
      { epOut = yowoInterface.getEndpoint(1); }
      if (yowoInterface.getEndpoint(0) != null)
      { epIn = yowoInterface.getEndpoint(0); }
  }
  public boolean sendData(byte[] buffer)
  {
      // 2-second timeout. Returns true only if at least one byte went out, so false while no
      // reader is open.
      return (yowoDeviceConnection != null && yowoDeviceConnection.bulkTransfer(epOut, buffer, buffer.length, 2000) > 0);
  }

  public int receiveData()
  {
      int RecBytes=0;
      // Needs a connection opened by Initial; the whole 64-byte report lands in bufferIn.
      int rt= yowoDeviceConnection.bulkTransfer(epIn, bufferIn, bufferIn.length, 2000 );
      if (rt  > 0)
      {
            // The first report byte is the count of data bytes that follow, as SendFrame writes
            // it; a timeout or error leaves the result at 0, which ends the frame loop in
            // ReceivePackage.
            RecBytes = bufferIn[0];
      }

      return RecBytes;
  }
}
