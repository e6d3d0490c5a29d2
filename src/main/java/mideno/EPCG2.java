/*
 * Builds command frames for UHF Gen2 tag operations, sends them through the HID device inherited
 * from cardbase, and unpacks the replies. Each operation fills the shared DataPackage through
 * CombineCMD, sends it with FROMHID_Read, which copies the reply into BackData, and then calls
 * DivideCMD to set ErrorCode and get the payload. Operations on one tag first send a select by EPC
 * and then an activate-select command before the real command. Because the buffers and ErrorCode
 * are instance fields, calls on one object must not overlap. Most int results are 1 for success,
 * -1 when a step stops or no reply comes, and -2 for a reader error code.
 */
package mideno;

import java.util.Arrays;

/**
 * UHF标签超高频标签G2操作协议
 *
 */
public class EPCG2 extends cardbase{

	/**
	 * These values go into the MemType byte of read and write frames and the bank byte of the
	 * block lock.
	 */
	public final byte  MEMBANK_RESERVED = 0x00;   //保留   访问密码 擦写密码
	public final byte  MEMBANK_EPC = 0x01;        //EPC
	public final byte  MEMBANK_TID = 0x02;        //TID
	public final byte  MEMBANK_USER = 0x03;       //用户数据区

	
	private final byte HID_G2_Firmware = 0x03;     // 用来激活数据包 读取标签缓存  无命令码
	private final byte HID_G2_Inventory = 0x22;	   // 询查模式  读取电子标签EPC 号
	private final byte HID_G2_StartInventory = 0x27;   // 自动循环询查模式 读取电子标签EPC 号
	private final byte HID_G2_StopInventory = 0x28;
	
	private final byte HID_G2_Read = 0x39;         // 读取标签数据
	private final byte HID_G2_Write = 0x49;        // 写入标签数据
	private final byte HID_G2_WriteEPC = 0x49;      //修改标签EPC
	private final byte  HID_G2_KillTag = 0x65;      //销毁标签
	private final byte  HID_G2_SetPower = (byte)0xB6;   //设置功率
	private final byte  HID_G2_GetPower = (byte)0xB7;   //读取功率
	private final byte  HID_G2_Selected = 0x0C;         // 用指示的条件选取有效的标签 
	private final byte  HID_G2_SetSelected = 0x12;
	private final byte  HID_G2_SetProtection = (byte) 0x82;    //设置标签密码保护
	private final byte  HID_G2_SetReadPro = 0x09;       //设置标签读保护
	private final byte  HID_G2_SetEAS = (byte) 0xE3;    //设置标签EAS提示
	private final byte  HID_G2_TestEAS = (byte) 0xE4;   //侦察标签EAS警告
	private final byte  HID_G2_WriteBlock = (byte) 0xD3;   //块写EPC
	private final byte  HID_G2_SetReadProByEPC = (byte)0xE1; //指定EPC号的标签设置读保护
	
	//接收数据区
	private int BackDataLen = 0;
	/**
	 * Both buffers are 100 bytes, which caps the size of every frame that can be sent or received.
	 */
	private byte[] BackData =new byte[100];
	//发送数据区
	private int DataPackageLen = 0;
	private byte[] DataPackage =new byte[100];
	//错误码
	public byte ErrorCode = 0;

	public EPCG2(usbhid hiddevice) {
		super(hiddevice);
	}
	
	

	/************** 读写器硬件底层***********************/
	//设置蜂鸣器
	private int YW_Buzzer(int Time_ON,int Time_OFF,int Cycle)
	{
		byte CMD = 0x06;
		byte[] Data = new byte[3];
		int rt = -1;
		Data[0] = (byte) Time_ON;
		Data[1] = (byte) Time_OFF;
		Data[2] = (byte) Cycle;
		if (SendCMD(CMD,3,Data)) {
			rt = ReceivePackage();
		}
		// Unlike the other commands, this one goes straight to SendCMD and is not wrapped in the
		// 0xF7 carrier.
		return rt;
	}

	//通过HID发送协议包并读取返回数据
	private int FROMHID_Read(int DelayTime100ms)
	{
		int rt = -1;
		byte CMD = (byte)0xF7;

		// The whole frame built by CombineCMD travels as the payload of command 0xF7.
		if (SendCMD(CMD, DataPackageLen, DataPackage)) {
			rt = ReceivePackage();
			if (rt >= 0) {
				byte[] received = GetReceivedData();
				// A reply longer than BackData is rejected so that the copy below cannot overrun
				// it.
				if (received == null || received.length > BackData.length)
					rt = -1;
				else {
					BackDataLen = received.length;
					System.arraycopy(received, 0, BackData, 0, BackDataLen);
					// Success is reported as 1, whatever non-negative value ReceivePackage gave.
					rt = 1;
				}
			}
		}
		return rt;
	}

