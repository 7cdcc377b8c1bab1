/*
 * Drives the game from the main menu to room 0's table with simulated taps and frames, then checks
 * what follows a finished round. It covers the result screen's role labels, signs and scores, the
 * coin and win-streak bookkeeping kept in GameConfig and SharedPreferences, the continue, back-key
 * and quit paths, and the table's settings and gift dialogs. Each test reaches the table through
 * toTable and ends a round through endRound, which marks a landlord, empties the winning seat's
 * hand, runs CardDealer.settleRound and then advances 140 frames. Values a widget keeps private
 * are read by reflection through field. Game state lives in static fields of DoudizhuScene and
 * GameConfig, so each test sets the values it depends on before it acts.
 */
package com.torvatra.doudizhu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.KeyEvent;

import java.lang.reflect.Field;

import jjx.game.commn.DigitSprite;
import jjx.game.commn.ImageSprite;
import jjx.game2d.GameEngine;
import jjx.game2d.Scene;
import jjx.game2d.Widget;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * After a round at the table: the result screen, win streaks, continue or quit, and the table's
 * settings and coin gift. Each test enters the front room from Main; a round ends through the
 * table's own settlement (see endRound).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
public class AfterRoundTest {

	/**
	 * Plays a real deal. Each turn taps the first call button, taps the other one if the call
	 * layer is still showing, and declines every grab, so the game chooses the landlord itself;
	 * the player's seat then goes out.
	 */
	@Test
	public void resultScreenShowsRolesSignedScoresAndCoins() throws Exception {
		Harness h = toTable(true);
		DoudizhuScene t = table(h);
		// deal, bid and grab as a player would, until play starts and a landlord is chosen
		h.tap(t.startLayer, "button_kszz");
		// Capped at 20000 frames, so a deal that never reaches play state 3 fails at the assertion
		// below instead of hanging. The 1 ms sleep lets wall-clock time pass between frames.
		for (int i = 0; i < 20000 && DoudizhuScene.gameState != 3; i++) {
			if (t.callLayer.isVisible()) {
				h.tap(t.callLayer, "button_gaming_sanfen");
				if (t.callLayer.isVisible()) {
					h.tap(t.callLayer, "button_gaming_bujiao");
				}
			}
			if (t.grabLayer.isVisible()) {
				h.tap(t.grabLayer, "button_buqiang");
			}
			Thread.sleep(1);
			h.frames(1);
		}
		assertEquals(3, DoudizhuScene.gameState);
		PlayerSeat me = DoudizhuScene.myPlayer;
		boolean landlord = me.isLandlord; // as the start of play made it
		int coins = GameConfig.coins;

		// A null landlord leaves the game's choice as it is. The player's own seat goes out, so
		// the player's side is the winning side.
		TableScene result = endRound(h, null, me);

		assertEquals(DoudizhuScene.rightPlayer.isLandlord ? "地主" : "农民", result.rightRoleLabel.getText());
		assertEquals(DoudizhuScene.leftPlayer.isLandlord ? "地主" : "农民", result.leftRoleLabel.getText());
		// each seat's sign ('+' glyph 10 for the winning side, '-' 11) and its score
		PlayerSeat[] seats = {me, DoudizhuScene.rightPlayer, DoudizhuScene.leftPlayer};
		ImageSprite[] signs = {result.topSignSprite, result.middleSignSprite, result.bottomSignSprite};
		DigitSprite[] scores = {result.topScoreText, result.middleScoreText, result.bottomScoreText};
		for (int i = 0; i < 3; i++) {
			// The player always wins here, and another seat wins only when both it and the player
			// are farmers. Example: the player is a farmer, the right seat is the landlord and the
			// left is a farmer, so right is false and left is true.
			boolean won = seats[i] == me || !landlord && !seats[i].isLandlord;
			// The sign is a column in a glyph strip 26 units wide per glyph, so a win puts uOffset
			// at 10 * 26 = 260 and a loss at 11 * 26 = 286.
			assertEquals((won ? 10 : 11) * 26f, field(signs[i], "uOffset"), 0);
			// The digits show only the size of the change, and the sign sprite carries its
			// direction. The next line ties that direction to the sign of goldChange.
			assertEquals(Math.abs(seats[i].goldChange), field(scores[i], "value"), 0);
			assertTrue(won == seats[i].goldChange > 0);
		}
		// The coin total moved by exactly the player's settled change, and the table's meter was
		// refreshed to the new total.
		assertEquals(GameConfig.coins - coins, me.goldChange);
		assertTrue(GameConfig.coins > coins);
		assertEquals(GameConfig.coins, field(t.beanMeter, "value"), 0);
	}

