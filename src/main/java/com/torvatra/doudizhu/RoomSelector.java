/*
 * Five-room carousel whose images move between five fixed slots; slot 0 is the only one whose tap
 * picks a room and calls owner.advanceRound. Touch handlers only set state: a swipe sets snapping
 * and a direction, and a tap on a side room sets moveSteps. update then drives updatePositions
 * each frame until the shift finishes, retints items by slot and reorders them by y. Each image's
 * tag is its fixed room index, while its slot changes as the carousel turns.
 */
package com.torvatra.doudizhu;

import java.util.ArrayList;
import jjx.game.commn.ImageSprite;
import jjx.game.commn.RandomUtil;
import jjx.game2d.Scene;

public final class RoomSelector extends Scene {
	private float downX;
	private float startX;
	private float dragDelta;
	private ArrayList items = new ArrayList();
	// x and y of each of the five room slots
	public static final int[] roomPositions = new int[] {357, 193, 58,
			144, 188, 64, 524, 64, 657, 144
	};
	public boolean snapping;
	public boolean reverse;
	/**
	 * Number of one-slot shifts still to run after a tap; update decrements it each time
	 * updatePositions reports a finished shift.
	 */
	public int moveSteps;
	public float speed = 20.0f;

	MainScene owner;

	public RoomSelector(MainScene owner) {

		this.owner = owner;

		for (int i = 0; i < 5; i++) {
			ImageSprite item = new ImageSprite(Textures.fjArray[i]);
			item.slot = i;
			item.setTag(i);
			item.setX(roomPositions[item.slot * 2 + 0]);
			item.setY(roomPositions[item.slot * 2 + 1]);
			items.add(item);
			addChild(item);

		}

	}

	/**
	 * Each call either retargets or steps each item. An item resting exactly on its slot moves to
	 * the next slot, or to the previous one when reverse is set, wrapping between 4 and 0, and
	 * gets a velocity toward it. Any other item steps by its velocity and is clamped so it cannot
	 * pass its target.
	 */
	private boolean updatePositions() {

		for (int i = 0; i < items.size(); i++) {
			ImageSprite item = (ImageSprite) items.get(i);
			if (item.getX() == roomPositions[item.slot * 2 + 0]
					&& item.getY() == roomPositions[item.slot * 2 + 1]) {
				if (!reverse) {
					item.slot++;
					if (item.slot > (roomPositions.length / 2 - 1)) {
						item.slot = 0;
					}

				} else {
					item.slot--;
					if (item.slot < 0) {
						item.slot = roomPositions.length / 2 - 1;
					}

				}

				float distance = RandomUtil
						.distance(roomPositions[item.slot * 2 + 0],
								roomPositions[item.slot * 2 + 1], item.getX(),
								item.getY());
				// Example: slot 0 (357,193) to slot 1 (144,188) is about 213 px, so about 10.7 at
				// speed 20.
				float timeRequired = distance / speed;
				float[] v = RandomUtil.velocity(timeRequired,
						roomPositions[item.slot * 2 + 0],
						roomPositions[item.slot * 2 + 1], item.getX(),
						item.getY());
				item.velocityX = v[0];
				item.velocityY = v[1];
			} else {
				item.setX(item.getX() + item.velocityX);
				item.setY(item.getY() + item.velocityY);
				if (item.velocityX < 0) {
					if (item.getX() < roomPositions[item.slot * 2 + 0]) {
						item.setX((roomPositions[item.slot * 2 + 0]));
					}

				} else {
					if (item.getX() > roomPositions[item.slot * 2 + 0]) {
						item.setX((roomPositions[item.slot * 2 + 0]));
					}

				}
				if (item.velocityY < 0) {
					if (item.getY() < roomPositions[item.slot * 2 + 1]) {

						item.setY((roomPositions[item.slot * 2 + 1]));
					}

				} else {
					if (item.getY() > roomPositions[item.slot * 2 + 1]) {
						item.setY((roomPositions[item.slot * 2 + 1]));
					}

				}
			}

		}

		// On the first call every item has just been retargeted and none rests on a slot, so this
		// stays false. The first item to land snaps all the others onto their targets, so each run
		// is exactly one slot shift.
		boolean finished = false;
		for (int i = 0; i < items.size(); i++) {
			ImageSprite item = (ImageSprite) items.get(i);
			if (item.getX() == roomPositions[item.slot * 2 + 0]
					&& item.getY() == roomPositions[item.slot * 2 + 1]) {
				finished = true;
				break;
			}
		}

		if (finished) {
			for (int i = 0; i < items.size(); i++) {
				ImageSprite item = (ImageSprite) items.get(i);
				item.setX((roomPositions[item.slot * 2 + 0]));
				item.setY((roomPositions[item.slot * 2 + 1]));
			}

		}

		return finished;
	}

