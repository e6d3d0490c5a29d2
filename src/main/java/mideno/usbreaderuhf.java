package mideno;

import android.content.Context;

//UHF RFID reader's HID driver
//Reader has three parts USB interface, EPC Class1 Generation 2 RFID and peripheral (buzzer, led ect)
public class usbreaderuhf
{
    private usbhid ReaderDevice=new usbhid();
    public readerhardware ReaderHardware;
    public EPCG2 G2;

    /**
     * Sets up the USB device only. The result is discarded and no wrappers are built.
     */
    public void TryUSB(Context context)
    {
        ReaderDevice.Initial(context);
    }

    public boolean Initial(Context context)
    {
        boolean rt;
        rt=ReaderDevice.Initial(context);
        ReaderHardware=new readerhardware(ReaderDevice);
        G2=new EPCG2(ReaderDevice);
        // Read once and cached. A failed read stores its negative error code.
        ReaderDevice.Threshold=ReaderHardware.YW_GetInventoryThreshold();
        return rt;
    }

}
