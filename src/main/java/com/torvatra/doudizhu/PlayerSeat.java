/*
 * Holds one seat's cards and turn state in a three-seat game scene, lays those cards out each
 * frame, draws them, and takes touch input for the human seat. The seat type (0, 1 or 3) chooses
 * the layout: types 0 and 1 show stacked backs unless revealed, and type 3 fans its hand along the
 * bottom edge. Most rules live in static DoudizhuScene members. The seat reads gameState, players,
 * lastPlayedCards and lastPlayerIndex, and writes curCallPoint, bidPhase and isPlaying. resetRound
 * opens a turn, playOut picks and plays cards through DoudizhuScene, and finishRound closes the
 * turn.
 */
package com.torvatra.doudizhu;

import java.util.Vector;

import javax.microedition.khronos.opengles.GL10;

import jjx.game.commn.AnimatedSprite;
import jjx.game.commn.RandomUtil;
import jjx.game.widget.PulseButton;
import jjx.game2d.Display;
import jjx.game2d.Widget;

/**
 * 玩家
 */
public final class PlayerSeat extends Widget {
	/**
	 * Owning scene; resetRound reaches the actionLayer buttons through it.
	 */
	public DoudizhuScene controller;

	/**
	 * Cards still held, as PlayerPiece objects. draw renders them in list order, so later cards
	 * lie on top; for that reason the touch handlers scan the list backwards.
	 */
	public Vector handCards;
	/**
	 * Cards played this turn; resetRound empties the list when the seat's next turn opens.
	 */
	public Vector outCards;
	public Vector tricks;
	public byte phase;
	public int type; // 玩家类型
	public int seatX; // 玩家坐标X
	public int seatY; // 玩家坐标Y

	public int level;
	public int callPoint;
	public AnimatedSprite sprite;
	public AnimatedSprite landlordSprite;
	public AnimatedSprite callSprite;
	public boolean dealt;
	/**
	 * True from resetRound until finishRound; playOut acts only while it is set.
	 */
	public boolean active;
	/**
	 * Set to 20 by resetRound and to 0 by finishRound.
	 */
	public int timer;
	public int animFrame;
	public Cell roundScore;
	public boolean locked;
	/**
	 * When set, update marks the last card of each laid-out list; isTeammateOf also uses it to
	 * decide which seats are teammates.
	 */
	public boolean isLandlord;
	public int previousGoldChange;
	public boolean flipped;
	public boolean sorted;
	public byte warningState;

	public boolean needsRedraw;
	public boolean won;
	/**
	 * Set by finishRound; while it is set, playOut returns without acting, and resetRound does not
	 * clear it.
	 */
	public boolean closed;
	public boolean hasMarkedCard;

	public byte status;
	/**
	 * When set, seats 0 and 1 show their hand face up at SMALL_SCALE instead of one back image per
	 * card.
	 */
	public boolean revealed;
	public boolean scored;

	public boolean hidden;
	public boolean statusShown, isCaller, playedBomb;
	public byte rate;
	public int goldChange;

	public boolean grabbing;

	public float roundsPlayed;
	public float roundsWon;

	// 尺寸信息
	public static float SMALL_SCALE;
	public static float MEDIUM_SCALE;
	public static float LARGE_SCALE;
	public static int CARD_SPACING;

	static {
		// SMALL_SCALE sizes revealed opponent hands, MEDIUM_SCALE sizes the opponents' played
		// cards and the half-card offsets in update, and LARGE_SCALE sizes the human seat's played
		// cards. CARD_SPACING is the x step between played cards.
		PlayerSeat.SMALL_SCALE = 0.4f;
		PlayerSeat.MEDIUM_SCALE = 0.5f;
		PlayerSeat.LARGE_SCALE = 0.6f;
		PlayerSeat.CARD_SPACING = 30;
	}

	public long closedTicks;

	public PlayerSeat(DoudizhuScene controller, int type) {
		this.roundScore = new Cell();
		this.revealed = false;
		this.isLandlord = false;
		this.locked = false;
		this.scored = false;
		this.flipped = false;
		this.sorted = false;
		this.status = 0;

		this.controller = controller;
		handCards = new Vector();
		outCards = new Vector();
		this.tricks = new Vector();
		this.type = type;
		this.level = 1;

		// Only types 0, 1 and 3 get a position; any other type leaves seatX and seatY at 0.
		switch (this.type) {
		case 0:
			this.seatX = 40;
			this.seatY = 96;
			break;

		case 1:
			this.seatX = 200;
			this.seatY = 96;
			break;

		case 3:
			this.seatX = 40;
			this.seatY = 220;
			break;
		}
	}

