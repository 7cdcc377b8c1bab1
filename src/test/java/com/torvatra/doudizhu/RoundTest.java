/*
 * Drives one full round through the harness, from the menu into room 0, through dealing, bidding
 * and play, to the scoring. Each frame of the main loop reads the static state on DoudizhuScene
 * and CardDealer. It records turn changes and each new set of cards on the table, then answers
 * whichever of the call, grab or action layers is showing. Once gameState is 4 and the round is
 * settled, the recorded turns, doublings and plays are checked against the final multiplier, coins
 * and preferences. So the loop must observe every frame; skipping frames would lose turns and
 * plays.
 */
package com.torvatra.doudizhu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.format.Time;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import jjx.game.commn.DigitSprite;
import jjx.game.widget.PulseButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** One whole round at the table, played from Main with taps on the buttons and touches on the cards. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
public class RoundTest {
	/**
	 * Index c is the button for a call of c + 1, as the enabled check in the loop pairs CALLS[c]
	 * with c + 1 > curCallPoint.
	 */
	private static final String[] CALLS = {"button_gaming_yifen", "button_gaming_liangfen", "button_gaming_sanfen"};

	@Test
	public void aWholeRoundIsDealtBidPlayedAndScoredIntoTheCoins() throws Exception {
		StartTest.mediaPlays();
		// a player with 1000 coins who has already been greeted today (no daily popup)
		prefs("gold").edit().putInt("gold", 1000).commit();
		Time today = new Time();
		today.setToNow();
		prefs("timse").edit().putInt("year", today.year).putInt("month", today.month).putInt("day", today.monthDay).commit();
		Harness h = Harness.toMenu();
		h.tap(h.stageScene(0), "button_kshyx");
		h.frames(5);
		h.tap(477, 293); // the front room, room 0
		h.frames(2);
		DoudizhuScene t = (DoudizhuScene) h.stageScene(0);
		int coinsBefore = GameConfig.coins;
		assertEquals(1000, coinsBefore);
		h.tap(t.startLayer, "button_kszz");

		boolean dealt = false;
		// startMultiplier is the multiplier once bidding is over, doublings counts bombs and
		// rockets seen, plays counts changes of the table, and prevPlayer is the seat that made
		// prevPlay.
		int startMultiplier = 0, doublings = 0, plays = 0, humanTurns = 0, prevPlayer = -1;
		List<PlayerPiece> bottom = new ArrayList<>();
		List<Integer> turns = new ArrayList<>(), prevPlay = new ArrayList<>();
		// closed is watched for its rising edge, so each finished turn is added to turns once, by
		// the seat's type, however many frames the seat stays closed.
		boolean[] wasClosed = new boolean[3];
		// The cap of 30000 frames keeps a stuck round from looping for ever; the check after the
		// loop fails if the cap ran out before settling.
		for (int it = 0; it < 30000 && !(DoudizhuScene.gameState == 4 && CardDealer.roundSettled); it++) {
			if (DoudizhuScene.gameState == 2 || DoudizhuScene.gameState == 5) {
				Thread.sleep(20); // the bidding steps by the second, the landlord is made by a 1 s Timer task
			}
			h.frames(1);
			int state = DoudizhuScene.gameState;
			// Runs on the first frame in state 1: every seat holds 17 cards, and the player's
			// values fall strictly from first to last, so no two of the player's cards share a
			// value.
			if (state == 1 && !dealt) {
				dealt = true;
				for (Object o : DoudizhuScene.players) {
					assertEquals(17, ((PlayerSeat) o).handCards.size());
				}
				List<Integer> mine = values(DoudizhuScene.myPlayer.handCards);
				for (int i = 1; i < 17; i++) {
					assertTrue("the player's hand is sorted", mine.get(i - 1) > mine.get(i));
				}
			}
			// Runs once, on the first frame in state 3 or later other than 5 while bottom is still
			// empty: it keeps the multiplier bidding left and the three PlayerPiece children of
			// the root layer as the bottom cards.
			if (state >= 3 && state != 5 && bottom.isEmpty()) {
				startMultiplier = DoudizhuScene.bombMultiplier;
				assertTrue(startMultiplier >= 1);
				for (Object o : DoudizhuScene.players) {
					PlayerSeat s = (PlayerSeat) o;
					// the landlord may have led in that same frame
					assertEquals(s.isLandlord ? 20 : 17, s.handCards.size() + s.outCards.size());
				}
				for (Object o : t.rootLayer.getChildren()) {
					if (o instanceof PlayerPiece) {
						bottom.add((PlayerPiece) o);
					}
				}
				assertEquals(3, bottom.size());
			}
			for (int i = 0; i < 3; i++) {
				PlayerSeat s = (PlayerSeat) DoudizhuScene.players.get(i);
				if (s.closed && !wasClosed[i]) {
					turns.add(s.type);
				}
				wasClosed[i] = s.closed;
			}
			List<Integer> play = values(DoudizhuScene.lastPlayedCards);
			// A play counts when lastPlayedCards is non-empty and differs by value from the last
			// recorded one; an empty table leaves prevPlay as it was.
			if (!play.isEmpty() && !play.equals(prevPlay)) {
				plays++;
				// Only a play following another seat's must beat it; a play by the seat that made
				// prevPlay is not compared.
				if (!prevPlay.isEmpty() && DoudizhuScene.lastPlayerIndex != prevPlayer) {
					assertTrue(play + " beats " + prevPlay, beats(DoudizhuScene.lastPlayedCards, prevPlay));
				}
				// Each bomb or rocket seen adds one doubling, checked against the final multiplier
				// after the loop.
				if (DoudizhuScene.bombRank(DoudizhuScene.lastPlayedCards) != -1 || DoudizhuScene.isRocket(DoudizhuScene.lastPlayedCards)) {
					doublings++;
				}
				prevPlay = play;
				prevPlayer = DoudizhuScene.lastPlayerIndex;
			}
			if (t.callLayer.isVisible()) {
				// only calls above the current one are offered; the last seat may not pass on no call
				for (int c = 0; c < 3; c++) {
					assertEquals(CALLS[c], c + 1 > DoudizhuScene.curCallPoint, ((PulseButton) t.callLayer.findChild(CALLS[c])).enabled);
				}
				boolean mustCall = DoudizhuScene.bidPhase == 3 && DoudizhuScene.curCallPoint == 0;
				assertEquals(!mustCall, ((PulseButton) t.callLayer.findChild("button_gaming_bujiao")).enabled);
				// Calls one or two above the current call, alternating by frame, and 3 once the
				// call is 2; e.g. at curCallPoint 1 an even frame taps CALLS[1], a call of 2, an
				// odd one CALLS[2], a call of 3, so the tapped button is always enabled.
				h.tap(t.callLayer, DoudizhuScene.curCallPoint < 2 ? CALLS[DoudizhuScene.curCallPoint + it % 2] : CALLS[2]);
			} else if (t.grabLayer.isVisible()) {
				// Taps button_qdizhu on even frames and button_buqiang on odd ones, so which path
				// is taken depends on the frame count.
				h.tap(t.grabLayer, it % 2 == 0 ? "button_qdizhu" : "button_buqiang");
			} else if (state == 3 && DoudizhuScene.myPlayer.active && t.actionLayer.isVisible()) {
				humanTurn(h, t);
				humanTurns++;
			}
		}
		assertTrue("the round is scored", CardDealer.roundSettled);

		// turns went round 0 -> 3 -> 1 -> 0, with the player among them
		assertTrue(turns.size() >= 6 && plays >= 2 && humanTurns > 0);
		// Indexed by a seat's type: 0 is followed by 3, 3 by 1 and 1 by 0; entry 2 is not part of
		// that cycle.
		int[] next = {3, 0, 0, 1};
		for (int i = 1; i < turns.size(); i++) {
			assertEquals("turns " + turns, next[turns.get(i - 1)], (int) turns.get(i));
		}
		// the three face-up bottom cards stayed on screen
		for (PlayerPiece card : bottom) {
			// getY is taken as the card's lower edge and its scaled height is subtracted for the
			// top; both must lie within the 540 px screen height.
			float top = card.getY() - card.getHeight() * card.getScaleY();
			assertTrue("bottom card at " + card.getY(), top >= 0 && card.getY() <= 540);
		}

		// settled: call x grabs, x2 per bomb or rocket, x2 for a spring; landlord 2x, farmers 1x, times 20
		int m = DoudizhuScene.bombMultiplier;
		// Each doubling shifts the start left once and a spring once more; e.g. a start of 3 with
		// one bomb and a spring gives 3 << 1 << 1 = 12.
		assertEquals(startMultiplier << doublings << (DoudizhuScene.spring ? 1 : 0), m);
		PlayerSeat me = DoudizhuScene.myPlayer;
		// For m = 12 a landlord who loses scores -24 points, a change of -480 coins; the coins
		// stored are never below 0.
		int points = (me.isLandlord ? 2 * m : m) * (me.won ? 1 : -1);
		assertEquals(points * 20, me.goldChange);
		assertEquals(Math.max(0, coinsBefore + points * 20), GameConfig.coins);
		assertEquals(GameConfig.coins, prefs("gold").getInt("gold", -1));
		assertEquals(1, prefs("ju").getInt("ju", -1));
		// The multiplier display may trail the model, so up to 100 waits of 20 ms let it reach m.
		for (int i = 0; i < 100 && meter() != m; i++) {
			Thread.sleep(20);
			h.frames(1);
		}
		assertEquals(m, meter());
	}

