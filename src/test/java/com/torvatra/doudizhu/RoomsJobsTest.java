/*
 * Tests the rooms screen: the RoomSelector carousel turned by drags and taps, the rules a tap on
 * the front room applies before opening the table, the coin and ticket displays, and both ways
 * back to the menu. toRooms saves today's login date and marks the daily gift as taken, then
 * starts the game. Each test writes the preference values it needs before calling toRooms. Rooms
 * are found either by tag or by sitting exactly at the front slot, and displayed numbers are read
 * from DigitSprite's value field by reflection.
 */
package com.torvatra.doudizhu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.format.Time;
import android.view.KeyEvent;

import java.lang.reflect.Field;
import java.util.ArrayList;

import jjx.game.commn.DigitSprite;
import jjx.game.commn.ImageSprite;
import jjx.game2d.Scene;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** The rooms screen: carousel, entry rules, coins and tickets shown, back, the exit popup. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
public class RoomsJobsTest {
	/** The front slot of the carousel (RoomSelector.roomPositions), rooms are 240 x 240 from there. */
	private static final int FRONT_X = 357, FRONT_Y = 193;

	@Test
	public void dragTurnsTheCarouselStepByStepAndTapBringsASideRoomToFront() {
		// A new player has too few coins for room 0, so a tap on the front room only shows a toast
		// and never opens the table.
		Harness h = toRooms();
		RoomSelector rooms = Harness.find(h.stageScene(0), RoomSelector.class);
		assertEquals(0, front(rooms).getTag());
		h.drag(600, 300, 500, 300); // leftwards: the right-hand room (4) comes to the front
		h.frames(2);
		ImageSprite moving = room(rooms, 4);
		assertTrue(moving.getX() < 657 && moving.getX() > FRONT_X); // under way, moved by update()
		h.frames(20);
		assertEquals(4, front(rooms).getTag());
		// Room 3 now sits at x 657, the right-hand slot that room 4 has just left.
		assertEquals(657, (int) room(rooms, 3).getX()); // every room one place on
		assertDrawnByY(rooms);
		h.drag(400, 300, 430, 300); // rightwards: back again
		h.frames(20);
		assertEquals(0, front(rooms).getTag());
		h.drag(450, 300, 460, 300); // 10 px is a tap, here on the front room: too few coins, it stays
		h.frames(20);
		assertEquals(0, front(rooms).getTag());
		assertEquals("金币不够！", ShadowToast.getTextOfLatestToast());
		h.tap(524 + 120, 64 + 60); // the back-right room (3): two places round to the front
		h.frames(40);
		assertEquals(3, front(rooms).getTag());
		assertDrawnByY(rooms);
	}

	@Test
	public void tapOnTheFrontRoomWithEnoughCoinsOpensTheTableWithTheRoomsQuotaAndTiers() {
		// 1000 coins is enough for room 0. One frame after the tap the table is on stage with room
		// 0's values: mode 0, stake 20, and opponents holding 200000 and 400000 coins.
		save("gold", "gold", 1000);
		Harness h = toRooms();
		h.tap(FRONT_X + 120, FRONT_Y + 120);
		h.frames(1);
		assertTrue(h.stageScene(0) instanceof DoudizhuScene);
		assertEquals(0, GameConfig.exchangeMode);
		assertEquals(20, GameConfig.baseStake);
		assertEquals(200000, GameConfig.leftOpponentCoins);
		assertEquals(400000, GameConfig.rightOpponentCoins);
	}

	@Test
	public void entryRules() {
		// too few coins (a new player has 400, the first room needs 500): a toast, no change
		Harness h = toRooms();
		h.tap(FRONT_X + 120, FRONT_Y + 120);
		assertEquals("金币不够！", ShadowToast.getTextOfLatestToast());
		assertTrue(h.stageScene(0) instanceof MainScene);

		// a VIP room (mode 3) without VIP: the VIP offer (checked before the coins)
		h.tap(524 + 120, 64 + 60);
		h.frames(40);
		h.tap(FRONT_X + 120, FRONT_Y + 120);
		assertNotNull(Harness.find(h.stageScene(0), VipPopup.class));
		assertTrue(h.stageScene(0) instanceof MainScene);
	}

