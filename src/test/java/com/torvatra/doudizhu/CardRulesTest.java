/*
 * Tests on hands built directly rather than dealt. They cover combination recognition, how a play
 * compares with the cards on the table, the computer's lead, follow and bid choices, the player's
 * hint, cancel, play and pass buttons, and the coin scoring of a finished round. Before each test
 * a fresh DoudizhuScene goes on stage after the menu, with room 0's stake of 20. The helpers write
 * straight into DoudizhuScene's static state. c builds a descending hand from rank names, table
 * lays cards down as a seat's play, lead plays selected cards on an empty table, and handOn ends a
 * seat's turn so CardDealer.updateTurn moves play on.
 */
package com.torvatra.doudizhu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.Vector;

import jjx.game.widget.PulseButton;
import jjx.game2d.GameEngine;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The rules a round rests on, on hands built directly: combinations, the computer's play, bidding, scoring. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
public class CardRulesTest {
	/**
	 * A name's index is the rank stored above the low four bits of a card's value, so "3" is 1 and
	 * "B" is 15. The empty entry keeps rank 0 unused.
	 */
	private static final List<String> RANKS = Arrays.asList("", "3", "4", "5", "6", "7", "8", "9", "10", "J", "Q", "K",
			"A", "2", "s", "B");
	private Harness h;
	private DoudizhuScene t;

	@Before
	public void atTheTable() {
		StartTest.mediaPlays();
		h = Harness.toMenu();
		GameConfig.baseStake = 20; // room 0's stake, as the room carousel sets it
		// A new scene for every test, so the layers t refers to belong to the current stage. One
		// frame runs before t is read.
		GameEngine.getInstance().setStage(new DoudizhuScene().createScene());
		h.frames(1);
		t = (DoudizhuScene) h.stageScene(0);
	}

	@Test
	public void eachCombinationIsRecognisedAndOnlyAHigherOneOfTheSameShapeOrABombBeatsIt() {
		// Each rank method returns the rank of the combination's main cards, or -1 when the cards
		// are not that shape. Chains report their highest rank: 3 4 5 6 7 gives 5, the rank of 7,
		// and a chain ending in 2 gives -1.
		assertEquals(1, DoudizhuScene.singleRank(c("3")));
		assertEquals(12, DoudizhuScene.pairRank(c("A A")));
		assertEquals(5, DoudizhuScene.tripleRank(c("7 7 7")));
		assertEquals(5, DoudizhuScene.tripleSingleRank(c("9 7 7 7")));
		assertEquals(5, DoudizhuScene.triplePairRank(c("7 7 7 3 3")));
		assertEquals(5, DoudizhuScene.straightRank(c("3 4 5 6 7")));
		assertEquals(12, DoudizhuScene.straightRank(c("10 J Q K A")));
		assertEquals(-1, DoudizhuScene.straightRank(c("J Q K A 2")));
		assertEquals(3, DoudizhuScene.pairChainRank(c("3 3 4 4 5 5")));
		assertEquals(2, DoudizhuScene.tripleChainRank(c("3 3 3 4 4 4")));
		assertEquals(2, DoudizhuScene.planeWingsRank(c("3 3 3 4 4 4 8 9")));
		assertEquals(2, DoudizhuScene.planeWingsRank(c("3 3 3 4 4 4 8 8 9 9")));
		assertEquals(7, DoudizhuScene.fourWithTwoRank(c("9 9 9 9 K 3")));
		assertEquals(7, DoudizhuScene.fourWithTwoRank(c("9 9 9 9 K K 3 3")));
		assertEquals(3, DoudizhuScene.bombRank(c("5 5 5 5")));
		assertTrue(DoudizhuScene.isRocket(c("s B")));

		// On an empty table any valid shape is taken, and two unmatched singles are not.
		assertTrue(taken("", "3 3 3 4 4 4 8 9"));
		assertFalse(taken("", "3 5"));
		assertTrue(taken("6", "7"));
		assertFalse(taken("6", "6"));
		assertTrue(taken("2", "B"));
		assertTrue(taken("7 7", "8 8"));
		// A different shape is refused even with higher cards, and so is a straight one card
		// longer.
		assertFalse(taken("6 6", "7 8"));
		assertTrue(taken("7 7 7 K", "8 8 8 3"));
		assertTrue(taken("7 7 7 3 3", "8 8 8 4 4"));
		assertTrue(taken("3 4 5 6 7", "4 5 6 7 8"));
		assertFalse(taken("3 4 5 6 7", "4 5 6 7 8 9"));
		assertTrue(taken("3 3 4 4 5 5", "4 4 5 5 6 6"));
		assertTrue(taken("3 3 3 4 4 4", "5 5 5 6 6 6"));
		assertTrue(taken("3 3 3 4 4 4 8 9", "5 5 5 6 6 6 3 J"));
		assertTrue(taken("9 9 9 9 K 3", "10 10 10 10 4 5"));
		assertFalse(taken("3 4 5 6 7", "9 9 9 4 4"));
		assertFalse(taken("3 3 4 4 5 5", "6 6 6 7 7 7"));
		// A bomb beats any non-bomb, and a higher bomb beats a lower one. The rocket beats a bomb,
		// and nothing shown here beats the rocket.
		assertTrue(taken("A A A K", "5 5 5 5"));
		assertTrue(taken("J Q K A 10", "3 3 3 3"));
		assertFalse(taken("5 5 5 5", "3 3 3 4"));
		assertFalse(taken("6 6 6 6", "5 5 5 5"));
		assertTrue(taken("5 5 5 5", "6 6 6 6"));
		assertTrue(taken("2 2 2 2", "s B"));
		assertFalse(taken("s B", "3 3"));
		assertFalse(taken("s B", "2 2 2 2"));
	}