	@Override
	public boolean onTouchDown(float x, float y) {
		downX = x;
		startX = x;
		return false;
	}

	@Override
	public void update() {
		if (snapping) {
			boolean adjusted = updatePositions();
			if (adjusted)
				snapping = false;
		}

		if (moveSteps > 0) {
			boolean finished = updatePositions();
			if (finished)
				moveSteps--;

		}

		for (int i = 0; i < items.size(); i++) {
			ImageSprite item = (ImageSprite) items.get(i);
			// The front slot is fully opaque, slots 1 and 4 use 0.7 and the two back slots 0.4,
			// alpha included.
			if (item.slot == 0) {
				item.setTint(1f, 1f, 1f, 1f);
			} else if (item.slot == 2 || item.slot == 3) {
				item.setTint(0.4f, 0.4f, 0.4f, 0.4f);
			} else if (item.slot == 1 || item.slot == 4) {
				item.setTint(0.7f, 0.7f, 0.7f, 0.7f);
			}

		}

		// keep the drawing order sorted by y
		for (int i = 0; i < items.size(); i++) {
			ImageSprite item = (ImageSprite) items.get(i);
			for (int j = items.size() - 1; j >= i; j--) {

				ImageSprite other = (ImageSprite) items.get(j);
				if (other.getY() < item.getY()) {
					items.set(i, other);
					items.set(j, item);

					swapZOrder(other.getZOrder(), item.getZOrder());
					break;
				}
			}

		}

	}

	@Override
	public boolean onTouchMove(final float x, final float y) {

		return true;
	}

	@Override
	public boolean onTouchUp(float x, float y) {

		if (x > 58 && x < 913 && y > 64 && y < 449) {
			dragDelta = x - startX;
			// Inside the carousel area, a drag of more than 20 px is a swipe: a negative delta
			// moves every item to the next higher slot, a positive one to the next lower.
			if (Math.abs(dragDelta) > 20) {
				this.snapping = true;
				if (dragDelta < 0) {
					reverse = false;
				} else {
					reverse = true;
				}
				return true;

			} else {

				// Items are tested from the end of the y-sorted list, and the first hit consumes
				// the tap.
				for (int i = items.size() - 1; i >= 0; i--) {
					ImageSprite item = (ImageSprite) items.get(i);
					if (x > item.getX()
							&& x < (item.getX() + item.getTexture().getWidth())
							&& y > item.getY()
							&& y < (item.getY() + item.getTexture().getHeight())) {

						// A tap on the front room sets exchangeMode from its tag and takes
						// baseStake from prizePairs at mode*2+1, so room 2 reads index 5.
						if (item.slot == 0) {
							GameConfig.exchangeMode = item.getTag();
							GameConfig.baseStake = GameConfig.prizePairs[GameConfig.exchangeMode
									* 2 + 1];
							System.out.println("进入房间"
									+ GameConfig.exchangeMode);
							owner.advanceRound();
						}
						// A tapped side room reaches the front along the shorter way: from slot 4
						// one step forward, slot 1 one step back, slot 2 two back, slot 3 two
						// forward.
						if (item.slot == 4) {
							moveSteps = 1;
							reverse = false;
							return true;
						} else if (item.slot == 1) {
							moveSteps = 1;
							reverse = true;
							return true;
						} else if (item.slot == 2) {
							moveSteps = 2;
							reverse = true;
							return true;
						} else if (item.slot == 3) {
							moveSteps = 2;
							reverse = false;
							return true;
						}

						return true;
					}

				}

			}

		}
		return false;
	}

}
