/*
 * Gives two buttons, each sending one test call to the reader held in DemoList.rfidreader: one to
 * the buzzer and one to the LED.
 */
package com.example.yoworfiduhfdemo;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.example.yoworfidreaderdemo.R;

public class Hard extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hard);
		//检测蜂鸣器
        Button button=(Button)findViewById(R.id.btnBeep);
        button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The call's return value is ignored, so a failed buzzer or LED call shows nothing
				// on screen.
				DemoList.rfidreader.ReaderHardware.YW_Buzzer(2, 2, 1);
			}
		});
        //检测LED灯
        Button buttonled=(Button)findViewById(R.id.btnLED);
        buttonled.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				DemoList.rfidreader.ReaderHardware.YW_Led(1, 2, 2, 1, 0);
			}
		});
 
	}

}