	@Test
	public void theComputerLeadsCheaplyFollowsWithTheSameShapeAndLeavesItsPartnersHighCards() {
		// The player is the landlord, so the right and left seats are farmers and partners.
		landlord(DoudizhuScene.myPlayer);
		PlayerSeat right = DoudizhuScene.rightPlayer, left = DoudizhuScene.leftPlayer;
		right.handCards = c("3 5 5 8 8 8 K");
		// The lead is the lowest single, the 3, and not the pair, the triple or the K.
		DoudizhuScene.selectLeadCards(right);
		assertEquals("[3]", ranks(selected(right)));

		table(DoudizhuScene.myPlayer, "6");
		right.handCards = c("3 7 9 9 K");
		// Following takes the lowest single above the 6, the 7. For a pair it takes the lowest
		// higher pair, the 8s, before the Js.
		DoudizhuScene.selectFollowCards(right);
		assertEquals("[7]", ranks(selected(right)));
		table(DoudizhuScene.myPlayer, "5 5");
		right.handCards = c("3 8 8 J J Q");
		DoudizhuScene.selectFollowCards(right);
		assertEquals("[8, 8]", ranks(selected(right)));

		// a bare triple chain is answered by a higher one
		table(DoudizhuScene.myPlayer, "3 3 3 4 4 4");
		right.handCards = c("8 8 8 9 9 9 3");
		// The right seat follows the player, so ending the player's turn makes it active.
		handOn(DoudizhuScene.myPlayer);
		assertTrue(right.active);
		right.playOut();
		assertEquals("[9, 9, 9, 8, 8, 8]", ranks(DoudizhuScene.lastPlayedCards));

		// a farmer lets its partner's ace through
		table(right, "A");
		left.handCards = c("3 2 K");
		// The left farmer holds a 2 that beats its partner's ace, yet it passes: it is not made
		// active and its seat is closed.
		handOn(right);
		assertFalse(left.active);
		assertTrue(left.closed);
	}

	@Test
	public void thePlayerMayAnswerWithABombWhereTheComputerWouldHoldItBack() {
		landlord(DoudizhuScene.myPlayer);
		// A multiplier of 2 going in, so the bomb's doubling shows as 4.
		DoudizhuScene.bombMultiplier = 2;
		table(DoudizhuScene.leftPlayer, "3 3 3 4 4 4 8 8 9 9");
		DoudizhuScene.myPlayer.handCards = c("7 7 7 7 5 10 K");
		handOn(DoudizhuScene.leftPlayer);
		assertTrue(DoudizhuScene.myPlayer.active);
		// The play button is enabled even though the table shows a plane with pair wings.
		assertTrue(((PulseButton) t.actionLayer.findChild("button_cp")).enabled);
		// value >> 4 == 5 selects exactly the four 7s, whose rank is 5.
		for (Object o : DoudizhuScene.myPlayer.handCards) {
			((PlayerPiece) o).selected = ((PlayerPiece) o).value >> 4 == 5;
		}
		assertTrue(DoudizhuScene.playTurn(DoudizhuScene.myPlayer));
		assertEquals(4, DoudizhuScene.bombMultiplier);
	}