	/**
	 * 玩家动画
	 */
	public final void setStatus(int action) {
		// The sprite restarts from zero scale and grows through animateScale, with its pivot set
		// at its current position.
		sprite.setAction(action);
		sprite.setVisible(true);
		sprite.setScaleX(0);
		sprite.setScaleY(0);

		sprite.animateScale(0, 1f, 0.05f);
		sprite.paused = true;
		sprite.setPivot(sprite.getX(), sprite.getY());
		// Action 0 plays one of four sounds at random; action 1 plays gwinSound for the human seat
		// and lossSound for the others; other actions play nothing.
		switch (action) {
		case 0:
			int[] buyaos = new int[] { SoundManager.buyaoSound1, SoundManager.buyaoSound2,
					SoundManager.buyaoSound3, SoundManager.buyaoSound4 };

			int soundIndex = RandomUtil.randomInt(0, buyaos.length - 1);
			SoundManager.getInstance().playEffect(buyaos[soundIndex], 1);
			break;

		case 1:
			if (this.type == 3) {
				SoundManager.getInstance().playEffect(SoundManager.gwinSound, 1);
			} else {
				SoundManager.getInstance().playEffect(SoundManager.lossSound, 1);
			}
			break;

		default:
		}
	}

	@Override
	public final void draw(GL10 gl) {
		super.draw(gl);

		// Face-down stacks step each back image 4 px sideways and 5 px down. Seat 0 with 3 cards
		// draws at (200, 230), (196, 235) and (192, 240); seat 1 moves right from 710 instead.
		if (this.type == 3) {
			// 绘制玩家手牌
			for (int i = 0; i < handCards.size(); i++) {
				PlayerPiece card = (PlayerPiece) handCards.get(i);
				card.render(gl);
			}
		} else if (this.revealed) {
			// 绘制左右玩家
			for (int i = 0; i < handCards.size(); i++) {
				PlayerPiece card = (PlayerPiece) handCards.get(i);
				card.render(gl);
			}
		} else {
			if (this.type == 0) {
				for (int i = 0; i < handCards.size(); i++) {
					// 绘制纹理
					Textures.tableBgImage.draw(gl, 200 - i * 4, 230 + i * 5);
				}
			} else {
				for (int i = 0; i < handCards.size(); i++) {
					// 绘制纹理
					Textures.tableBgImage3.draw(gl, 710 + i * 4, 230 + i * 5);
				}
			}
		}

		// Played cards are drawn after the hand for every seat, so they cover it.
		for (int j = 0; j < outCards.size(); j++) {
			PlayerPiece card = (PlayerPiece) outCards.get(j);
			card.render(gl);
		}
	}