	@Test
	public void fromRoundThreeAGameNotActivatedOpensActivationInsteadOfTheTable() {
		// A round count of 3 with no saved "TB" activation makes the front room open
		// ActivationScene over the rooms, which stay on stage.
		save("gold", "gold", 1000);
		save("ju", "ju", 3);
		Harness h = toRooms();
		h.tap(FRONT_X + 120, FRONT_Y + 120);
		assertNotNull(Harness.find(h.stageScene(0), ActivationScene.class));
		assertTrue(h.stageScene(0) instanceof MainScene);
	}

	@Test
	public void fromRoundThreeAnActivatedVipPlayerEntersAVipRoom() {
		// With 5000 coins, activation and VIP, room 3, turned to the front by tapping the
		// back-right slot, opens the table with mode 3 and stake 150.
		save("gold", "gold", 5000);
		save("ju", "ju", 3);
		prefs("TB").edit().putBoolean("TB", true).commit();
		prefs("vips").edit().putBoolean("vip", true).commit();
		Harness h = toRooms();
		h.tap(524 + 120, 64 + 60);
		h.frames(40);
		h.tap(FRONT_X + 120, FRONT_Y + 120);
		h.frames(1);
		assertTrue(h.stageScene(0) instanceof DoudizhuScene);
		assertEquals(3, GameConfig.exchangeMode);
		assertEquals(150, GameConfig.baseStake);
	}

	@Test
	public void coinsAndTicketsShownFollowTheSavedValuesAndTheLotterysCharge() {
		// Tickets are saved under "yuan" in the same "gold" file. The lottery charges its 100 as
		// soon as the button is tapped, taking 1234 to 1134 before any frame runs.
		save("gold", "gold", 1234);
		save("gold", "yuan", 56);
		Harness h = toRooms();
		assertEquals(1234, shown(MainScene.coinsDisplay));
		assertEquals(56, shown(MainScene.ticketsDisplay));
		h.tap(h.stageScene(0), "button_chouj");
		h.frames(12);
		h.tap(h.stageScene(0), "button_ksh");
		assertEquals(1134, shown(MainScene.coinsDisplay));
		assertEquals(1134, prefs("gold").getInt("gold", 0));
	}

	@Test
	public void backButtonReturnsToTheMenu() {
		Harness h = toRooms();
		h.tap(h.stageScene(0), "button_fanhui");
		// One frame after the back button, the menu is the stage scene.
		h.frames(1);
		assertTrue(h.stageScene(0) instanceof MenuScene);
	}

	@Test
	public void exitPopupFromButtonOrBackKeyClosesOrGoesToTheMenu() {
		Harness h = toRooms();
		h.tap(h.stageScene(0), "button_fhui1");
		h.frames(12);
		MenuPopup popup = Harness.find(h.stageScene(0), MenuPopup.class);
		assertNotNull(popup);
		// This popup button only closes the popup.
		h.tap(popup, "button_tuichuxyxx");
		h.frames(12);
		assertNull(Harness.find(h.stageScene(0), MenuPopup.class));
		// With no popup open the back key opens it, and with the popup open the same key closes
		// it.
		backKey(h);
		h.frames(12);
		popup = Harness.find(h.stageScene(0), MenuPopup.class);
		assertNotNull(popup);
		backKey(h); // the back key closes the popup again
		h.frames(12);
		assertNull(Harness.find(h.stageScene(0), MenuPopup.class));
		backKey(h);
		h.frames(12);
		// The popup's other button leads to the menu.
		h.tap(Harness.find(h.stageScene(0), MenuPopup.class), "button_jijixuyx");
		h.frames(1);
		assertTrue(h.stageScene(0) instanceof MenuScene);
	}

