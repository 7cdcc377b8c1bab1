/*
 * Checks the four items through the real screens. A test saves the item counts in preferences,
 * reaches a given point of a deal through toTable or bid, and taps the item's button. It then
 * checks the count in GameConfig, in the saved preferences and on the button's meter, along with
 * what the item does to the deal. Parts of the table run on timers as well as on frames, so
 * waiting goes through until, which runs frames at about real pace. Game state is read straight
 * from the static fields of DoudizhuScene and GameConfig.
 */
package com.torvatra.doudizhu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.SharedPreferences;
import android.graphics.Rect;
import android.text.format.Time;

import java.lang.reflect.Field;
import java.util.Vector;
import java.util.function.BooleanSupplier;

import jjx.game.commn.DigitSprite;
import jjx.game.commn.ImageSprite;
import jjx.game2d.Widget;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The items at the table, each used the way a player does: from Main through the rooms to the
 * table, with the item counts (and coins, VIP) saved in the preferences before the start.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
public class ItemsTest {

	@Test
	public void invincibleBombIsSpentAndTheDealtHandHoldsABomb() throws Exception {
		// Arguments go in item order 0 to 3; here each item has two.
		saveItems(2, 2, 2, 2);
		Harness h = toTable(0);
		DoudizhuScene t = table(h);
		// Room 0 offers the bomb button but not the luck button, and the VIP room below offers the
		// reverse.
		assertNull(t.startLayer.findChild("button_haoyunkj"));
		assertEquals(2, shown(t.propCountMeters[1]));
		assertFalse("the card record is for VIP players", t.cardRecord.isVisible());
		// Done once the table is up and before the deal starts, so the rearranged deck is the one
		// that gets dealt.
		jokersToTheComputerSeats();

		h.tap(t.startLayer, "button_suzd");
		// Item 1 goes from 2 to 1.
		assertSpent(t, 1, 1);
		assertFalse(t.startLayer.isVisible());
		until(h, () -> DoudizhuScene.gameState == 1, "the end of the deal");
		assertTrue(holdsFourOfARank(DoudizhuScene.myPlayer));
		assertFalse("the next deal is a plain one", GameConfig.itemFlags[1]);
		for (Object seat : DoudizhuScene.players) {
			// Every seat holds 17 cards, so the item changes which cards the player gets but not
			// how many.
			assertEquals(17, ((PlayerSeat) seat).handCards.size());
		}
	}

	@Test
	public void luckCardInTheVipRoomIsSpentAndTheDealtHandHoldsABomb() throws Exception {
		saveItems(3, 0, 0, 0);
		// The vip flag lives in its own preferences file and is written before Main starts.
		prefs("vips").edit().putBoolean("vip", true).commit();
		Harness h = toTable(3);
		DoudizhuScene t = table(h);
		assertNull(t.startLayer.findChild("button_suzd"));
		jokersToTheComputerSeats();

		h.tap(t.startLayer, "button_haoyunkj");
		// Item 0 goes from 3 to 2.
		assertSpent(t, 0, 2);
		until(h, () -> DoudizhuScene.gameState == 1, "the end of the deal");
		assertTrue(holdsFourOfARank(DoudizhuScene.myPlayer));
		assertFalse("the next deal is a plain one", GameConfig.itemFlags[0]);
	}

	@Test
	public void superDoubleGrabsWithTheMultiplierDoubledAndPlaysTheEffectAgainLater() throws Exception {
		saveItems(0, 0, 1, 0);
		// Stops at the grab step with the player as caller, where the super double button is
		// offered.
		Harness h = bid(true);
		DoudizhuScene t = table(h);
		// Earlier bomb effects are let finish, so the count below grows only from this tap.
		until(h, () -> effects() == 0, "earlier effects to play out");
		int before = DoudizhuScene.bombMultiplier;
		int effects = effects();

		h.tap(t.grabLayer, "button_chaojijiab");
		assertSpent(t, 2, 0);
		assertEquals(before * 2, DoudizhuScene.bombMultiplier);
		assertFalse(t.grabLayer.isVisible());
		assertTrue(DoudizhuScene.myPlayer.grabbing);
		assertFalse(DoudizhuScene.leftPlayer.grabbing || DoudizhuScene.rightPlayer.grabbing);
		// The tap adds two cheng2 effects at once, and the timed replay adds two more, four in
		// all.
		assertEquals(effects + 2, effects());
		// The effect task runs a second later on a timer and plays the effect twice, 1 s apart.
		long end = System.currentTimeMillis() + 5000;
		while (effects() < effects + 4 && System.currentTimeMillis() < end) {
			Thread.sleep(50);
		}
		assertEquals(effects + 4, effects());
		// Checked again after the replay, so the timed effect is seen not to double the multiplier
		// a second time.
		assertEquals("the multiplier is doubled once", before * 2, DoudizhuScene.bombMultiplier);
	}