	/**
	 * A farmer win raises room 0's streak to 1. A fresh Harness over the same saved preferences
	 * must then load that 1 into GameConfig.streakCounts and show it on the new table's meter.
	 */
	@Test
	public void winStreakIsCountedShownSavedAndReadBackAfterARestart() throws Exception {
		Harness h = toTable(true);
		endRound(h, DoudizhuScene.leftPlayer, DoudizhuScene.myPlayer); // a farmer's win
		assertEquals(1, field(table(h).winStreakMeter, "value"), 0);

		h = new Harness(); // the program started again: same saved data, fresh memory
		h.frames(1);
		// Moving startTime back 3001 ms lets the next frame treat the splash as shown long enough,
		// without waiting in real time.
		Harness.find(h.stageScene(0), SplashScene.class).startTime -= 3001;
		h.frames(1);
		// False skips the reward popup steps in toTable and taps straight into the room.
		h = toTable(h, false);
		assertEquals(1, GameConfig.streakCounts[0]);
		assertEquals(1, field(table(h).winStreakMeter, "value"), 0);
	}

	/**
	 * For rooms 0, 3 and 4 the streak starts one short of that room's threshold, so one won round
	 * reaches it. Rooms 0 and 3 pay boxRewards in coins, room 3 also adds two items, and room 4
	 * pays 20 tickets and no coins. Afterwards the streak must be zero in memory, in the tasknum
	 * preference and on the meter.
	 */
	@Test
	public void streakRewardByRoomThenResetAndSavedAndALossShowsTheToastAndResets() throws Exception {
		Harness h = toTable(true);
		for (int mode : new int[] {0, 3, 4}) {
			GameConfig.exchangeMode = mode; // the room whose streak counts
			GameConfig.streakCounts[mode] = GameConfig.boxThresholds[mode] - 1;
			int tickets = GameConfig.tickets;
			int items = GameConfig.itemCounts[0] + GameConfig.itemCounts[1] + GameConfig.itemCounts[2]
					+ GameConfig.itemCounts[3];
			endRound(h, DoudizhuScene.myPlayer, DoudizhuScene.myPlayer);
			// Read right after settlement. It must already include any streak reward.
			int settled = prefs("gold").getInt("gold", -1);
			// Whatever lies beyond the round's own change and the 500 held before the round is the
			// reward. Example: 500 coins, a change of +40 and a reward R leave 540 + R, so
			// coinsPaid is R.
			int coinsPaid = GameConfig.coins - DoudizhuScene.myPlayer.goldChange - 500;
			assertEquals(mode == 4 ? 0 : GameConfig.boxRewards[mode], coinsPaid);
			assertEquals(mode == 3 ? items + 2 : items, GameConfig.itemCounts[0] + GameConfig.itemCounts[1]
					+ GameConfig.itemCounts[2] + GameConfig.itemCounts[3]);
			assertEquals(mode == 4 ? tickets + 20 : tickets, GameConfig.tickets);
			assertEquals(GameConfig.coins, settled);
			assertEquals(GameConfig.coins, field(table(h).beanMeter, "value"), 0);
			assertEquals(0, GameConfig.streakCounts[mode]);
			assertEquals(0, prefs("tasknum").getInt("lianSNum" + mode, -1));
			assertEquals(0, field(table(h).winStreakMeter, "value"), 0);

			// Resets the coins so the next room's round starts from the same 500 this arithmetic
			// assumes.
			GameConfig.coins = 500;
			// exchangeMode alone selects whose streak counts. The new table only gives the next
			// round fresh layers.
			GameEngine.getInstance().setStage(new DoudizhuScene().createScene()); // the next room's table
			h.frames(1);
		}
		GameConfig.exchangeMode = 0;
		GameConfig.streakCounts[0] = 3;
		// The player's side loses while a streak of 3 is running. This must show the loss toast
		// and zero the streak in memory, in the preference and on the meter.
		endRound(h, DoudizhuScene.leftPlayer, DoudizhuScene.leftPlayer); // the landlord on the left wins
		assertEquals("本局任务失败，任务下局重新开始", ShadowToast.getTextOfLatestToast());
		assertEquals(0, GameConfig.streakCounts[0]);
		assertEquals(0, prefs("tasknum").getInt("lianSNum0", -1));
		assertEquals(0, field(table(h).winStreakMeter, "value"), 0);
	}

	/**
	 * A won round leaves at least room 0's 500 coins, so continue replaces the table. The new one
	 * waits at its start layer in state -1, with the carried streak of 1 and the current coins.
	 */
	@Test
	public void continueWithEnoughCoinsStartsANewTable() throws Exception {
		Harness h = toTable(true);
		DoudizhuScene old = table(h);
		TableScene result = endRound(h, DoudizhuScene.myPlayer, DoudizhuScene.myPlayer);
		h.tap(result, "button_jixuyxz");
		DoudizhuScene next = nextTable(h, old);
		// nextTable returns old after its timeout, so this assertion catches a table that was
		// never replaced.
		assertTrue(next != old);
		assertNull(result.getParent());
		assertTrue(next.startLayer.isVisible());
		assertEquals(-1, DoudizhuScene.gameState);
		assertEquals(GameConfig.coins, field(next.beanMeter, "value"), 0);
		assertEquals(1, field(next.winStreakMeter, "value"), 0);
	}