	@Test
	public void thePlayersHintCyclesThroughWhatBeatsTheTableAndOnlyALegalPlayIsTaken() {
		landlord(DoudizhuScene.leftPlayer);
		table(DoudizhuScene.leftPlayer, "6");
		PlayerSeat me = DoudizhuScene.myPlayer;
		me.handCards = c("3 7 9 K K");
		handOn(DoudizhuScene.leftPlayer);
		assertTrue(me.active);
		StringBuilder hints = new StringBuilder();
		// Four taps on the hint select the 7, the 9 and the K in turn, each beating the 6, and the
		// fourth tap wraps back to the 7.
		for (int i = 0; i < 4; i++) {
			h.tap(t.actionLayer, "button_tsp");
			hints.append(ranks(selected(me)));
		}
		assertEquals("lowest first, then round again", "[7][9][K][7]", hints.toString());
		// Cancel clears every selection.
		h.tap(t.actionLayer, "button_cx");
		assertEquals("[]", ranks(selected(me)));
		((PlayerPiece) me.handCards.get(4)).selected = true; // the 3 does not beat a 6
		// The hand is sorted highest first, so index 4 is the 3. Playing it is refused: the player
		// stays active and keeps all five cards.
		h.tap(t.actionLayer, "button_cp");
		assertTrue(me.active);
		assertEquals(5, me.handCards.size());
		// Passing ends the turn, closes the seat and shows its sprite.
		h.tap(t.actionLayer, "button_bc");
		assertFalse(me.active);
		assertTrue(me.closed && me.sprite.isVisible());
	}

	@Test
	public void biddingAndGrabbingChooseTheLandlordAndTheMultiplier() throws Exception {
		// A hand of plain ranks with no jokers or 2s makes no call. With the current call at 1 or
		// 2, the stronger hands outbid to 2 and 3.
		assertEquals(0, DoudizhuScene.chooseCallPoint(c("3 4 5 7 9 J Q K A")));
		DoudizhuScene.curCallPoint = 1;
		assertEquals(2, DoudizhuScene.chooseCallPoint(c("B 2 3 4 5 7")));
		DoudizhuScene.curCallPoint = 2;
		assertEquals(3, DoudizhuScene.chooseCallPoint(c("s B 9 9 9 9 4")));

		// the left seat calls 3 over the player's 2: that ends the bidding, the player is asked to grab
		for (Object o : DoudizhuScene.players) {
			((PlayerSeat) o).handCards = c("3 3 4 4 5 5 6 6 7 7 8 8 9 9 10 J Q");
		}
		// Only the left seat holds the rocket and the bomb of 9s, which is enough for it to call
		// 3.
		DoudizhuScene.leftPlayer.handCards = c("s B 9 9 9 9 2 3 3 4 4 5 5 6 6 7 8");
		DoudizhuScene.myPlayer.callPoint = 2;
		DoudizhuScene.gameState = 2;
		DoudizhuScene.bidPhase = 1;
		t.activePlayer = DoudizhuScene.rightPlayer;
		t.phaseRunning = true;
		for (int i = 0; i < 2; i++) {
			// Zeroing phaseStartTime before each update lets the phase's wait pass at once, so two
			// updates let the right seat and then the left seat act.
			t.phaseStartTime = 0;
			t.update();
		}
		assertEquals(3, DoudizhuScene.leftPlayer.callPoint);
		// State 5 is the grab phase. The caller's 3 sets the multiplier to 3, and the player's
		// grab below doubles it to 6.
		assertEquals(5, DoudizhuScene.gameState);
		assertFalse(t.callLayer.isVisible());
		assertTrue(DoudizhuScene.leftPlayer.isCaller);
		assertEquals(3, DoudizhuScene.bombMultiplier);
		assertTrue(t.grabLayer.isVisible());

		h.tap(t.grabLayer, "button_qdizhu");
		assertEquals(6, DoudizhuScene.bombMultiplier);
		assertTrue(DoudizhuScene.myPlayer.grabbing);
		assertFalse(DoudizhuScene.leftPlayer.grabbing);

		// the grabber becomes the landlord, takes the bottom cards (shown face up) and leads
		DoudizhuScene.bottomCards = new short[]{0x13, 0x22, 0xd1};
		// Running DealCardsTask directly gives the grabber the three bottom cards, 17 + 3 = 20,
		// makes it the landlord and puts it first to play.
		new DealCardsTask(t, new Timer()).run();
		h.frames(3);
		assertTrue(DoudizhuScene.myPlayer.isLandlord);
		assertEquals(20, DoudizhuScene.myPlayer.handCards.size());
		assertTrue(DoudizhuScene.myPlayer.active);
		assertEquals(3, DoudizhuScene.gameState);
		int shown = 0;
		for (Object o : t.rootLayer.getChildren()) {
			if (o instanceof PlayerPiece) {
				PlayerPiece card = (PlayerPiece) o;
				// The top edge is y minus the scaled height, so each of the three face-up cards
				// must lie inside the 540-high screen.
				float top = card.getY() - card.getHeight() * card.getScaleY();
				assertTrue("bottom card on screen at " + card.getY(), top >= 0 && card.getY() <= 540);
				shown++;
			}
		}
		assertEquals(3, shown);
	}