	//组合 协议包数据
	private int CombineCMD(byte CMD,byte DataLen,byte[] Data )
	{
		int LenAll = 0;
		int CHK = 0;

		// Frame layout: BB 00 CMD LenHi LenLo Data CHK 7E, so a frame is DataLen + 7 bytes long.
		DataPackage[LenAll] = (byte) 0xBB;
		LenAll = LenAll + 1;
		DataPackage[LenAll] = 0x00;
		LenAll = LenAll + 1;
		DataPackage[LenAll] = CMD;
		// The checksum adds CMD, both length bytes and the data bytes as signed values; only the
		// low byte is kept, and that byte equals the unsigned sum mod 256.
		CHK = CHK + CMD;
		LenAll = LenAll + 1;
		DataPackage[LenAll] = (byte) ((DataLen >> 8) & 0xff);
		CHK = CHK + DataPackage[LenAll];
		LenAll = LenAll + 1;
		DataPackage[LenAll] = (byte) (DataLen & 0xff);
		CHK = CHK + DataPackage[LenAll];
		LenAll = LenAll + 1;
		System.arraycopy(Data,0,DataPackage,LenAll,DataLen);
		LenAll = LenAll + DataLen - 1;
		for (int i = 0; i < DataLen; i++) {
			CHK = CHK + Data[i];
		}
		LenAll = LenAll + 1;
		DataPackage[LenAll] = (byte) (CHK&0xff);

		LenAll = LenAll + 1;
		DataPackage[LenAll] = 0x7E;

		// Example: an inventory with no data gives BB 00 22 00 00 22 7E, so DataPackageLen is 7.
		DataPackageLen = LenAll + 1;

		return DataPackageLen;

	}

	/**
	 * Returns null, with ErrorCode -1, for a frame without BB ... 7E. For reply command 0xFF, byte 5
	 * is the error code and the payload is the remaining len-1 bytes; otherwise the payload is len
	 * bytes from byte 5.
	 */
	private byte[] DivideCMD()
	{
		byte[] bs = null;
		if ((BackDataLen > BackData.length) || (BackData[0] != (byte) 0xBB) || (BackData[BackDataLen - 1] != (byte) 0x7E)) {
			ErrorCode = -1;
			return null;
		}
		byte CMD = BackData[2];
		int rt = BackData[3] * 256 + BackData[4];
		if (CMD == (byte) 0xFF) {
			ErrorCode = BackData[5];
			// With a length of 1, only the error code is present and null is returned.
			if (rt > 1)
				bs = Arrays.copyOfRange(BackData,6,rt+6-1);
		}
		else {
			ErrorCode = 0;
			bs = Arrays.copyOfRange(BackData,5,rt+5);
		}
		return bs;
	}

	//盘存标签
	public byte[] YW_G2_Inventory() {
		// A one-byte array is passed only because CombineCMD copies from Data; with a length of 0,
		// nothing from it is sent.
		byte[] Data = new byte[1];
		byte[] rt = null;
		CombineCMD(HID_G2_Inventory, (byte) 0x00, Data);

		if (FROMHID_Read(2) > 0) {
			byte[] bs = DivideCMD();
			if ((ErrorCode == 0) && (bs != null)) {
				// The payload starts with a signal-strength byte; tags under
				// basehiddevice.Threshold are ignored and null is returned.
				int RSSI = (bs[0] & 0XFF);
				if (RSSI >= basehiddevice.Threshold) {
					// Skips the strength byte and the two bytes that follow it, and drops the last
					// two bytes; for a 17-byte payload, bytes 3 to 14 (a 12-byte EPC) are
					// returned.
					rt = Arrays.copyOfRange(bs,3,bs.length - 2);
				}
			}
		}
		return rt;
	}
	//选择标签
	private int G2_HID_Select(byte[] EPC) {
		int rt = 1;
		byte[] Data = new byte[30];
		// Selects on the EPC bank from bit 32 (0x20), past the first two 16-bit words, matching
		// EPC.length*8 bits; a 12-byte EPC gives a 96-bit mask and 19 data bytes.
		Data[0] = 0x01;
		Data[1] = 0;
		Data[2] = 0;
		Data[3] = 0;
		Data[4] = 0x20;
		Data[5] = (byte) (EPC.length * 8);
		Data[6] = 0x00;
		// Data holds 30 bytes, so an EPC longer than 23 bytes makes this copy throw.
		System.arraycopy(EPC, 0, Data, 7, EPC.length);
		CombineCMD(HID_G2_Selected, (byte) (EPC.length + 7), Data);

		if (FROMHID_Read(2) > 0) {
			DivideCMD();
			if (ErrorCode !=0)
				rt = -2;
		} else
			rt = -1;
		 return rt;
	}