	/**
	 * The back key on the result screen behaves like the continue button. With enough coins it
	 * opens a new table; with 100 coins it keeps the same table and shows the offer.
	 */
	@Test
	public void theBackKeyOnTheResultScreenContinuesThroughTheSameCoinCheck() throws Exception {
		Harness h = toTable(true);
		DoudizhuScene old = table(h);
		endRound(h, DoudizhuScene.myPlayer, DoudizhuScene.myPlayer);
		back(h); // enough coins: a new table
		assertTrue(nextTable(h, old) != old);
		assertNull(Harness.find(table(h), TableScene.class));
		old = table(h);
		// The player is the landlord and the left seat goes out, so the player loses this round.
		TableScene result = endRound(h, DoudizhuScene.myPlayer, DoudizhuScene.leftPlayer);
		// Set after settlement, so the coin check sees too few coins however large the loss was.
		GameConfig.coins = 100; // below room 0's 500
		back(h);
		h.frames(10);
		assertSame(old, table(h));
		assertTrue(Harness.find(result, ConfirmDialog.class).isVisible()); // the coin pack offer
	}

	@Test
	public void continueWithTooFewCoinsOffersTheCoinPackAndUnpaidGoesBackToTheRooms() throws Exception {
		Harness h = toTable(true);
		TableScene result = endRound(h, DoudizhuScene.myPlayer, DoudizhuScene.leftPlayer); // a lost landlord
		assertTrue(GameConfig.coins < 500);
		h.tap(result, "button_jixuyxz");
		h.frames(10);
		ConfirmDialog offer = Harness.find(result, ConfirmDialog.class);
		assertNotNull(offer);
		assertTrue(offer.isVisible());
		h.tap(offer, "button_quedan"); // buy: pay code 009, which the billing stand-in leaves unpaid
		h.frames(2);
		assertTrue(h.stageScene(0) instanceof MainScene);
		// The saved gold must match the coins in memory at the moment of leaving.
		assertEquals(GameConfig.coins, prefs("gold").getInt("gold", -1));
	}

	@Test
	public void fromTheThirdRoundContinueAsksForActivationWhenNotActivated() throws Exception {
		prefs("ju").edit().putInt("ju", 2).commit(); // a player who has played two rounds
		Harness h = toTable(true);
		TableScene result = endRound(h, DoudizhuScene.myPlayer, DoudizhuScene.myPlayer);
		assertEquals(3, prefs("ju").getInt("ju", 0));
		DoudizhuScene t = table(h);
		h.tap(result, "button_jixuyxz");
		h.frames(12);
		assertNotNull(Harness.find(result, ActivationScene.class));
		assertSame(t, table(h));
		assertSame(result, Harness.find(t, TableScene.class));
	}

	@Test
	public void quitAsksFirstCancelKeepsTheTableConfirmSavesCoinsAndShowsTheRooms() throws Exception {
		Harness h = toTable(true);
		DoudizhuScene t = table(h);
		h.tap(t, "button_tuichuyxx2");
		h.frames(10);
		ConfirmDialog ask = Harness.find(t, ConfirmDialog.class);
		assertTrue(ask.isVisible());
		assertNotNull(ask.findChild("zhuozi4.png")); // the tishimap panel
		h.tap(ask, "button_quxiao");
		h.frames(12);
		assertNull(Harness.find(t, ConfirmDialog.class));
		assertSame(t, h.stageScene(0));

		GameConfig.coins = 777; // coins held now (a gift, say), not yet saved
		// With no result screen open, the back key opens the same quit question as the button.
		back(h);
		h.frames(10);
		ask = Harness.find(t, ConfirmDialog.class);
		assertTrue(ask.isVisible());
		h.tap(ask, "button_quedan");
		h.frames(2);
		assertEquals(777, prefs("gold").getInt("gold", -1));
		assertTrue(h.stageScene(0) instanceof MainScene);
		assertEquals(777, field(MainScene.coinsDisplay, "value"), 0);
	}

	@Test
	public void settingsAndTheCoinGiftOpenFromTheTable() throws Exception {
		Harness h = toTable(true);
		DoudizhuScene t = table(h);
		h.tap(t, "button_shezhixdyx");
		h.frames(10);
		SetMapScene settings = Harness.find(t, SetMapScene.class);
		assertNotNull(settings);
		h.tap(settings, "button_fhui2");
		h.frames(12);
		assertNull(Harness.find(t, SetMapScene.class));
		h.tap(t, "button_jia");
		h.frames(10);
		GiftDialogScreen gift = Harness.find(t, GiftDialogScreen.class);
		assertNotNull(gift);
		assertSame(t, gift.table);
		assertNotNull(gift.findChild("button_quedccha"));
	}