	@Test
	public void exitPopupRoomButtonsGoThroughTheEntryRules() {
		save("gold", "gold", 100000);
		Harness h = toRooms();
		h.tap(h.stageScene(0), "button_fhui1");
		h.frames(12);
		// This button sets mode 4 first. The entry rules then stop at the VIP check and open the
		// offer, so the popup is gone and no table opens.
		h.tap(Harness.find(h.stageScene(0), MenuPopup.class), "button_duidhk");
		h.frames(12);
		assertEquals(4, GameConfig.exchangeMode);
		assertNull(Harness.find(h.stageScene(0), MenuPopup.class));
		assertNotNull(Harness.find(h.stageScene(0), VipPopup.class)); // no VIP yet

		// VIP is saved before the next try. The other room button (mode 3, stake 150) then opens
		// the table, since 100000 coins is enough.
		prefs("vips").edit().putBoolean("vip", true).commit();
		backKey(h); // closes the VIP offer

		h.frames(12);
		h.tap(h.stageScene(0), "button_fhui1");
		h.frames(12);
		h.tap(Harness.find(h.stageScene(0), MenuPopup.class), "button_fuguibx");
		h.frames(1);
		assertTrue(h.stageScene(0) instanceof DoudizhuScene);
		assertEquals(3, GameConfig.exchangeMode);
		assertEquals(150, GameConfig.baseStake);
	}

	/** A player who came in earlier today and took the day's gift: no popups over menu and rooms. */
	private static Harness toRooms() {
		StartTest.mediaPlays();
		Time t = new Time();
		t.setToNow();
		prefs("timse").edit().putInt("year", t.year).putInt("month", t.month).putInt("day", t.monthDay).commit();
		prefs("meiri").edit().putBoolean("meiri", true).commit();
		Harness h = Harness.toMenu();
		h.tap(h.stageScene(0), "button_kshyx");
		// One frame is enough for the rooms to replace the menu.
		h.frames(1);
		assertTrue(h.stageScene(0) instanceof MainScene);
		return h;
	}

	private static SharedPreferences prefs(String name) {
		return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	private static void save(String file, String key, int value) {
		prefs(file).edit().putInt(key, value).commit();
	}

	private static void backKey(Harness h) {
		h.main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	/**
	 * Returns null when no child has the tag. Every child is cast to ImageSprite.
	 */
	private static ImageSprite room(Scene rooms, int tag) {
		for (Object o : rooms.getChildren()) {
			if (((ImageSprite) o).getTag() == tag) {
				return (ImageSprite) o;
			}
		}
		return null;
	}

	/**
	 * The float comparison is exact, so only a room at rest in the front slot matches, not one
	 * still moving toward it.
	 */
	private static ImageSprite front(Scene rooms) {
		for (Object o : rooms.getChildren()) {
			ImageSprite s = (ImageSprite) o;
			if (s.getX() == FRONT_X && s.getY() == FRONT_Y) {
				return s;
			}
		}
		return null;
	}

	/** Rooms further back (smaller y) are drawn first, the front room last. */
	private static void assertDrawnByY(Scene rooms) {
		ArrayList children = rooms.getChildren();
		for (int i = 1; i < children.size(); i++) {
			assertTrue(((ImageSprite) children.get(i - 1)).getY() <= ((ImageSprite) children.get(i)).getY());
		}
		// The last child drawn must sit at the front slot's y of 193.
		assertEquals(FRONT_Y, (int) ((ImageSprite) children.get(children.size() - 1)).getY());
	}

	/**
	 * Reflection failures are turned into an AssertionError so the tests need not declare checked
	 * exceptions.
	 */
	private static int shown(DigitSprite digits) {
		try {
			Field f = DigitSprite.class.getDeclaredField("value");
			f.setAccessible(true);
			return f.getInt(digits);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}
}
