/*
 * Starts the app's launcher activity under Robolectric and checks the game's view setup and its
 * dialogs. The dialogs are opened through testFunWithInt, and their buttons are clicked.
 * ShadowGame replaces callCplusMethod and records the index it gets, so a test can tell whether a
 * button reached the game. show() and click() idle the main looper after each action so that
 * queued UI work has run before the asserts.
 */
package com.Cat.Sky.Battle156.gametop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = yongchuangemodaoHWTest.ShadowGame.class)
public class yongchuangemodaoHWTest {
	/** Sees the calls into the game's C++ side, which is not loaded here. */
	@Implements(yongchuangemodaoHW.class)
	public static class ShadowGame extends ShadowActivity {
		/**
		 * Static, so it is shared by every test and must be reset before each one; -1 means no
		 * call.
		 */
		static int called = -1;

		@Implementation
		protected static void callCplusMethod(int index) {
			called = index;
		}
	}

	yongchuangemodaoHW activity;

	@Before
	public void launch() {
		ShadowGame.called = -1;
		Context app = RuntimeEnvironment.getApplication();
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// Fails early if the manifest's launch intent does not name yongchuangemodaoHW, since the
		// rest assumes that activity.
		assertEquals(yongchuangemodaoHW.class.getName(), intent.getComponent().getClassName());
		// setup() drives create, start and resume, so onCreate has built the game view before any
		// test reads it.
		activity = Robolectric.buildActivity(yongchuangemodaoHW.class, intent).setup().get();
	}

	AlertDialog show(int index, String title, String message) {
		yongchuangemodaoHW.testFunWithInt(index);
		shadowOf(Looper.getMainLooper()).idle();
		// Reads the most recently shown dialog, so each show() call checks the one that
		// testFunWithInt just opened.
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals(title, shadowOf(dialog).getTitle().toString());
		assertEquals(message, shadowOf(dialog).getMessage().toString());
		return dialog;
	}

	void click(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Every button is expected to dismiss its dialog, whether or not it calls into the game.
		assertFalse(dialog.isShowing());
	}

	@Test
	public void startShowsTheGameViewWithItsEglConfig() {
		assertSame(activity, yongchuangemodaoHW.instance);
		ViewGroup content = activity.findViewById(android.R.id.content);
		Cocos2dxGLSurfaceView view = (Cocos2dxGLSurfaceView) content.getChildAt(0);
		Object chooser = ReflectionHelpers.getField(view, "mEGLConfigChooser");
		// Sizes in order: red 5, green 6, blue 5 (RGB565), alpha 0, depth 16, stencil 8, read by
		// reflection from the view's config chooser.
		int[] expected = {5, 6, 5, 0, 16, 8};
		String[] fields = {"mRedSize", "mGreenSize", "mBlueSize", "mAlphaSize", "mDepthSize", "mStencilSize"};
		for (int i = 0; i < fields.length; i++) {
			assertEquals(fields[i], expected[i], (int) ReflectionHelpers.getField(chooser, fields[i]));
		}
	}

	@Test
	public void exitConfirmationNoClosesAndYesCallsTheGame() {
		// The negative button only closes; called stays -1. The neutral button then passes index 0
		// to the game.
		click(show(0, "Exit", "Confirm the exit"), AlertDialog.BUTTON_NEGATIVE);
		assertEquals(-1, ShadowGame.called);

		click(show(0, "Exit", "Confirm the exit"), AlertDialog.BUTTON_NEUTRAL);
		assertEquals(0, ShadowGame.called);
	}

	@Test
	public void coinsPromptOkCloses() {
		// Index 1 opens the coins prompt, whose only checked button closes it without calling the
		// game.
		click(show(1, "prompt", "Lack of gold COINS"), AlertDialog.BUTTON_NEUTRAL);
		assertEquals(-1, ShadowGame.called);
	}
}
