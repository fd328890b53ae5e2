/*
 * Drives the app through its real screens under Robolectric, with native graphics so drawing gives
 * real pixels. launch resets static flags and stored consent, runs SplashActivity, checks that it
 * finishes and starts MainUI, and builds MainUI from that intent. The tests then touch the decor
 * view, pick menu items or click preferences, and check MainUI, Lemon, stored preferences and
 * dialogs. Tests share preferences and statics, so each one sets what it needs, and idle advances
 * the main looper's clock so posted and delayed work runs.
 */
package com.lemon.play.supertractor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceScreen;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.jakewharton.rxbinding2.widget.RxTextView;
import com.jakewharton.rxbinding2.widget.TextViewBeforeTextChangeEvent;
import com.lemon.play.supertractor.mi.R;
import com.lemon.publish.PolicyDialogHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import io.reactivex.functions.Consumer;

// The app as it joins itself: splash, MainUI, its dialogs, menu and Settings.
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppTest {

	/**
	 * Mode 0 is MODE_PRIVATE; the consent flag "ysxy" and settings such as "hand" and "iBgIndex"
	 * are read here.
	 */
	static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences(MainUI.StrPublishID, 0);
	}

	/**
	 * idle(0) runs only the tasks already due; a larger ms also runs those delayed up to then.
	 */
	static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	// SplashActivity opens MainUI, which is then started from that intent
	static MainUI launch(boolean consent) {
		// Both statics are reset so this launch does not depend on what an earlier test left in
		// them.
		MMUApplication.sdkReady = false;
		MainUI.isbeginclick = false;
		// commit() writes synchronously, so the value is stored before the splash reads it.
		prefs().edit().putBoolean("ysxy", consent).commit();
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		idle(0);
		assertTrue(splash.isFinishing());
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(MainUI.class.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(MainUI.class, next).setup().get();
	}

	static void touch(MainUI main, int action, int x, int y) {
		main.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	static void tap(MainUI main, int x, int y) {
		touch(main, MotionEvent.ACTION_DOWN, x, y);
		touch(main, MotionEvent.ACTION_UP, x, y);
	}

	static Bitmap draw(MainUI main) {
		Bitmap bitmap = Bitmap.createBitmap(main.m_W, main.m_H, Bitmap.Config.ARGB_8888);
		main.getWindow().getDecorView().draw(new Canvas(bitmap));
		return bitmap;
	}

	/**
	 * Calls the popup's item listener directly with the item of that id; in these tests id 1
	 * starts Settings for a result and id 2 leads to the policy dialog.
	 */
	static void menu(MainUI main, int item) {
		main.MenuButton.performClick();
		PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
		shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(item));
	}

	/**
	 * Finds the preference's row in the root adapter by identity and clicks that position, which
	 * runs the preference's own click handling; an unknown key clicks nothing.
	 */
	static void click(Settings settings, String key) {
		PreferenceScreen screen = settings.getPreferenceScreen();
		ListAdapter adapter = screen.getRootAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			if (adapter.getItem(i) == settings.findPreference(key)) {
				screen.onItemClick(null, null, i, 0);
			}
		}
	}

	// README's start example: writes MainUI's screen to target/screen.png
	@Test
	public void launchWithoutConsentOpensMainUI() throws Exception {
		MainUI main = launch(false);
		assertFalse(MMUApplication.sdkReady);
		assertTrue(main.Lemon.dialog.isShowing());
		File png = new File("target/screen.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			draw(main).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screen: " + png.getAbsolutePath() + "\non top: " + main.getClass().getName());
	}

	@Test
	public void launchWithConsentPassesTheAdStandIn() {
		MainUI main = launch(true);
		assertTrue(MMUApplication.sdkReady);
		assertNull(main.Lemon.dialog);
	}

	@Test
	public void ruleDialogAgreeStoresConsentAndDisagreeFinishes() {
		MainUI main = launch(false);
		Spanned rules = (Spanned) ((TextView) main.Lemon.dialog.findViewById(R.id.tv_text)).getText();
		// The first 《 begins the user-agreement link; the started intent's privateRule is read
		// with default true, so a missing extra fails as well.
		int userRules = rules.toString().indexOf("《");
		rules.getSpans(userRules, userRules + 1, ClickableSpan.class)[0].onClick(null);
		assertFalse(shadowOf(main).getNextStartedActivity().getBooleanExtra("privateRule", true));
		main.Lemon.dialog.findViewById(R.id.tv_ok).performClick();
		assertTrue(prefs().getBoolean("ysxy", false));
		// A new launch stores false again; disagreeing then finishes MainUI and the flag stays
		// false.
		main = launch(false);
		main.Lemon.dialog.findViewById(R.id.tv_cancel).performClick();
		assertTrue(main.isFinishing());
		assertFalse(prefs().getBoolean("ysxy", true));
	}

	@Test
	public void startRegionLeavesTheStartScreen() {
		MainUI main = launch(true);
		// A single ACTION_DOWN at the horizontal middle, nine tenths of the way down, starts the
		// game: the background choice is applied, the new-game button hides, the menu shows and
		// the state is 11, the state GameRulesTest reaches once dealing starts.
		touch(main, MotionEvent.ACTION_DOWN, main.m_W / 2, main.m_H * 9 / 10);
		assertEquals(main.Lemon.bgIndex, main.Lemon.backgroundIndex);
		assertEquals(View.GONE, main.m_btnNew.getVisibility());
		assertEquals(View.VISIBLE, main.MenuButton.getVisibility());
		assertEquals(11, main.GetState());
	}

	@Test
	public void settingsReachLemonAtOnceOrOnReturn() {
		MainUI main = launch(true);
		touch(main, MotionEvent.ACTION_DOWN, main.m_W / 2, main.m_H * 9 / 10);
		menu(main, 1);
		ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
		// Built from the request's own intent so that receiveResult below matches that request.
		Settings settings = Robolectric.buildActivity(Settings.class, request.intent).setup().get();
		click(settings, "chupaitishi");
		click(settings, "hand");
		assertTrue(main.Lemon.showDealTip);
		assertTrue(main.Lemon.handMode);
		assertTrue(prefs().getBoolean("hand", false));
		// soundOpened stays 1 even after the voice click, and setValue stores list values without
		// calling change listeners; only the RESULT_CANCELED return makes MainUI apply them: sound
		// 0, card view 0, background 5, also saved as iBgIndex.
		click(settings, "key_options_voice");
		((ListPreference) settings.findPreference("key_options_depth_frequency")).setValue("0");
		((ListPreference) settings.findPreference("iBgIndex")).setValue("5");
		assertEquals(1, main.Lemon.soundOpened);
		shadowOf(main).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
		assertEquals(0, main.Lemon.soundOpened);
		assertEquals(0, main.Lemon.cardViewIndex);
		assertEquals(5, main.Lemon.backgroundIndex);
		assertEquals(5, prefs().getInt("iBgIndex", 0));
	}

	@Test
	public void settingsWithoutTheGameKeepTheirToggles() {
		MainUI.uiinstance = null;
		Settings settings = Robolectric.buildActivity(Settings.class).setup().get();
		click(settings, "chupaitishi");
		click(settings, "hand");
		assertTrue(((CheckBoxPreference) settings.findPreference("hand")).isChecked());
	}

	@Test
	public void policyMenuBeforeAnyFirstDayLeavesConsentUnset() {
		MainUI main = launch(false);
		menu(main, 2);
		assertFalse(prefs().getBoolean("ysxy", false));
	}

	@Test
	public void policyMenuShowsBundledProtocolWhenHostIsUnreachable() throws Exception {
		MainUI main = launch(true);
		menu(main, 2);
		assertTrue(main.Lemon.dialog.isShowing());
		String bundled = PolicyDialogHelper.readStream(main.getAssets().open("UserProtocol.txt"));
		// The loop sleeps in real time, not only looper time, so text loaded on another thread can
		// arrive, and it runs the posted tasks each time; after 300 tries of 100 ms, about 30 s,
		// the assert reports any mismatch.
		for (int i = 0; i < 300 && !bundled.equals(main.Lemon.contentText.getText().toString()); i++) {
			Thread.sleep(100);
			idle(0);
		}
		assertEquals(bundled, main.Lemon.contentText.getText().toString());
	}

	@Test
	public void textEventsStartWithCurrentTextThenTextBeforeEachEdit() {
		// A plain subscription first gets the current text, then the text before each change;
		// skipInitialValue drops that first event. Starting from "a" and setting "ab", then "abc",
		// all becomes a, a, ab and later becomes a, ab.
		TextView view = new TextView(RuntimeEnvironment.getApplication());
		view.setText("a");
		final List<String> all = new ArrayList<>();
		final List<String> later = new ArrayList<>();
		RxTextView.beforeTextChangeEvents(view).subscribe(new Consumer<TextViewBeforeTextChangeEvent>() {
			@Override
			public void accept(TextViewBeforeTextChangeEvent event) {
				all.add(event.text().toString());
			}
		});
		RxTextView.beforeTextChangeEvents(view).skipInitialValue().subscribe(new Consumer<TextViewBeforeTextChangeEvent>() {
			@Override
			public void accept(TextViewBeforeTextChangeEvent event) {
				later.add(event.text().toString());
			}
		});
		view.setText("ab");
		view.setText("abc");
		assertEquals(Arrays.asList("a", "a", "ab"), all);
		assertEquals(Arrays.asList("a", "ab"), later);
	}

	static void tapCard(MainUI main, int i) {
		PokerTableRenderer r = main.m_panelView.model;
		// Indices from upperRowCount on count from the start of the lower row, so with
		// upperRowCount n, card n is tapped at lowerRowX + 2; the small offsets keep the tap
		// inside the card.
		if (i < r.upperRowCount) {
			tap(main, r.upperRowX + i * r.upperRowSpacing + 2, r.handBaseY + 5);
		} else {
			tap(main, r.lowerRowX + (i - r.upperRowCount) * r.lowerRowSpacing + 2, r.lowerRowY + 5);
		}
	}

	static CharSequence latestMessage() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage();
	}

	@Test
	public void playsAWholeRoundThroughTheScreen() {
		MainUI main = launch(true);
		main.game.random = new Random(1);
		PokerTableRenderer r = main.m_panelView.model;
		touch(main, MotionEvent.ACTION_DOWN, main.m_W / 2, main.m_H * 9 / 10);
		// States 11 and 12 are dealing; each light button for which IsPeople0CanLight holds is
		// tapped, then 100 ms pass so dealing goes on.
		while (main.GetState() == 11 || main.GetState() == 12) {
			for (int i = 0; i < 4; i++) {
				if (main.IsPeople0CanLight(i)) {
					tap(main, r.lightButtonAnchors[i].x + 5, r.lightButtonAnchors[i].y + 5);
				}
			}
			idle(100);
		}
		// Seat 0 lit and deals: after a second it holds 25 cards + 8 bottom = 33 and is burying in
		// state 16.
		assertEquals(0, main.GetLightPeopleIndex());
		idle(1000);
		assertEquals(16, main.GetState());
		assertEquals(33, main.GetCardCount(0));
		// The bitmap is not kept; the screen is drawn once before the first card taps.
		draw(main);
		// Seven cards are one short of the 8 to bury, so the bury button shows the wrong-count
		// notice; with the eighth it buries and play begins in state 17 with 25 cards.
		for (int i = 0; i < 7; i++) {
			tapCard(main, i);
		}
		tap(main, r.kouButtonPos.x + 5, r.kouButtonPos.y + 5);
		assertEquals("留底数量不对！", latestMessage());
		tapCard(main, 7);
		tap(main, r.kouButtonPos.x + 5, r.kouButtonPos.y + 5);
		assertEquals(17, main.GetState());
		assertEquals(25, main.GetCardCount(0));
		// Plays until the round ends in state 19, with at most 200 one-second waits; on the
		// player's turn the first tap on the second button must select cards and the second tap
		// must play them.
		for (int turns = 0; main.GetState() != 19 && turns < 200; turns++) {
			idle(1000);
			if (main.IsWaiting()) {
				int before = main.GetCardCount(0);
				draw(main);
				if (before < 16) {
					// one row left: a tap just above it selects nothing
					tap(main, r.upperRowX + 2, r.handBaseY + 5);
				}
				tap(main, r.secondaryButtonPos.x + 5, r.secondaryButtonPos.y + 5);
				assertTrue(r.selectedIndices.size() > 0);
				tap(main, r.secondaryButtonPos.x + 5, r.secondaryButtonPos.y + 5);
				assertTrue(main.GetCardCount(0) < before);
			}
		}
		idle(0);
		assertEquals(0, main.GetCardCount(0));
		// The hand is empty and m_Score shows GetCurScore; the result dialog's positive button
		// starts the next deal with score 0.
		assertEquals(main.GetCurScore(), main.m_Score);
		AlertDialog result = ShadowAlertDialog.getLatestAlertDialog();
		result.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle(1000);
		assertEquals(11, main.GetState());
		assertEquals(0, main.GetScore());
	}

	@Test
	public void noLightBringsTheRedealNotice() {
		MainUI main = launch(true);
		touch(main, MotionEvent.ACTION_DOWN, main.m_W / 2, main.m_H * 9 / 10);
		while (main.GetState() == 11) {
			idle(100);
		}
		// Once dealing ends, lightSeat -1 makes the round unlit, so within 3 s of looper time the
		// redeal notice appears and dealing restarts in state 11.
		main.game.lightSeat = -1;
		idle(3000);
		assertEquals("无人亮主，重新发牌！", latestMessage());
		assertEquals(11, main.GetState());
	}
}