	@Test
	public void showCardsOnTheLandlordsFirstTurnRevealsBothComputerHands() throws Exception {
		saveItems(0, 0, 0, 1);
		// Stops at the landlord's first turn, where the show cards layer is up.
		Harness h = bid(false);
		DoudizhuScene t = table(h);
		assertTrue(t.showCardLayer.isVisible());
		assertFalse(DoudizhuScene.leftPlayer.revealed || DoudizhuScene.rightPlayer.revealed);

		h.tap(t.showCardLayer, "button_shanlmp");
		assertSpent(t, 3, 0);
		assertFalse(t.showCardLayer.isVisible());
		// One frame lays out the revealed hands.
		h.frames(1);
		// Revealed hands are laid out face up in columns of seven, from x 150 on the left and
		// x 810 on the right.
		PlayerPiece left = (PlayerPiece) DoudizhuScene.leftPlayer.handCards.get(0);
		PlayerPiece right = (PlayerPiece) DoudizhuScene.rightPlayer.handCards.get(0);
		assertTrue(DoudizhuScene.leftPlayer.revealed && DoudizhuScene.rightPlayer.revealed);
		assertEquals(150f, left.getX(), 0f);
		assertEquals(130f, left.getY(), 0f);
		assertEquals(810f, right.getX(), 0f);
	}

	@Test
	public void withNoneLeftEachItemButtonOpensTheShopOverTheTable() throws Exception {
		saveItems(0, 0, 0, 0);
		// The hook runs before button_kszz is tapped, while the start layer and its bomb button
		// are still shown.
		Harness h = bid(true, (atTable, table) -> {
			atTable.tap(table.startLayer, "button_suzd");
			assertShopOpened(table, 1);
			assertEquals("no deal without a bomb card", -1, DoudizhuScene.gameState);
			closeShop(atTable, table);
		});
		DoudizhuScene t = table(h);
		h.tap(t.grabLayer, "button_chaojijiab");
		assertShopOpened(t, 2);
		assertTrue("no grab without a card", t.grabLayer.isVisible());
		closeShop(h, t);
		// Closing the shop leaves the grab step on, so the plain grab makes the player the
		// landlord.
		h.tap(t.grabLayer, "button_qdizhu");
		until(h, () -> DoudizhuScene.gameState == 3, "the first turn");
		assertTrue(DoudizhuScene.myPlayer.isLandlord);

		// At the first turn, with no card left, show cards opens the shop instead of revealing the
		// hands.
		h.tap(t.showCardLayer, "button_shanlmp");
		assertShopOpened(t, 3);
		assertFalse(DoudizhuScene.leftPlayer.revealed || DoudizhuScene.rightPlayer.revealed);
	}

	@Test
	public void cardRecordIsShownToAVipAndCountsThePlayedCards() throws Exception {
		prefs("vips").edit().putBoolean("vip", true).commit();
		Harness h = bid(false);
		DoudizhuScene t = table(h);
		assertTrue(t.cardRecord.isVisible());
		PlayerSeat me = DoudizhuScene.myPlayer;
		h.frames(150); // the hand glides into its 20-card layout
		// The three bottom cards come selected; the player picks the lowest card alone instead.
		for (Object o : me.handCards.toArray()) {
			if (((PlayerPiece) o).selected) {
				touchCard(h, (PlayerPiece) o);
			}
		}
		PlayerPiece lowest = (PlayerPiece) me.handCards.lastElement();
		touchCard(h, lowest);
		assertTrue(lowest.selected);
		// The rank is value >> 4, and slots count down from the end of the array, so a card of
		// rank 3 sits in the third slot from the end.
		int slot = DoudizhuScene.cardCounts.length - (lowest.value >> 4);
		int unplayed = DoudizhuScene.cardCounts[slot];

		// button_cp plays the selected cards.
		h.tap(t.actionLayer, "button_cp");
		assertTrue(me.outCards.contains(lowest));
		// The array and its meter both drop by one for the single card played.
		assertEquals(unplayed - 1, DoudizhuScene.cardCounts[slot]);
		assertEquals(unplayed - 1, shown(DoudizhuScene.cardCountMeters[slot]));
	}

	// ---------------------------------------------------------------------------------------

	private interface AtTable {
		/**
		 * A step run at the table before the deal begins. It may throw, so assertions and waits
		 * can be used inside it.
		 */
		void run(Harness h, DoudizhuScene table) throws Exception;
	}

	private static SharedPreferences prefs(String name) {
		return RuntimeEnvironment.getApplication().getSharedPreferences(name, 0);
	}

