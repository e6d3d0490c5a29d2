/*
 * Shows fifteen titles in a grid: a click on one of the first eight starts the matching activity
 * from Screens, and a click on one of the last seven starts Web with an int extra "From" of 1 to
 * 7. The static rfidreader is assigned only in onCreate, so it stays null until a DemoList has
 * been created. Static helpers convert bytes to and from uppercase hex and show a one-button
 * message dialog.
 */
package com.example.yoworfiduhfdemo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;

import com.example.yoworeaderuhf.MainActivity;
import com.example.yoworfidreaderdemo.R;

import mideno.usbreaderuhf;

public class DemoList extends Activity {
	// 所有演示界面共用的读写器
	public static usbreaderuhf rfidreader;

	/**
	 * One grid position indexes both Screens and Titles, so these eight entries must stay in the
	 * same order as the first eight titles.
	 */
	private final Class<?>[] Screens = { Hard.class, Inventoryonce.class, ReadCard.class,
			Readerconfig.class, Readwrite.class, Writeepc.class, ClassImage.class, MainActivity.class };
	// 前八项对应 Screens, 后七项打开 Web, From 依次为 1~7
	private final String[] Titles = { "读写器硬件", "单次盘库", "标签盘库", "读写器设置", "标签读写", "修改EPC",
			"课程图片", "主界面", "课程中心", "API接口", "自定义", "RFID读写器", "IC卡", "软件下载", "联系我们" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_demolist);
		// Each onCreate replaces the shared reader with a new instance, for example after a
		// rotation, and later screens reach the new one through the static field.
		rfidreader = new usbreaderuhf();
		rfidreader.Initial(this);

		GridView gridview = (GridView) findViewById(R.id.gridview);
		// The adapter lists Titles in array order, so a click position is an index into Titles.
		gridview.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, Titles));
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent;
				// Positions 0 to 7 open a screen directly, and anything later falls through to
				// Web.
				if (position < Screens.length) {
					intent = new Intent(DemoList.this, Screens[position]);
				} else {
					intent = new Intent(DemoList.this, Web.class);
					// The offset maps the grid onto From values starting at 1: position 8 gives 8
					// - 8 + 1 = 1, and position 14 gives 7.
					intent.putExtra("From", position - Screens.length + 1);
				}
				startActivity(intent);
			}
		});
	}

	// 字节转为十六进制字符串, 如 {0x11, 0xAA} 为 "11AA"
	public static String bytesToHexString(byte[] src) {
		StringBuilder sb = new StringBuilder();
		for (byte b : src) {
			// Masking turns the signed byte into 0..255, so each byte yields exactly two digits:
			// (byte) 0xAA is -86, which becomes 170 and prints "AA".
			sb.append(String.format("%02X", b & 0xFF));
		}
		return sb.toString();
	}

	// 十六进制字符串转为字节, 每两个字符一个字节
	public static byte[] HexStringtoBytes(String hex) {
		// An odd trailing character is dropped, so "ABC" gives one byte, and an empty string gives
		// an empty array.
		byte[] bs = new byte[hex.length() / 2];
		for (int i = 0; i < bs.length; i++) {
			// A pair such as "FF" parses to 255, and the cast wraps it to -1. Characters that are
			// not hex throw NumberFormatException.
			bs[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
		}
		return bs;
	}

	public static void dialog(String message, Context context) {
		// A null listener means the button only dismisses the dialog.
		new AlertDialog.Builder(context).setMessage(message).setPositiveButton("确定", null).show();
	}
}
