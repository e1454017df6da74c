/*
 * These tests drive the launcher activity under Robolectric, with AsyncTask work held in a paused
 * executor so each screen can be checked before and after the hot-search list loads. The static
 * helpers (start, launch, clickRow, customSearch, finishBackgroundWork) are shared with
 * PreviewTest through static imports. They all use the static executor, so holdBackgroundWork must
 * run before any of them in each test. Each test then checks the Intent, dialog or list contents
 * that a click or menu item produced.
 */
package com.m41m41.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.config.Config;
import com.google.ads.AdView;
import com.m41m41.tattoos6.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
	/**
	 * Static so that the static helpers, also called from PreviewTest, reach the executor
	 * installed by the latest holdBackgroundWork call.
	 */
	private static PausedExecutorService background;

	/** AsyncTask work waits in a queue until finishBackgroundWork, so each step can be seen. */
	@Before
	public void holdBackgroundWork() {
		// A fresh executor each test, so work queued and never run by an earlier test is not
		// carried into this one.
		background = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(background);
	}

	/**
	 * Order matters: runAll performs the queued background steps, and only then can idle run the
	 * main-looper messages they posted, such as onPostExecute updating the list or preview.
	 */
	static void finishBackgroundWork() {
		background.runAll();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Starts the app as the launcher does. */
	static activity start() {
		// Asserting the launcher entry first makes a manifest change fail here, rather than
		// letting every test run against whichever activity the launcher names.
		Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.m41m41.tattoos6");
		assertEquals(activity.class.getName(), launcher.getComponent().getClassName());
		return Robolectric.buildActivity(activity.class, launcher).setup().get();
	}

	/** Starts the app and lets the hot-search list load. */
	static activity launch() {
		activity main = start();
		finishBackgroundWork();
		return main;
	}

	/**
	 * The position indexes the adapter's rows and goes through the list's item-click listener, as
	 * a tap would.
	 */
	static void clickRow(activity main, int position) {
		shadowOf((ListView) main.findViewById(R.id.ListView01)).performItemClick(position);
	}

	/** Custom search from the menu; returns the Intent that it starts. */
	static Intent customSearch(activity main, String keyword) {
		// The menu item opens the keyword dialog; the latest AlertDialog is assumed to be that
		// one.
		shadowOf(main).clickMenuItem(R.id.search);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((TextView) dialog.findViewById(R.id.keyword_edit)).setText(keyword);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Lets the work the positive button posts run before the started Intent is read;
		// getNextStartedActivity gives null if nothing was started.
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(main).getNextStartedActivity();
	}

	@Test
	public void mainScreenWaitsThenListsHotSearches() {
		activity main = start();
		ListView list = (ListView) main.findViewById(R.id.ListView01);
		assertEquals("Tattoos", main.getTitle().toString());
		assertTrue(((android.view.ViewGroup) main.findViewById(R.id.adLayer)).getChildAt(0) instanceof AdView);
		assertNotNull(((BitmapDrawable) list.getBackground()).getBitmap());
		// Before the task's result arrives, the adapter holds 8 placeholder rows with "..." at 0,
		// and the wait dialog is up.
		assertEquals(8, list.getAdapter().getCount());
		assertEquals("...", list.getAdapter().getItem(0));
		assertTrue(shadowOf(main).getDialogById(main.DIALOG_WAIT_LIST_READY).isShowing());

		finishBackgroundWork();
		// removeDialog dismisses the dialog on a device; Robolectric's only forgets it.
		assertNull(shadowOf(main).getDialogById(main.DIALOG_WAIT_LIST_READY));
		// After the load there are 83 rows, indexes 0 to 82, so row 82 is the last one.
		assertEquals(83, list.getAdapter().getCount());
		assertEquals("tattoo", list.getAdapter().getItem(0));
		assertEquals("Cool Tattoos", list.getAdapter().getItem(82));
		// The load writes its outcome back onto the activity's own launch Intent, so it is read
		// from there.
		assertEquals("sucess", main.getIntent().getStringExtra(main.KEY_NET_STATUS));
	}

	@Test
	public void ranRowSearchesItsKeywordEncoded() {
		// With the unchanged table, row 1 searches "Hip tattoos" with the space encoded as "+" and
		// no Key_random extra.
		activity main = launch();
		clickRow(main, 1);
		Intent search = shadowOf(main).getNextStartedActivity();
		assertEquals(ImageBrowserActivity.class.getName(), search.getComponent().getClassName());
		assertEquals("Hip+tattoos", search.getStringExtra("keyword"));
		assertFalse(search.hasExtra("Key_random"));
	}

	@Test
	public void seqRowSearchesInSequenceAndUrlRowOpensBrowser() {
		// Config.metaData is static, so the edits below would leak into later tests; this copy is
		// written back in place in the finally block. The test relies on slot 3 setting row 1's
		// mode, slot 6 row 2's mode, and slot 8 the address that row 2 opens.
		String[] table = Config.metaData.clone();
		Config.metaData[3] = Config.SEQ;
		Config.metaData[6] = Config.URL;
		Config.metaData[8] = "https://example.org/back";
		try {
			activity main = launch();
			clickRow(main, 1);
			assertEquals("SEQUENCE", shadowOf(main).getNextStartedActivity().getStringExtra("Key_random"));
			clickRow(main, 2);
			Intent browser = shadowOf(main).getNextStartedActivity();
			assertEquals(BrowserActivity.class.getName(), browser.getComponent().getClassName());
			assertEquals("https://example.org/back", browser.getDataString());
			assertEquals("Back tattoos", browser.getStringExtra("keyword"));
		} finally {
			System.arraycopy(table, 0, Config.metaData, 0, table.length);
		}
	}

	@Test
	public void customSearchIsSequentialAndEncoded() {
		// A custom search always carries "SEQUENCE" in Key_random, unlike the row search above,
		// which has no such extra.
		Intent search = customSearch(launch(), "rose tattoo");
		assertEquals(ImageBrowserActivity.class.getName(), search.getComponent().getClassName());
		assertEquals("rose+tattoo", search.getStringExtra("keyword"));
		assertEquals("SEQUENCE", search.getStringExtra("Key_random"));
	}

	@Test
	public void shareOffersTheStoreLink() {
		activity main = launch();
		shadowOf(main).clickMenuItem(R.id.share);
		// The share Intent arrives wrapped in a chooser, under EXTRA_INTENT.
		Intent chooser = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("text/plain", share.getType());
		assertEquals("Share--Tattoos", share.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("android app:Tattoos\nhttps://play.google.com/store/apps/details?id=com.m41m41.tattoos6",
				share.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void aboutLeadsToTheChangeLog() {
		activity main = launch();
		shadowOf(main).clickMenuItem(R.id.about);
		AlertDialog about = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(main.getString(R.string.app_intro), shadowOf(about).getMessage().toString());
		about.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The positive button's work is posted; idling lets the change-log dialog show before it
		// is fetched as the latest one.
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog changeLog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(changeLog.isShowing());
		assertTrue(shadowOf(changeLog).getMessage().toString().startsWith("2.0: come back.\n"));
	}
}
