/*
 * Keeps one round's deck and deal progress in static fields, and works on the seats, table cards
 * and flags held statically by DoudizhuScene and GameConfig. beginRound must come first: it fills
 * the deck with 54 short codes, each with the rank in the high nibble and the suit in the low
 * nibble, shuffles them and picks the marked card. dealCards is then called repeatedly and gives
 * one card to each seat per call until the cursor reaches 51. One more call then applies item
 * effects, flags the holder of the marked card, saves the last three codes as bottom cards and
 * empties the deck. dealHand later gives those three codes to one seat. updateTurn hands a closed
 * turn to the next seat, using matchesLastPlay and shouldPlay to choose play or pass, and
 * settleRound plays the low-hand warnings and, on an empty hand, scores the round and saves
 * totals.
 */
package com.torvatra.doudizhu;

import android.content.Context;
import android.content.SharedPreferences;

import jjx.game.commn.ImageSprite;
import jjx.game.commn.RandomUtil;
import jjx.game2d.Display;
import jjx.game2d.GameEngine;

import java.util.Random;
import java.util.Vector;

public final class CardDealer {
	public static int roundCount;
	public static DoudizhuScene table;
	/**
	 * Boxed Short codes in deal order. Indices 51 to 53 are the bottom three, which dealCards and
	 * rearrangeCards read before the deck is emptied.
	 */
	public static Vector deck;
	public static int dealtCount;
	/**
	 * Next deck index to deal. Reaching 51 makes the next dealCards call finish the deal, and that
	 * call sets the cursor back to 0.
	 */
	public static int dealCursor;
	public static int defaultStake;
	/**
	 * Code picked by shuffleDeck. dealCards sets hasMarkedCard on the seat holding a card with
	 * this exact rank and suit.
	 */
	public static int markedCard;
	public static int comboCount;
	public static int seatIndex;
	/**
	 * Used only by shuffleDeck for swap positions; the other random picks in this class go through
	 * RandomUtil.
	 */
	public static Random rng;
	public static int turnCounter;
	/**
	 * Cleared by beginRound and set true by settleRound once an empty hand has been scored.
	 */
	public static boolean roundSettled;
	static {
		deck = new Vector();
		// Set once here and read nowhere; the stake in play is GameConfig.baseStake.
		defaultStake = 100;

		comboCount = 0;
		seatIndex = 0;
		rng = new Random();
		turnCounter = 0;

	}

	/**
	 * Must run before dealCards. It points the class at the scene, clears the counters, and
	 * refills and shuffles the deck, which also picks markedCard.
	 */
	public static void beginRound(DoudizhuScene table) {
		CardDealer.table = table;
		deck = new Vector();
		dealtCount = 0;
		dealCursor = 0;
		roundCount = 0;
		roundSettled = false;
		// 洗牌
		buildDeck();
		shuffleDeck();
	}

