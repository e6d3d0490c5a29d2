/*
 * Shows the activity_classimage layout and nothing more, with no handlers or state of its own.
 */
package com.example.yoworfiduhfdemo;

import android.app.Activity;
import android.os.Bundle;

import com.example.yoworfidreaderdemo.R;

public class ClassImage extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_classimage);
	}

}
