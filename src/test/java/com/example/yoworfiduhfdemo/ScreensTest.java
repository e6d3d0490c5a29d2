/*
 * Drives each demo screen through Robolectric the way a user reaches it. open() builds one
 * DemoList per test, clicks a grid position, and builds the activity named by the Intent it
 * started, so the screen receives its extras and the reader DemoList set up. Before each test the
 * static UhfReader is reset and plugged into the application's USB manager. Tests then set its
 * power, threshold, tags and noise flags, press buttons, and check view text, the latest dialog,
 * and UhfReader.done.
 */
package com.example.yoworfiduhfdemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.example.yoworeaderuhf.MainActivity;
import com.example.yoworfidreaderdemo.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

import standin.UhfReader;

/** Each screen as its user reaches it: DemoList from the launcher, then the list's entry. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
	/**
	 * EPC1 is 12 bytes (six words) and EPC2 matches it, so addTag writes a PC that reports six
	 * words and tag.epc() returns all 12 bytes.
	 */
	private static final byte[] EPC1 = DemoList.HexStringtoBytes("E20000112233445566778899");
	private static final byte[] EPC2 = DemoList.HexStringtoBytes("300833B2DDD9014000000001");
	private DemoList list;

	@Before
	public void plugInReader() {
		// UhfReader's state is static, so without this reset, tags, flags and done entries would
		// carry over from earlier tests.
		UhfReader.reset();
		UhfReader.plugIn(RuntimeEnvironment.getApplication());
	}

	/**
	 * JUnit creates a new test instance per test, so list starts null and every open() within one
	 * test reuses the same DemoList and its reader.
	 */
	private ActivityController<? extends Activity> open(int position) {
		if (list == null)
			list = Robolectric.buildActivity(DemoList.class).setup().get();
		GridView grid = list.findViewById(R.id.gridview);
		// The position doubles as the id, and no row view is needed because DemoList only reads
		// the position.
		grid.performItemClick(null, position, position);
		// The shadow records the Intent instead of starting anything, so the test builds the
		// target activity itself.
		Intent intent = shadowOf(list).getNextStartedActivity();
		try {
			// The Intent carries only a class name, so the class is loaded by name and narrowed to
			// an Activity type.
			Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName())
					.asSubclass(Activity.class);
			// Building from the started Intent keeps extras such as "From" visible to the screen.
			return Robolectric.buildActivity(screen, intent).setup();
		} catch (ClassNotFoundException e) {
			// A missing class becomes a test failure rather than a checked exception the tests
			// would have to declare.
			throw new AssertionError(e);
		}
	}

	private static void click(Activity screen, int id) {
		screen.findViewById(id).performClick();
	}

	private static void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	private static String dialogMessage() {
		// Reads the most recently shown AlertDialog, so a check made after a click sees that
		// click's dialog.
		return String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	@Test
	public void launchListsEveryScreen() {
		Class<?>[] screens = { Hard.class, Inventoryonce.class, ReadCard.class, Readerconfig.class,
				Readwrite.class, Writeepc.class, ClassImage.class, MainActivity.class };
		// The threshold is set before DemoList is built, so Initial sees 40.
		UhfReader.threshold = 40;
		list = Robolectric.buildActivity(DemoList.class).setup().get();
		GridView grid = list.findViewById(R.id.gridview);
		// Fifteen is the length of Titles: eight screens plus seven web pages.
		assertEquals(15, grid.getAdapter().getCount());
		for (int i = 0; i < 15; i++) {
			grid.performItemClick(null, i, i);
			Intent intent = shadowOf(list).getNextStartedActivity();
			String expected = (i < 8 ? screens[i] : Web.class).getName();
			assertEquals(expected, intent.getComponent().getClassName());
			// The first eight Intents carry no extra and read as the default 0. For the others, i
			// = 8 gives From 1 and i = 14 gives 7.
			assertEquals(i < 8 ? 0 : i - 7, intent.getIntExtra("From", 0));
		}
		// Initial read the threshold into the cache: a tag under it is not reported
		UhfReader.addTag(EPC1, 39);
		// A tag at 39, one under the threshold of 40, makes inventory return null.
		assertNull(DemoList.rfidreader.G2.YW_G2_Inventory());
	}

	@Test
	public void hardBeepsAndFlashes() {
		Activity hard = open(0).get();
		click(hard, R.id.btnBeep);
		click(hard, R.id.btnLED);
		// Entries appear in click order, and the numbers are the command's data bytes in decimal
		// as UhfReader.join writes them.
		assertEquals(Arrays.asList("buzzer 2,2,1", "led 1,2,2,1,0"), UhfReader.done);
	}

	@Test
	public void inventoryOnceListsTagOrFails() {
		// A tag at 49 is expected to fail and one at exactly 50 to be listed, so a tag at the
		// threshold counts.
		UhfReader.threshold = 50;
		Activity screen = open(1).get();
		UhfReader.Tag weak = UhfReader.addTag(EPC2, 49);
		click(screen, R.id.btnreadIDCardUID);
		UhfReader.field.remove(weak);
		UhfReader.addTag(EPC1, 50);
		click(screen, R.id.btnreadIDCardUID);
		UhfReader.field.clear();
		click(screen, R.id.btnreadIDCardUID);
		// Each press appends one line: the weak tag fails, EPC1 is listed, and the empty field
		// fails.
		assertEquals("失败\nE20000112233445566778899\n失败\n", text(screen, R.id.txtIDcardUID));
		// Only the successful press sends a buzzer command; neither failure does.
		assertEquals(Arrays.asList("buzzer 5,5,1"), UhfReader.done);
	}

	@Test
	public void readCardListsEachTagOnceUntilStopped() throws InterruptedException {
		// UhfReader answers each inventory with the next tag in the field in turn, so repeated
		// reads alternate between the two tags.
		UhfReader.addTag(EPC1, 80);
		UhfReader.addTag(EPC2, 80);
		ActivityController<? extends Activity> controller = open(2);
		Activity screen = controller.get();
		Button button = screen.findViewById(R.id.btnreadCardNo);
		button.performClick();
		assertEquals("停止", button.getText().toString());
		// the UI thread shows each read while the loop goes on
		for (int i = 0; i < 100 && text(screen, R.id.txtcard).length() < 50; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// Waits for at least six done entries, so the loop has gone on well past its first reads
		// before the length is checked.
		waitForReads(6);
		shadowOf(Looper.getMainLooper()).idle();
		String shown = text(screen, R.id.txtcard);
		// Exactly 50 characters after many reads shows that each tag is listed once, not once per
		// read.
		assertEquals(50, shown.length());
		assertTrue(shown.contains("E20000112233445566778899\n") && shown.contains("300833B2DDD9014000000001\n"));
		assertEquals("led 2,1,1,1,1", UhfReader.done.get(0));
		button.performClick();
		assertEquals("标签盘库:开始", button.getText().toString());
		assertStopped();
		// leaving the screen stops the loop too
		button.performClick();
		// Waits for one more done entry, so the restarted loop is running before the screen is
		// torn down.
		waitForReads(UhfReader.done.size() + 1);
		controller.pause().stop().destroy();
		assertStopped();
	}

	private static void waitForReads(int count) throws InterruptedException {
		// Polls every 50 ms for up to five seconds, then fails if the count was never reached.
		for (int i = 0; i < 100 && UhfReader.done.size() < count; i++)
			Thread.sleep(50);
		assertTrue(UhfReader.done.size() >= count);
	}

	private static void assertStopped() throws InterruptedException {
		// The first sleep lets an iteration already in progress finish. Then done must not grow
		// over a further 400 ms.
		Thread.sleep(300);
		int reads = UhfReader.done.size();
		Thread.sleep(400);
		assertEquals(reads, UhfReader.done.size());
	}

	@Test
	public void readerConfigReadsAndSetsPowerAndThreshold() {
		// Power and threshold are preset so the get buttons have known values to show.
		UhfReader.power = 2000;
		UhfReader.threshold = 30;
		Activity screen = open(3).get();
		click(screen, R.id.btngetpower);
		assertEquals("2000", text(screen, R.id.edtNewEPC));
		type(screen, R.id.edtNewEPC, "1500");
		click(screen, R.id.btnsetpower);
		assertEquals(1500, UhfReader.power);
		assertEquals("成功", dialogMessage());
		click(screen, R.id.btnGetRSSI);
		assertEquals("30", text(screen, R.id.edtrssi));
		type(screen, R.id.edtrssi, "60");
		click(screen, R.id.btnsetrssi);
		assertEquals(60, UhfReader.threshold);
		assertEquals("成功", dialogMessage());
		// UhfReader adds to done only for buzzer and LED commands, so the four entries come from
		// those and not from the power or threshold calls.
		assertEquals(4, UhfReader.done.size());
	}

	@Test
	public void readerConfigShowsFailures() {
		Activity screen = open(3).get();
		// noiseOut flips a bit in the reader's next reply, which the driver rejects. The field
		// then shows 0 and the dialog "失败-1".
		UhfReader.noiseOut = true;
		click(screen, R.id.btngetpower);
		assertEquals("0", text(screen, R.id.edtNewEPC));
		assertEquals("失败-1", dialogMessage());
		// noiseIn flips a bit in the next packet, and UhfReader answers it with status 1. Both
		// flags clear after one packet.
		UhfReader.noiseIn = true;
		click(screen, R.id.btnsetrssi);
		assertEquals("失败", dialogMessage());
		// a field that is empty or no number sends nothing
		type(screen, R.id.edtNewEPC, "");
		click(screen, R.id.btnsetpower);
		assertEquals("失败", dialogMessage());
		type(screen, R.id.edtrssi, "4x");
		click(screen, R.id.btnsetrssi);
		assertEquals("失败", dialogMessage());
		// Power is still 0 from reset, so neither the corrupted exchange nor the empty field set
		// it.
		assertEquals(0, UhfReader.power);
		assertTrue(UhfReader.done.isEmpty());
	}

	@Test
	public void readwriteReadsAndWritesTheChosenBank() {
		UhfReader.Tag tag = UhfReader.addTag(EPC1, 80);
		// Fills the user bank with 0..63, so any read can be checked against its offset.
		for (int i = 0; i < 64; i++)
			tag.bank[3][i] = (byte) i;
		Activity screen = open(4).get();
		click(screen, R.id.btnInventory);
		assertEquals("E20000112233445566778899", text(screen, R.id.edtEPC));
		click(screen, R.id.btnreadCard);
		// Twenty hex digits show that the screen's initial address and length read bytes 0 through
		// 9.
		assertEquals("00010203040506070809", text(screen, R.id.edtdata));
		type(screen, R.id.edtAddr, "2");
		type(screen, R.id.edtdata, "A1B2C3D4");
		click(screen, R.id.btnwritedata);
		assertEquals("写入成功", dialogMessage());
		// Address 2 lands at byte 2 in this assertion: bytes 2 to 5 take the new data and bytes 6
		// and 7 keep 06 and 07.
		assertEquals("0001A1B2C3D40607", DemoList.bytesToHexString(Arrays.copyOf(tag.bank[3], 8)));
		// a whole bank, over two USB frames each way
		type(screen, R.id.edtAddr, "0");
		type(screen, R.id.edtLen, "64");
		click(screen, R.id.btnreadCard);
		assertEquals(DemoList.bytesToHexString(tag.bank[3]), text(screen, R.id.edtdata));
		click(screen, R.id.btnwritedata);
		assertEquals("写入成功", dialogMessage());
		// C is the TID bank
		((RadioButton) screen.findViewById(R.id.rbkeyc)).setChecked(true);
		type(screen, R.id.edtLen, "4");
		click(screen, R.id.btnreadCard);
		assertEquals("E2E3E4E5", text(screen, R.id.edtdata));
		// past the bank's end
		type(screen, R.id.edtAddr, "10");
		type(screen, R.id.edtdata, "11223344");
		click(screen, R.id.btnwritedata);
		assertEquals("写入失败", dialogMessage());
	}

	@Test
	public void readwriteNeedsATagAndData() {
		Activity screen = open(4).get();
		// With no tag in the field the inventory finds nothing, so the read is refused with the
		// dialog text.
		click(screen, R.id.btnInventory);
		click(screen, R.id.btnreadCard);
		assertEquals("读写前必须寻标签", dialogMessage());
		UhfReader.addTag(EPC1, 80);
		click(screen, R.id.btnInventory);
		type(screen, R.id.edtdata, "");
		click(screen, R.id.btnwritedata);
		assertEquals("没有可写的数据", dialogMessage());
		// fields that do not parse, and garbled replies, fail without a crash
		type(screen, R.id.edtdata, "11223344");
		type(screen, R.id.edtPassword, "");
		click(screen, R.id.btnwritedata);
		assertEquals("写入失败", dialogMessage());
		type(screen, R.id.edtPassword, "0");
		type(screen, R.id.edtdata, "1122X3");
		click(screen, R.id.btnwritedata);
		assertEquals("写入失败", dialogMessage());
		type(screen, R.id.edtdata, "11223344");
		// garbled stays on until reset, so it also affects the reads below.
		UhfReader.garbled = true;
		click(screen, R.id.btnwritedata);
		assertEquals("写入失败", dialogMessage());
		type(screen, R.id.edtLen, "");
		// An empty length must not crash, and no assertion follows.
		click(screen, R.id.btnreadCard);
		type(screen, R.id.edtLen, "4");
		click(screen, R.id.btnreadCard);
		// With every module reply garbled, the read shows nothing.
		assertEquals("", text(screen, R.id.edtdata));
	}

	@Test
	public void writeEpcChangesTheTagsEpc() {
		UhfReader.Tag tag = UhfReader.addTag(EPC1, 80);
		Activity screen = open(5).get();
		click(screen, R.id.btnreadepc);
		assertEquals("E20000112233445566778899", text(screen, R.id.edtNewEPC));
		// Eight bytes are four words. tag.epc() follows the word count in the PC, so after the
		// write it returns only these 8 bytes.
		type(screen, R.id.edtNewEPC, "A1A2A3A4A5A6A7A8");
		click(screen, R.id.btnwriteepc);
		assertEquals("写入成功", dialogMessage());
		assertEquals("A1A2A3A4A5A6A7A8", DemoList.bytesToHexString(tag.epc()));
		click(screen, R.id.btnreadepc);
		assertEquals("A1A2A3A4A5A6A7A8", text(screen, R.id.edtNewEPC));
		type(screen, R.id.edtNewEPC, "");
		click(screen, R.id.btnwriteepc);
		assertEquals("必须填写新的EPC卡号", dialogMessage());
		// text that is not hex, and a garbled inventory reply, fail the write
		type(screen, R.id.edtNewEPC, "B1B2B3G4");
		click(screen, R.id.btnwriteepc);
		assertEquals("写入失败", dialogMessage());
		type(screen, R.id.edtNewEPC, "B1B2B3B4");
		UhfReader.garbled = true;
		click(screen, R.id.btnwriteepc);
		assertEquals("写入失败", dialogMessage());
		// Neither failed write reached the tag, so the EPC is still the one written earlier.
		assertEquals("A1A2A3A4A5A6A7A8", DemoList.bytesToHexString(tag.epc()));
	}

	@Test
	public void webFallsBackToTheLocalPage() throws Exception {
		String web = "http://www.vendor.example/androidreader/";
		// Indexed by From - 1. An empty entry means the bare base path and a null entry means the
		// site root, neither of which has a local page to open.
		String[] pages = { "uhfclass.html", "", "notice.html", "uhfreader.html", "uhfcard.html", null,
				"contactus.html" };
		for (int from = 1; from <= 7; from++) {
			// From 1 is grid position 8, the first web entry.
			WebView view = open(7 + from).get().findViewById(R.id.webv);
			String page = pages[from - 1];
			assertEquals(page == null ? "http://www.vendor.example/" : web + page,
					shadowOf(view).getLastLoadedUrl());
			// Reports a load error with code -2 through the view's WebViewClient, as a failed
			// connection would.
			shadowOf(view).getWebViewClient().onReceivedError(view, -2, "offline", web);
			if (page == null) {
				assertEquals("http://www.vendor.example/", shadowOf(view).getLastLoadedUrl());
			} else {
				assertEquals("file:///android_asset/" + page, shadowOf(view).getLastLoadedUrl());
				if (!page.isEmpty())
					list.getAssets().open(page).close();
			}
		}
	}

	@Test
	public void classImageAndMainShow() {
		// The class image screen's content view holds an ImageView as its first child, and it must
		// have a drawable set.
		ViewGroup content = open(6).get().findViewById(android.R.id.content);
		assertNotNull(((ImageView) content.getChildAt(0)).getDrawable());
		Activity main = open(7).get();
		// RoboMenu lets the test call onCreateOptionsMenu directly and inspect the inflated items.
		Menu menu = new RoboMenu(main);
		assertTrue(main.onCreateOptionsMenu(menu));
		assertEquals("Settings", menu.findItem(R.id.action_settings).getTitle());
	}
}