	private int G2_HID_DoSelect() {
		int rt = 1;
		byte[] Data = new byte[1];
		Data[0]=0x02;
		// Must follow G2_HID_Select; only the reply's error code is checked.
		CombineCMD(HID_G2_SetSelected, (byte) 0x01, Data);

		if (FROMHID_Read(2) > 0) {
			DivideCMD();
			if (ErrorCode !=0)
				rt = -2;
		} else
			rt = -1;
		return rt;
	}
	//读取数据
	public byte[] YW_G2_Read(byte[] EPC, byte MemType, byte StartPos, byte ReadLen, int Password){
		byte[] Data = new byte[9];
		byte[] rt = null;

		// The do/while(false) lets any failed step break straight to the return with the default
		// result.
		do {
			if (G2_HID_Select(EPC) < 0) {
				break;
			}
			if (G2_HID_DoSelect() < 0) {
				break;
			}

			Data[0] = (byte) ((Password >> 24) & 0xFF);
			Data[1] = (byte) ((Password >> 16) & 0xFF);
			Data[2] = (byte) ((Password >> 8) & 0xFF);
			Data[3] = (byte) (Password & 0xFF);
			Data[4] = MemType;
			Data[5] = 0;
			// StartPos and ReadLen are byte counts turned into 16-bit word counts; odd values
			// round down, so StartPos 4 and ReadLen 8 become word 2, count 4.
			Data[6] = (byte) (StartPos / 2);
			Data[7] = 0;
			Data[8] = (byte) (ReadLen / 2);
			CombineCMD(HID_G2_Read,(byte) 9,Data);

			if (FROMHID_Read(2) > 0) {
				byte[] bs =DivideCMD();
				if (ErrorCode == 0) {
					// The first payload byte gives the length of a leading field that is skipped;
					// the rest is returned as the data read.
					int el = bs[0];
					rt = Arrays.copyOfRange(bs,el + 1,bs.length);
				}
			}
		} while (false);
		return rt;
	}
	//写数据
	public int YW_G2_Write(byte[] EPC, byte MemType, byte StartPos,
			 int Password, byte[] G2Data){
		int rt = -1;
		byte[] Data = new byte[G2Data.length + 9];

		do {
			// More than 84 bytes of G2Data would not fit the 100-byte frame.
			if (Data.length + 7 > DataPackage.length) {
				break;
			}
			if (G2_HID_Select(EPC) < 0) {
				break;
			}
			if (G2_HID_DoSelect() < 0) {
				break;
			}
			Data[0] = (byte) ((Password >> 24) & 0xFF);
			Data[1] = (byte) ((Password >> 16) & 0xFF);
			Data[2] = (byte) ((Password >> 8) & 0xFF);
			Data[3] = (byte) (Password & 0xFF);
			Data[4] = MemType;
			Data[5] = 0;
			Data[6] = (byte) (StartPos / 2);
			Data[7] = 0;
			// The word count is G2Data.length/2; an odd last byte is still copied into the frame
			// but not counted.
			Data[8] = (byte) (G2Data.length / 2);
			System.arraycopy(G2Data,0,Data,9,G2Data.length);
			CombineCMD(HID_G2_Write,(byte)(G2Data.length + 9),Data);

			if (FROMHID_Read(2) > 0) {
				DivideCMD();
				if (ErrorCode == 0) {
					rt = 1;
				} else
					rt = -2;
			}
		} while (false);
		return rt;

	}
	//写EPC卡号
	public int YW_G2_WriteEPC(byte[] EPC, int Password){
		int rt = -1;
		byte[] Data = new byte[EPC.length + 5];

		// No select is sent here; the EPC write goes to whichever tag answers this inventory, and
		// the EPC argument is the new number.
		CombineCMD(HID_G2_Inventory,(byte)0x00, Data);

		if (FROMHID_Read(2) > 0) {
			byte[] bs = DivideCMD();
			if (ErrorCode == 0) {
				int RSSI = (bs[0] & 0xFF);
				// Returns -3 when the answering tag is under the signal threshold.
				if (RSSI < basehiddevice.Threshold) {
					rt = -3;
				} else {
					// An odd trailing byte of the new EPC is dropped; "11223344" gives 4 bytes,
					// which is 2 words.
					int NewEPCDataLen = EPC.length / 2;
					byte[] OldEPC = Arrays.copyOfRange(bs,3,bs.length - 2);
					// Rebuilds the two bytes before the EPC: the top five bits hold the new length
					// in words (2 << 3 = 0x10 in the example), and the low three bits of bs[1] and
					// all of bs[2] are kept.
					Data[0] = (byte) ((NewEPCDataLen << 3) | (bs[1] & 0x07));
					Data[1] = bs[2];
					System.arraycopy(EPC,0,Data,2, NewEPCDataLen * 2);
					// Writes those two bytes plus the new EPC at byte position 2 (word 1) of the
					// EPC bank, selecting the tag by its old EPC.
					rt = YW_G2_Write(OldEPC,MEMBANK_EPC,(byte) 2,Password ,Arrays.copyOfRange(Data,0, NewEPCDataLen * 2 + 2));
				}
			} else
				rt = -2;
		}
		return rt;
	}

