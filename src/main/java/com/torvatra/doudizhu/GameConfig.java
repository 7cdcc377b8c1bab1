/*
 * Holds the game's shared static state: coin, ticket and opponent balances, item counts and flags,
 * room, prize, reward and streak tables. Scenes read and write these fields directly, with no
 * synchronization. The only logic is showToast and checkDailyLogin. Both reach the Android
 * activity through GameEngine, so GameEngine.setActivity must have run first. checkDailyLogin
 * reads the last login date from the "timse" preferences and overwrites it with today. It then
 * uses SaveData's day count to decide whether a login reward is due and how far the streak has
 * reached.
 */
package com.torvatra.doudizhu;

import android.content.SharedPreferences;
import android.text.format.Time;

import jjx.game2d.GameEngine;

/**
 * Static game state shared by all scenes. Persistence is done through SaveData and
 * SharedPreferences.
 */
public final class GameConfig {
	public static final String[] avatarNames= new String[] { "ren1", "ren2", "ren3", "ren4", "ren5","ren6",};
	public static int coins = 400;
	/**
	 * MenuPopup sets exchangeMode to 3 or 4.
	 */
	public static int tickets,baseStake,exchangeMode;// 兑换券
	/** Coin balances of the left and right opponents (MainScene sets them, CardDealer books to them). */
	public static int leftOpponentCoins, rightOpponentCoins;
	public static int goldCount, tipFrame;
	/** Room names by exchangeMode, shown on the table. */
	public static final String[] levelNames = { "初级场", "中级场", "高级场", "宝箱场", "兑换场", "VIP场" };
	
	/**
	 * Six entries, one per levelNames entry, so both can be read with the same room index.
	 */
	public static final int[] levelCosts = { 15, 25, 35, 45, 55, 80 };
	public static int[] coinTiers = { 200000, 400000, 600000, 800000, 1000000 };

	public static int modeIndex;
	public static final int[] suitCodes = new int[] { 3, 2, 1, 0 };

	public static boolean playerWon, soundOn,dailyChecked;

	/**
	 * Indexed like itemNames. BagPopup shows each count, and the lottery and login rewards add to
	 * a random index.
	 */
	public static int[] itemCounts = new int[4];// 道具的数量
	public static boolean[] itemFlags = new boolean[4];
	public static final String[] itemNames = { "好运卡", "无敌炸弹", "超级加倍", "闪亮明牌" };

	public static int[] itemSlots = { 0, 0, 0, -1, -1, 0 };

	/**
	 * Read in pairs: each even index and the odd index after it belong together, five pairs in
	 * all.
	 */
	public final static int[] prizePairs = { 500, 20, 1000, 50, 3000, 100,
			5000, 150, 8000, 200 };

	// 关于
	public static String aboutText = "程序：《美女斗地主2》" + "\n类型：棋牌" + "\n版本号:V1.0"
			+ "\n制作商：示例游戏组" + "\n邮箱：contact@mail.example";

	public static boolean showBanner;
	public static final String[] greetingWords = { "恭喜", "祝贺", "恭贺", "幸运", "" };
	public static final String[] phonePrefixes = { "134xxxxx", "135xxxxx",
			"136xxxxx", "137xxxxx", "138xxxxx", "139xxxxx", "147xxxxx",
			"150xxxxx", "151xxxxx", "152xxxxx", "157xxxxx", "158xxxxx",
			"159xxxxx", "181xxxxx", "183xxxxx", "187xxxxx", "188xxxxx",
			"130xxxxx", "132xxxxx", "155xxxxx", "156xxxxx", "185xxxxx",
			"186xxxxx", "133xxxxx", "153xxxxx", "180xxxxx", "189xxxxx" };
	public static final String[] prizeDescriptions = new String[] {
			"激活游戏 获得ipad mini一台", "抽奖活动抽中 50元电话费",
			"抽奖活动抽中 100元电话费", "激活游戏 获得50元电话费",
			"激活游戏 获得安卓手机一台", "抽奖活动抽中 安卓手机一台",
			"激活游戏 获得苹果手机一台" };

	/**
	 * Six rows of six zeros until filled elsewhere; it has the same shape as rewardTable and
	 * scoreTable.
	 */
	public static int[][] weightTable = { new int[6], new int[6], new int[6],
			new int[6], new int[6], new int[6] };
	/**
	 * Six rows of six entries, and each row never decreases from left to right.
	 */
	public static final int[][] rewardTable = { { 1, 1, 1, 2, 2, 3 },
			{ 1, 2, 2, 2, 3, 3 }, { 1, 2, 2, 2, 3, 3 }, { 1, 2, 3, 3, 3, 3 },
			{ 2, 3, 3, 3, 3, 3 }, { 2, 3, 4, 4, 5, 5 } };
	public static final int[][] scoreTable = { new int[6], new int[6], new int[6],
			new int[6], new int[6], new int[6] };

