/*
 * Drives ScrollPanel through touch down, move, up and one update. It checks that a release past
 * the content's top or bottom limit moves a child back, and that the grandchild moves with it by
 * the same amount.
 */
package jjx.game.commn;

import static org.junit.Assert.assertEquals;

import android.graphics.Rect;

import jjx.game2d.Widget;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** No screen of the game scrolls grandchildren, so the panel is driven here by its own touch and update. */
@RunWith(RobolectricTestRunner.class)
public class ScrollPanelTest {
	@Test
	public void aReleasePastEitherEdgeBringsGrandchildrenBackWithTheirParents() {
		// 600 high in a 300 view: a 5 px drag down passes the top (y 0) and snaps back to it.
		Widget child = dragAndRelease(600, 5);
		// Back at the top limit the child returns to its start of 150, and the grandchild keeps
		// its 10 px offset below it.
		assertEquals(150, child.getY(), 0.01);
		assertEquals(160, ((Widget) child.getChildren().get(0)).getY(), 0.01);
		// 302 high: the lowest y is -2, a 5 px drag up passes it and snaps back to it.
		child = dragAndRelease(302, -5);
		// The limit of 300 - 302 = -2 leaves both 2 px above where they began.
		assertEquals(148, child.getY(), 0.01);
		assertEquals(158, ((Widget) child.getChildren().get(0)).getY(), 0.01);
	}

	/** A child at y 150 with a grandchild at 160; drags of 5 px or less start no fling. */
	private static Widget dragAndRelease(float height, float dy) {
		ScrollPanel panel = new ScrollPanel();
		panel.setDimensions(583, height);
		// The view is 300 high, from y 100 to 400, the height the content's limits are measured
		// against.
		panel.setArea(new Rect(0, 100, 960, 400));
		Widget child = new Widget(), grandchild = new Widget();
		child.setY(150);
		grandchild.setY(160);
		panel.addChild(child);
		child.addChild(grandchild);
		panel.onTouchDown(500, 200);
		panel.onTouchMove(500, 200 + dy);
		panel.onTouchUp(500, 200 + dy);
		panel.update();
		return child;
	}
}