	@Test
	public void theRoundIsScoredWithBombsAndSpringIntoTheCoinsAndSaved() {
		int coins = GameConfig.coins;
		landlord(DoudizhuScene.myPlayer);
		DoudizhuScene.bombMultiplier = 3;
		DoudizhuScene.leftPlayer.handCards = c("3 3 4 4 5 5 6 6 7 7 8 8 9 9 10 J Q");
		DoudizhuScene.rightPlayer.handCards = c("3 3 4 4 5 5 6 6 7 7 8 8 9 9 10 J Q");
		DoudizhuScene.myPlayer.handCards = c("5 5 5 5 3");
		// Indexes 0 to 3 of the sorted hand are the four 5s, a bomb, which doubles 3 to 6.
		lead(DoudizhuScene.myPlayer, 0, 4);
		assertEquals(6, DoudizhuScene.bombMultiplier);
		// The last card, the 3, empties the landlord's hand while both farmers still hold 17
		// cards. That counts as spring and doubles the multiplier again to 12.
		lead(DoudizhuScene.myPlayer, 0, 1);
		assertTrue(DoudizhuScene.spring);
		assertEquals(12, DoudizhuScene.bombMultiplier);
		// The landlord collects 12 * 20 = 240 from each farmer, 480 in all. The coins and the gold
		// preference move by that 480, and ju becomes 1.
		assertEquals(12 * 2 * 20, DoudizhuScene.myPlayer.goldChange);
		assertEquals(-12 * 20, DoudizhuScene.leftPlayer.goldChange);
		assertEquals(coins + 480, GameConfig.coins);
		assertEquals(GameConfig.coins, prefs("gold").getInt("gold", -1));
		assertEquals(1, prefs("ju").getInt("ju", -1));
	}

	@Test
	public void aFarmerGoingOutMakesTheLandlordPayTwiceWithoutSpring() {
		int coins = GameConfig.coins;
		landlord(DoudizhuScene.leftPlayer);
		DoudizhuScene.bombMultiplier = 2;
		DoudizhuScene.leftPlayer.handCards = c("3 3 4 4 5 5 6 6 7 7 8 8 9");
		DoudizhuScene.myPlayer.handCards = c("3 3 4 4 5 5 6 6 7 7 8 8 9 9 10 J Q");
		DoudizhuScene.rightPlayer.handCards = c("s B");
		// The right farmer plays the rocket, its whole hand, which doubles 2 to 4. With the
		// landlord down to 13 cards, no spring is recorded.
		lead(DoudizhuScene.rightPlayer, 0, 2);
		assertTrue(GameConfig.playerWon); // the partner's win is the player's
		assertFalse(DoudizhuScene.spring);
		assertEquals(4, DoudizhuScene.bombMultiplier);
		assertTrue(DoudizhuScene.myPlayer.won);
		// The landlord pays 4 * 20 to each farmer, -160 in all, and the player's coins rise by 80.
		assertEquals(-4 * 2 * 20, DoudizhuScene.leftPlayer.goldChange);
		assertEquals(coins + 4 * 20, GameConfig.coins);
	}