	/** Leads the lowest card (a pair by a drag over both), follows with the hint, else passes. */
	private static void humanTurn(Harness h, DoudizhuScene t) {
		PlayerSeat me = DoudizhuScene.myPlayer;
		Vector hand = me.handCards;
		h.frames(20); // the hand glides into place
		// An empty table means the player leads.
		if (DoudizhuScene.lastPlayedCards.isEmpty()) {
			// Touching each preselected card clears it, so only the cards chosen below end up
			// selected.
			for (int i = hand.size() - 1; i >= 0; i--) {
				if (((PlayerPiece) hand.get(i)).selected) {
					touchCard(h, (PlayerPiece) hand.get(i)); // the landlord's bottom cards come selected
				}
			}
			h.frames(20);
			int n = hand.size();
			PlayerPiece low = (PlayerPiece) hand.get(n - 1);
			// Two cards whose values agree above the low four bits count as a pair; the hand is
			// sorted high to low, so the last two are the lowest.
			if (n > 1 && ((PlayerPiece) hand.get(n - 2)).value >> 4 == low.value >> 4) {
				// Drags at y 450 from the second-lowest card to the lowest, selecting both.
				h.drag(left((PlayerPiece) hand.get(n - 2)), 450, left(low), 450);
				h.frames(1);
			} else {
				touchCard(h, low);
			}
			// Passes when one card is selected, or two when the hand held more than one; any other
			// count fails.
			assertEquals(n > 1 && CardRulesTest.selected(me).size() == 2 ? 2 : 1, CardRulesTest.selected(me).size());
			h.tap(t.actionLayer, "button_cp");
		} else if (((PulseButton) t.actionLayer.findChild("button_cp")).enabled) {
			h.tap(t.actionLayer, "button_tsp");
			if (!CardRulesTest.selected(me).isEmpty()) {
				h.tap(t.actionLayer, "button_cp");
			}
			// Still active means the hinted play did not end the turn, so the selection is
			// cleared, checked empty, and the turn passed.
			if (me.active) {
				h.tap(t.actionLayer, "button_cx");
				assertTrue(CardRulesTest.selected(me).isEmpty());
				h.tap(t.actionLayer, "button_bc");
			}
		} else {
			h.tap(t.actionLayer, "button_bc"); // nothing beats the table
		}
		assertFalse("the turn is over", me.active);
	}