	// 连胜次数
	public static  final int[] boxThresholds = { 5, 20, 50, 100, 100};
	// 奖励
	public static  final int[] boxRewards = { 50, 200, 500, 1000, 20, };
	
	public static final String[] streakDescriptions=new String[]{
		"连续赢得5局，获得50欢乐豆","连续赢得20局，获得200欢乐豆",  "连续赢得50局，获得500欢乐豆","连续赢得100局，获得1个宝箱",  "连续赢得50局，获得1个宝箱"
	};
	
	/**
	 * One counter per boxThresholds entry, all starting at 0.
	 */
	public static   int[] streakCounts = new int[5];
	public static int roundMode;
	/**
	 * Toasts must be shown on the UI thread, so this can be called from the game thread.
	 */
	public static final void showToast(final String content) {
		// Posts a ToastRunnable and returns at once; the toast appears once the UI thread runs it.
		GameEngine.getInstance().getActivity().runOnUiThread(new ToastRunnable(content));
	}

	/**
	 * Reads the last login date from "timse" and stores today's date at once. It returns true when
	 * a new day counts for the login streak. Time.month is 0-based.
	 */
	public static boolean checkDailyLogin() {
		// Stays false when no branch below matches, for example a second call on the same day,
		// which gives a difference of 0.
		boolean show = false;
		// A key that is missing reads as 0, so on a first run the last day is 0. For example,
		// today the 15th gives 15 - 0 = 15 > 1, which starts a new streak of 1.
		SaveData.getInstance().loginYear = GameEngine.getInstance().getActivity()
				.getSharedPreferences("timse", 0).getInt("year", 0);
		SaveData.getInstance().loginMonth = GameEngine.getInstance().getActivity()
				.getSharedPreferences("timse", 0).getInt("month", 0);
		SaveData.getInstance().loginDay = GameEngine.getInstance().getActivity()
				.getSharedPreferences("timse", 0).getInt("day", 0);

		// The day count is loaded before the branches below read and change it.
		SaveData.getInstance().loadDayCount();
		int lastyear = SaveData.getInstance().loginYear;
		int lastmonth = SaveData.getInstance().loginMonth;
		int lastday = SaveData.getInstance().loginDay;
		Time time = new Time();
		time.setToNow();
		SaveData.getInstance().loginYear = time.year;
		SaveData.getInstance().loginMonth = time.month;
		SaveData.getInstance().loginDay = time.monthDay;
		SharedPreferences.Editor editor = GameEngine.getInstance().getActivity()
				.getSharedPreferences("timse", 0).edit();
		editor.putInt("year", SaveData.getInstance().loginYear);
		editor.putInt("month", SaveData.getInstance().loginMonth);
		editor.putInt("day", SaveData.getInstance().loginDay);
		// Today is saved before comparing, so a second call on the same day finds a difference of
		// 0 and returns false.
		editor.commit();

		// A year step of 1 resets lastmonth to -1 (January is 0), and a month step of 1 resets lastday. Example:
		// lastday 30, next month, today 1 gives 1 - 0 = 1, which counts as consecutive.
		if (SaveData.getInstance().loginYear - lastyear == 1) {
			lastmonth = -1;
		}
		if (SaveData.getInstance().loginMonth - lastmonth == 1) {
			lastday = 0;
		}

		// Taken only when no streak is running and more than a day was skipped; the result is the
		// same as the last branch.
		if (SaveData.getInstance().dayCount == 0
				&& SaveData.getInstance().loginDay - lastday > 1) {
			SaveData.getInstance().dayCount = 1;
			SaveData.getInstance().saveDayCount();
			show = true;
		} else if (SaveData.getInstance().loginDay - lastday == 1) {
			SaveData.getInstance().dayCount++;

			// After the seventh day the streak wraps: a count of 7 becomes 8, then 0, and
			// dailyDone is cleared and saved.
			if (SaveData.getInstance().dayCount > 7) {
				SaveData.getInstance().dayCount = 0;
				SaveData.getInstance().dailyDone = false;
				SaveData.getInstance().saveDaily();
			}
			SaveData.getInstance().saveDayCount();
			show = true;
		} else if (SaveData.getInstance().loginDay - lastday > 1) {
			SaveData.getInstance().dayCount = 1;
			SaveData.getInstance().saveDayCount();
			show = true;
		}
		return show;
	}

}