	// ---------------------------------------------------------------------------------------

	/** Main → the daily reward (400 coins + 100 reach room 0's 500) → start game → the front room. */
	private static Harness toTable(boolean newDay) throws Exception {
		StartTest.mediaPlays();
		return toTable(Harness.toMenu(), newDay);
	}

	private static Harness toTable(Harness h, boolean newDay) throws Exception {
		// newDay means the caller expects the daily reward popup. await polls up to 100 frames for
		// it and for its confirmation.
		if (newDay) {
			h.tap(await(h, RewardPopup.class), "button_lingqujlx");
			h.tap(await(h, ConfirmDialog.class), "button_quedan"); // "领取成功！"
			h.frames(12);
		}
		h.tap(h.stageScene(0), "button_kshyx");
		h.frames(2);
		// The tap lands on the centre of that rectangle: (357 + 597) / 2 = 477 and (193 + 433) / 2
		// = 313.
		h.tap(477, 313); // the front room (room 0) of the carousel, 357..597 x 193..433
		h.frames(2);
		// Fails here, not later, when the tap missed the room and no DoudizhuScene reached the
		// stage.
		assertNotNull(table(h));
		return h;
	}

	/**
	 * Ends the round as a last play does: the seat's hand is emptied and the table's settlement
	 * runs (CardDealer.settleRound), then gameState 4 and the 140 frames after which the result
	 * screen opens. landlord, when given, is marked as the start of play marks it (DealCardsTask).
	 */
	private static TableScene endRound(Harness h, PlayerSeat landlord, PlayerSeat out) {
		// Setting the flag never clears another seat's flag. Callers pass null when play has
		// already chosen a landlord.
		if (landlord != null) {
			landlord.isLandlord = true;
		}
		// The hand is emptied before settlement, as it would be after the seat's last card is
		// played.
		out.handCards.removeAllElements();
		CardDealer.settleRound(out);
		DoudizhuScene.gameState = 4;
		// The panel assertion below runs right after this wait, so a shorter wait fails there.
		h.frames(140);
		TableScene result = Harness.find(table(h), TableScene.class);
		PlayerSeat me = DoudizhuScene.myPlayer; // the map: landlord or farmer, won or lost
		// The panel's image name joins the player's role and outcome. A farmer who won needs a
		// child named jsnmyl.png.
		assertNotNull(panel(result, (me.isLandlord ? "jsdz" : "jsnm") + (me.won ? "yl" : "sl")));
		return result;
	}

	private static DoudizhuScene table(Harness h) {
		Scene s = h.stageScene(0);
		// Null whenever the stage shows something other than a table, such as MainScene after
		// quitting.
		return s instanceof DoudizhuScene ? (DoudizhuScene) s : null;
	}

	/** The table once the continue timer has replaced old (or old after 5 s). */
	private static DoudizhuScene nextTable(Harness h, DoudizhuScene old) throws InterruptedException {
		// Polls up to 100 times with a 50 ms sleep and one frame each. If the table never changes,
		// old is returned, and callers compare against it.
		for (int i = 0; i < 100 && table(h) == old; i++) {
			Thread.sleep(50);
			h.frames(1);
		}
		return table(h);
	}

	private static <T> T await(Harness h, Class<T> type) throws InterruptedException {
		// Advances one frame per try and fails after 100 tries instead of returning null.
		for (int i = 0; i < 100; i++) {
			T found = Harness.find(h.stageScene(0), type);
			if (found != null) {
				return found;
			}
			Thread.sleep(50);
			h.frames(1);
		}
		throw new AssertionError(type.getSimpleName() + " never shown");
	}

	private static ImageSprite panel(TableScene result, String map) {
		Widget w = result.findChild(map + ".png");
		// Null both when no child has that image name and when the child is not an ImageSprite, so
		// callers use assertNotNull.
		return w instanceof ImageSprite ? (ImageSprite) w : null;
	}

	private static void back(Harness h) {
		// Only the key-down event is sent, straight to the activity's onKeyDown.
		h.main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	private static SharedPreferences prefs(String name) {
		return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	/** A drawn value the widget keeps private (DigitSprite's number, ImageSprite's glyph column). */
	private static float field(Object o, String name) throws Exception {
		// getDeclaredField looks only at the object's own class, so a field declared in a
		// superclass is not found. Every value is returned as a float, to be compared with a
		// delta.
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return ((Number) f.get(o)).floatValue();
	}
}
