/*
 * Runs one tag inventory on the shared reader for each button press. Each result is appended to a
 * scrolling text view: the tag bytes as hex plus a buzzer call on success, or a failure line when
 * the inventory returns null.
 */
package com.example.yoworfiduhfdemo;

import android.app.Activity;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.example.yoworfidreaderdemo.R;

public class Inventoryonce extends Activity {
	private TextView tv;
	private int offset;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_inventoryonce);
		
		tv = (TextView) findViewById(R.id.txtIDcardUID);  
        tv.setMovementMethod(ScrollingMovementMethod.getInstance());  
		Button button=(Button)findViewById(R.id.btnreadIDCardUID);
		
        button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
                byte []  CardNo= DemoList.rfidreader.G2.YW_G2_Inventory();
                if(CardNo==null){
               	
               	 tv.append("失败\n"); 
                }
                else{
               	
                 tv.append(DemoList.bytesToHexString(CardNo) + "\n");
                 DemoList.rfidreader.ReaderHardware.YW_Buzzer(5, 5, 1);
                }
                // Estimates the text height as line count times line height and, when it passes
                // the view height, scrolls so the last line sits at the bottom. For example, 12
                // lines of 40 px in a 400 px view scroll to 80.
                offset=tv.getLineCount()*tv.getLineHeight();
                if(offset>tv.getHeight()){
               	tv.scrollTo(0,offset-tv.getHeight());
                }
			}
		});
	}

}
