/*
 * Exercises the rewards opened from the rooms: the lottery, the task list, both exchange screens,
 * the bag and the ConfirmDialog notices. Each test taps named buttons, drags lists and steps
 * frames through the Harness. toRooms saves today's login date, enters the rooms and closes the
 * newbie gift, so every test starts in a plain rooms scene; open then taps a rooms button and
 * returns the widget it added. Results are checked in three places: the GameConfig statics, the
 * "gold" and "skillnum" preference files, and fields read by reflection such as DigitSprite.value
 * and the notice label's text. ConfirmDialog is a single shared instance, so notices are always
 * checked and closed through getInstance().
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
import android.text.format.Time;
import android.view.KeyEvent;
import android.view.MotionEvent;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import jjx.game.commn.AnimatedSprite;
import jjx.game.commn.DigitSprite;
import jjx.game.commn.ScrollPanel;
import jjx.game.commn.TextLabel;
import jjx.game.widget.DragSlider;
import jjx.game.widget.ToggleButton;
import jjx.game2d.Widget;

import cn.egame.terminal.paysdk.EgamePay;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** The rewards reached from the rooms: lottery, tasks, exchanges, the bag and the two notices. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
public class RewardsTest {
	/** What each lottery tile pays when it ends the spin: coins, tickets, items; tile 5 never ends it. */
	private static final int[][] PAYS = {{}, {}, {}, {0, 1, 0}, {50, 0, 0}, {}, {0, 0, 1}, {0, 0, 0},
			{80, 0, 0}, {60, 0, 0}, {200, 0, 2}};
	/**
	 * The notice text expected for each tile, indexed like PAYS. The empty entries sit at tiles
	 * that have no three-value row in PAYS, so checkPaid fails before it ever reads them.
	 */
	private static final String[] NOTICES = {"", "", "", "恭喜获得一张兑换卷!", "恭喜获得50个欢乐豆!", "", "恭喜获得随机道具一个!",
			"谢谢，请再接再厉！", "恭喜获得80欢乐豆!", "恭喜获得60欢乐豆!", "恭喜获得宝箱：内含200欢乐豆，2个随机道具!"};

	@Test
	public void lotterySpinTakesHundredThenJumpsAndPaysTheTileItLandsOn() throws Exception {
		// The first press charges 100 of the 400 coins a new player has, so 300 is held, saved and
		// shown. The second press, made while the wheel spins, costs nothing.
		Harness h = toRooms();
		LotteryPopup lottery = open(h, "button_chouj", LotteryPopup.class);
		h.tap(lottery, "button_ksh");
		h.tap(lottery, "button_ksh"); // a press while it spins charges nothing
		assertEquals(300, GameConfig.coins);
		assertEquals(300, prefs("gold").getInt("gold", -1));
		assertEquals(300, shown(MainScene.coinsDisplay));
		assertTrue(lottery.spinning);
		// jumpFrames[k] records the frame on which round moved on from k, for the first 12 rounds.
		// The loop stops at 3000 frames, so a spin that never stops fails instead of hanging.
		int[] jumpFrames = new int[12];
		int frame = 0;
		for (int jumps = lottery.round; lottery.spinning && frame < 3000; frame++) {
			h.frames(1);
			if (lottery.round != jumps && jumps < jumpFrames.length) {
				jumpFrames[jumps] = frame;
			}
			jumps = lottery.round;
		}
		assertFalse(lottery.spinning);
		assertTrue(lottery.round >= 10);
		// Rounds 1 to 9 must each come exactly 11 frames after the one before, for example at
		// frames 10, 21, 32, and so on.
		for (int i = 1; i < 10; i++) {
			assertEquals(11, jumpFrames[i] - jumpFrames[i - 1]);
		}
		// Since 100 was charged before the spin, the payout is checked against 300 coins, 0
		// tickets and 0 items.
		checkPaid(h, lottery, landedTile(lottery), 300, 0, 0);
		h.tap(lottery, "button_fhui2");
		h.frames(10);
		assertNull(lottery.getParent());
	}

	@Test
	public void lotteryPaysEachTileAsTheCodeSays() throws Exception {
		// 100000 coins means 400 spins at 100 each, 40000 in all, can never run short.
		prefs("gold").edit().putInt("gold", 100000).commit();
		Harness h = toRooms();
		LotteryPopup lottery = open(h, "button_chouj", LotteryPopup.class);
		// every tile but the rare chest (10) and the never-ending 5 turns up within a few dozen spins
		Set<Integer> wanted = new HashSet<>(java.util.Arrays.asList(3, 4, 6, 7, 8, 9));
		Set<Integer> seen = new HashSet<>();
		for (int spin = 0; spin < 400 && !seen.containsAll(wanted); spin++) {
			// The before-values are taken with the 100-coin charge already subtracted, so
			// checkPaid only has to add the tile's payout.
			int coins = GameConfig.coins - 100, tickets = GameConfig.tickets, items = items();
			h.tap(lottery, "button_ksh");
			for (int f = 0; lottery.spinning && f < 3000; f++) {
				h.frames(1);
			}
			int tile = landedTile(lottery);
			seen.add(tile);
			checkPaid(h, lottery, tile, coins, tickets, items);
		}
		// The message lists the tiles that were seen, in case some wanted tile never came up.
		assertTrue(seen.toString(), seen.containsAll(wanted));
	}

	@Test
	public void lotteryRefusesUnderHundredCoinsAndTheBackKeyClosesIt() throws Exception {
		// 99 is one coin under the 100 a spin costs.
		prefs("gold").edit().putInt("gold", 99).commit();
		Harness h = toRooms();
		LotteryPopup lottery = open(h, "button_chouj", LotteryPopup.class);
		h.tap(lottery, "button_ksh");
		Harness.idle();
		assertEquals("金币不够！", ShadowToast.getTextOfLatestToast());
		assertFalse(lottery.spinning);
		assertEquals(99, GameConfig.coins);
		assertEquals(99, prefs("gold").getInt("gold", -1));
		// The back key closes the lottery just as its own button does.
		back(h);
		h.frames(10);
		assertNull(lottery.getParent());
	}

	@Test
	public void tasksListTwoRewardFiguresPerRowAndADragStaysWithinBounds() throws Exception {
		prefs("gold").edit().putInt("gold", 1000).commit();
		Harness h = toRooms();
		TaskScreen tasks = open(h, "button_rwu", TaskScreen.class);
		ScrollPanel list = Harness.find(tasks, ScrollPanel.class);
		List<Widget> rows = list.getChildren();
		// The list's children come in threes per row: a sprite named renwujies2, 3 or 4, then two
		// DigitSprites showing rewardValues[2i] and rewardValues[2i + 1].
		for (int i = 0; i < 3; i++) {
			assertEquals("renwujies" + (i + 2), rows.get(i * 3).getName());
			assertEquals(TaskScreen.rewardValues[i * 2], shown((DigitSprite) rows.get(i * 3 + 1)));
			assertEquals(TaskScreen.rewardValues[i * 2 + 1], shown((DigitSprite) rows.get(i * 3 + 2)));
		}
		float top = rows.get(0).getY();
		// While the finger is still down, a drag from 400 to 300 moves the first row up by exactly
		// 100 px.
		drag(h, 400, 300);
		assertEquals(top - 100, rows.get(0).getY(), 0.5f);
		h.touch(MotionEvent.ACTION_UP, 480, 300);
		h.frames(30);
		// three rows fit the view, so the list springs back to its top
		assertEquals(0, list.getY(), 0.01f);
		assertEquals(top, rows.get(0).getY(), 0.5f);
		// the drag went over the front room below the list: the rooms did not take it
		assertSame(tasks.getParent(), h.stageScene(0));
		h.tap(tasks, "button_fhui2");
		h.frames(10);
		assertNull(tasks.getParent());
		// A second rooms button opens the same TaskScreen, and this time the back key closes it.
		tasks = open(h, "button_cj", TaskScreen.class);
		back(h);
		h.frames(10);
		assertNull(tasks.getParent());
	}

	@Test
	public void exchangeTabsSwitchOneAnotherAndTheSlidersGiveTheTicketNotice() throws Exception {
		Harness h = toRooms();
		ExchangeScene exchange = open(h, "button_dh", ExchangeScene.class);
		// A new player's exchange shows 400 coins and 0 tickets.
		assertEquals(400, shown(exchange.goldLabel));
		assertEquals(0, shown(exchange.yuanLabel));
		ToggleButton prizes = (ToggleButton) exchange.findChild("button_dhjp");
		ToggleButton records = (ToggleButton) exchange.findChild("button_dhjl");
		ToggleButton mine = (ToggleButton) exchange.findChild("button_wdjp");
		// Only the prizes tab shows listPanel; selecting either of the other two tabs detaches it.
		assertSame(exchange, exchange.listPanel.getParent());
		h.tap(exchange, "button_dhjl");
		h.frames(10);
		assertNull(exchange.listPanel.getParent());
		// on() lists the tabs as prizes, records, mine. The selected tab reads "off" and the other
		// two read "on".
		assertEquals("on off on", on(prizes, records, mine));
		h.tap(exchange, "button_wdjp");
		h.frames(10);
		assertNull(exchange.listPanel.getParent());
		assertEquals("on on off", on(prizes, records, mine));
		h.tap(exchange, "button_dhjp");
		h.frames(10);
		assertSame(exchange, exchange.listPanel.getParent());
		assertEquals("off on on", on(prizes, records, mine));

		List<DragSlider> sliders = new ArrayList<>();
		for (Object o : exchange.listPanel.getChildren()) {
			if (o instanceof DragSlider) {
				sliders.add((DragSlider) o);
			}
		}
		// The prize list holds six sliders. The first three are in view, and the rest only come
		// into view after the list is dragged up.
		assertEquals(6, sliders.size());
		for (int i = 0; i < 6; i++) {
			if (i == 3) {
				drag(h, 440, 140);
				h.touch(MotionEvent.ACTION_UP, 480, 140);
				h.frames(20);
				// 606 of list in a 319 high view: it stops 287 up
				assertEquals(-287, exchange.listPanel.getY(), 0.01f);
			}
			DragSlider s = sliders.get(i);
			assertEquals("dh", s.getName());
			// Each slider is tapped at the centre of its size, measured from getX and getY. With
			// no tickets, every prize shows the same shortage notice over the exchange, which is
			// closed before the next tap.
			h.tap(s.getX() + s.getSize().width / 2, s.getY() + s.getSize().height / 2);
			h.frames(10);
			assertNotice(exchange, "你的兑换卷不够！请继续努力！");
			closeNotice(h);
		}
		h.tap(exchange, "button_fh");
		h.frames(10);
		assertNull(exchange.getParent());
	}

	@Test
	public void giftExchangeTakesTheTicketsOrShowsTheShortage() throws Exception {
		// Saves 50000 tickets under key "yuan" in the "gold" file, which is where tickets are read
		// from.
		prefs("gold").edit().putInt("yuan", 50000).commit();
		Harness h = toRooms();
		ExchangeScreen gifts = open(h, "button_lip", ExchangeScreen.class);
		ScrollPanel list = Harness.find(gifts, ScrollPanel.class);
		List<Widget> prizeButtons = new ArrayList<>();
		int row = 0;
		// Walks the list in order. Each DigitSprite is the next row's cost and must equal
		// exchangeCosts[row], and the buttons named button_duih are collected as the prize
		// buttons.
		for (Object o : list.getChildren()) {
			Widget w = (Widget) o;
			if (w instanceof DigitSprite) {
				assertEquals(ExchangeScreen.exchangeCosts[row++], shown((DigitSprite) w));
			} else if ("button_duih".equals(w.getName())) {
				prizeButtons.add(w);
			}
		}
		assertEquals(5, row);
		AnimatedSprite first = (AnimatedSprite) prizeButtons.get(0);
		h.tap(first.getX(), first.getY() - first.getHeight() / 2f);
		h.frames(10);
		// The first prize takes 20000 of the 50000 tickets, leaving 30000, which is both held and
		// saved.
		assertEquals(30000, GameConfig.tickets);
		assertEquals(30000, prefs("gold").getInt("yuan", -1));
		assertNotice(gifts, "兑换成功！7个工作日之内处理完成！");
		closeNotice(h);
		drag(h, 400, 150);
		h.touch(MotionEvent.ACTION_UP, 480, 150);
		h.frames(20);
		// 500 of list in a 306 high view: it stops 194 up, the last prize in sight
		assertEquals(-194, list.getY(), 0.01f);
		AnimatedSprite last = (AnimatedSprite) prizeButtons.get(4);
		assertTrue(last.getY() < 446);
		h.tap(last.getX(), last.getY() - last.getHeight() / 2f);
		h.frames(10);
		// The last prize costs more than the 30000 tickets left, so nothing is taken and the
		// notice quotes the tickets held.
		assertEquals(30000, GameConfig.tickets);
		assertNotice(gifts, "温馨提示：你拥有30000张兑换卷，兑换卷不够，请继续努力。");
		closeNotice(h);
		h.tap(gifts, "button_fhui2");
		h.frames(10);
		assertNull(gifts.getParent());
	}

	@Test
	public void bagShowsTheFourSavedItemCounts() throws Exception {
		// The four counts are saved before the rooms open. The bag must show them in key order,
		// skillnum0 first, including the zero.
		prefs("skillnum").edit().putInt("skillnum0", 3).putInt("skillnum1", 0).putInt("skillnum2", 12)
				.putInt("skillnum3", 7).commit();
		Harness h = toRooms();
		BagPopup bag = open(h, "button_bb", BagPopup.class);
		List<Integer> counts = new ArrayList<>();
		for (Object o : bag.getChildren()) {
			if (o instanceof DigitSprite) {
				counts.add(shown((DigitSprite) o));
			}
		}
		assertEquals("[3, 0, 12, 7]", counts.toString());
		h.tap(bag, "button_fhui2");
		h.frames(10);
		assertNull(bag.getParent());
	}

	@Test
	public void dailyGiftAndVipNoticesCloseOnTheirButton() throws Exception {
		Harness h = toRooms();
		MainScene rooms = Harness.find(h.stageScene(0), MainScene.class);
		// Before the day's paid pack is bought, the daily gift button shows no notice.
		h.tap(rooms, "button_meirilib");
		h.frames(10);
		assertFalse(ConfirmDialog.getInstance().isVisible());
		// no notice before the day's gift is taken: the free newbie gift first, then the paid one
		NewbieScreen gift = open(h, "button_tehuilibx", NewbieScreen.class);
		h.tap(gift, "buton_qdqdqqdd");
		h.frames(10);
		assertNull(gift.getParent());
		gift = open(h, "button_tehuilibx", NewbieScreen.class);
		// Paid is switched on only around this purchase and put back in finally, because this
		// class has no @After to reset it.
		EgamePay.answerPaidForTest(true);
		try {
			h.tap(gift, "button_queddddd");
			Harness.idle();
		} finally {
			EgamePay.answerPaidForTest(false);
		}
		h.frames(10);
		// The paid pack sets "meiri". From then on, the daily gift button shows its already-taken
		// notice over the rooms.
		assertTrue(prefs("meiri").getBoolean("meiri", false));
		h.tap(rooms, "button_meirilib");
		h.frames(10);
		assertNotice(rooms, "今天已领取完毕，请明天再来领取！");
		closeNotice(h);
		assertFalse(ConfirmDialog.getInstance().isVisible());
		h.tap(rooms, "button_VIP");
		h.frames(10);
		assertNotice(rooms, "你好！你是尊贵的VIP，我们竭诚为你服务，请放心游戏！");
		closeNotice(h);
		h.frames(10);
		assertFalse(ConfirmDialog.getInstance().isVisible());
		// Closing the notice hides the shared dialog and also detaches it from the rooms.
		assertNull(ConfirmDialog.getInstance().getParent());
	}

	/**
	 * A player who already came in today (no login reward over the menu): start game, then the
	 * newbie gift that opens over the rooms 100 ms later is closed.
	 */
	private static Harness toRooms() throws InterruptedException {
		StartTest.mediaPlays();
		Time t = new Time();
		t.setToNow();
		prefs("timse").edit().putInt("year", t.year).putInt("month", t.month).putInt("day", t.monthDay).commit();
		Harness h = Harness.toMenu();
		h.tap(h.stageScene(0), "button_kshyx");
		NewbieScreen gift = null;
		// Polls up to 100 times, with 50 ms plus one frame each time, until the gift appears over
		// the rooms. Ten more frames then let it finish opening before it is tapped.
		for (int i = 0; i < 100 && gift == null; i++) {
			Thread.sleep(50);
			h.frames(1);
			gift = Harness.find(h.stageScene(0), NewbieScreen.class);
		}
		h.frames(10);
		h.tap(gift, "button_fhui2");
		h.frames(10);
		assertNull(gift.getParent());
		return h;
	}

	/**
	 * Always looks up the MainScene afresh at stage 0, taps the button there, and returns the
	 * first widget of the type, asserting that one exists.
	 */
	private static <T extends Widget> T open(Harness h, String button, Class<T> type) {
		MainScene rooms = Harness.find(h.stageScene(0), MainScene.class);
		h.tap(rooms, button);
		h.frames(10);
		T popup = Harness.find(rooms, type);
		assertNotNull(popup);
		return popup;
	}

	/** A finger's drag at x 480 from y1 to y2 over some milliseconds, still held at y2. */
	private static void drag(Harness h, float y1, float y2) throws InterruptedException {
		h.touch(MotionEvent.ACTION_DOWN, 480, y1);
		// Makes five moves 10 ms apart, each a fifth of the way; for 400 to 300 that is 380, 360,
		// 340, 320, 300. No ACTION_UP is sent, so callers lift the finger themselves.
		for (int i = 1; i <= 5; i++) {
			Thread.sleep(10);
			h.touch(MotionEvent.ACTION_MOVE, 480, y1 + (y2 - y1) * i / 5);
		}
	}

	private static void back(Harness h) {
		// Unlike a tap through open, no frames run here, so callers step the frames themselves.
		h.main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	private static SharedPreferences prefs(String name) {
		return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	/** The tile under the highlight (it sits 1 left of and 6 below its tile). */
	private static int landedTile(LotteryPopup lottery) {
		for (Object o : lottery.candidates) {
			AnimatedSprite tile = (AnimatedSprite) o;
			// Positions are compared exactly, and the matching tile's tag is used as its index
			// into PAYS and NOTICES.
			if (tile.getX() - 1 == lottery.highlight.getX() && tile.getY() + 6 == lottery.highlight.getY()) {
				return tile.getTag();
			}
		}
		throw new AssertionError("highlight on no tile");
	}

	/**
	 * For coins, tickets and items, the expected value is the before-value plus the tile's payout.
	 * Coins and tickets are checked in memory, in preferences and on the rooms display. Items are
	 * checked as a total over the four counts, so it does not matter which item grew. For example,
	 * tile 10 from 300 coins, 0 tickets and 0 items expects 500, 0 and 2.
	 */
	private static void checkPaid(Harness h, LotteryPopup lottery, int tile, int coins, int tickets, int items)
			throws Exception {
		int[] pay = PAYS[tile];
		assertEquals("tile " + tile, 3, pay.length);
		assertEquals(coins + pay[0], GameConfig.coins);
		assertEquals(coins + pay[0], prefs("gold").getInt("gold", -1));
		assertEquals(coins + pay[0], shown(MainScene.coinsDisplay));
		assertEquals(tickets + pay[1], GameConfig.tickets);
		assertEquals(tickets + pay[1], prefs("gold").getInt("yuan", -1));
		assertEquals(tickets + pay[1], shown(MainScene.ticketsDisplay));
		assertEquals(items + pay[2], items());
		int saved = 0;
		for (int i = 0; i < 4; i++) {
			saved += prefs("skillnum").getInt("skillnum" + i, 0);
		}
		assertEquals(items + pay[2], saved);
		// Ten frames let the notice open before its text is checked and it is closed.
		h.frames(10);
		assertNotice(lottery, NOTICES[tile]);
		closeNotice(h);
	}

	private static int items() {
		int n = 0;
		for (int c : GameConfig.itemCounts) {
			n += c;
		}
		return n;
	}

	private static void assertNotice(Widget screen, String message) throws Exception {
		ConfirmDialog dialog = ConfirmDialog.getInstance();
		assertTrue(dialog.isVisible());
		assertSame(screen, dialog.getParent());
		// The dialog must be visible and attached to the given screen. The text field of its
		// messageLabel, both read by reflection, must match exactly.
		assertEquals(message, read(TextLabel.class, read(ConfirmDialog.class, dialog, "messageLabel"), "text"));
	}

	private static void closeNotice(Harness h) {
		ConfirmDialog dialog = ConfirmDialog.getInstance();
		AnimatedSprite ok = null;
		for (Object o : dialog.getChildren()) {
			// Finds the OK button by its name among the dialog's children.
			if ("button_quedan".equals(((Widget) o).getName())) {
				ok = (AnimatedSprite) o;
			}
		}
		// The button is tapped half a height above its y. The dialog is already hidden right after
		// the tap, before any frame runs, and the 10 frames then finish its closing.
		h.tap(ok.getX(), ok.getY() - ok.getHeight() / 2f);
		assertFalse(dialog.isVisible());
		h.frames(10);
	}

	private static String on(ToggleButton... tabs) {
		String s = "";
		for (ToggleButton t : tabs) {
			// Builds a string such as "off on on", with the trailing space trimmed.
			s += t.isOn() ? "on " : "off ";
		}
		return s.trim();
	}

	/** The number a digit row shows. */
	private static int shown(DigitSprite d) throws Exception {
		return (Integer) read(DigitSprite.class, d, "value");
	}

	private static Object read(Class<?> type, Object o, String field) throws Exception {
		// getDeclaredField only searches the exact class passed, not its superclasses, so callers
		// name the class that declares the field.
		Field f = type.getDeclaredField(field);
		f.setAccessible(true);
		return f.get(o);
	}
}
