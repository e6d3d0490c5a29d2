/*
 * Gets and sets two reader settings, power and inventory threshold, through the shared reader,
 * with a get and a set button for each one's text field. The getters treat any value of 0 or more
 * as valid and show it with a buzzer call. Otherwise they show a failure dialog carrying the
 * returned code. The setters parse the field as a decimal integer and count only a result above 0
 * as success.
 */
package com.example.yoworfiduhfdemo;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.example.yoworfidreaderdemo.R;

public class Readerconfig extends Activity {
	private EditText edtPower;
	private EditText edtRSSI;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_readerconfig);
		// The power field uses the edtNewEPC view id. The defaults 1450 and 0 are only starting
		// text and are not read from the reader.
		edtPower=(EditText)findViewById(R.id.edtNewEPC);
		edtPower.setText("1450");
		edtRSSI=(EditText)findViewById(R.id.edtrssi);
		edtRSSI.setText("0");
		Button button=(Button)findViewById(R.id.btngetpower);
		button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Setting 0 first means a failed read leaves 0 in the field rather than the
				// earlier value.
				edtPower.setText("0");
				int Power=DemoList.rfidreader.ReaderHardware.YW_GetPower();
				if(Power>=0){
					edtPower.setText(String.valueOf(Power));
					DemoList.rfidreader.ReaderHardware.YW_Buzzer(1, 1, 1);
				}
				else{
					DemoList.dialog("失败"+Power, Readerconfig.this);
				}
			}
		});
		Button button2=(Button)findViewById(R.id.btnsetpower);
		button2.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Empty or non-numeric text shows the failure dialog and sends nothing. Negative
				// numbers pass through to the reader unchanged.
				int Power;
				try {
					Power=Integer.parseInt(edtPower.getEditableText().toString().trim());
				} catch (NumberFormatException e) {
					DemoList.dialog("失败", Readerconfig.this);
					return;
				}
				// A return of 0 counts as failure here, although the getters accept 0 as a valid
				// value.
				if(DemoList.rfidreader.ReaderHardware.YW_SetPower(Power)>0){
					DemoList.rfidreader.ReaderHardware.YW_Buzzer(1, 1, 1);
					DemoList.dialog("成功", Readerconfig.this);
				}
				else{
					DemoList.dialog("失败", Readerconfig.this);
				}
			}
		});
		Button button3=(Button)findViewById(R.id.btnGetRSSI);
		button3.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// As with power, a failed read leaves 0 here and the negative code appears only in
				// the dialog.
				edtRSSI.setText("0");
				int Threshold=DemoList.rfidreader.ReaderHardware.YW_GetInventoryThreshold();
				if(Threshold>=0){
					edtRSSI.setText(String.valueOf(Threshold));
					DemoList.rfidreader.ReaderHardware.YW_Buzzer(1, 1, 1);
				}
				else{
					DemoList.dialog("失败"+Threshold, Readerconfig.this);
				}
			}
		});
		Button button4=(Button)findViewById(R.id.btnsetrssi);
		button4.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Same parsing and success rules as for power: above 0 succeeds, and non-numeric
				// text fails.
				int Threshold;
				try {
					Threshold=Integer.parseInt(edtRSSI.getEditableText().toString().trim());
				} catch (NumberFormatException e) {
					DemoList.dialog("失败", Readerconfig.this);
					return;
				}
				if(DemoList.rfidreader.ReaderHardware.YW_SetInventoryThreshold(Threshold)>0){
					DemoList.rfidreader.ReaderHardware.YW_Buzzer(1, 1, 1);
					DemoList.dialog("成功", Readerconfig.this);
				}
				else{
					DemoList.dialog("失败", Readerconfig.this);
				}
			}
		});
	}

}