	private static void saveItems(int luck, int bomb, int superDouble, int showCards) {
		// Item i is stored under "skillnum" plus i, and is written before Main is built.
		prefs("skillnum").edit().putInt("skillnum0", luck).putInt("skillnum1", bomb).putInt("skillnum2", superDouble)
				.putInt("skillnum3", showCards).commit();
	}

	/**
	 * Starts Main with coins enough for every room and today's login already counted (no reward
	 * popup over the menu), closes the newbie gift offer over the rooms, turns the carousel until
	 * the room is in front and taps it.
	 */
	private static Harness toTable(int room) throws Exception {
		StartTest.mediaPlays();
		prefs("gold").edit().putInt("gold", 10000).commit();
		Time now = new Time();
		now.setToNow();
		// Stored with Time's own fields, where the month counts from 0, the same way MenuJobsTest
		// stores the last login.
		prefs("timse").edit().putInt("year", now.year).putInt("month", now.month).putInt("day", now.monthDay).commit();
		Harness h = Harness.toMenu();
		h.tap(h.stageScene(0), "button_kshyx");
		// The offer is not there after a single frame, so it is waited for.
		until(h, () -> Harness.find(h.stageScene(0), NewbieScreen.class) != null, "the newbie gift offer");
		h.tap(Harness.find(h.stageScene(0), NewbieScreen.class), "button_fhui2");
		until(h, () -> Harness.find(h.stageScene(0), NewbieScreen.class) == null, "the offer to close");
		RoomSelector rooms = Harness.find(h.stageScene(0), RoomSelector.class);
		// A room not in front is tapped at most twice, each time waiting for the carousel to
		// settle, until it reaches slot 0.
		for (int i = 0; i < 2 && roomSprite(rooms, room).slot != 0; i++) {
			tapRoom(h, roomSprite(rooms, room));
			until(h, () -> !rooms.snapping && rooms.moveSteps == 0, "the carousel to turn");
		}
		// The tap on the front room opens the table.
		tapRoom(h, roomSprite(rooms, room));
		h.frames(1);
		assertNotNull("at the table", table(h));
		// exchangeMode holds the number of the room entered.
		assertEquals(room, GameConfig.exchangeMode);
		return h;
	}

	private static ImageSprite roomSprite(RoomSelector rooms, int room) {
		for (Object o : rooms.getChildren()) {
			// Rooms are told apart by their tag, which equals the room number.
			if (((Widget) o).getTag() == room) {
				return (ImageSprite) o;
			}
		}
		throw new AssertionError("no room " + room);
	}

	private static void tapRoom(Harness h, ImageSprite room) {
		// Taps the centre of the texture, taking x,y as its corner: a 200 by 100 texture at 300,50
		// is tapped at 400,100.
		h.tap(room.getX() + room.getTexture().getWidth() / 2f, room.getY() + room.getTexture().getHeight() / 2f);
	}

	private static Harness bid(boolean toGrabStep) throws Exception {
		return bid(toGrabStep, (h, table) -> {
		});
	}

	/**
	 * Enters room 0, starts the deal with button_kszz, calls 3 when asked and returns at the
	 * player's grab step as the caller (toGrabStep) or at the first turn with the player as the
	 * landlord (grabbing when asked). The computer seats grab at random, and a caller is asked to grab
	 * back only when one of them grabbed, so a deal that does not get there is left and the
	 * program started again (a few times at most).
	 */
	private static Harness bid(boolean toGrabStep, AtTable atTable) throws Exception {
		// Each attempt builds a new Harness, which restores the statics before the program starts
		// again.
		for (int attempt = 0; attempt < 8; attempt++) {
			Harness h = toTable(0);
			DoudizhuScene t = table(h);
			atTable.run(h, t);
			h.tap(t.startLayer, "button_kszz");
			// Either the player is asked to call, or play has begun without asking.
			until(h, () -> t.callLayer.isVisible() || DoudizhuScene.gameState >= 3, "the player's call");
			if (t.callLayer.isVisible()) {
				h.tap(t.callLayer, "button_gaming_sanfen");
			}
			until(h, () -> t.grabLayer.isVisible() || DoudizhuScene.gameState == 3, "the grab step or play");
			if (!toGrabStep && t.grabLayer.isVisible()) {
				h.tap(t.grabLayer, "button_qdizhu");
				until(h, () -> DoudizhuScene.gameState == 3, "play");
			}
			h.frames(1);
			// For the grab step the player must be the caller and be asked to grab back. For play,
			// only being the landlord counts.
			if (toGrabStep ? t.grabLayer.isVisible() && DoudizhuScene.myPlayer.isCaller
					: DoudizhuScene.myPlayer.isLandlord) {
				return h;
			}
			if (t.grabLayer.isVisible()) {
				h.tap(t.grabLayer, "button_buqiang"); // asked before the caller: a grab may be taken back
			}
			// Let the timer that starts play finish before the program starts again.
			until(h, () -> DoudizhuScene.gameState == 3, "play");
		}
		// fail throws, so the null return is never reached.
		fail("never reached " + (toGrabStep ? "the grab step" : "the first turn as landlord"));
		return null;
	}

