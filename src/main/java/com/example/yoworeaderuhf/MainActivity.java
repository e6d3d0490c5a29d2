package com.example.yoworeaderuhf;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;

import com.example.yoworfidreaderdemo.R;

public class MainActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// R is imported from com.example.yoworfidreaderdemo, so the layout and menu ids come from
		// that package.
		setContentView(R.layout.activity_main);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

}
