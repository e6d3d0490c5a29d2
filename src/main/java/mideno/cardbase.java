/*
 * Frames reader commands and replies over the 64-byte HID reports of a usbhid device. SendCMD
 * wraps the data in a header and an XOR checksum, SendPackage cuts the result into 63-byte pieces,
 * and SendFrame pads each piece and puts a count byte in front. ReceivePackage rebuilds the reply
 * in the device's shared bufferData and checks it, and only after that can GetReceivedData copy
 * the payload out.
 */
package mideno;

import java.util.Arrays;

//Base class of all cards
public class cardbase
{
    private int ReaderID=1;
    /**
     * Below any count that receiveData can give, since a signed byte only reaches -128 to 127, so
     * it is never mistaken for a frame length.
     */
    private static final int FRAME_OVERFLOW=-256;
    protected usbhid  basehiddevice;

    protected cardbase(usbhid hiddevice)
    {
        basehiddevice = hiddevice;
    }

    private boolean Send(byte[] buffer)
    {
        return basehiddevice.sendData(buffer);
    }

    private int receive()
    {
      return basehiddevice.receiveData();
    }

    private boolean SendFrame(int DataCount, byte[] Data)
    {
        //every frame has 64 bytes on usb port
        //dataCount is less than 64 in one package
        boolean sent=false;

        if(DataCount<=63)
        {
            byte[] Dataready = new byte[64];
            Arrays.fill (Dataready, (byte) 0);
            Dataready[0] = (byte) DataCount;
            System.arraycopy(Data, 0, Dataready, 1, DataCount);
            sent = Send(Dataready);
        }
        return sent;
    }

    private boolean SendPackage(int DataCount, byte[] Data)
    {
        // Gives one frame more than the number of full 63-byte frames: 6 bytes become one frame of
        // 6, 130 become 63, 63 and 4, and 126 become 63, 63 and an empty frame, so the last frame
        // is always shorter than 63, the same end rule ReceivePackage uses.
        int PackNums = DataCount/63+1;
        boolean sent=true;
        for (int i=0; i<PackNums; i++)
        {
            int PackBytes;
            if(i<PackNums-1)
                PackBytes=63;
            else
                PackBytes= DataCount-i*63;
            if (!  SendFrame(PackBytes, Arrays.copyOfRange(Data, i*63, i*63+PackBytes)) )
            {
                sent = false;
                break;
            }
        }

        return sent;
    }

    protected boolean SendCMD(byte CMD, int DataCount, byte[] Data)
    {
        int NewDataLen=DataCount+6;
        byte[] NewData=new byte[NewDataLen];

        NewData[0] = (byte) ((NewDataLen >> 8)&0xff);
        NewData[1] = (byte) (NewDataLen&0xff);
        NewData[2] = (byte) ((ReaderID >> 8)&0xff);
        NewData[3] = (byte) (ReaderID&0xff);
        NewData[4] = CMD;
        System.arraycopy(Data, 0, NewData, 5, DataCount);
        // XOR of every byte except the last; storing it last makes the XOR of the whole package
        // zero, which is the test ReceivePackage applies to replies.
        byte chk = NewData[0];
        for (int i=1; i< NewDataLen-1; i++)
            chk = (byte)(NewData[i] ^ chk);
        NewData[NewDataLen - 1] = chk;
        return SendPackage(NewDataLen, NewData);
    }

    private int ReceiveFrame(int FrameIndex)
    {
        int rt=receive();
        if(rt>0)
        {
            if(rt>basehiddevice.bufferIn.length-1
                    || (long)FrameIndex*63+rt>basehiddevice.bufferData.length)
                return FRAME_OVERFLOW;
            System.arraycopy(basehiddevice.bufferIn, 1, basehiddevice.bufferData, FrameIndex * 63, rt);
            basehiddevice.bufferDataLen += rt;
        }
        return rt;
    }

    protected int ReceivePackage()
    {
        basehiddevice.bufferDataLen=0;
        int FrameIndex=0;
        int CurBytes;
        while(true)
        {
            CurBytes=ReceiveFrame(FrameIndex);
            FrameIndex++;
            if(CurBytes!=63)
                break;
        }
        if(CurBytes==FRAME_OVERFLOW) return -2;
        int rt=0;

        byte chk = basehiddevice.bufferData[0];
        for (int i=1; i< basehiddevice.bufferDataLen; i++)
            chk = (byte)(basehiddevice.bufferData[i] ^ chk);
        if(chk!=0) return -2;
        if(basehiddevice.bufferData[5]==0)
        {  rt=basehiddevice.bufferDataLen;}
        else
        {rt=-1;}
        return rt;
    }

    protected byte[] GetReceivedData()
    {
        if(basehiddevice.bufferDataLen<8) return null;
        // Skips the five header bytes and the status byte and drops the trailing checksum, so a
        // 9-byte reply yields bytes 6 and 7.
        return Arrays.copyOfRange(basehiddevice.bufferData, 6, basehiddevice.bufferDataLen+6-7);
    }
}