	//销毁标签
	public int YW_G2_KillTag(byte[] EPC, int Password){
		int rt = -1;
		byte[] Data = new byte[9];

		do {
			if (G2_HID_Select(EPC) < 0) {
				break;
			}
			if (G2_HID_DoSelect() < 0) {
				break;
			}
			Data[0] = (byte) ((Password >> 24) & 0xFF);
			Data[1] = (byte) ((Password >> 16) & 0xFF);
			Data[2] = (byte) ((Password >> 8) & 0xFF);
			Data[3] = (byte) (Password & 0xFF);
			// Only the four password bytes are sent, though Data has nine.
			CombineCMD(HID_G2_KillTag,(byte)0x04, Data);

			if (FROMHID_Read(2) > 0) {
				DivideCMD();
				if (ErrorCode == 0) {
					rt = 1;
				} else
					rt = -2;
			}
		} while (false);
		return rt;
	}

	//设置标签锁定保护
	public int YW_G2_SetProtected(byte[] EPC, byte Protect, byte ProtectMode,
								  int Password){
		int rt = -1;
		byte[] Data = new byte[9];

		do {
			if (G2_HID_Select(EPC) < 0) {
				break;
			}
			if (G2_HID_DoSelect() < 0) {
				break;
			}
			Data[0] = (byte) ((Password >> 24) & 0xFF);
			Data[1] = (byte) ((Password >> 16) & 0xFF);
			Data[2] = (byte) ((Password >> 8) & 0xFF);
			Data[3] = (byte) (Password & 0xFF);
			int Value = 0;
			// The cases follow the Gen2 lock payload: a two-bit mask in the upper ten bits and the
			// matching two-bit action ten places lower, for kill password, access password, EPC,
			// TID and user in turn; any other Protect value sends 00 00 00.
			switch (Protect) {
			case 0:
				Value = 0xc0000 | ((ProtectMode & 0x03) << 8);
				break;
			case 1:
				Value = 0x30000 | ((ProtectMode & 0x03) << 6);
				break;
			case 2:
				Value = 0xc000 | ((ProtectMode & 0x03) << 4);
				break;
			case 3:
				Value = 0x3000 | ((ProtectMode & 0x03) << 2);
				break;
			case 4:
				Value = 0xc00 | ((ProtectMode & 0x03) << 0);
				break;
			}
			// Example: Protect 2 with ProtectMode 1 gives 0xC000 | 0x10 = 0xC010, sent as 00 C0
			// 10.
			Data[4] = (byte) ((Value >> 16) & 0xFF);
			Data[5] = (byte) ((Value >> 8) & 0xFF);
			Data[6] = (byte) (Value & 0xFF);
			CombineCMD(HID_G2_SetProtection,(byte) 0x07, Data);

			if (FROMHID_Read(2) > 0) {
				DivideCMD();
				if (ErrorCode == 0) {
					rt = 1;
				} else
					rt = -2;
			}
		} while (false);
		return rt;
	}

