/*
 * Sends reader-peripheral and parameter commands through cardbase and decodes the replies. Each
 * method builds a small data array and calls SendCMD, and only if the send worked does it call
 * ReceivePackage. Setters return that result directly, while getters use it to decide whether to
 * decode the payload from GetReceivedData. Parameters share CMD_PARAM: the first data byte picks
 * the parameter (0x01 for RF power, 0x02 for inventory threshold), and values go out and come back
 * as two big-endian bytes. A result of -1 also covers a send that failed.
 */
package mideno;

//Control the peripheral hardware on the reader
public class readerhardware extends cardbase
{
    private final int VERSIONLIB=1;
    private final byte CMD_GETREADERVERSION=0x04;
    private final byte CMD_GETREADERSERIAL=0x05;
    private final byte CMD_BEEP=0x06;
    private final byte CMD_LED=0x07;
    private final byte CMD_DEVICENO=0x08;
    private final byte CMD_PARAM=(byte)0xf8;

    public readerhardware(usbhid hiddevice)
    {
        super(hiddevice);
    }
    //get library version for call
    public int YW_GetLibVersion()
    {
        return VERSIONLIB;
    }
    //get reader version in binary code
    public int YW_GetReaderVersion()
    {
        // SendCMD copies only DataCount bytes, so with a count of 0 this one-byte array sends
        // nothing and only fills the parameter.
        byte[] Data=new byte[1];
        int rt=-1;
        if(SendCMD(CMD_GETREADERVERSION, 0, Data))
        {
            rt=ReceivePackage();
            if(rt >=0)
            {
                // The two payload bytes are read big-endian, so 0x01, 0x02 gives 258.
                byte[] BackData=GetReceivedData();
                if(BackData==null || BackData.length<2)
                    rt=-1;
                else
                    rt=(BackData[0]&0xff)*256+(BackData[1]&0xff);
            }
        }
        return rt;
    }
    //Get reader's serial Number
    public byte[] YW_GetReaderSerial()
    {
        byte[] Data=new byte[1];
        // Stays null when the send fails or the reply is rejected, so callers get either the raw
        // payload or null.
        byte[] BackData=null;
        if(SendCMD(CMD_GETREADERSERIAL, 0, Data))
        {
            if(ReceivePackage() >=0)
            {
                BackData=GetReceivedData();
            }
        }
        return BackData;
    }
    //Get Reader ID
    public byte[] YW_GetReaderNo()
    {
        byte[] Data=new byte[1];
        byte[] BackData=null;
        if(SendCMD(CMD_DEVICENO, 0, Data))
        {
            if(ReceivePackage() >=0)
            {
                BackData=GetReceivedData();
            }
        }
        return BackData;
    }
    //Make the buzzer rings
    public int YW_Buzzer(int Time_ON, int Time_OFF, int Cycle)
    {
        byte[] Data=new byte[3];
        int rt=-1;
        // Each value is cut to its low byte, so 300 is sent as 44.
        Data[0]=(byte)Time_ON;
        Data[1]=(byte)Time_OFF;
        Data[2]=(byte)Cycle;

        if(SendCMD(CMD_BEEP, 3, Data))
        {
            // Gives the reply length on success, -1 for a nonzero status byte, and -2 for a
            // checksum or overflow error.
            rt=ReceivePackage();
        }
        return rt;
    }
    //Flash the LED
    public int YW_Led(int LEDIndex, int Time_ON, int Time_OFF, int Cycle, int LedIndexOn)
    {
        byte[] Data=new byte[5];
        int rt=-1;
        Data[0]=(byte)LEDIndex;
        Data[1]=(byte)Time_ON;
        Data[2]=(byte)Time_OFF;
        Data[3]=(byte)Cycle;
        Data[4]=(byte)LedIndexOn;
        if(SendCMD(CMD_LED, 5, Data))
        {
            rt=ReceivePackage();
        }
        return rt;
    }
    //Set RF power
    public int YW_SetPower(int Power)
    {
        byte[] Data=new byte[3];
        int rt=-1;
        Data[0]=0x01;
        // Power goes high byte first, so 300 is sent as 0x01, 0x2C.
        Data[1]=(byte)((Power>>8)&0xff);
        Data[2]=(byte)(Power&0xff);
        if(SendCMD(CMD_PARAM, 3, Data))
        {
            rt=ReceivePackage();
        }

        return rt;
    }
    //Get RF Power
    public int YW_GetPower()
    {
        byte[] Data=new byte[1];
        int rt=-1;
        Data[0]=0x01;

        if(SendCMD(CMD_PARAM, 1, Data))
        {
            // Unlike the setters, this reports zero or any negative ReceivePackage result as -1,
            // and -2 here means a reply too short to hold the value.
            if(ReceivePackage()>0)
            {
                byte[] BackData=GetReceivedData();
                if(BackData==null || BackData.length<3)
                    rt=-2;
                else
                {
                    // The first payload byte is skipped, and bytes 1 and 2 form the value, so
                    // 0x01, 0x2C gives 300.
                    int high = BackData[1]&0xff;
                    int low = BackData[2]&0xff;
                    rt=(high<<8 | low);
                }
            }
            else
                rt=-1;
        }

        return rt;
    }

    //for inventory,the threshold for the reader to make sure card is in the sensible field and avoid shielding
    public int YW_SetInventoryThreshold(int Threshold)
    {
        byte[] Data=new byte[3];
        int rt=-1;
        Data[0]=0x02;
        Data[1]=(byte)((Threshold>>8)&0xff);
        Data[2]=(byte)(Threshold&0xff);
        if(SendCMD(CMD_PARAM, 3, Data))
        {
            // The cached value changes only when the reader accepts the new threshold.
            rt=ReceivePackage();
            // A positive result means the reply passed its checksum and had a zero status byte.
            if(rt>0)
                basehiddevice.Threshold=Threshold;
        }

        return rt;
    }

    //for inventory,the threshold for the reader to make sure card is in the sensible field and avoid shielding
    public int YW_GetInventoryThreshold()
    {
        byte[] Data=new byte[1];
        int rt=-1;
        Data[0]=0x02;

        if(SendCMD(CMD_PARAM, 1, Data))
        {
            if(ReceivePackage()>0)
            {
                // Decoded like YW_GetPower; usbreaderuhf.Initial stores this result in the
                // device's Threshold field.
                byte[] BackData=GetReceivedData();
                if(BackData==null || BackData.length<3)
                    rt=-2;
                else
                {
                    int high = BackData[1]&0xff;
                    int low = BackData[2]&0xff;
                    rt=(high<<8 | low);
                }
            }
            else
                rt=-1;
        }

        return rt;
    }
}
