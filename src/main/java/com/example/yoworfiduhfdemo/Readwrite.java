/*
 * Lets the user find one tag and then read or write one of its four memory banks through the
 * shared reader. An inventory fills the EPC field, and read and write both refuse to run while
 * that field is empty. Both convert the EPC from hex to bytes, parse password, address and length
 * as decimal, and pick the bank from the radio buttons. A read shows the returned bytes as hex. A
 * write sends the hex data field and counts only a result above 0 as success.
 */
package com.example.yoworfiduhfdemo;

import android.app.Activity;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;

import com.example.yoworfidreaderdemo.R;

public class Readwrite extends Activity {
	private RadioButton rbKeyA,rbKeyB,rbKeyC,rbKeyD;
	private EditText edtEPC,edtPassword,edtAddr,edtLen,edtData;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_readwrite);
		rbKeyA=(RadioButton)findViewById(R.id.rbkeya);
		rbKeyB=(RadioButton)findViewById(R.id.rbkeyb);
		rbKeyC=(RadioButton)findViewById(R.id.rbkeyc);
		rbKeyD=(RadioButton)findViewById(R.id.rbkeyd);
		edtEPC=(EditText)findViewById(R.id.edtEPC);
		edtPassword=(EditText)findViewById(R.id.edtPassword);
		edtAddr=(EditText)findViewById(R.id.edtAddr);
		edtLen=(EditText)findViewById(R.id.edtLen);
		edtData=(EditText)findViewById(R.id.edtdata);
		// Bank A starts checked, and the fields get sample values. TYPE_NULL keeps the keyboard
		// off the EPC field, so it is normally filled by inventory.
		rbKeyA.setChecked(true);
		edtEPC.setInputType(InputType.TYPE_NULL);
		edtPassword.setText("0");
		edtAddr.setText("0");
		edtLen.setText("10");
		edtData.setText("112233445566778899AA");
		Button buttoninventory=(Button)findViewById(R.id.btnInventory);
		buttoninventory.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				 // Clearing first means a failed inventory leaves the EPC empty, which then blocks
				 // read and write until a tag is found.
				 edtEPC.setText("");
                 byte []  CardNo= DemoList.rfidreader.G2.YW_G2_Inventory();
                 if(CardNo!=null){
               	 edtEPC.setText(DemoList.bytesToHexString(CardNo));
               	 DemoList.rfidreader.ReaderHardware.YW_Buzzer(1, 1, 1);
                }
				
			}
		});
		Button buttonread=(Button)findViewById(R.id.btnreadCard);
		buttonread.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Clearing first means a failed or skipped read leaves the field empty, so old
				// data is not taken for the new result.
				edtData.setText("");
				String sEPC=edtEPC.getText().toString();
				if(sEPC.isEmpty()){
					DemoList.dialog("读写前必须寻标签", Readwrite.this);
				}
				else{
					 byte[] EPC=DemoList.HexStringtoBytes(sEPC);
					 int password,addr,len;
					 // Empty or non-decimal text reads nothing, as a failed read does.
					 try {
						 password=Integer.parseInt(edtPassword.getEditableText().toString().trim());
						 addr=Integer.parseInt(edtAddr.getEditableText().toString().trim());
						 len=Integer.parseInt(edtLen.getEditableText().toString().trim());
					 } catch (NumberFormatException e) {
						 return;
					 }
					 // memory bank: 3 by default, 1/2/0 for the other choices
					 byte mem=DemoList.rfidreader.G2.MEMBANK_USER;
					 // These checks have no else, so if more than one button were checked, the
					 // last matching one would win.
					 if(rbKeyB.isChecked()){
						 mem=DemoList.rfidreader.G2.MEMBANK_EPC; 
					 }
					 if(rbKeyC.isChecked()){
						 mem=DemoList.rfidreader.G2.MEMBANK_TID; 
					 }
					 if(rbKeyD.isChecked()){
						 mem=DemoList.rfidreader.G2.MEMBANK_RESERVED; 
					 }
					 // addr and len are narrowed to byte, so values above 127 wrap. For example,
					 // 200 becomes -56 and 256 becomes 0 before reaching the reader.
					 byte [] Data=DemoList.rfidreader.G2.YW_G2_Read(EPC, mem, (byte)addr, (byte)len, password);
					 // A null result leaves the data field empty with no dialog or buzzer.
					 if(Data!=null){
						 edtData.setText(DemoList.bytesToHexString(Data));
						 DemoList.rfidreader.ReaderHardware.YW_Buzzer(5, 5, 1);
					 }
				}
			}
		});
		Button button=(Button)findViewById(R.id.btnwritedata);
		button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String sEPC=edtEPC.getText().toString();
				if(sEPC.isEmpty()){
					DemoList.dialog("读写前必须寻标签", Readwrite.this);
				}
				else{
					 byte[] EPC=DemoList.HexStringtoBytes(sEPC);
					 int password,addr;
					 try {
						 password=Integer.parseInt(edtPassword.getEditableText().toString().trim());
						 addr=Integer.parseInt(edtAddr.getEditableText().toString().trim());
						 // The length is parsed, and non-numeric text fails the write here, but the
						 // value is discarded. The write size comes from Data.
						 Integer.parseInt(edtLen.getEditableText().toString().trim());
					 } catch (NumberFormatException e) {
						 DemoList.dialog("写入失败", Readwrite.this);
						 return;
					 }
					 byte mem=DemoList.rfidreader.G2.MEMBANK_USER;
					 if(rbKeyB.isChecked()){
						 mem=DemoList.rfidreader.G2.MEMBANK_EPC;
					 }
					 if(rbKeyC.isChecked()){
						 mem=DemoList.rfidreader.G2.MEMBANK_TID;
					 }
					 if(rbKeyD.isChecked()){
						 mem=DemoList.rfidreader.G2.MEMBANK_RESERVED;
					 }
					 String sData=edtData.getText().toString();
					 // An empty data field, for example after a failed read cleared it, stops the
					 // write with its own dialog.
					 if(sData.isEmpty()){
						 DemoList.dialog("没有可写的数据", Readwrite.this);
					 }
					 else{
						 byte [] Data;
						 // Only the data conversion is guarded here. Text that throws
						 // NumberFormatException ends the click with the failure dialog and sends
						 // nothing.
						 try {
							 Data=DemoList.HexStringtoBytes(sData);
						 } catch (NumberFormatException e) {
							 DemoList.dialog("写入失败", Readwrite.this);
							 return;
						 }
						 // The address is narrowed to byte as in read, so 300 becomes 44. Only a
						 // result above 0 counts as written.
						 if(DemoList.rfidreader.G2.YW_G2_Write(EPC, mem, (byte)addr, password,Data )>0){
							 DemoList.rfidreader.ReaderHardware.YW_Buzzer(5, 5, 1);
							 DemoList.dialog("写入成功", Readwrite.this);
						 }
						 else{
							 DemoList.dialog("写入失败", Readwrite.this);
						 }
					 }
					
				}
			}
		});
         	
				
	}

}
