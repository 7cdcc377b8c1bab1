/*
 * Goes through the menu the way a player does. Each test first saves the last login day and the
 * streak, so the reward popup shows only where it is wanted. It then reaches the menu through
 * Harness, taps buttons or sends the back key, and checks the scene tree, the saved preferences,
 * the sound state, the dialogs and the started intents. Widgets that timer threads add are awaited
 * with waitFor, and the private values of the meters and the sound pool are read by reflection.
 * The last test calls the login check directly across a month and year boundary.
 */
package com.torvatra.doudizhu;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.text.format.Time;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.tty.org.hlddz.uucunmod.R;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jjx.game.commn.DigitSprite;
import jjx.game.commn.TextLabel;
import jjx.game.widget.ToggleButton;
import jjx.game2d.GameEngine;
import jjx.game2d.Scene;
import jjx.game2d.Widget;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;

/** The menu's jobs, each from Main by taps and the back key; then the login streak rule. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
public class MenuJobsTest {
	@Before
	public void musicPlays() {
		// Runs before each test, and so before any Harness is built.
		StartTest.mediaPlays();
	}

	@Test
	public void startGameShowsTheRoomsWithTheSavedCoinsAndTickets() throws Exception {
		// Logged in today, so no reward popup covers the menu.
		loggedIn(day(0), 1);
		prefs("gold").edit().putInt("gold", 1234).putInt("yuan", 56).commit();
		Harness h = Harness.toMenu();
		Scene menu = h.stageScene(0);
		h.tap(menu, "button_kshyx");
		assertTrue(h.stageScene(0) instanceof MainScene);
		// Start game replaces the menu, leaving one scene on the stage.
		assertEquals(1, GameEngine.getInstance().getStage().getScenes().length);
		assertEquals(1234, value(MainScene.coinsDisplay));
		assertEquals(56, value(MainScene.ticketsDisplay));
	}

	@Test
	public void helpScrollsItsRulesWithinBoundsAndClosesByButtonAndBackKey() throws Exception {
		loggedIn(day(0), 1);
		Harness h = Harness.toMenu();
		Scene menu = h.stageScene(0);
		h.tap(menu, "button_bzyx");
		h.frames(10);
		HelpScene help = Harness.find(menu, HelpScene.class);
		assertEquals(1f, help.getScaleY(), 0);
		// The lowest scroll y is the rules text height less 298, negated; text 700 high gives
		// -402.
		float lowest = -(help.rulesBox.textHeight - 298);
		assertTrue(lowest < -300);
		// An upward drag from 420 to 220 moves the rules up, so the scroll y goes negative.
		slowDrag(h, 420, 220);
		h.frames(100);
		float y = help.rulesScroll.getY();
		assertTrue(y < -200 && y >= lowest);
		// The rules box follows the scroll at an offset of 146.
		assertEquals(146 + y, help.rulesBox.getY(), 0.01);
		for (int i = 0; i < 10; i++) {
			// Ten long upward drags go past the end, and y is held at lowest.
			slowDrag(h, 440, 150);
		}
		h.frames(150);
		assertEquals(lowest, help.rulesScroll.getY(), 0.01);
		assertEquals(146 + lowest, help.rulesBox.getY(), 0.01);
		for (int i = 0; i < 10; i++) {
			// Downward drags bring the scroll back to 0, its top bound.
			slowDrag(h, 150, 440);
		}
		h.frames(150);
		assertEquals(0, help.rulesScroll.getY(), 0.01);
		assertEquals(146, help.rulesBox.getY(), 0.01);

		h.tap(help, "button_fhui2");
		h.frames(10);
		assertNull(Harness.find(menu, HelpScene.class));
		h.tap(menu, "button_bzyx");
		h.frames(10);
		assertNotNull(Harness.find(menu, HelpScene.class));
		// The back key closes help the same way the button does.
		back(h);
		h.frames(10);
		assertNull(Harness.find(menu, HelpScene.class));
	}

	@Test
	public void aboutShowsTheAboutTextAndClosesByButtonAndBackKey() {
		loggedIn(day(0), 1);
		Harness h = Harness.toMenu();
		Scene menu = h.stageScene(0);
		h.tap(menu, "button_guanyu");
		h.frames(10);
		AboutScene about = Harness.find(menu, AboutScene.class);
		// The about text was laid out with some height.
		assertTrue(Harness.find(about, TextLabel.class).textHeight > 0);
		h.tap(about, "button_gb");
		h.frames(10);
		assertNull(Harness.find(menu, AboutScene.class));
		h.tap(menu, "button_guanyu");
		h.frames(10);
		back(h);
		h.frames(10);
		assertNull(Harness.find(menu, AboutScene.class));
	}

	@Test
	public void settingsPauseMusicAndMuteEffectsAtOnceAndKeepThemAfterARestart() throws Exception {
		loggedIn(day(0), 1);
		Harness h = Harness.toMenu();
		Scene menu = h.stageScene(0);
		assertTrue(SoundManager.getInstance().musicPlayer.isPlaying());
		h.tap(menu, "button_shez");
		h.frames(10);
		SetMapScene settings = Harness.find(menu, SetMapScene.class);
		// A finger lifted off the toggle, with no move before, leaves it as it was and at rest.
		ToggleButton music = (ToggleButton) settings.findChild("button_yinyuekqi");
		h.touch(MotionEvent.ACTION_DOWN, music.getX(), music.getY() - music.getHeight() / 2f);
		// Lifted far away at 20,20, with no move in between.
		h.touch(MotionEvent.ACTION_UP, 20, 20);
		h.frames(1);
		assertFalse(music.pressed);
		assertEquals(0, music.action);
		assertTrue(SoundManager.getInstance().musicPlayer.isPlaying());
		h.tap(settings, "button_yinyuekqi");
		assertFalse(SoundManager.getInstance().musicPlayer.isPlaying());
		h.tap(settings, "button_yinxiaokaiqixz");
		h.frames(10);
		// Both flags are read from the "set" file under the keys the game uses, and are checked
		// again after the restart below.
		assertFalse(prefs("set").getBoolean("back", true));
		assertTrue(prefs("set").getBoolean("music", false));
		// Played sounds are cleared, so the next check sees only the close tap.
		shadowOf(soundPool()).clearPlayed();
		h.tap(settings, "button_fhui2");
		// With effects muted, closing plays no key sound.
		assertFalse(shadowOf(soundPool()).wasResourcePlayed(R.raw.key));
		h.frames(10);
		assertNull(Harness.find(menu, SetMapScene.class));
		MediaPlayer paused = SoundManager.getInstance().musicPlayer;
		h.tap(menu, "button_kshyx");
		h.tap(h.stageScene(0), "button_fanhui");
		h.frames(1);
		// Going to the rooms and back releases the paused player, so its shadow state is END.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(paused).getState());

		// A new Harness restores the statics but keeps the preferences, which makes this the
		// restart.
		h = Harness.toMenu();
		menu = h.stageScene(0);
		assertFalse(SoundManager.getInstance().musicPlayer.isPlaying());
		h.tap(menu, "button_shez");
		h.frames(10);
		settings = Harness.find(menu, SetMapScene.class);
		// Both toggles come up on, matching the flags saved before the restart.
		assertTrue(((ToggleButton) settings.findChild("button_yinyuekqi")).isOn());
		assertTrue(((ToggleButton) settings.findChild("button_yinxiaokaiqixz")).isOn());
		h.tap(settings, "button_yinyuekqi");
		assertTrue(SoundManager.getInstance().musicPlayer.isPlaying());
		assertTrue(prefs("set").getBoolean("back", false));
	}

	@Test
	public void exitAsksByButtonAndBackKeyAndCancelKeepsTheMenu() {
		loggedIn(day(0), 1);
		Harness h = Harness.toMenu();
		Scene menu = h.stageScene(0);
		h.tap(menu, "button_tuic");
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(ask.isShowing());
		// The negative button dismisses the dialog and leaves the menu.
		ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		Harness.idle();
		assertFalse(ask.isShowing());
		back(h);
		Harness.idle();
		AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
		// The back key builds a new dialog rather than showing the old one again.
		assertTrue(again != ask && again.isShowing());
		again.cancel();
		Harness.idle();
		h.frames(2);
		assertFalse(h.main.isFinishing());
		// Main is not finishing, and the same menu scene is still in place.
		assertSame(menu, h.stageScene(0));
		h.tap(menu, "button_bzyx");
		assertNotNull(Harness.find(menu, HelpScene.class));
	}

	@Test
	public void forumStartsAViewIntentAndMoreGamesAsksCheckTool() {
		loggedIn(day(0), 1);
		Harness h = Harness.toMenu();
		Scene menu = h.stageScene(0);
		h.tap(menu, "button_luntan");
		// The started intent is read from the activity's shadow.
		Intent forum = shadowOf(h.main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, forum.getAction());
		assertEquals("http://m.portal.example/", forum.getDataString());
		h.tap(menu, "button_gdyx");
		// More games writes exactly one log line under that tag.
		assertEquals(1, ShadowLog.getLogsForTag("CheckTool").size());
	}

	@Test
	public void aNewDayShowsTheLoginRewardOnceAndClaimingSavesIt() throws Exception {
		// Last login yesterday with a streak of 2, so today counts as a new day.
		loggedIn(day(-1), 2);
		prefs("gold").edit().putInt("gold", 1000).commit();
		Harness h = Harness.toMenu();
		Scene menu = h.stageScene(0);
		RewardPopup popup = waitFor(h, menu, RewardPopup.class);
		for (Object o : popup.getChildren()) {
			Widget w = (Widget) o;
			if (w.getName().equals("gou1.png")) {
				assertEquals(w.getTag() == 4, w.isVisible());
			}
		}
		h.tap(popup, "button_lingqujlx");
		// 1000 saved coins plus 300 from the claim.
		assertEquals(1300, prefs("gold").getInt("gold", 0));
		assertNotNull(waitFor(h, menu, ConfirmDialog.class));
		// After the claim, the popup has been taken off its parent.
		assertNull(popup.getParent());

		h = Harness.toMenu();
		// The 300 ms sleep gives any timer that would add the popup time to run.
		Thread.sleep(300);
		h.frames(2);
		assertNull(Harness.find(h.stageScene(0), RewardPopup.class));
		// The streak the first start saved stays at 3, since the second start finds today already
		// counted.
		assertEquals(3, prefs("tian1").getInt("tian", 0));
	}

	@Test
	public void dayFiveAddsOneItemToTheSavedCountsAndTheBagShowsIt() throws Exception {
		// A streak of 4 yesterday makes today day five.
		loggedIn(day(-1), 4);
		prefs("skillnum").edit().putInt("skillnum0", 1).putInt("skillnum1", 1).putInt("skillnum2", 1)
				.putInt("skillnum3", 1).commit();
		Harness h = Harness.toMenu();
		Scene menu = h.stageScene(0);
		h.tap(waitFor(h, menu, RewardPopup.class), "button_lingqujlx");
		int[] saved = new int[4];
		for (int i = 0; i < 4; i++) {
			saved[i] = prefs("skillnum").getInt("skillnum" + i, 0);
		}
		assertArrayEquals(saved, GameConfig.itemCounts);
		int[] counts = saved.clone();
		Arrays.sort(counts);
		// Exactly one of the four counts went from 1 to 2. Which one is not fixed, so the sorted
		// counts are compared.
		assertEquals("[1, 1, 1, 2]", Arrays.toString(counts));

		ConfirmDialog notice = waitFor(h, menu, ConfirmDialog.class);
		h.frames(10);
		h.tap(notice, "button_quedan");
		h.tap(menu, "button_kshyx");
		NewbieScreen gift = waitFor(h, h.stageScene(0), NewbieScreen.class);
		h.frames(10);
		h.tap(gift, "button_fhui2");
		h.frames(10);
		h.tap(Harness.find(h.stageScene(0), MainScene.class), "button_bb");
		h.frames(10);
		List<Integer> shown = new ArrayList<>();
		for (Object o : Harness.find(h.stageScene(0), BagPopup.class).getChildren()) {
			if (o instanceof DigitSprite) {
				shown.add(value((DigitSprite) o));
			}
		}
		// The bag's digit meters, in child order, show the saved counts for items 0 to 3.
		assertEquals(Arrays.toString(saved), shown.toString());
	}

	@Test
	public void theLoginStreakCountsTheNextDayAlsoAcrossAMonthAndAYear() {
		loggedIn(day(0), 1);
		Harness.toMenu();
		loggedIn(day(0), 3);
		// Same day: no new login, and the streak stays at 3.
		assertFalse(GameConfig.checkDailyLogin());
		assertEquals(3, prefs("tian1").getInt("tian", 0));
		Time yesterday = day(-1);
		loggedIn(yesterday, 3);
		// Yesterday's login counts today as the next day, so the streak goes from 3 to 4.
		assertTrue(GameConfig.checkDailyLogin());
		assertEquals(4, prefs("tian1").getInt("tian", 0));
		// the test clock's today is 1 January, so yesterday was in another month and year
		assertEquals(11, yesterday.month);
	}

	private static SharedPreferences prefs(String name) {
		return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	/** Today moved by some days, read as checkDailyLogin reads it (Time.setToNow: the test's clock). */
	private static Time day(int offset) {
		Time t = new Time();
		t.setToNow();
		// Moves by whole days in milliseconds; an offset of -1 subtracts 86400000.
		t.set(t.toMillis(false) + offset * 86400000L);
		return t;
	}

	/** The last login as checkDailyLogin finds it in "timse", and the streak so far. */
	private static void loggedIn(Time day, int streak) {
		// The month is stored as Time keeps it, counting from 0.
		prefs("timse").edit().putInt("year", day.year).putInt("month", day.month).putInt("day", day.monthDay)
				.commit();
		prefs("tian1").edit().putInt("tian", streak).commit();
	}

	private static void back(Harness h) {
		// Calls Main's key handler directly instead of dispatching through the view.
		h.main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	/** A vertical drag at x 500 that lasts a while, as a finger's does (the fling divides by its time). */
	private static void slowDrag(Harness h, float y1, float y2) throws InterruptedException {
		h.touch(MotionEvent.ACTION_DOWN, 500, y1);
		for (int i = 1; i <= 5; i++) {
			h.touch(MotionEvent.ACTION_MOVE, 500, y1 + (y2 - y1) * i / 5);
		}
		// The pause before lifting makes the drag last at least 120 ms.
		Thread.sleep(120);
		h.touch(MotionEvent.ACTION_UP, 500, y2);
		h.frames(1);
	}

	/** Waits for a widget that a timer thread adds. */
	private static <T> T waitFor(Harness h, Widget root, Class<T> type) throws InterruptedException {
		// Up to 40 polls 50 ms apart, about 2 s, with a frame after each. Returns null if the
		// widget never shows.
		for (int i = 0; i < 40 && Harness.find(root, type) == null; i++) {
			Thread.sleep(50);
			h.frames(1);
		}
		return Harness.find(root, type);
	}

	private static int value(DigitSprite digits) throws Exception {
		Field f = DigitSprite.class.getDeclaredField("value");
		f.setAccessible(true);
		return f.getInt(digits);
	}

	private static SoundPool soundPool() throws Exception {
		Field f = SoundManager.class.getDeclaredField("soundPool");
		// soundPool is static, so it is read with a null target.
		f.setAccessible(true);
		return (SoundPool) f.get(null);
	}
}