	/**
	 * Deals one step per call, and any exception is caught and its stack trace printed. Below
	 * cursor 51, each call gives every seat in DoudizhuScene.players one card and resorts that
	 * hand; with three seats, seventeen calls reach 51. The next call finishes the deal and
	 * returns without dealing.
	 */
	public static void dealCards() {
		try {
			// Finishing step. The item swaps below read deck slots 51 to 53, so they must run
			// before those codes are copied and the deck is cleared.
			if (dealCursor >= 51) {
				// Item 1 gathers every card of one rank into the local hand. A random card from
				// that hand is drawn again until its rank is not among the bottom three. Each
				// matching card taken from another seat is paid back with a local card of another
				// rank, so hand sizes stay the same.
				if (GameConfig.itemFlags[1]) {
					while (true) {
						PlayerPiece card = (PlayerPiece) DoudizhuScene.myPlayer.handCards.get(RandomUtil.randomInt(0, 16));

						boolean inBottom = false;
						for (int i = 0; i < 3; i++) {
							Short s = (Short) deck.elementAt(i + 51);
							if (s.shortValue() >> 4 == card.value >> 4) {
								inBottom = true;
								break;
							}
						}

						if (!inBottom) {
							for (int i = 0; i < DoudizhuScene.players.size(); i++) {
								PlayerSeat p = (PlayerSeat) DoudizhuScene.players
										.elementAt(i);
								if (!DoudizhuScene.myPlayer.equals(p)) {
									for (int j = p.handCards.size() - 1; j >= 0; j--) {
										PlayerPiece c = (PlayerPiece) p.handCards.get(j);
										if (c.value >> 4 == card.value >> 4) {
											DoudizhuScene.myPlayer.handCards
													.add(c);
											p.handCards.remove(c);

											int index = DoudizhuScene.myPlayer.handCards
													.size() - 1;
											PlayerPiece swapCard = null;
											// Scanning back from the end passes over trailing
											// cards of the target rank, including the one just
											// added, and stops at the first card of another rank.
											for (; index >= 0; index--) {
												swapCard = (PlayerPiece) DoudizhuScene.myPlayer.handCards
														.get(index);
												if (swapCard.value >> 4 != card.value >> 4)
													break;
											}

											DoudizhuScene.myPlayer.handCards
													.remove(swapCard);
											p.handCards.add(swapCard);
										}
									}
								}
							}

							for (int i = 0; i < DoudizhuScene.players.size(); i++) {
								PlayerSeat p = (PlayerSeat) DoudizhuScene.players
										.elementAt(i);
								sortCards(p.handCards);
							}
							// Both item flags are cleared here, so the two rearrangeCards calls
							// below do nothing after this branch.
							GameConfig.itemFlags[0] = false;
							GameConfig.itemFlags[1] = false;
							break;
						}
					}
				}

				// With only item 0 set, rearrangeCards leaves the flag true, so the second call
				// repeats the gather with a fresh random rank, which may be the same rank. The
				// flag is cleared right after.
				rearrangeCards();
				rearrangeCards();
				GameConfig.itemFlags[0] = false;
				// 重置为不是赢家
				for (int i = 0; i < DoudizhuScene.players.size(); i++) {
					PlayerSeat p = (PlayerSeat) DoudizhuScene.players
							.elementAt(i);
					// The flag is cleared once per card held, so a seat with no cards keeps its
					// old value.
					for (int j = 0; j < p.getCards().size(); j++) {
						p.hasMarkedCard = false;
					}
				}

				// 检查有没有赢家
				for (int i = 0; i < DoudizhuScene.players.size(); i++) {
					PlayerSeat p = (PlayerSeat) DoudizhuScene.players
							.elementAt(i);

					for (int j = 0; j < p.getCards().size(); j++) {
						PlayerPiece c = (PlayerPiece) p.getCards().elementAt(j);
						// A match needs both the rank nibble and the suit nibble, so only the
						// marked card itself counts, not other cards of its rank.
						if ((markedCard >> 4 == c.value >> 4)
								&& ((markedCard & 0xF) == (c.value & 0xF))) {
							p.hasMarkedCard = true;
							break;
						}
					}
				}

				// With the cursor at 0 and the deck emptied below, later dealCards calls fall
				// through to the deck.size() check and deal nothing until beginRound refills the
				// deck.
				dealCursor = 0;
				DoudizhuScene.gameState = 1;
				// 记录最后3张牌
				for (int i = 0; i < 3; i++) {
					// The bottom three codes must be copied before the deck is cleared. dealHand
					// later reads them from bottomCards.
					DoudizhuScene.bottomCards[i] = ((Short) deck.elementAt(i + 51))
							.shortValue();
				}

				// 删除所有牌
				deck.removeAllElements();

				// 发底牌显示背景
				for (int i = 0; i < 3; i++) {
					// Three card backs for the bottom cards, named bgcard0 to bgcard2, at x 180,
					// 200 and 220 and y 20.
					ImageSprite sprite = new ImageSprite("bgcard" + i,
							Textures.cardBgImage);
					sprite.setX(180 + i * 20);
					sprite.setY(20f);
					table.rootLayer.addChild(sprite);
				}

				// Item 3 is one-shot: it is cleared here while both opponents are set revealed.
				if (GameConfig.itemFlags[3]) {
					GameConfig.itemFlags[3] = false;
					DoudizhuScene.leftPlayer.revealed = true;
					DoudizhuScene.rightPlayer.revealed = true;
				}
				return;
			}

			// Also guards calls made after the deck was emptied. dealCursor is 0 then, and without
			// this check elementAt would fail on the empty Vector.
			if (deck.size() > 0) {
				for (int i = 0; i < DoudizhuScene.players.size(); i++) {
					PlayerSeat p = (PlayerSeat) DoudizhuScene.players
							.elementAt(i);

					short code = ((Short) deck.elementAt(dealCursor))
							.shortValue();
					PlayerPiece card = new PlayerPiece("card", table);

					// Only the local player's new card is placed here, at the screen centre and
					// 0.3 scale; this code gives other seats' cards no position.
					if (p.equals(DoudizhuScene.myPlayer)) {
						card.setX(Display.width / 2f);
						card.setY(Display.height / 2f);
						card.setScaleX(0.3f);
						card.setScaleY(0.3f);
					}
					card.value = code;
					p.getCards().addElement(card);
					dealCursor++;
					sortCards(p.getCards());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Adds each code in DoudizhuScene.bottomCards to the given seat, so it must follow the
	 * dealCards call that copied them. Cards for the local player are marked selected, and the
	 * hand is resorted after each card.
	 */
	public static void dealHand(PlayerSeat player) {
		for (int i = 0; i < DoudizhuScene.bottomCards.length; i++) {
			short code = DoudizhuScene.bottomCards[i];
			PlayerPiece card = new PlayerPiece("card", table);
			card.value = code;
			if (player.equals(DoudizhuScene.myPlayer))
				card.selected = true;
			player.getCards().addElement(card);
			sortCards(player.getCards());
		}
	}

	/**
	 * Insertion sort, highest first. The key rebuilt from the two nibbles equals value itself, so
	 * cards order by rank nibble, then suit nibble. Example: 0x32, 0xE0, 0x11 become 0xE0, 0x32,
	 * 0x11. A card stops at the first earlier card with an equal or higher key, so equal keys keep
	 * their order.
	 */
	private static void sortCards(Vector chunk) {
		for (int i = 1; i < chunk.size(); i++) {
			PlayerPiece card = (PlayerPiece) chunk.elementAt(i);
			int j = i - 1;
			do {
				if (((card.value >> 4 << 4) | (card.value & 0xF)) <= ((((PlayerPiece) chunk
						.elementAt(j)).value >> 4 << 4)
						| (((PlayerPiece) chunk.elementAt(j)).value & 0xF))) {
					break;
				}
				// Shifts the lower card one slot right. The loop ends once slot 0 has been moved.
				chunk.setElementAt(chunk.elementAt(j), j + 1);
				j--;
			} while (j != -1);
			// Here j is one below the insert slot: either the card that stopped the scan or -1.
			j++;
			chunk.setElementAt(card, j);
		}
	}

	/**
	 * Builds 13 points for each entry in suitCodes, plus two jokers. Four suits give 54 cards.
	 */
	private static void buildDeck() {
		if (deck == null) {
			deck = new Vector();
		}

		// 首先删除以前的纸牌.
		deck.removeAllElements();

		// 加入普通的纸牌
		for (int suit = 0; suit < GameConfig.suitCodes.length; suit++) {
			// Points run 1 to 13, so ordinary codes have a high nibble of at most 0xD. The jokers
			// added after them take 0xE0 and 0xF0 and sort above every ordinary card.
			for (int point = 1; point < 14; point++) {
				// Example: point 3 with suit 2 gives 0x32, which is 50.
				short code = (short) (point << 4 | GameConfig.suitCodes[suit]);
				deck.addElement(new Short(code));
			}
		}

		// 加入大王和小王
		deck.addElement(new Short((short) ((0xE << 4) | 0)));
		deck.addElement(new Short((short) ((0xF << 4) | 0)));
	}

	/**
	 * Counts ticks for a seat that has closed its turn. On the call where closedTicks passes 50,
	 * which is the 51st call, it reopens the seat and acts for the seat whose type follows: type 0
	 * to 3, 3 to 1, and 1 to 0. If no seat has that type, nothing further happens.
	 */
	public static void updateTurn(PlayerSeat player) {
		if (!player.closed) {
			return;
		}

		player.closedTicks++;

		if (player.closedTicks > 50) {
			player.closed = false;
			player.closedTicks = 0;

			for (int i = 0; i < DoudizhuScene.players.size(); i++) {
				PlayerSeat p = (PlayerSeat) DoudizhuScene.players.elementAt(i);

				switch (player.type) {
				case 0:
					if (p.type == 3) {
						// The next seat's tricks equal the cards on the table, so the table is
						// cleared and lastPlayerIndex set to -1. The seat then resets its round
						// with nothing to beat.
						if (matchesLastPlay(p)) {
							DoudizhuScene.lastPlayedCards.removeAllElements();
							DoudizhuScene.lastPlayerIndex = -1;
						} else if (!shouldPlay(p)) {
							if (DoudizhuScene
									.isRocket(DoudizhuScene.lastPlayedCards)) {
								p.outCards.removeAllElements();
								p.setStatus(0);
								p.finishRound();
								return;
							}

							DoudizhuScene.isPlaying = false;
						}
						p.resetRound();
						return;
					}
					break;

				// Seats of type 0 and 1 pass on their own. When shouldPlay is false, their out
				// cards are cleared, status is set to 0 and finishRound is called.
				case 1:

					if (p.type == 0) {

						if (matchesLastPlay(p)) {
							DoudizhuScene.lastPlayedCards.removeAllElements();
							DoudizhuScene.lastPlayerIndex = -1;
							p.resetRound();
							return;
						} else if (shouldPlay(p)) {
							p.resetRound();
							return;
						} else {
							p.outCards.removeAllElements();
							p.setStatus(0);
							p.finishRound();
							return;
						}
					}
					break;

				case 3:
					if (p.type == 1) {
						if (matchesLastPlay(p)) {
							DoudizhuScene.lastPlayedCards.removeAllElements();
							DoudizhuScene.lastPlayerIndex = -1;
							p.resetRound();
							return;
						} else if (shouldPlay(p)) {
							p.resetRound();
							return;
						} else {
							p.outCards.removeAllElements();
							p.setStatus(0);
							p.finishRound();
							return;
						}
					}

					break;
				}
			}
		}
	}

	/**
	 * Swaps each slot with a random slot, then picks markedCard. Because r is moved from 0 to 1,
	 * no swap after the first pass reaches slot 0.
	 */
	private static void shuffleDeck() {
		for (int i = 0; i < deck.size(); i++) {
			int r = rng.nextInt(deck.size()); // 随机产生位置
			if (r == 0)
				r = 1;
			// 调换位置
			Short val = (Short) deck.elementAt(i);
			deck.setElementAt(deck.elementAt(r), i);
			deck.setElementAt(val, r);
		}

		// 随机选出一张标记牌
		int index = RandomUtil.randomInt(0, deck.size() - 4);
		// The index is capped at size minus 4, which is 50 for 54 cards. The marked card is
		// therefore always a dealt card, never a bottom card, so some seat is flagged hasMarkedCard.
		markedCard = ((Short) deck.elementAt(index)).shortValue();
	}

	// 结算
	public static void settleRound(PlayerSeat player) {
		// The warnings for one or two cards left sound once per round, because warningState goes from 0 to
		// 1 here and is reset to 0 at settlement. An empty hand settles the round.
		if (player.getCards().size() == 1) {
			if (player.warningState == 0) {
				player.warningState = 1;
				SoundManager.getInstance().playEffect(SoundManager.baojingSound1, 1);
			}
		} else if (player.getCards().size() == 2) {
			if (player.warningState == 0) {
				player.warningState = 1;
				SoundManager.getInstance().playEffect(SoundManager.baojingSound2, 1);
			}
		} else if (player.getCards().size() == 0) {
			// If this seat is not the landlord, every non-landlord seat is marked won. Otherwise
			// only this seat is.
			if (!player.isLandlord) {
				for (int i = 0; i < DoudizhuScene.players.size(); i++) {
					PlayerSeat p = (PlayerSeat) DoudizhuScene.players
							.elementAt(i);
					if (!p.isLandlord) {
						p.won = true;
					}
				}
			} else {
				player.won = true;
			}
			// Spring holds when every seat of another type than this one still has at least 17
			// cards; a single such seat with fewer clears it. Spring then doubles bombMultiplier,
			// for example 3 to 6, before the points below use it.
			DoudizhuScene.spring = true;
			for (int i = 0; i < DoudizhuScene.players.size(); i++) {
				PlayerSeat p = (PlayerSeat) DoudizhuScene.players
						.elementAt(i);
				if ((player.type == p.type) || (p.handCards.size() >= 17)) {
					continue;
				} else {
					DoudizhuScene.spring = false;
					break;
				}
			}
			if (DoudizhuScene.spring) {
				DoudizhuScene.bombMultiplier *= 2;
				DoudizhuScene.playBombEffect();
			}

			for (int i = 0; i < DoudizhuScene.players.size(); i++) {
				PlayerSeat p = (PlayerSeat) DoudizhuScene.players
						.elementAt(i);
				// A fresh Cell for each seat, so no points carry over from an earlier Cell.
				p.roundScore = new Cell();
			}
			// Landlord seats move twice the multiplier, and won decides the sign. Example:
			// with multiplier 3, a landlord seat that won scores +6 and a non-landlord
			// seat that lost scores -3.
			if (DoudizhuScene.myPlayer.isLandlord) {
				DoudizhuScene.myPlayer.roundScore.points = DoudizhuScene.myPlayer.won ? DoudizhuScene.bombMultiplier * 2
						: -DoudizhuScene.bombMultiplier * 2;
			} else {
				DoudizhuScene.myPlayer.roundScore.points = DoudizhuScene.myPlayer.won ? DoudizhuScene.bombMultiplier
						: -DoudizhuScene.bombMultiplier;
			}

			if (DoudizhuScene.leftPlayer.isLandlord) {
				DoudizhuScene.leftPlayer.roundScore.points = DoudizhuScene.leftPlayer.won ? DoudizhuScene.bombMultiplier * 2
						: -DoudizhuScene.bombMultiplier * 2;
			} else {
				DoudizhuScene.leftPlayer.roundScore.points = DoudizhuScene.leftPlayer.won ? DoudizhuScene.bombMultiplier
						: -DoudizhuScene.bombMultiplier;
			}

			if (DoudizhuScene.rightPlayer.isLandlord) {
				DoudizhuScene.rightPlayer.roundScore.points = DoudizhuScene.rightPlayer.won ? DoudizhuScene.bombMultiplier * 2
						: -DoudizhuScene.bombMultiplier * 2;
			} else {
				DoudizhuScene.rightPlayer.roundScore.points = DoudizhuScene.rightPlayer.won ? DoudizhuScene.bombMultiplier
						: -DoudizhuScene.bombMultiplier;
			}

			for (int i = 0; i < DoudizhuScene.players.size(); i++) {
				PlayerSeat p = (PlayerSeat) DoudizhuScene.players
						.elementAt(i);
				// previousGoldChange keeps goldChange from before this round's points are added.
				p.previousGoldChange = p.goldChange;
				// goldChange gains points times GameConfig.baseStake. Example: -3 points at stake
				// 100 adds -300.
				p.goldChange += p.roundScore.points * GameConfig.baseStake;

				if (p.equals(DoudizhuScene.myPlayer)) {
					// The local coins take goldChange as it stands after that addition, floored at
					// 0, so a loss larger than the balance leaves 0.
					GameConfig.coins += p.goldChange;
					if (GameConfig.coins < 0) {
						GameConfig.coins = 0;
					}
				} else if (p.equals(DoudizhuScene.leftPlayer)) {
					// The left seat's goldChange also goes to coinTiers at the current
					// exchangeMode.
					GameConfig.leftOpponentCoins += p.goldChange;
					GameConfig.coinTiers[GameConfig.exchangeMode] += p.goldChange;
				} else if (p.equals(DoudizhuScene.rightPlayer)) {
					GameConfig.rightOpponentCoins += p.goldChange;
					// The right seat's goldChange goes to the next tier, wrapping around. With
					// prizePairs of length 8 the last mode is 3, so mode 3 feeds tier 0 and mode 1
					// feeds tier 2.
					int nextMode = 0;
					if (GameConfig.exchangeMode == GameConfig.prizePairs.length / 2 - 1)
						nextMode = 0;
					else
						nextMode = GameConfig.exchangeMode + 1;

					GameConfig.coinTiers[nextMode] += p.goldChange;
				}
			}

			if (DoudizhuScene.myPlayer.won) {
				GameConfig.playerWon = true;
			} else {
				GameConfig.playerWon = false;
			}

			for (int i = 0; i < DoudizhuScene.players.size(); i++) {
				PlayerSeat p = (PlayerSeat) DoudizhuScene.players
						.elementAt(i);

				// Resets the per-round warning guard.
				p.warningState = 0;
				p.roundsPlayed += 1;
				if (p.won) {
					p.roundsWon += 1;
				}
			}

			roundSettled = true;
			DoudizhuScene.autoPlay = false;
			// Example: roundsPlayed 120 gives level 3.
			DoudizhuScene.myPlayer.level = (int) DoudizhuScene.myPlayer.roundsPlayed
					/ 50 + 1;

			// Gold is saved first. The round counter is then bumped and written to the preferences
			// file named ju under key ju.
			SaveData.saveGold();

			SaveData.roundNumber += 1; // 局数加1

			SharedPreferences.Editor ed = GameEngine.getInstance().getActivity().getSharedPreferences("ju",
					Context.MODE_PRIVATE).edit();
			ed.putInt("ju", SaveData.roundNumber);
			// commit writes synchronously on the calling thread.
			ed.commit();

		}
	}

	/**
	 * Item 0 form of the gather in dealCards. It pulls every card of one random rank that is not
	 * among the bottom three from the other seats into the local hand, trading back a card of
	 * another rank for each. It reads deck slots 51 to 53 and does not clear itemFlags[0], so the
	 * caller must run it before the deck is emptied and clear the flag afterwards.
	 */
	private static void rearrangeCards() {

		if (GameConfig.itemFlags[0]) {
			while (true) {
				PlayerPiece card = (PlayerPiece) DoudizhuScene.myPlayer.handCards.get(RandomUtil.randomInt(0, 16));
				
				boolean inBottom = false;
				for (int i = 0; i < 3; i++) {
					Short s = (Short) deck.elementAt(i + 51);
					if (s.shortValue() >> 4 == card.value >> 4) {
						inBottom = true;
						break;
					}
				}

				if (!inBottom) {
					for (int i = 0; i < DoudizhuScene.players.size(); i++) {
						PlayerSeat p = (PlayerSeat) DoudizhuScene.players
								.elementAt(i);
						if (!DoudizhuScene.myPlayer.equals(p)) {
							for (int j = p.handCards.size() - 1; j >= 0; j--) {
								PlayerPiece c = (PlayerPiece) p.handCards.get(j);
								if (c.value >> 4 == card.value >> 4) {
									DoudizhuScene.myPlayer.handCards.add(c);
									p.handCards.remove(c);

									int index = DoudizhuScene.myPlayer.handCards
											.size() - 1;
									PlayerPiece swapCard = null;
									for (; index >= 0; index--) {
										swapCard = (PlayerPiece) DoudizhuScene.myPlayer.handCards
												.get(index);
										if (swapCard.value >> 4 != card.value >> 4)
											break;
									}

									DoudizhuScene.myPlayer.handCards
											.remove(swapCard);
									p.handCards.add(swapCard);
								}
							}
						}
					}

					// Hands are resorted because traded cards were appended at the end.
					for (int i = 0; i < DoudizhuScene.players.size(); i++) {
						PlayerSeat p = (PlayerSeat) DoudizhuScene.players
								.elementAt(i);
						sortCards(p.handCards);
					}

					break;
				}
			}
		}
	}

	/**
	 * True when the seat's tricks and the table hold the same nonzero number of cards, with equal
	 * rank and suit at each position; order matters, and empty tricks never match. When the match
	 * is four cards of one rank, such as four rank-5 codes, it also sets isPaused and playedBomb.
	 */
	private static boolean matchesLastPlay(PlayerSeat player) {
		if (DoudizhuScene.lastPlayedCards.size() == player.tricks.size()
				&& player.tricks.size() != 0) {
			for (int i = 0; i < DoudizhuScene.lastPlayedCards.size(); i++) {
				PlayerPiece card1 = (PlayerPiece) DoudizhuScene.lastPlayedCards.elementAt(i);
				PlayerPiece card2 = (PlayerPiece) player.tricks.elementAt(i);
				if (card1.value >> 4 != card2.value >> 4
						|| (card1.value & 0xF) != (card2.value & 0xF)) {
					return false;
				}
			}

			if (player.tricks.size() == 4) {
				PlayerPiece first = (PlayerPiece) player.tricks.elementAt(0);
				PlayerPiece second = (PlayerPiece) player.tricks.elementAt(1);
				PlayerPiece third = (PlayerPiece) player.tricks.elementAt(2);
				PlayerPiece fourth = (PlayerPiece) player.tricks.elementAt(3);
				if (first.value >> 4 == second.value >> 4
						&& second.value >> 4 == third.value >> 4
						&& third.value >> 4 == fourth.value >> 4) {
					DoudizhuScene.isPaused = true;
					player.playedBomb = true;
				}
			}
			return true;
		}
		return false;
	}

	/**
	 * Decides play (true) or pass (false) for a seat facing DoudizhuScene.lastPlayedCards; an
	 * empty table always means play. Otherwise the table is tested against each pattern in turn,
	 * from single to bomb. A matching branch with no hints falls through to the later tests, and
	 * if none returns, the seat passes.
	 */
	private static boolean shouldPlay(PlayerSeat player) {
		if (DoudizhuScene.lastPlayedCards.size() == 0) {
			return true;
		}
		Vector cards = player.getCards();

		if (DoudizhuScene.singleRank(DoudizhuScene.lastPlayedCards) != -1) {
			// The condition reduces to autoPlay or a seat type that differs from the local
			// player's. When a teammate played last, the seat passes on a single of rank 12 or
			// more. Otherwise it scans single groups from the end and plays the first one above
			// the table unless its rank is 13 or more. Example: the teammate led rank 9 and the
			// first higher group found is 10, so the seat plays.
			if (DoudizhuScene.autoPlay
					|| (!DoudizhuScene.autoPlay && player.type != DoudizhuScene.myPlayer.type)) {
				if (player.teammatePlayedLast()) {
					PlayerPiece lastCard = (PlayerPiece) DoudizhuScene.lastPlayedCards
							.firstElement();
					if (lastCard.value >> 4 >= 12) {
						return false;
					}

					Vector selects = DoudizhuScene.findSingleRanks(player.handCards);
					for (int i = selects.size() - 1; i >= 0; i--) {
						Vector chunk = (Vector) selects.elementAt(i);
						PlayerPiece c = (PlayerPiece) chunk.firstElement();
						if ((c.value >> 4) > (lastCard.value >> 4)) {
							if (c.value >> 4 >= 13) {
								return false;
							}

							return true;
						}
					}

					// No higher single was found. A seat holding a rocket passes when the table
					// rank is below 13; otherwise it goes on to the general hint check.
					selects = DoudizhuScene.findRocket(player.handCards);
					if (selects.size() > 0 && lastCard.value >> 4 < 13) {
						return false;
					}
				}
			}

			Vector hints = DoudizhuScene.findHints(cards, 2);
			if (hints.size() > 0) {
				int bombCount = DoudizhuScene.findRocket(player.getCards()).size()
						+ DoudizhuScene.findBombs(player.getCards()).size();
				// A computer seat passes when every answer is a bomb or rocket, the hand splits into
				// more than two groups that are not all bombs, and the hand scores lower than the table.
				if (player != DoudizhuScene.myPlayer && bombCount == hints.size()
						&& DoudizhuScene.splitHands(player.getCards()).size() > 2
						&& bombCount != DoudizhuScene.splitHands(player.getCards()).size()
						&& DoudizhuScene.scoreHand(player.getCards()) < DoudizhuScene
								.scoreHand(DoudizhuScene.lastPlayedCards)) {
					return false;
				}

				return true;
			}
		}

		if (DoudizhuScene.pairRank(DoudizhuScene.lastPlayedCards) != -1) {
			// Pairs compute hints before the teammate test. The teammate test passes when the
			// first higher pair found from the end has rank 12 or more, and there is no rocket
			// check.
			Vector hints = DoudizhuScene.findHints(cards, 3);
			if (DoudizhuScene.autoPlay
					|| (!DoudizhuScene.autoPlay && player.type != DoudizhuScene.myPlayer.type)) {
				if (player.teammatePlayedLast()) {
					PlayerPiece lastCard = (PlayerPiece) DoudizhuScene.lastPlayedCards
							.firstElement();
					Vector selects = DoudizhuScene.findPairs(player.handCards);
					for (int i = selects.size() - 1; i >= 0; i--) {
						Vector chunk = (Vector) selects.elementAt(i);
						PlayerPiece c = (PlayerPiece) chunk.firstElement();
						if ((c.value >> 4) > (lastCard.value >> 4)) {
							if (c.value >> 4 >= 12) {
								return false;
							}

							return true;
						}
					}
				}
			}

			if (hints.size() > 0) {
				int bombCount = DoudizhuScene.findRocket(player.getCards()).size()
						+ DoudizhuScene.findBombs(player.getCards()).size();
				if (player != DoudizhuScene.myPlayer && bombCount == hints.size()
						&& DoudizhuScene.splitHands(player.getCards()).size() > 2
						&& bombCount != DoudizhuScene.splitHands(player.getCards()).size()
						&& DoudizhuScene.scoreHand(player.getCards()) < DoudizhuScene
								.scoreHand(DoudizhuScene.lastPlayedCards)) {
					return false;
				}

				return true;
			}
		}

		if (DoudizhuScene.tripleRank(DoudizhuScene.lastPlayedCards) != -1) {
			Vector hints = DoudizhuScene.findHints(cards, 20);
			// This seat passes when it is of another type than the local player and teammatePlayedLast
			// is true.
			if (player.type != DoudizhuScene.myPlayer.type
					&& player.teammatePlayedLast()) {
				return false;
			}

			if (hints.size() > 0) {
				int bombCount = DoudizhuScene.findRocket(player.getCards()).size()
						+ DoudizhuScene.findBombs(player.getCards()).size();
				if (player != DoudizhuScene.myPlayer && bombCount == hints.size()
						&& DoudizhuScene.splitHands(player.getCards()).size() > 2
						&& bombCount != DoudizhuScene.splitHands(player.getCards()).size()
						&& DoudizhuScene.scoreHand(player.getCards()) < DoudizhuScene
								.scoreHand(DoudizhuScene.lastPlayedCards)) {
					return false;
				}

				return true;
			}
		}

		if (DoudizhuScene.triplePairRank(DoudizhuScene.lastPlayedCards) != -1) {
			Vector hints = DoudizhuScene.findHints(cards, 10);
			if (player.type != DoudizhuScene.myPlayer.type
					&& player.teammatePlayedLast()) {
				return false;
			}

			if (hints.size() > 0) {
				int bombCount = DoudizhuScene.findRocket(player.getCards()).size()
						+ DoudizhuScene.findBombs(player.getCards()).size();
				if (player != DoudizhuScene.myPlayer && bombCount == hints.size()
						&& DoudizhuScene.splitHands(player.getCards()).size() > 2
						&& bombCount != DoudizhuScene.splitHands(player.getCards()).size()
						&& DoudizhuScene.scoreHand(player.getCards()) < DoudizhuScene
								.scoreHand(DoudizhuScene.lastPlayedCards)) {
					return false;
				}

				return true;
			}
		}

		if (DoudizhuScene.tripleSingleRank(DoudizhuScene.lastPlayedCards) != -1) {
			if (player.type != DoudizhuScene.myPlayer.type
					&& player.teammatePlayedLast()) {
				return false;
			}
			Vector hints = DoudizhuScene.findHints(cards, 19);
			if (hints.size() > 0) {
				int bombCount = DoudizhuScene.findRocket(player.getCards()).size()
						+ DoudizhuScene.findBombs(player.getCards()).size();
				if (player != DoudizhuScene.myPlayer && bombCount == hints.size()
						&& DoudizhuScene.splitHands(player.getCards()).size() > 2
						&& bombCount != DoudizhuScene.splitHands(player.getCards()).size()
						&& DoudizhuScene.scoreHand(player.getCards()) < DoudizhuScene
								.scoreHand(DoudizhuScene.lastPlayedCards)) {
					return false;
				}

				return true;

			}
		}

		if (DoudizhuScene.straightRank(DoudizhuScene.lastPlayedCards) != -1) {

			if (player.type != DoudizhuScene.myPlayer.type
					&& player.teammatePlayedLast()) {
				return false;
			}

			Vector hints = DoudizhuScene.findHints(cards, 7);
			if (hints.size() > 0) {
				int bombCount = DoudizhuScene.findRocket(player.getCards()).size()
						+ DoudizhuScene.findBombs(player.getCards()).size();
				if (player != DoudizhuScene.myPlayer && bombCount == hints.size()
						&& DoudizhuScene.splitHands(player.getCards()).size() > 2
						&& bombCount != DoudizhuScene.splitHands(player.getCards()).size()
						&& DoudizhuScene.scoreHand(player.getCards()) < DoudizhuScene
								.scoreHand(DoudizhuScene.lastPlayedCards)) {
					return false;
				}

				return true;
			}
		}

		if (DoudizhuScene.pairChainRank(DoudizhuScene.lastPlayedCards) != -1) {

			if (player.type != DoudizhuScene.myPlayer.type
					&& player.teammatePlayedLast()) {
				return false;
			}

			Vector hints = DoudizhuScene.findHints(cards, 8);
			if (hints.size() > 0) {
				int bombCount = DoudizhuScene.findRocket(player.getCards()).size()
						+ DoudizhuScene.findBombs(player.getCards()).size();
				if (player != DoudizhuScene.myPlayer && bombCount == hints.size()
						&& DoudizhuScene.splitHands(player.getCards()).size() > 2
						&& bombCount != DoudizhuScene.splitHands(player.getCards()).size()
						&& DoudizhuScene.scoreHand(player.getCards()) < DoudizhuScene
								.scoreHand(DoudizhuScene.lastPlayedCards)) {
					return false;
				}
				return true;
			}
		}

		if (DoudizhuScene.tripleChainRank(DoudizhuScene.lastPlayedCards) != -1) {

			if (player.type != DoudizhuScene.myPlayer.type
					&& player.teammatePlayedLast()) {
				return false;
			}

			Vector hints = DoudizhuScene.findHints(cards, 9);
			if (hints.size() > 0) {
				int bombCount = DoudizhuScene.findRocket(player.getCards()).size()
						+ DoudizhuScene.findBombs(player.getCards()).size();
				if (player != DoudizhuScene.myPlayer && bombCount == hints.size()
						&& DoudizhuScene.splitHands(player.getCards()).size() > 2
						&& bombCount != DoudizhuScene.splitHands(player.getCards()).size()
						&& DoudizhuScene.scoreHand(player.getCards()) < DoudizhuScene
								.scoreHand(DoudizhuScene.lastPlayedCards)) {
					return false;
				}

				return true;
			}
		}

		if (DoudizhuScene.planeWingsRank(DoudizhuScene.lastPlayedCards) != -1) {

			if (player.type != DoudizhuScene.myPlayer.type
					&& player.teammatePlayedLast()) {
				return false;
			}

			Vector hints = DoudizhuScene.findHints(cards, 18);
			if (hints.size() > 0) {
				int bombCount = DoudizhuScene.findRocket(player.getCards()).size()
						+ DoudizhuScene.findBombs(player.getCards()).size();
				if (player != DoudizhuScene.myPlayer && bombCount == hints.size()
						&& DoudizhuScene.splitHands(player.getCards()).size() > 2
						&& bombCount != DoudizhuScene.splitHands(player.getCards()).size()
						&& DoudizhuScene.scoreHand(player.getCards()) < DoudizhuScene
								.scoreHand(DoudizhuScene.lastPlayedCards)) {
					return false;
				}

				return true;
			}
		}

		if (DoudizhuScene.fourWithTwoRank(DoudizhuScene.lastPlayedCards) != -1) {

			if (player.type != DoudizhuScene.myPlayer.type
					&& player.teammatePlayedLast()) {
				return false;
			}

			// Against four-with-two, only bombs from findBombs count as hints.
			Vector hints = DoudizhuScene.findBombs(cards);
			if (hints.size() > 0) {
				int bombCount = DoudizhuScene.findRocket(player.getCards()).size()
						+ DoudizhuScene.findBombs(player.getCards()).size();
				if (player != DoudizhuScene.myPlayer && bombCount == hints.size()
						&& DoudizhuScene.splitHands(player.getCards()).size() > 2
						&& bombCount != DoudizhuScene.splitHands(player.getCards()).size()
						&& DoudizhuScene.scoreHand(player.getCards()) < DoudizhuScene
								.scoreHand(DoudizhuScene.lastPlayedCards)) {
					return false;
				}

				return true;
			}
		}

		// Against a bomb, only a bomb with a strictly higher bombRank or any rocket answers, and
		// the bomb-only pass test is skipped. Example: the table bomb has rank 7 and the hand
		// holds bombs of rank 5 and 9, so 9 qualifies and the seat plays.
		if (DoudizhuScene.bombRank(DoudizhuScene.lastPlayedCards) != -1) {
			if (player.type != DoudizhuScene.myPlayer.type
					&& player.teammatePlayedLast()) {
				return false;
			}
			Vector hints = DoudizhuScene.findBombs(cards);
			Vector higherBombs = new Vector();
			for (int i = 0; i < hints.size(); i++) {
				Vector chunk = (Vector) hints.elementAt(i);
				if (DoudizhuScene.bombRank(chunk) > DoudizhuScene.bombRank(DoudizhuScene.lastPlayedCards)) {
					higherBombs.addElement(chunk);
				}
			}
			hints.removeAllElements();

			if (higherBombs.size() > 0) {
				return true;
			}

			hints = DoudizhuScene.findRocket(cards);
			if (hints.size() > 0) {
				return true;
			}
			return false;
		}

		// Reached when the table matches no pattern or when no matching branch found hints.
		return false;
	}
}
