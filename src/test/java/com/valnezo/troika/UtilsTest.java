/*
 * Tests the static Utils helpers against the Robolectric activity from AppTest. It checks three
 * things: the intents the helpers start, how the web view and loading spinner are placed in the
 * main container, and the device facts they report. Intents are read back one at a time from the
 * shadow's started-activity queue, so the order of helper calls and reads must match.
 */
package com.valnezo.troika;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import java.util.Locale;

import org.junit.Test;

public class UtilsTest extends AppTest {

	/**
	 * Removes and returns the next started intent, so every call consumes one; a helper that
	 * starts nothing shifts every later read.
	 */
	Intent next() {
		return shadowOf(activity).getNextStartedActivity();
	}

	/**
	 * Chooser helpers wrap the real intent in EXTRA_INTENT; asserting ACTION_CHOOSER first makes a
	 * helper that started its intent directly fail here instead of at a null extra.
	 */
	Intent chosen() {
		Intent chooser = next();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
	}

	@Test
	public void systemIntentsCarryTheGivenData() {
		Utils.sendEmail("ann@mail.example", "Hi", "Body");
		Intent mail = chosen();
		assertArrayEquals(new String[] {"ann@mail.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertEquals("Body", mail.getStringExtra(Intent.EXTRA_TEXT));

		Utils.dial("123");
		assertEquals(Uri.parse("tel:123"), next().getData());
		Utils.addNewContact("Ann", "555", "ann@mail.example", "Main St");
		Intent contact = next();
		assertEquals(ContactsContract.Intents.Insert.ACTION, contact.getAction());
		assertEquals("555", contact.getStringExtra(ContactsContract.Intents.Insert.PHONE));
		Utils.visitPage("https://page.example/");
		assertEquals(Intent.ACTION_VIEW, next().getAction());

		Utils.shareViaMailIntent("unused", "/sdcard/shot.png", "Title", "Text");
		assertEquals(Uri.parse("file:///sdcard/shot.png"), chosen().getParcelableExtra(Intent.EXTRA_STREAM));
		Utils.shareImageViaIntent("/sdcard/shot.jpg", "image/jpeg");
		assertEquals("image/jpeg", chosen().getType());
		Utils.launchCameraForPhoto("/sdcard/photo.jpg", 0);
		Intent camera = next();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		assertEquals(Uri.parse("file:///sdcard/photo.jpg"), camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
	}

	@Test
	public void webViewAndSpinnerAreShownInFrontAndHidden() {
		ViewGroup main = activity.mMainContainer;
		Utils.popupWebView("https://page.example/", 300, 200, 10, 20);
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) MainActivity.mWebViewLayout.getLayoutParams();
		assertArrayEquals(new int[] {300, 200, 10, 20}, new int[] {params.width, params.height, params.leftMargin, params.topMargin});
		// Being the last child of the container means the web view is drawn above its siblings.
		assertSame(MainActivity.mWebViewLayout, main.getChildAt(main.getChildCount() - 1));
		assertEquals(View.VISIBLE, MainActivity.mWebViewLayout.getVisibility());
		assertEquals("https://page.example/", shadowOf(MainActivity.mWebView).getLastLoadedUrl());
		Utils.closeWebView();
		assertEquals(View.INVISIBLE, MainActivity.mWebViewLayout.getVisibility());

		Utils.showLoadingSpinner("", 50, 50, 0, 0);
		assertEquals(View.VISIBLE, MainActivity.mLoadingSpinnerLayout.getVisibility());
		assertSame(MainActivity.mLoadingSpinnerLayout, main.getChildAt(main.getChildCount() - 1));
		Utils.hideLoadingSpinner();
		// Closing the web view leaves it INVISIBLE, while hiding the spinner makes it GONE, so the
		// two checks differ.
		assertEquals(View.GONE, MainActivity.mLoadingSpinnerLayout.getVisibility());
	}

	@Test
	public void deviceInfoTellsLanguageNetworkAndDate() {
		Locale before = Locale.getDefault();
		// The default locale is process-wide, so it is put back right after the check to keep
		// other tests unaffected.
		Locale.setDefault(Locale.GERMANY);
		assertEquals("de", Utils.getSystemLanguage());
		Locale.setDefault(before);

		assertEquals(1, Utils.isNetworkAvailable());
		// Clearing the shadow's active network must turn the answer from 1 to 0.
		shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		assertEquals(0, Utils.isNetworkAvailable());
		// The date is expected as fourteen digits and nothing else.
		assertTrue(Utils.getCurrentDate().matches("\\d{14}"));
	}
}
