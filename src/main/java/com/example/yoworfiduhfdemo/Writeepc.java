/*
 * Lets the user read one tag's EPC into a text field and write the field's hex text back as a new
 * EPC, using the shared reader held by DemoList. Reading runs an inventory, shows the number in
 * hex and sounds the buzzer once. Writing parses the text to bytes, calls the EPC write with
 * password 0, and reports the result in a dialog.
 */
package com.example.yoworfiduhfdemo;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.example.yoworfidreaderdemo.R;

public class Writeepc extends Activity {
	private EditText edtEPC;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_writeepc);

		edtEPC = (EditText) findViewById(R.id.edtNewEPC);
		edtEPC.setText("11223344"); //初始化置一个固定的EPC 卡号

		Button readButton = (Button) findViewById(R.id.btnreadepc);
		readButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cleared first, so that when no tag answers (a null inventory result) the field
				// is empty rather than showing the previous number.
				edtEPC.setText("");
				byte[] CardNo = DemoList.rfidreader.G2.YW_G2_Inventory();
				if (CardNo != null) {
					edtEPC.setText(DemoList.bytesToHexString(CardNo));

					DemoList.rfidreader.ReaderHardware.YW_Buzzer(1, 1, 1);
				}
			}
		});

		Button writeButton = (Button) findViewById(R.id.btnwriteepc);
		writeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				 
				String sEPC = edtEPC.getText().toString();

				if (sEPC.isEmpty()) {
					DemoList.dialog("必须填写新的EPC卡号",Writeepc.this);
				} else {
					// 输入的字符都应为16进制的字符 0~9 A~F, 否则写入失败
					byte[] EPC;
					try {
						// A parse failure gives the same "write failed" dialog as a reader failure
						// and returns before the reader is touched.
						EPC = DemoList.HexStringtoBytes(sEPC);
					} catch (NumberFormatException e) {
						DemoList.dialog("写入失败",Writeepc.this);
						return;
					}

					// Only a positive result counts as success; the -1, -2 and -3 failure codes of
					// YW_G2_WriteEPC all land in the else branch.
					if (DemoList.rfidreader.G2.YW_G2_WriteEPC(EPC,0) > 0) {
						DemoList.rfidreader.ReaderHardware.YW_Buzzer(5,5,1);
						DemoList.dialog("写入成功",Writeepc.this);
					}else{
						DemoList.dialog("写入失败",Writeepc.this);
					}

				}

			}

		});


	}

}
