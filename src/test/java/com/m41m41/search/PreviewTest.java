/*
 * These tests exercise ImageBrowserActivity against ImageSearchServer on the loopback address.
 * Each test points Config.SEARCH_URL at the server, reaches the preview through MainScreenTest's
 * helpers, runs the held background work and checks the picture, texts, buttons, toasts, ad
 * requests and started Intents. Setup installs a fresh paused executor and starts the server
 * before any activity is built. Teardown restores the static search address, so later test classes
 * see the normal value.
 */
package com.m41m41.search;

import static com.m41m41.search.MainScreenTest.clickRow;
import static com.m41m41.search.MainScreenTest.customSearch;
import static com.m41m41.search.MainScreenTest.finishBackgroundWork;
import static com.m41m41.search.MainScreenTest.launch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.config.Config;
import com.google.ads.AdView;
import com.m41m41.tattoos6.R;

import imagesearch.ImageSearchServer;

import java.io.File;

import org.apache.http.util.ByteArrayBuffer;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PreviewTest {
	private ImageSearchServer server;
	private String here;
	/**
	 * Read by the field initializer, which runs before startImageSearch replaces
	 * Config.SEARCH_URL, so it holds the value to restore.
	 */
	private final String searchUrl = Config.SEARCH_URL;

	@Before
	public void startImageSearch() throws Exception {
		// holdBackgroundWork is an instance method, but what it sets is static, so any instance
		// serves.
		new MainScreenTest().holdBackgroundWork();
		// Port 0 lets the system choose a free port; getPort reads back the one it chose.
		server = new ImageSearchServer(0);
		here = "http://127.0.0.1:" + server.getPort() + "/";
		// The app appends the keyword after "q=", and the "/images" path matches the server's
		// context.
		Config.SEARCH_URL = here + "images?ijn&hl=en&q=";
	}

	@After
	public void stopImageSearch() {
		Config.SEARCH_URL = searchUrl;
		server.stop();
	}

	private static ImageBrowserActivity open(Intent search) {
		// setup runs the lifecycle, so the first load is queued but does not run until
		// finishBackgroundWork.
		return Robolectric.buildActivity(ImageBrowserActivity.class, search).setup().get();
	}

	private static String text(ImageBrowserActivity preview, int id) {
		return ((TextView) preview.findViewById(id)).getText().toString();
	}

	/** A sequential preview of "rose tattoo", loaded. */
	private static ImageBrowserActivity roseTattoo() {
		ImageBrowserActivity preview = open(customSearch(launch(), "rose tattoo"));
		finishBackgroundWork();
		return preview;
	}

	private Intent menu(ImageBrowserActivity preview, int item) {
		shadowOf(preview).clickMenuItem(item);
		return shadowOf(preview).getNextStartedActivity();
	}

	@Test
	public void randomRowShowsAPictureWithItsDescription() {
		activity main = launch();
		// Row 0 of the unchanged table is a random search.
		clickRow(main, 0);
		ImageBrowserActivity preview = open(shadowOf(main).getNextStartedActivity());
		// While the load waits, the loading layer is shown, the keyword with "..." is the interim
		// text, and Next stays hidden.
		assertTrue(preview.findViewById(R.id.RelativeLayout01).isShown());
		assertEquals("good tattoo ...", text(preview, R.id.TextView01));
		assertEquals(View.INVISIBLE, preview.findViewById(R.id.ImageButtonNext).getVisibility());

		finishBackgroundWork();
		assertEquals(View.INVISIBLE, preview.findViewById(R.id.RelativeLayout01).getVisibility());
		ImageView picture = (ImageView) preview.findViewById(R.id.img_View);
		// The shown bitmap is also kept as the ImageView's tag; later tests treat a null tag as
		// "no picture".
		assertNotNull(picture.getTag());
		assertSame(picture.getTag(), ((BitmapDrawable) picture.getDrawable()).getBitmap());
		// The tail of the pattern comes from the imgtype and imgsz that the server echoes for
		// random requests, as the app renders them. The text is passed as the message so that a
		// mismatch shows it.
		assertTrue(text(preview, R.id.TextView02), text(preview, R.id.TextView02).matches("good tattoo result \\d+ \\. photo m"));
		assertEquals(View.VISIBLE, preview.findViewById(R.id.ImageButtonNext).getVisibility());
	}

	@Test
	public void nextShowsTheFollowingResultAndEveryThirdAsksForAnAd() {
		// RefreshControl is static, so it is reset to make the every-third count start at 0
		// whatever ran before. Presses 1 and 2 send no keyword to the ad; press 3 does.
		ImageBrowserActivity.RefreshControl = 0;
		ImageBrowserActivity preview = roseTattoo();
		assertEquals("rose tattoo result 0", text(preview, R.id.TextView02));
		AdView ad = (AdView) ((ViewGroup) preview.findViewById(R.id.previewADLayer)).getChildAt(0);
		for (int press = 1; press <= 3; press++) {
			preview.findViewById(R.id.ImageButtonNext).performClick();
			assertTrue(preview.findViewById(R.id.RelativeLayout01).isShown());
			finishBackgroundWork();
			assertEquals("rose tattoo result " + press, text(preview, R.id.TextView02));
			assertEquals(press == 3, ad.getLastRequest().getKeywords().contains("rose tattoo"));
		}
		// With the server stopped, the next load fails: the app shows a "retry later" toast and
		// clears the tag.
		server.stop();
		preview.findViewById(R.id.ImageButtonNext).performClick();
		finishBackgroundWork();
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("retry later\n"));
		assertNull(((ImageView) preview.findViewById(R.id.img_View)).getTag());
	}

	@Test
	public void saveWritesTheShownPictureAsJpeg() {
		ImageBrowserActivity preview = roseTattoo();
		preview.findViewById(R.id.ImageButtonSave).performClick();
		String[] saved = new File(Environment.getExternalStorageDirectory(), Config.save_path).list();
		// Exactly one file is expected, so this relies on the save folder starting empty.
		assertEquals(1, saved.length);
		assertTrue(saved[0], saved[0].matches("rose tattoo_1_\\d+\\.jpg"));
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("save ok\n"));
	}

	@Test
	public void shareLinkNamesThePictureAndItsPage() {
		Intent chooser = menu(roseTattoo(), R.id.share_link);
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		// The first result (start=0) gives both addresses, each built from the server's base
		// address with the keyword encoded as "rose+tattoo".
		assertEquals("picture of rose tattoo\nURL:\n" + here + "pic?q=rose+tattoo&start=0\nsource page:\n"
				+ here + "page?q=rose+tattoo&start=0", share.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void sourcePageOpensInTheBrowser() {
		ImageBrowserActivity preview = roseTattoo();
		BrowserActivity browser = Robolectric.buildActivity(BrowserActivity.class, menu(preview, R.id.openbrowser)).setup().get();
		assertEquals("rose tattoo", browser.getTitle().toString());
		// BrowserActivity sets the WebView itself as its content, so the view is the first child
		// of the content frame.
		WebView page = (WebView) ((ViewGroup) browser.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(here + "page?q=rose+tattoo&start=0", shadowOf(page).getLastLoadedUrl());

		// Tapping the description also opens BrowserActivity, but its title extra is the
		// description text rather than the search keyword.
		preview.findViewById(R.id.TextView02).performClick();
		Intent fromDescription = shadowOf(preview).getNextStartedActivity();
		assertEquals(BrowserActivity.class.getName(), fromDescription.getComponent().getClassName());
		assertEquals("rose tattoo result 0", fromDescription.getStringExtra("keyword"));
	}

	@Test
	public void emptySearchFailsThreeTimesAndLeavesNothingToSaveOrShare() {
		// The server answers an empty query with status 400, so every attempt fails. After the
		// attempts, the start number stored on the Intent reads "4", and Next is still offered.
		ImageBrowserActivity preview = open(customSearch(launch(), ""));
		finishBackgroundWork();
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("retry later\n"));
		assertEquals("4", preview.getIntent().getStringExtra(GoogleImageSearchParser.KEY_STARTNUMBER));
		assertEquals(View.VISIBLE, preview.findViewById(R.id.ImageButtonNext).getVisibility());

		preview.findViewById(R.id.ImageButtonSave).performClick();
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("retry later\n"));
		// A null listing means the save folder was never created.
		assertNull(new File(Environment.getExternalStorageDirectory(), Config.save_path).list());
		// With no picture, share_link starts nothing and shows a toast instead.
		assertNull(menu(preview, R.id.share_link));
		assertEquals("No picture!\nclick next", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void backKeyCancelsTheLoadAndLaterReadsStopEmpty() throws Exception {
		ImageBrowserActivity preview = open(customSearch(launch(), "rose tattoo"));
		// Back cancels the pending load: the loading layer hides at once, and the queued work,
		// once run, sets no picture and leaves Next hidden.
		preview.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(View.INVISIBLE, preview.findViewById(R.id.RelativeLayout01).getVisibility());
		finishBackgroundWork();
		assertNull(((ImageView) preview.findViewById(R.id.img_View)).getTag());
		assertEquals(View.INVISIBLE, preview.findViewById(R.id.ImageButtonNext).getVisibility());

		// After the cancel, the shared static parser still fetches but reads back an empty buffer.
		ImageBrowserActivity.parser.HttpGetHelper(here + "page?q=rose", 64);
		assertEquals(0, ImageBrowserActivity.parser.read().length());
	}

	@Test
	public void fetchHelpersReadAPageAndReuseARepeatedAddress() throws Exception {
		String page = here + "page?q=rose+tattoo&start=2";
		GoogleImageSearchParser parser = new GoogleImageSearchParser();
		parser.HttpGetHelper(page, 64);
		String html = new String(parser.read().toByteArray(), "UTF-8");
		assertTrue(html, html.contains("<h1>rose tattoo</h1><p>Source page of result 2</p>"));

		LoadHotSearchListTask task = new LoadHotSearchListTask(launch());
		// The task keeps the buffer for an address it has read. After the server stops, the same
		// address returns the very same object, with no new fetch.
		ByteArrayBuffer first = task.read(page, 64);
		assertEquals(html, task.decodeURL(first));
		server.stop();
		assertSame(first, task.read(page, 64));
	}
}