	private static DoudizhuScene table(Harness h) {
		return Harness.find(h.stageScene(0), DoudizhuScene.class);
	}

	/**
	 * Runs frames about 60 a second, the pace the table counts with (its grab steps are 92
	 * frames, its start of play a one-second timer), until cond holds.
	 */
	private static void until(Harness h, BooleanSupplier cond, String what) throws InterruptedException {
		// The limit is 30 s of wall clock, and the failed assert names what was awaited.
		long end = System.currentTimeMillis() + 30000;
		while (!cond.getAsBoolean()) {
			assertTrue("waiting for " + what, System.currentTimeMillis() < end);
			// Sleeping 16 ms between frames keeps frames and timer tasks at about the ratio they
			// have on a device.
			Thread.sleep(16);
			h.frames(1);
		}
	}

	/** The item's count dropped to left, was saved, and the counter beside its button shows it. */
	private static void assertSpent(DoudizhuScene t, int item, int left) {
		// The item counts are checked in memory, in the saved file and on the meter, in that
		// order.
		assertEquals(left, GameConfig.itemCounts[item]);
		assertEquals(left, prefs("skillnum").getInt("skillnum" + item, -1));
		assertEquals(left, shown(t.propCountMeters[item]));
	}

	private static void assertShopOpened(DoudizhuScene t, int item) {
		assertNotNull("the shop over the table", Harness.find(t, ShopScene.class));
		// The count is 0 both in memory and in the saved file, so the shop opened because none
		// were left.
		assertEquals(0, GameConfig.itemCounts[item]);
		assertEquals(0, prefs("skillnum").getInt("skillnum" + item, -1));
	}

	private static void closeShop(Harness h, DoudizhuScene t) throws Exception {
		ShopScene shop = Harness.find(t, ShopScene.class);
		// Twelve frames run before the close button is tapped.
		h.frames(12);
		h.tap(shop, "button_fhui2");
		until(h, () -> Harness.find(t, ShopScene.class) == null, "the shop to close");
	}

	/**
	 * The invincible bomb and the luck card gather the four cards of a random rank of the hand;
	 * a joker has no four, so this deck deals both jokers to the computer seats (the deck is
	 * dealt round the seats own, left, right).
	 */
	private static void jokersToTheComputerSeats() {
		Vector deck = CardDealer.deck;
		// Seat 0 gets positions 0, 3, ... 48 of the first 51 cards, and the left seat gets 1, 4,
		// ... 49. A joker found at 6, for example, swaps with the first non-joker at 1, 4 and so
		// on. The right seat's positions and the last three cards are never touched.
		for (int i = 0; i < 51; i += 3) {
			// The rank is the high bits, value >> 4; 14 and above are the jokers.
			if (((Short) deck.get(i)) >> 4 >= 14) {
				for (int j = 1; j < 51; j += 3) {
					if (((Short) deck.get(j)) >> 4 < 14) {
						Object joker = deck.get(i);
						deck.set(i, deck.get(j));
						deck.set(j, joker);
						break;
					}
				}
			}
		}
	}

	private static boolean holdsFourOfARank(PlayerSeat seat) {
		int[] n = new int[16];
		for (Object o : seat.handCards) {
			// Counts per rank, with 16 slots for ranks up to 15, and returns at the fourth card of
			// any rank.
			if (++n[((PlayerPiece) o).value >> 4] == 4) {
				return true;
			}
		}
		return false;
	}

	/** Bomb effects ("cheng2") on the table; they stay until frames play them out. */
	private static int effects() {
		int n = 0;
		// spriteLayer is static, so the effects are counted without a scene instance.
		for (Object o : DoudizhuScene.spriteLayer.getChildren().toArray()) {
			if ("cheng2".equals(((Widget) o).getName())) {
				n++;
			}
		}
		return n;
	}

	/** Touches the uncovered left strip of a card in the player's hand. */
	private static void touchCard(Harness h, PlayerPiece card) {
		Rect r = card.getBounds();
		// For bounds of 100 to 180 across and 300 to 420 down, the tap lands at 110,400.
		h.tap(r.left + 10, r.bottom - 20);
	}

	/** The number a counter draws. */
	private static int shown(DigitSprite meter) {
		try {
			// Reflection reads DigitSprite's private value field.
			Field f = DigitSprite.class.getDeclaredField("value");
			f.setAccessible(true);
			return f.getInt(meter);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}
}