	/**
	 * 更新手持卡牌
	 */
	@Override
	public final void update() {
		// Any exception during layout is printed, and the rest of this frame's layout is skipped
		// instead of reaching the caller.
		try {
			super.update();

			// A 106 by 138 card at MEDIUM_SCALE 0.5 gives halves of 26.5 and 34.5.
			float halfCardWidth = 106.0F * PlayerSeat.MEDIUM_SCALE / 2.0f;
			float halfCardHeight = 138.0F * PlayerSeat.MEDIUM_SCALE / 2.0f;

			switch (this.type) {
			case 0:
				// 手持卡牌
				if (this.revealed) {
					int handY = 130;
					int handX = 150;

					// Revealed hands form columns of 7 cards, 20 px apart both ways; card 9 sits
					// in column 1, row 2, at (170, 170).
					for (int i = 0; i < handCards.size(); i++) {
						PlayerPiece card = (PlayerPiece) handCards.get(i);
						if (card != null) {
							card.animateScale(0, PlayerSeat.SMALL_SCALE, 0.03f);
							card.setX((float) (handX + i / 7 * 20));
							card.setY(handY + i % 7 * 20);
						}
					}
				}

				// 出过的卡牌
				float outX = 220 + halfCardWidth;
				float outY = 230;
				for (int j = 0; j < outCards.size(); j++) {
					PlayerPiece card = (PlayerPiece) outCards.get(j);
					if (card != null) {
						card.animateScale(0, PlayerSeat.MEDIUM_SCALE, 0.03f);
						// Played cards wrap every 10 cards into a new row, halfCardHeight lower.
						card.setX(outX + j % 10 * PlayerSeat.CARD_SPACING);
						card.setY(outY + j / 10 * halfCardHeight);

						// Only the last played card gets marked, and only when this seat
						// is the landlord.
						if (j == outCards.size() - 1) {
							if (this.isLandlord) {
								card.marked = true;
							}
						}
					}
				}
				break;

			case 1:
				// 手持卡牌
				if (this.revealed) {
					int handY = 130;
					// Mirrors seat 0, but the columns start 150 px left of the right edge and
					// still grow rightward.
					float handX = Display.width - 150.0F;
					for (int i = 0; i < handCards.size(); i++) {
						PlayerPiece card = (PlayerPiece) handCards.get(i);
						if (card != null) {
							card.animateScale(0, PlayerSeat.SMALL_SCALE, 0.03f);
							card.setX(handX + i / 7 * 20);
							card.setY(handY + i % 7 * 20);
						}
					}
				}

				// 出过的卡牌
				int firstRowCount = 10;
				// firstRowCount is the number of cards in the first row, at most 10, so the row always ends
				// at x 785. For example, 4 cards start at 665.
				if (outCards.size() > 10) {
					firstRowCount = 10;
				} else {
					firstRowCount = outCards.size();
				}

				int x1 = 785 - firstRowCount * PlayerSeat.CARD_SPACING;
				int y1 = 230;
				for (int j = 0; j < outCards.size(); j++) {
					PlayerPiece card = (PlayerPiece) outCards.get(j);
					if (card != null) {
						// Positions are shifted left by halfCardWidth: with 4 cards, card 0 lands
						// at 665 - 26.5 = 638.5. The 11th card wraps back to x1, 34.5 lower.
						int sx = x1 + j % 10 * PlayerSeat.CARD_SPACING;
						card.setX(sx - halfCardWidth);
						card.setY(y1 + j / 10 * halfCardHeight);
						card.animateScale(0, PlayerSeat.MEDIUM_SCALE, 0.03f);

						if (j == outCards.size() - 1) {
							if (this.isLandlord) {
								card.marked = true;
							}
						}
					}
				}
				break;

			case 3:
				// 手持卡牌
				PlayerPiece card;

				// The hand shares the width less 130 px, but cards stay at most 86 px apart. With
				// a single card the divisor is 0, so for any width above 130 the float result is
				// infinite and the cap brings it back to 86.
				float spacing = (Display.width - 130.0F) / (handCards.size() - 1);

				if (spacing > 86.0F) {
					spacing = 86.0F;
				}
				// Centres (n - 1) spacings plus one 106-px card. For a width of 800 and 17 cards,
				// spacing is 670 / 16 = 41.875 and start is (800 - 776) / 2 = 12.
				float start = (Display.width - ((handCards.size() - 1) * spacing + 106.0F)) / 2.0f;
				for (int j = 0; j < handCards.size(); j++) {
					card = (PlayerPiece) handCards.get(j);
					card.animateScale(0, 1.0f, 0.03f);
					card.setScaleX(1.0f);
					card.setScaleY(1.0f);

					// Outside gameState 3 the cards snap into place; in state 3 they glide there
					// with moveTo. Selected cards sit 20 px higher.
					if (DoudizhuScene.gameState != 3) {
						card.setX(start + j * spacing + 106.0F / 2.0f);
						card.setY(Display.height - 40.0F
								- (card.selected ? 20 : 0));
					} else {
						card.moveTo(start + j * spacing + 106.0F / 2.0f,
								Display.height - 40.0F
										- (card.selected ? 20 : 0), 1.5f);
					}

					if (j == handCards.size() - 1) {
						if (this.isLandlord) {
							card.marked = true;
						}
					}
				}

				// 出过的卡牌
				start = (Display.width - ((outCards.size() - 1) * PlayerSeat.CARD_SPACING + 106.0F
						* PlayerSeat.LARGE_SCALE)) / 2.0f;
				// Played cards are centred the same way, using the card width at LARGE_SCALE
				// (63.6), and slide to y 350.
				for (int j = 0; j < outCards.size(); j++) {
					card = (PlayerPiece) outCards.get(j);
					if (card != null) {
						card.animateScale(0, PlayerSeat.LARGE_SCALE, 0.03f);
						card.moveTo(
								start + j * PlayerSeat.CARD_SPACING + 106.0F
										* PlayerSeat.LARGE_SCALE / 2.0f, 350f, 2.0f);

						if (j == outCards.size() - 1) {
							if (this.isLandlord) {
								card.marked = true;
							}
						}
					}
				}
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 手持卡牌
	 */
	public final Vector getCards() {
		return this.handCards;
	}

	@Override
	public final boolean onTouchMove(float x, float y) {
		// Only the human seat reacts, and only in gameState 3. Scanning from the last card finds
		// the top-drawn card under the finger first.
		if (DoudizhuScene.gameState == 3 && this.type == 3) {
			for (int i = handCards.size() - 1; i >= 0; i--) {
				PlayerPiece card;
				card = (PlayerPiece) handCards.get(i);
				if (card.getBounds().contains((int) x, (int) y)) {
					// showIcon is set here and never cleared, so a drag marks every card it passes
					// over, and onTouchUp then toggles them all.
					card.showIcon = true;
					card.icon.setX(card.getX() - card.getWidth() / 2);
					card.icon.setY(card.getY() - card.getHeight() - 1);
					return false;
				}
			}
			return false;
		}
		return false;
	}

	/**
	 * 打出去的卡牌
	 */
	public final Vector getOutCards() {
		return this.outCards;
	}

	/**
	 * 是否可以出牌
	 */
	private boolean isTeammateOf(PlayerSeat player) {
		// Neither seat is the landlord.
		return !isLandlord && !player.isLandlord;
	}

	@Override
	public final boolean onTouchUp(float x, float y) {
		if (DoudizhuScene.gameState == 3 && this.type == 3) {
			PlayerPiece card;
			for (int i = handCards.size() - 1; i >= 0; i--) {
				card = (PlayerPiece) handCards.get(i);
				// Every card marked by the down or move handlers flips its selection, not only the
				// card under the finger, and its mark is cleared.
				if (card.showIcon) {
					// 切换选中状态
					card.selected = !card.selected;
					card.showIcon = false;
				}
			}
			return false;
		}
		return false;
	}

	@Override
	public final boolean onTouchDown(float x, float y) {
		if (DoudizhuScene.gameState == 3 && this.type == 3) {
			for (int i = handCards.size() - 1; i >= 0; i--) {
				PlayerPiece card;
				card = (PlayerPiece) handCards.get(i);
				// A hit plays a sound and marks only the topmost card. Its icon is placed half a
				// card width left of the card's x and one card height plus 1 px above its y.
				if (card.getBounds().contains((int) x, (int) y)) {
					// 声音
					SoundManager.getInstance().playEffect(SoundManager.cardSound, 1);

					card.showIcon = true;
					card.icon.setX(card.getX() - card.getWidth() / 2);
					card.icon.setY(card.getY() - card.getHeight() - 1);
					return false;
				}
			}
			return false;
		}
		return false;
	}

	/**
	 * 可以出牌
	 */
	public final boolean teammateLeads() {
		// The answer depends only on the landlord flags of this seat and the seat that
		// findNextPlayer returns.
		PlayerSeat next = DoudizhuScene.findNextPlayer(this);
		// True while neither this seat nor the next one is the landlord.
		if (isTeammateOf(next))
			return true;
		return false;
	}

	/**
	 * 计算
	 */
	public final void thinkCall() {
		// gcallSound4 comes first, so a pass (0) plays it and a call of n plays gcallSoundn.
		// Results above 3 would index past the array; results of 0 or below take the pass branch.
		int[] callSounds = new int[] { SoundManager.gcallSound4, SoundManager.gcallSound1,
				SoundManager.gcallSound2, SoundManager.gcallSound3 };

		int point = DoudizhuScene.chooseCallPoint(this.getCards());
		this.callPoint = point;
		if (point > 0) {
			this.callSprite.setAction(point);
			SoundManager.getInstance().playEffect(callSounds[point], 1);
			// curCallPoint keeps the highest call so far. A call of 3 cannot be topped, so it ends
			// the bidding, as the player's does.
			DoudizhuScene.curCallPoint = Math.max(DoudizhuScene.curCallPoint, point);
			if (DoudizhuScene.curCallPoint == 3)
				DoudizhuScene.bidPhase = 3;
		} else {
			this.callSprite.setAction(0);
			SoundManager.getInstance().playEffect(callSounds[0], 1);
		}
	}

	/**
	 * 是否此位置有单张
	 */
	public final boolean needsBlock() {
		// Each seat checks one other seat for a single remaining card: seat 0 checks seat 3, seat
		// 1 checks seat 0 and seat 3 checks seat 1. Any other type returns false.
		switch (type) {
		case 0:
			for (int i = 0; i < DoudizhuScene.players.size(); i++) {
				PlayerSeat player = (PlayerSeat) DoudizhuScene.players.elementAt(i);
				if (player.type == 3 && player.handCards.size() == 1) {
					return true;
				}
			}
			return false;
		case 1:
			for (int i = 0; i < DoudizhuScene.players.size(); i++) {
				PlayerSeat player = (PlayerSeat) DoudizhuScene.players.elementAt(i);
				if (player.type == 0 && player.handCards.size() == 1) {
					return true;
				}
			}
			return false;
		case 3:
			for (int i = 0; i < DoudizhuScene.players.size(); i++) {
				PlayerSeat player = (PlayerSeat) DoudizhuScene.players.elementAt(i);
				if (player.type == 1 && player.handCards.size() == 1) {
					return true;
				}
			}
			return false;
		default:
			return false;
		}
	}

	/**
	 * 是否最后玩家
	 */
	public final boolean teammatePlayedLast() {
		// lastPlayerIndex is compared with type, so it holds a seat type rather than a list
		// position; lastPlayer stays null if no seat matches.
		PlayerSeat lastPlayer = null;
		for (int i = 0; i < DoudizhuScene.players.size(); i++) {
			PlayerSeat player = (PlayerSeat) DoudizhuScene.players.elementAt(i);
			if (player.type == DoudizhuScene.lastPlayerIndex) {
				lastPlayer = player;
				break;
			}
		}

		// True when another seat played last and neither that seat nor this one is the landlord.
		if (DoudizhuScene.lastPlayerIndex != this.type && isTeammateOf(lastPlayer))
			return true;

		return false;
	}

	/**
	 * 玩家完成
	 */
	public final void finishRound() {
		// isPlaying is set only when this is the local player's seat.
		if (this.type == DoudizhuScene.myPlayer.type) {
			DoudizhuScene.isPlaying = true;
		}
		this.active = false;
		this.needsRedraw = false;
		this.timer = 0;
		this.closed = true;

		// 上一轮玩家
		PlayerSeat lastPlayer = DoudizhuScene.findPrevPlayer(this);
		lastPlayer.sprite.setAction(0);
		lastPlayer.sprite.setVisible(false);
	}

	/**
	 * 玩家行动
	 */
	public final void playOut() {
		// Because finishRound sets closed, later calls after a successful play do nothing while
		// closed stays set. A failed playTurn leaves the seat active for another call.
		if (this.active && !this.closed) {

			Vector last = DoudizhuScene.lastPlayedCards;
			// Old marks are cleared first. With nothing on the table, hint cards are marked with
			// selectLeadCards; otherwise selectFollowCards is used.
			DoudizhuScene.clearMarks(this);
			if (last.size() == 0) {
				DoudizhuScene.selectLeadCards(this);
			} else {
				DoudizhuScene.selectFollowCards(this);
			}

			// 寻找可以出的牌
			boolean success = DoudizhuScene.playTurn(this);
			if (success) {
				this.finishRound();
			}
		}
	}

	/**
	 * 开始行动
	 */
	public final void resetRound() {
		// Clears last turn's played cards from this seat and restarts the timer at 20.
		this.outCards.removeAllElements();
		this.active = true;
		this.timer = 20;
		this.animFrame = 0;

		// The human seat also gets the action layer. While isPlaying is false only button_bc is
		// enabled; otherwise the other three are enabled, and button_bc is enabled only when
		// lastPlayedCards is not empty.
		if (this.type == 3) {
			controller.actionLayer.setVisible(true);
			controller.actionLayer.setTouchable(true);

			if (!DoudizhuScene.isPlaying) {
				((PulseButton) controller.actionLayer.findChild("button_cp")).enabled = false;
				((PulseButton) controller.actionLayer.findChild("button_tsp")).enabled = false;
				((PulseButton) controller.actionLayer.findChild("button_cx")).enabled = false;
				((PulseButton) controller.actionLayer.findChild("button_bc")).enabled = true;
			} else {
				((PulseButton) controller.actionLayer.findChild("button_cp")).enabled = true;
				((PulseButton) controller.actionLayer.findChild("button_tsp")).enabled = true;
				((PulseButton) controller.actionLayer.findChild("button_cx")).enabled = true;
				((PulseButton) controller.actionLayer.findChild("button_bc")).enabled = DoudizhuScene.lastPlayedCards
						.size() > 0;
			}
		}
	}
}