	private static float left(PlayerPiece card) {
		// getX is treated as the card's centre; the point 12 px inside its left edge is where
		// touches and drags hit it.
		return card.getX() - card.getWidth() / 2f + 12;
	}

	private static void touchCard(Harness h, PlayerPiece card) {
		h.tap(left(card), 450);
	}

	private static List<Integer> values(Vector cards) {
		List<Integer> l = new ArrayList<>();
		// Reads through a toArray snapshot, so the list keeps the values of that moment even if
		// the game changes the Vector later.
		for (Object o : cards.toArray()) {
			l.add((int) ((PlayerPiece) o).value);
		}
		return l;
	}

	/** The rocket, a higher bomb, or the same shape and size with a higher rank. */
	private static boolean beats(Vector play, List<Integer> prev) {
		// Rebuilds pieces from the recorded values, since the rank helpers take a Vector of
		// PlayerPiece.
		Vector p = new Vector();
		for (int v : prev) {
			PlayerPiece c = new PlayerPiece("card", CardDealer.table);
			c.value = (short) v;
			p.add(c);
		}
		// A rocket on either side decides at once: the play wins only if it is the rocket.
		if (DoudizhuScene.isRocket(play) || DoudizhuScene.isRocket(p)) {
			return DoudizhuScene.isRocket(play);
		}
		// A bomb beats any play whose bombRank is -1 and any lower bomb.
		if (DoudizhuScene.bombRank(play) != -1) {
			return DoudizhuScene.bombRank(play) > DoudizhuScene.bombRank(p);
		}
		int[][] r = {
				{DoudizhuScene.singleRank(play), DoudizhuScene.singleRank(p)},
				{DoudizhuScene.pairRank(play), DoudizhuScene.pairRank(p)},
				{DoudizhuScene.tripleRank(play), DoudizhuScene.tripleRank(p)},
				{DoudizhuScene.tripleSingleRank(play), DoudizhuScene.tripleSingleRank(p)},
				{DoudizhuScene.triplePairRank(play), DoudizhuScene.triplePairRank(p)},
				{DoudizhuScene.straightRank(play), DoudizhuScene.straightRank(p)},
				{DoudizhuScene.pairChainRank(play), DoudizhuScene.pairChainRank(p)},
				{DoudizhuScene.tripleChainRank(play), DoudizhuScene.tripleChainRank(p)},
				{DoudizhuScene.planeWingsRank(play), DoudizhuScene.planeWingsRank(p)},
				{DoudizhuScene.fourWithTwoRank(play), DoudizhuScene.fourWithTwoRank(p)}};
		for (int[] x : r) {
			// A shape counts only when both plays have the same card count and prev has that
			// shape; a play not of that shape ranks -1 and so never wins.
			if (play.size() == p.size() && x[1] != -1 && x[0] > x[1]) {
				return true;
			}
		}
		return false;
	}

	private static int meter() throws Exception {
		// Reads the private value of the multiplier display by reflection, the number it currently
		// shows.
		Field f = DigitSprite.class.getDeclaredField("value");
		f.setAccessible(true);
		return f.getInt(DoudizhuScene.multipleMeter);
	}

	private static SharedPreferences prefs(String name) {
		return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
	}
}