	/** Cards by rank names ("3".."10", "J", "Q", "K", "A", "2", "s"/"B" jokers), sorted highest first. */
	private Vector c(String ranks) {
		// The value is the rank shifted left 4 bits, with a suit code from GameConfig.suitCodes in
		// the low bits. Codes are taken in turn per rank, so four 9s get four different codes;
		// jokers, above rank 13, carry none. Each card goes in before the first one lower, keeping
		// the hand in descending order. A blank string gives an empty hand.
		Vector v = new Vector();
		int[] used = new int[16];
		for (String r : ranks.trim().isEmpty() ? new String[0] : ranks.trim().split(" ")) {
			int rank = RANKS.indexOf(r);
			PlayerPiece card = new PlayerPiece("card", t);
			card.value = (short) (rank << 4 | (rank > 13 ? 0 : GameConfig.suitCodes[used[rank]++]));
			int at = 0;
			while (at < v.size() && ((PlayerPiece) v.get(at)).value > card.value) {
				at++;
			}
			v.add(at, card);
		}
		return v;
	}

	/** Whether the right seat's play (its whole hand, selected) is taken over the table's cards. */
	private boolean taken(String table, String play) {
		// The right seat plays its whole hand, fully selected. playTurn's result says whether the
		// play was accepted.
		DoudizhuScene.lastPlayedCards = c(table);
		PlayerSeat s = DoudizhuScene.rightPlayer;
		s.handCards = c(play);
		for (Object o : s.handCards) {
			((PlayerPiece) o).selected = true;
		}
		return DoudizhuScene.playTurn(s);
	}

	private void lead(PlayerSeat s, int from, int n) {
		// Emptying the table makes the selection a lead. The seat's marks are cleared before the
		// chosen range is selected.
		DoudizhuScene.lastPlayedCards = new Vector();
		DoudizhuScene.clearMarks(s);
		for (int i = from; i < from + n; i++) {
			((PlayerPiece) s.handCards.get(i)).selected = true;
		}
		// Fails the test when the play is refused.
		assertTrue(DoudizhuScene.playTurn(s));
	}

	private void table(PlayerSeat by, String cards) {
		// The cards go on the table and a copy goes into the seat's tricks, with lastPlayerIndex
		// set to its type, so turn handling treats by as the seat that played them.
		DoudizhuScene.lastPlayedCards = c(cards);
		by.tricks = new Vector(DoudizhuScene.lastPlayedCards);
		DoudizhuScene.lastPlayerIndex = by.type;
	}

	/** The seat ends its turn; 51 frames later the next seat plays, passes or is asked. */
	private static void handOn(PlayerSeat from) {
		from.closed = true;
		// closed plus closedTicks of 50 mark the seat's turn as ended, and updateTurn then moves
		// play to the next seat.
		from.closedTicks = 50;
		CardDealer.updateTurn(from);
	}

	private static void landlord(PlayerSeat s) {
		s.isLandlord = true;
		DoudizhuScene.gameState = 3;
	}

	static Vector selected(PlayerSeat s) {
		// Keeps hand order, which is highest first for hands built by c.
		Vector v = new Vector();
		for (Object o : s.handCards) {
			if (((PlayerPiece) o).selected) {
				v.add(o);
			}
		}
		return v;
	}

	private static String ranks(Vector cards) {
		// Prints rank names only, as in [9, 9, 9], since the shift drops the suit bits.
		StringBuilder sb = new StringBuilder("[");
		for (Object o : cards) {
			sb.append(sb.length() > 1 ? ", " : "").append(RANKS.get(((PlayerPiece) o).value >> 4));
		}
		return sb.append("]").toString();
	}

	private static android.content.SharedPreferences prefs(String name) {
		return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
	}
}
