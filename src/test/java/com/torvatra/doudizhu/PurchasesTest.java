/*
 * Drives every paid offer reachable from the rooms, first with payments answered unpaid and then
 * paid, and checks that items, coins and saved preferences change only after a payment. Each test
 * builds a player through rooms() or enterRooms(). These save today's login date and 1000 coins
 * before Harness.toMenu(). The test then taps buttons by name and steps frames so popups can
 * animate in and out. The paid answer is set through a static call that the tests share, so
 * unpaidAgain puts it back after each test. Results are read from the GameConfig statics, from the
 * saved preferences and, by reflection, from the digit sprite shown in the rooms.
 */
package com.torvatra.doudizhu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.text.format.Time;
import android.view.KeyEvent;
import android.view.MotionEvent;

import cn.egame.terminal.paysdk.EgamePay;

import java.lang.reflect.Field;

import jjx.game.commn.DigitSprite;
import jjx.game.commn.ImageSprite;
import jjx.game.commn.ScrollPanel;
import jjx.game.widget.PulseButton;
import jjx.game2d.Widget;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Every offer from where a player meets it, answered unpaid (the billing stand-in's default) and
 * then paid (this test's own call on the stand-in). The player starts with 1000 coins saved.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
public class PurchasesTest {
	/**
	 * Runs after every test, whether it passed or failed, so a test that switched to paid never
	 * hands that answer on to the next test.
	 */
	@After
	public void unpaidAgain() {
		EgamePay.answerPaidForTest(false);
	}

	/**
	 * Buys all four shop rows twice. Unpaid, nothing changes and the shop stays open. Paid, the
	 * items reach 5, 4, 4, 3 and the coins rise by 200 + 150 + 50 + 100, from 1000 to 1500.
	 * Finally both the back key and the shop's own close button must remove the shop.
	 */
	@Test
	public void shopPacksGrantItemsAndCoinsOnlyWhenPaid() throws Exception {
		Harness h = rooms();
		MainScene rooms = (MainScene) h.stageScene(0);
		ShopScene shop = open(h, rooms, "button_shangc", ShopScene.class);
		buyAllRows(h, shop);
		assertItems(0, 0, 0, 0);
		assertCoins(1000);
		// A refused payment leaves the same shop instance attached to the rooms.
		assertSame(shop, Harness.find(rooms, ShopScene.class));

		EgamePay.answerPaidForTest(true);
		buyAllRows(h, shop);
		assertItems(5, 4, 4, 3);
		assertCoins(1000 + 200 + 150 + 50 + 100);

		back(h);
		assertNull(Harness.find(rooms, ShopScene.class));
		// The shop is reopened to show that its close button works as well as the back key.
		shop = open(h, rooms, "button_shangc", ShopScene.class);
		tapWait(h, shop, "button_fhui2");
		assertNull(Harness.find(rooms, ShopScene.class));
	}

	@Test
	public void vipOnlyWhenPaidThenTheNotice() throws Exception {
		Harness h = rooms();
		MainScene rooms = (MainScene) h.stageScene(0);
		VipPopup vip = open(h, rooms, "button_huiz", VipPopup.class);
		// An unpaid confirm sets neither the in-memory flag nor the "vips" preference, and the
		// popup stays until the player closes it.
		tapWait(h, vip, "button_quedccha");
		assertFalse(SaveData.getInstance().vipActive);
		assertFalse(prefs("vips").getBoolean("vip", false));
		assertSame(vip, Harness.find(rooms, VipPopup.class));
		tapWait(h, vip, "button_chachaaniu");
		assertNull(Harness.find(rooms, VipPopup.class));

		EgamePay.answerPaidForTest(true);
		vip = open(h, rooms, "button_huiz", VipPopup.class);
		// A paid confirm sets both flags and closes the popup by itself.
		tapWait(h, vip, "button_quedccha");
		assertTrue(SaveData.getInstance().vipActive);
		assertTrue(prefs("vips").getBoolean("vip", false));
		assertNull(Harness.find(rooms, VipPopup.class));

		// Once the player is VIP, the same button opens no offer, only the ConfirmDialog notice.
		tapWait(h, rooms, "button_huiz");
		assertNull(Harness.find(rooms, VipPopup.class));
		assertTrue(Harness.find(rooms, ConfirmDialog.class).isVisible());
	}

	@Test
	public void activationFromRoundThreeOpensOnlyWhenPaid() throws Exception {
		// A saved round count of 3 makes the front room ask for activation instead of opening the
		// table.
		prefs("ju").edit().putInt("ju", 3).commit();
		Harness h = rooms();
		MainScene rooms = (MainScene) h.stageScene(0);
		ActivationScene act = tapFrontRoom(h, rooms, ActivationScene.class);
		tapWait(h, act, "button_queddddd");
		// Unpaid, the activation screen stays and nothing is granted, and after closing it the
		// "TB" flag is still false.
		assertSame(act, Harness.find(rooms, ActivationScene.class));
		tapWait(h, act, "button_guanbiankio");
		assertNull(Harness.find(rooms, ActivationScene.class));
		assertFalse(prefs("TB").getBoolean("TB", false));
		assertItems(0, 0, 0, 0);
		assertEquals(1000, GameConfig.coins);

		EgamePay.answerPaidForTest(true);
		act = tapFrontRoom(h, rooms, ActivationScene.class);
		tapWait(h, act, "button_queddddd");
		assertNull(Harness.find(rooms, ActivationScene.class));
		assertTrue(prefs("TB").getBoolean("TB", false));
		// Paid, the player gets three of each item and the coins go from 1000 to 2200, also saved
		// under "gold". Only after that does the front room open the table.
		assertItems(3, 3, 3, 3);
		assertEquals(2200, GameConfig.coins);
		assertEquals(2200, prefs("gold").getInt("gold", -1));
		assertNotNull(tapFrontRoom(h, rooms, DoudizhuScene.class));
	}

	@Test
	public void newbieGiftFreeOnceThenThePaidPack() throws Exception {
		// Uses enterRooms rather than rooms(), because the newbie screen that opens by itself is
		// the free gift under test here.
		Harness h = enterRooms();
		MainScene rooms = (MainScene) h.stageScene(0);
		NewbieScreen gift = awaitNewbie(h);
		// The free gift gives 3 of each item and 200 coins, and records itself under "TB1".
		tapWait(h, gift, "buton_qdqdqqdd");
		assertNull(Harness.find(rooms, NewbieScreen.class));
		assertItems(3, 3, 3, 3);
		assertCoins(1200);
		assertTrue(prefs("TB1").getBoolean("TB1", false));

		// The same screen class opened from this rooms button is the paid pack. Unpaid, it stays
		// open, grants nothing and leaves "meiri" false.
		NewbieScreen pack = open(h, rooms, "button_tehuilibx", NewbieScreen.class);
		tapWait(h, pack, "button_queddddd");
		assertSame(pack, Harness.find(rooms, NewbieScreen.class));
		assertItems(3, 3, 3, 3);
		assertCoins(1200);
		assertFalse(prefs("meiri").getBoolean("meiri", false));

		EgamePay.answerPaidForTest(true);
		tapWait(h, pack, "button_queddddd");
		assertNull(Harness.find(rooms, NewbieScreen.class));
		// Paid adds 2 of each item and 3000 coins (1200 to 4200) and sets "meiri". After that the
		// button opens nothing and only shows a toast.
		assertItems(5, 5, 5, 5);
		assertCoins(4200);
		assertTrue(prefs("meiri").getBoolean("meiri", false));
		tapWait(h, rooms, "button_tehuilibx");
		assertNull(Harness.find(rooms, NewbieScreen.class));
		assertEquals("礼包已领取！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void limitedGiftPackOnlyWhenPaid() throws Exception {
		Harness h = rooms();
		MainScene rooms = (MainScene) h.stageScene(0);
		GiftDialogScreen gift = open(h, rooms, "button_jia", GiftDialogScreen.class);
		tapWait(h, gift, "button_quedccha");
		assertSame(gift, Harness.find(rooms, GiftDialogScreen.class));
		assertCoins(1000);
		tapWait(h, gift, "button_chachaaniu");
		assertNull(Harness.find(rooms, GiftDialogScreen.class));

		EgamePay.answerPaidForTest(true);
		gift = open(h, rooms, "button_jia", GiftDialogScreen.class);
		tapWait(h, gift, "button_quedccha");
		assertNull(Harness.find(rooms, GiftDialogScreen.class));
		// Paid confirm adds 1500 coins, from 1000 to 2500.
		assertCoins(2500);
	}

	@Test
	public void coinPackOnlyWhenPaidAndUnpaidReopensTheRooms() throws Exception {
		Harness h = rooms();
		MainScene rooms = (MainScene) h.stageScene(0);
		// Unpaid, the positive dialog button leaves a fresh rooms scene on stage. That scene opens
		// the newbie gift again, which must be closed before going on.
		buyCoinPack(h, rooms);
		assertNotSame(rooms, h.stageScene(0));
		rooms = (MainScene) h.stageScene(0);
		assertCoins(1000);
		close(h, awaitNewbie(h));

		EgamePay.answerPaidForTest(true);
		// Paid, the rooms scene stays the same instance and the coins go from 1000 to 2200.
		buyCoinPack(h, rooms);
		assertSame(rooms, h.stageScene(0));
		assertCoins(2200);
	}

	@Test
	public void exitPopupLeadsToTheVipOfferWhichOpensOnlyWhenPaid() throws Exception {
		Harness h = rooms();
		MainScene rooms = (MainScene) h.stageScene(0);
		MenuPopup popup = open(h, rooms, "button_fhui1", MenuPopup.class);
		// This popup button closes the popup and leaves the VIP offer in its place. Unpaid, the
		// offer survives its own confirm.
		tapWait(h, popup, "button_fuguibx");
		assertNull(Harness.find(rooms, MenuPopup.class));
		VipPopup vip = Harness.find(rooms, VipPopup.class);
		tapWait(h, vip, "button_quedccha");
		assertSame(vip, Harness.find(rooms, VipPopup.class));
		assertFalse(prefs("vips").getBoolean("vip", false));
		tapWait(h, vip, "button_chachaaniu");

		EgamePay.answerPaidForTest(true);
		popup = open(h, rooms, "button_fhui1", MenuPopup.class);
		// The popup's other room button leads to the same offer. Paid, the offer closes, the saved
		// flag is set and the rooms stay on stage.
		tapWait(h, popup, "button_duidhk");
		vip = Harness.find(rooms, VipPopup.class);
		tapWait(h, vip, "button_quedccha");
		assertNull(Harness.find(rooms, VipPopup.class));
		assertTrue(prefs("vips").getBoolean("vip", false));
		assertSame(rooms, h.stageScene(0));
	}

	/** Start as a player who already logged in today (no reward popup) with 1000 coins saved. */
	private static Harness enterRooms() throws Exception {
		StartTest.mediaPlays();
		Time t = new Time();
		t.setToNow();
		// Saving today's date under "timse" as year, month and day of month keeps the login reward
		// popup off the menu. The fields are written as Time gives them, so the month is
		// zero-based.
		prefs("timse").edit().putInt("year", t.year).putInt("month", t.month).putInt("day", t.monthDay).commit();
		prefs("gold").edit().putInt("gold", 1000).commit();
		Harness h = Harness.toMenu();
		// Starting the game puts the rooms scene at stage index 0.
		h.tap(h.stageScene(0), "button_kshyx");
		return h;
	}

	/** In the rooms, with the newbie gift screen they open by themselves closed. */
	private static Harness rooms() throws Exception {
		Harness h = enterRooms();
		close(h, awaitNewbie(h));
		return h;
	}

	/**
	 * Polls up to 100 times, with a 50 ms sleep plus one frame each time, about 5 s in all,
	 * because the gift opens after a delay rather than at once. Once the gift is found, 12 more
	 * frames let its opening animation end before anything taps it. fail throws, so the final null
	 * is never returned.
	 */
	private static NewbieScreen awaitNewbie(Harness h) throws Exception {
		for (int i = 0; i < 100; i++) {
			NewbieScreen n = Harness.find(h.stageScene(0), NewbieScreen.class);
			if (n != null) {
				h.frames(12);
				return n;
			}
			Thread.sleep(50);
			h.frames(1);
		}
		fail("the rooms did not open the newbie gift");
		return null;
	}

	/**
	 * Taps the gift's close button and checks that no NewbieScreen is left in the current stage
	 * scene.
	 */
	private static void close(Harness h, NewbieScreen n) {
		tapWait(h, n, "button_fhui2");
		assertNull(Harness.find(h.stageScene(0), NewbieScreen.class));
	}

	/** Taps, lets the billing answer and the scale animations finish. */
	private static void tapWait(Harness h, Widget root, String button) {
		h.tap(root, button);
		h.frames(12);
	}

	/**
	 * Taps a rooms button, waits, and returns the first widget of the given type. If none
	 * appeared, it fails with a message naming both the button and the type.
	 */
	private static <T> T open(Harness h, MainScene rooms, String button, Class<T> type) {
		tapWait(h, rooms, button);
		T opened = Harness.find(rooms, type);
		assertNotNull(button + " opens " + type.getSimpleName(), opened);
		return opened;
	}

	/**
	 * Sends a back key-down straight to h.main, then waits the same 12 frames as a tap.
	 */
	private static void back(Harness h) {
		h.main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		h.frames(12);
	}

	/** Taps the room in front of the carousel and returns what it opened (or the new stage). */
	private static <T> T tapFrontRoom(Harness h, MainScene rooms, Class<T> type) {
		// Loops over a toArray copy, so a tap that changes the carousel's children does not
		// disturb the loop. The room in slot 0 is tapped at the centre of its texture.
		for (Object o : Harness.find(rooms, RoomSelector.class).getChildren().toArray()) {
			ImageSprite room = (ImageSprite) o;
			if (room.slot == 0) {
				h.tap(room.getX() + room.getTexture().getWidth() / 2f, room.getY() + room.getTexture().getHeight() / 2f);
			}
		}
		h.frames(12);
		// Looks in whatever scene is now at stage 0, since a room that opens the table replaces
		// the rooms scene.
		return Harness.find(h.stageScene(0), type);
	}

	/** The four buy buttons, from the top of the list; the last row is reached by dragging it up. */
	private static void buyAllRows(Harness h, ShopScene shop) throws Exception {
		// First drags the finger down from 200 to 420 so the list starts at its top, wherever an
		// earlier call left it.
		scroll(h, 200, 420);
		for (int tag = 0; tag < 4; tag++) {
			// Rows 0 to 2 are in view. Before row 3, the list is dragged back up so the last buy
			// button can be reached.
			if (tag == 3) {
				scroll(h, 420, 200);
			}
			for (Object o : Harness.find(shop, ScrollPanel.class).getChildren()) {
				// Buttons are matched by tag, which is the row index. Each is tapped at its x and
				// half a height above its y, the same point used for buttons elsewhere in these
				// tests.
				if (o instanceof PulseButton && ((PulseButton) o).getTag() == tag) {
					PulseButton b = (PulseButton) o;
					h.tap(b.getX(), b.getY() - b.getHeight() / 2f);
				}
			}
			// The 12 frames after each row let the payment answer and any popup animation finish
			// before the next row is tapped.
			h.frames(12);
		}
	}

	/** A finger's drag over the shop's list, taking a moment as a finger does. */
	private static void scroll(Harness h, float fromY, float toY) throws Exception {
		h.touch(MotionEvent.ACTION_DOWN, 480, fromY);
		Thread.sleep(100);
		h.touch(MotionEvent.ACTION_MOVE, 480, toY);
		h.touch(MotionEvent.ACTION_UP, 480, toY);
		// The 60 frames after release let the list settle before the buttons are found by their
		// positions.
		h.frames(60);
	}

	private static void buyCoinPack(Harness h, MainScene rooms) {
		// The coin-pack button raises an Android AlertDialog. Its positive button is clicked
		// directly, then Harness.idle() and two frames run before the caller checks the result.
		tapWait(h, rooms, "button_chzhi");
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Harness.idle();
		h.frames(2);
	}

	private static SharedPreferences prefs(String name) {
		// Mode 0 is Context.MODE_PRIVATE.
		return RuntimeEnvironment.getApplication().getSharedPreferences(name, 0);
	}

	/** Held, saved and shown in the rooms. */
	private static void assertCoins(int coins) throws Exception {
		// DigitSprite's "value" field is read by reflection to get the number shown. The held,
		// saved and shown values must all agree.
		Field shown = DigitSprite.class.getDeclaredField("value");
		shown.setAccessible(true);
		assertEquals("coins", coins, GameConfig.coins);
		assertEquals("saved coins", coins, prefs("gold").getInt("gold", -1));
		assertEquals("shown coins", coins, shown.getInt(MainScene.coinsDisplay));
	}

	/** Held and saved. */
	private static void assertItems(int... counts) {
		// Checks only as many items as counts are given. Index i is compared with
		// GameConfig.itemCounts[i] and with the saved key "skillnum" + i, which reads 0 when it is
		// absent.
		for (int i = 0; i < counts.length; i++) {
			assertEquals("item " + i, counts[i], GameConfig.itemCounts[i]);
			assertEquals("saved item " + i, counts[i], prefs("skillnum").getInt("skillnum" + i, 0));
		}
	}
}
