/*
 * Toggles a background loop that runs an inventory on the shared reader about every 100 ms and
 * lists each new tag once in a scrolling text view. Reads happen off the UI thread, and text
 * updates are posted back through runOnUiThread. The loop runs only while Working is set and its
 * thread is still the poller, so a quick stop and start leaves only the newest thread reading.
 */
package com.example.yoworfiduhfdemo;

import android.app.Activity;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.example.yoworfidreaderdemo.R;

public class ReadCard extends Activity {
	private volatile boolean Working=false;
	// The polling thread that the last start made; an older one ends at its next pass.
	private volatile Thread poller;
	private TextView tv;
	private int offset;
	private Button button;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_readercard);
		tv = (TextView) findViewById(R.id.txtcard);  
        tv.setMovementMethod(ScrollingMovementMethod.getInstance()); 
        button =(Button)findViewById(R.id.btnreadCardNo);
        button.setOnClickListener(new View.OnClickListener() {
			
			@Override 
			public void onClick(View v) {
				// One button both starts and stops. The stop branch only resets the label, and the
				// running loop sees the cleared flag at its next check.
				Working=!Working;
				if(Working){
					button.setText("停止");
					Thread thread=new Thread(new Runnable(){
						@Override
						public void run() {
							while (Working && poller == Thread.currentThread()) {
								try {
									Thread.sleep(100);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
				                // Each pass has its own CardNo, so the UI-thread block below shows
				                // the read that posted it.
				                final byte []  CardNo = DemoList.rfidreader.G2.YW_G2_Inventory();
				               if(CardNo!=null)
				               {
				            	   runOnUiThread(new Runnable() {
				            		     
				            		                @Override
				            		                public void run() {
				            		                	String epc=DemoList.bytesToHexString(CardNo)+"\n";
				            		                	// Duplicates are found by substring match on the
				            		                	// whole text, so a tag already listed is neither
				            		                	// appended nor scrolled to again.
				            		                	if(!tv.getText().toString().contains(epc))
				            		                	{
				            		                	 tv.append(epc);
				            		                	 offset=tv.getLineCount()*tv.getLineHeight();
				            		                	 if(offset>tv.getHeight()){
				            		                		tv.scrollTo(0,offset-tv.getHeight());
				            		                     }
				            		                	}
				            		             }});
				            	 
				             
				               DemoList.rfidreader.ReaderHardware.YW_Led(2, 1, 1, 1, 1);

				               }
							
							}  
						}
					});
					poller=thread;
					thread.start();
				}
				else{
					button.setText("标签盘库:开始");
				}
			}
		});

	}
	@Override
	protected void onDestroy() {
		// Clearing the flag ends the polling loop at its next check, after the activity is gone.
		Working=false;
		super.onDestroy();
	}

}
