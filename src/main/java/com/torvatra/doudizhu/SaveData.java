/*
 * Reads and writes game progress in Android SharedPreferences, with each group in its own private
 * file. Static methods move GameConfig's coins, tickets, tier and item arrays plus global flags.
 * The getInstance object holds the settings, VIP, daily and day-count fields. Most loaders fall
 * back to the current in-memory value, so a missing key keeps what is already held. Saves use
 * commit, which writes synchronously.
 */
package com.torvatra.doudizhu;

import android.content.SharedPreferences;

import jjx.game2d.EngineLock;
import jjx.game2d.GameEngine;

public final class SaveData {
    public static boolean tutorialShown;
    public static boolean tutorialSaved;
    public static int roundNumber;
    private static SaveData instance;
    public boolean effectsMuted;
    public boolean musicEnabled;
    public boolean vibrationEnabled;
    public boolean vipActive;
    public boolean dailyDone;
    public int loginYear;
    public int loginMonth;
    public int loginDay;
    public int dayCount;

    /**
     * Creates the single instance lazily while holding the EngineLock class monitor, so concurrent
     * first calls get one object.
     */
    public static SaveData getInstance() {
        synchronized (EngineLock.class) {
            if (SaveData.instance == null) {
                SaveData.instance = new SaveData();
            }
            return SaveData.instance;
        }
    }

    public static void loadTutorial() {
        tutorialShown = GameEngine.getInstance().getContext().getSharedPreferences("TB", 0).getBoolean("TB", false);
    }

    public static void saveTutorialFlag() {
        SharedPreferences.Editor edit = GameEngine.getInstance().getContext().getSharedPreferences("TB1", 0).edit();
        edit.putBoolean("TB1", tutorialSaved);
        edit.commit();
    }

    public static void loadVolume() {
        SharedPreferences sharedPreferences = GameEngine.getInstance().getContext().getSharedPreferences("volume", 0);
        // Each of the three volumes defaults to 0.3 when none has been stored.
        SoundManager.getInstance().setMusicVolume(sharedPreferences.getFloat("a", 0.3f), sharedPreferences.getFloat("b", 0.3f), sharedPreferences.getFloat("c", 0.3f));
    }

    /**
     * Writes each itemCounts slot under skillnum plus its index (four slots give skillnum0 to
     * skillnum3) and prints each value to standard output.
     */
    public static void saveSkills() {
        SharedPreferences.Editor edit = GameEngine.getInstance().getContext().getSharedPreferences("skillnum", 0).edit();
        for (int i = 0; i < GameConfig.itemCounts.length; ++i) {
            System.out.println("Const.skillNum[i])==" + GameConfig.itemCounts[i]);
            edit.putInt("skillnum" + i, GameConfig.itemCounts[i]);
        }
        edit.commit();
    }

    public static void loadSkills() {
        SharedPreferences sharedPreferences = GameEngine.getInstance().getContext().getSharedPreferences("skillnum", 0);
        for (int i = 0; i < GameConfig.itemCounts.length; ++i) {
            GameConfig.itemCounts[i] = sharedPreferences.getInt("skillnum" + i, GameConfig.itemCounts[i]);
        }
    }

    public static void saveGold() {
        // Coins and tickets go under the keys gold and yuan. Each coinTiers entry goes under gold
        // plus its index, all in one file that loadGold reads back.
        SharedPreferences.Editor edit = GameEngine.getInstance().getContext().getSharedPreferences("gold", 0).edit();
        edit.putInt("gold", GameConfig.coins);
        edit.putInt("yuan", GameConfig.tickets);
        for (int i = 0; i < GameConfig.coinTiers.length; ++i) {
            edit.putInt("gold" + i, GameConfig.coinTiers[i]);
        }
        edit.commit();
    }

    public static void loadGold() {
        SharedPreferences sharedPreferences = GameEngine.getInstance().getContext().getSharedPreferences("gold", 0);
        GameConfig.coins = sharedPreferences.getInt("gold", GameConfig.coins);
        // Unlike coins, tickets fall back to 0 rather than to the current value.
        GameConfig.tickets = sharedPreferences.getInt("yuan", 0);
        for (int i = 0; i < GameConfig.coinTiers.length; ++i) {
            GameConfig.coinTiers[i] = sharedPreferences.getInt("gold" + i, GameConfig.coinTiers[i]);
        }
    }

    public static void loadOpen() {
        SharedPreferences sharedPreferences = GameEngine.getInstance().getContext().getSharedPreferences("open", 0);
        for (int i = 0; i < GameConfig.coinTiers.length; ++i) {
            GameConfig.itemSlots[i] = sharedPreferences.getInt("open" + i, GameConfig.itemSlots[i]);
        }
    }

    public static void loadRound() {
        // The round number defaults to 0 when nothing is stored.
        roundNumber = GameEngine.getInstance().getContext().getSharedPreferences("ju", 0).getInt("ju", 0);
    }

    /**
     * musicEnabled is stored under back, effectsMuted under music and vibrationEnabled under
     * isVitor; any reader must use the same pairing.
     */
    public void saveSettings() {
        SharedPreferences.Editor edit = GameEngine.getInstance().getContext().getSharedPreferences("set", 0).edit();
        edit.putBoolean("back", this.musicEnabled);
        edit.putBoolean("music", this.effectsMuted);
        edit.putBoolean("isVitor", this.vibrationEnabled);
        edit.commit();
    }

    public void loadVip() {
        this.vipActive = GameEngine.getInstance().getContext().getSharedPreferences("vips", 0).getBoolean("vip", false);
    }

    public void saveDaily() {
        SharedPreferences.Editor edit = GameEngine.getInstance().getContext().getSharedPreferences("meiri", 0).edit();
        edit.putBoolean("meiri", this.dailyDone);
        edit.commit();
    }

    public void loadDaily() {
        // Falls back to the current dailyDone, which is false on a fresh instance.
        this.dailyDone = GameEngine.getInstance().getContext().getSharedPreferences("meiri", 0).getBoolean("meiri", this.dailyDone);
    }

    public void loadDayCount() {
        this.dayCount = GameEngine.getInstance().getContext().getSharedPreferences("tian1", 0).getInt("tian", 0);
    }

    public void saveDayCount() {
        SharedPreferences.Editor edit = GameEngine.getInstance().getContext().getSharedPreferences("tian1", 0).edit();
        edit.putInt("tian", this.dayCount);
        edit.commit();
    }
}
