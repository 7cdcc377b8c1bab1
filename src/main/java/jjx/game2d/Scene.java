/*
 * Widget that adds a working rectangle, touch and modal switches, child reordering and a key hook.
 * prepare and swapZOrder change the drawing order, and both lock the child list as Widget does.
 * Reordering changes which child draws on top and which gets touches first. KeyDispatcher calls
 * onKeyDown on the top visible BaseMapScene.
 */
package jjx.game2d;

import android.graphics.Rect;
import android.view.KeyEvent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * A container of widgets: a screen, a layer or a popup.
 */
public class Scene extends Widget {
	/**
	 * Taken from Display when the scene is created, so it is the design size unless setArea
	 * replaces it.
	 */
	private Rect area = new Rect(0, 0, (int) Display.width, (int) Display.height);

	public Rect getArea() {
		return area;
	}

	/** The rectangle the scene works in. */
	public void setArea(Rect r) {
		area = r;
	}

	/** While false, touches are not passed on to the children. */
	public void setTouchable(boolean b) {
		touchable = b;
	}

	/** A modal scene swallows the touches that miss its children, so nothing below gets them. */
	public void setModal(boolean b) {
		modal = b;
	}

	/** Puts the children in ascending z-order, keeping the order of equal ones. */
	public void prepare() {
		final ArrayList children = getChildren();
		synchronized (children) {
			// Collections.sort is stable, so children with equal z-order keep their current order.
			ArrayList sorted = new ArrayList(children);
			Collections.sort(sorted, new Comparator() {
				@Override
				public int compare(Object a, Object b) {
					return Integer.compare(((Widget) a).storedZOrder(), ((Widget) b).storedZOrder());
				}
			});
			// The same list object is refilled rather than replaced, so holders of getChildren
			// still see the sorted list.
			children.clear();
			children.addAll(sorted);
		}
	}

	/** Swaps the children at the two drawing places a and b. */
	public void swapZOrder(int a, int b) {
		ArrayList children = getChildren();
		synchronized (children) {
			// Indices outside the list are ignored.
			if (a < 0 || b < 0 || a >= children.size() || b >= children.size()) {
				return;
			}
			Collections.swap(children, a, b);
		}
	}

	/** A key for this scene; true when it was used. */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return false;
	}
}