	//擦除数据 写入全0
	public int YW_G2_Earse(byte[] EPC, byte MemType, byte StartPos, byte Nums,
			int Password) {
		// Nums is rounded down to an even byte count, so Nums 5 writes 4 zero bytes (2 words).
		byte[] Data = new byte[(Nums / 2) * 2];

		for (int i = 0; i < Data.length; i++)
			Data[i] = 0x00;

		return YW_G2_Write(EPC, MemType, StartPos, Password, Data);
	}

	//对标签设置读保护（Data[4]恒为0x00）
	public int YW_G2_SetReadProtectedWithEPC(byte[] EPC, int Password) {
		int rt = -1;
		byte[] Data = new byte[5];

		do {
			if (G2_HID_Select(EPC) < 0) {
				break;
			}
			if (G2_HID_DoSelect() < 0) {
				break;
			}
			Data[0] = (byte) ((Password >> 24) & 0xFF);
			Data[1] = (byte) ((Password >> 16) & 0xFF);
			Data[2] = (byte) ((Password >> 8) & 0xFF);
			Data[3] = (byte) (Password & 0xFF);
			Data[4] = 0;
			CombineCMD(HID_G2_SetReadProByEPC,(byte)0x05, Data);

			if (FROMHID_Read(2) > 0) {
				DivideCMD();
				if (ErrorCode == 0) {
					rt = 1;
				} else
					rt = -2;
			}
		} while (false);
		return rt;
	}

	/**
	 * Selects the tag by EPC, then sends the password and the EAS byte unchanged as command 0xE3.
	 */
	public int YW_G2_SetEASAlert(byte[] EPC, int Password, byte EAS){
		int rt = -1;
		byte[] Data = new byte[5];

		do {
			if (G2_HID_Select(EPC) < 0) {
				break;
			}
			if (G2_HID_DoSelect() < 0) {
				break;
			}
			Data[0] = (byte) ((Password >> 24) & 0xFF);
			Data[1] = (byte) ((Password >> 16) & 0xFF);
			Data[2] = (byte) ((Password >> 8) & 0xFF);
			Data[3] = (byte) (Password & 0xFF);
			Data[4] = EAS;
			CombineCMD(HID_G2_SetEAS,(byte)0x05, Data);

			if (FROMHID_Read(2) > 0) {
				DivideCMD();
				if (ErrorCode == 0) {
					rt = 1;
				} else
					rt = -2;
			}
		} while (false);
		return rt;
	}

	public byte[] YW_G2_TestEASAlert(){
		byte[] Data = new byte[1];
		byte[] ret = null;
		// Not tied to one tag: no select is sent before it.
		CombineCMD(HID_G2_TestEAS, (byte)0x00, Data);

		if (FROMHID_Read(2) > 0) {
			ret = DivideCMD();
			// A reader error or a bad frame (ErrorCode -1 from DivideCMD) both yield null.
			if (ErrorCode != 0)
				ret = null;
		}
		return ret;
	}


	//块写命令 锁定用户区指定地址
	public int YW_G2_LockUser(byte[] EPC,int Password, byte UserAddr)
	{
		byte[] Data = new byte[11];
		int rt = -1;
		do {
			if (G2_HID_Select(EPC) < 0) {
				break;
			}
			if (G2_HID_DoSelect() < 0) {
				break;
			}
			Data[0] = (byte) ((Password >> 24) & 0xFF);
			Data[1] = (byte) ((Password >> 16) & 0xFF);
			Data[2] = (byte) ((Password >> 8) & 0xFF);
			Data[3] = (byte) (Password & 0xFF);
			// Frame body: 0x01, the user bank, the 16-bit block number UserAddr/16, a count of one
			// word, and a 16-bit mask with one bit set for UserAddr%16, from the top bit down.
			Data[4] = 0x01;
			Data[5] = MEMBANK_USER;
			Data[6] = (byte) (((UserAddr/16) >> 8) & 0xff);
			Data[7] = (byte) ((UserAddr/16) & 0xff);
			Data[8] = 0x01;
			// Example: UserAddr 20 gives block 1 and mask 0x8000 >> 4 = 0x0800.
			Data[9] = (byte) (((0x8000>>(UserAddr%16)) >> 8) & 0xff);
			Data[10] = (byte) ((0x8000>>(UserAddr%16)) & 0xff);
			CombineCMD(HID_G2_WriteBlock, (byte)11, Data);

			if (FROMHID_Read(2) > 0) {
				DivideCMD();
				if (ErrorCode == 0) {
					rt = 1;
				} else
					rt = -2;
			} else
				rt = -1;
		} while (false);
		return rt;
	}


}
