/*
 * Node of the widget tree. Children are kept in one list, guarded by that list's own monitor. Each
 * traversal (step, paint, touch, findChild, release) works on a snapshot of the list, so children
 * may be added or removed while it runs. addChild keeps the list ordered by stored z-order, while
 * getZOrder reports the current list index. Each frame, step runs the move and scale tweens, then
 * update, then the children; a widget removed during its own tween or update stops there. paint
 * draws with premultiplied tint and alpha and scales about the pivot; touches run in reverse list
 * order.
 */
package jjx.game2d;

import android.view.MotionEvent;

import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

import jjx.game.event.IntListener;

/**
 * A node of the widget tree. Positions are screen positions in the design space (a parent does not
 * offset its children). Each frame the engine steps the tree (tweens, then update(), then the
 * children) and paints it (draw(), then the children), both in child order, so later children are
 * drawn on top and get touches first.
 */
public class Widget implements Sprite {
	private String name = "";
	private int tag;
	/**
	 * Sort key for addChild and Scene.prepare, fixed at insertion; it is not updated when the list
	 * is reordered.
	 */
	private int zOrder;
	private float x, y, originY;
	private final Size size = new Size();
	private float anchorX, anchorY;
	private float scaleX = 1, scaleY = 1;
	private float pivotX, pivotY;
	/**
	 * Until set, paint scales about the position (x, y).
	 */
	private boolean pivotSet;
	private boolean visible = true;
	private boolean active = true;
	/**
	 * Package-private, so Scene's setters write them directly.
	 */
	boolean touchable = true;
	boolean modal;
	/**
	 * tintAlpha and alpha are multiplied together in paint.
	 */
	private float red = 1, green = 1, blue = 1, tintAlpha = 1, alpha = 1;
	private Widget parent;
	/**
	 * Guarded by its own monitor in every method that touches it.
	 */
	private final ArrayList children = new ArrayList();

	private IntListener animationListener;
	private boolean scaling;
	private int scaleId;
	private float scaleTarget, scaleStep;
	private boolean moving;
	private float moveX, moveY, moveSpeed;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getTag() {
		return tag;
	}

	public void setTag(int tag) {
		this.tag = tag;
	}

	/**
	 * The place among the parent's children (drawing order); the value given to setZOrder while it
	 * has no parent.
	 */
	public int getZOrder() {
		// Reads the list index, which may differ from the stored value after swapZOrder or
		// prepare.
		if (parent != null) {
			synchronized (parent.children) {
				return parent.children.indexOf(this);
			}
		}
		return zOrder;
	}

	/** Children are kept in ascending z-order when added. */
	public void setZOrder(int z) {
		zOrder = z;
	}

	final int storedZOrder() {
		return zOrder;
	}

	public float getX() {
		return x;
	}

	public float getY() {
		return y;
	}

	public void setX(float x) {
		this.x = x;
	}

	public void setY(float y) {
		this.y = y;
	}

	public void setPosition(float x, float y) {
		setX(x);
		setY(y);
	}

	public float getOriginY() {
		return originY;
	}

	public void setOriginY(float y) {
		originY = y;
	}

	public void setDimensions(float w, float h) {
		size.width = w;
		size.height = h;
	}

	public Size getSize() {
		return size;
	}

	/** Anchor as a fraction of the size; it also places the scale pivot until setPivot is called. */
	public void setAnchor(float ax, float ay) {
		anchorX = ax;
		anchorY = ay;
		// The pivot is computed once, from the current position and size: x 100, width 50 and ax
		// 0.5 give pivotX 125. Later moves leave the pivot where it is.
		setPivot(x + size.width * ax, y + size.height * ay);
	}

	public float getScaleX() {
		return scaleX;
	}

	public float getScaleY() {
		return scaleY;
	}

	public void setScaleX(float s) {
		scaleX = s;
	}

	public void setScaleY(float s) {
		scaleY = s;
	}

	/** The point that scaling keeps in place; until it is set, the position. */
	public void setPivot(float x, float y) {
		pivotX = x;
		pivotY = y;
		pivotSet = true;
	}

	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean v) {
		visible = v;
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean a) {
		active = a;
	}

	public void setTint(float r, float g, float b, float a) {
		red = r;
		green = g;
		blue = b;
		tintAlpha = a;
	}

	public void setAlpha(float a) {
		alpha = a;
	}

	public Widget getParent() {
		return parent;
	}

	public ArrayList getChildren() {
		return children;
	}

	/** Adds after every child of the same or a lower z-order. */
	public void addChild(Renderable child) {
		Widget w = (Widget) child;
		synchronized (children) {
			// A child that belongs to another parent is detached from it first.
			if (w.parent != null && w.parent != this) {
				w.parent.removeChild(w, false);
			}
			// Removing first means re-adding a child moves it instead of duplicating it.
			children.remove(w);
			int at = children.size();
			// Steps back past higher z-orders only: with children at z [0, 2, 2, 5], adding z 2
			// inserts at index 3.
			while (at > 0 && ((Widget) children.get(at - 1)).zOrder > w.zOrder) {
				at--;
			}
			children.add(at, w);
			w.parent = this;
		}
	}

	/** Detaches the child; with release its GL resources are freed too. */
	public void removeChild(Renderable child, boolean release) {
		Widget w = (Widget) child;
		synchronized (children) {
			// A widget that is not a child is left alone.
			if (!children.remove(w)) {
				return;
			}
			w.parent = null;
		}
		if (release) {
			// Released outside the lock, with whatever GL the engine holds, which may be null.
			w.release(GameEngine.getInstance().getGL());
		}
	}

	/** Depth-first search of the subtree below this widget. */
	public Widget findChild(String name) {
		for (Object o : snapshot()) {
			Widget w = (Widget) o;
			// A null name argument throws NullPointerException; names default to the empty string.
			if (name.equals(w.getName())) {
				return w;
			}
			Widget found = w.findChild(name);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	final Object[] snapshot() {
		synchronized (children) {
			return children.toArray();
		}
	}

	/** Draws this widget alone; children are painted by the engine after it. */
	public void draw(GL10 gl) {
	}

	/** For widgets kept outside the tree: steps their tweens and update, then draws them. */
	public void render(GL10 gl) {
		// Draws only this widget, with no scaling, tint or children.
		stepTweens();
		update();
		draw(gl);
	}

	/** Called once a frame. */
	public void update() {
	}

	/** Frees the GL resources of the subtree and lets go of the children. */
	public void release(GL10 gl) {
		// Each child's subtree is freed before the child is detached.
		for (Object o : snapshot()) {
			((Widget) o).release(gl);
			removeChild((Widget) o, false);
		}
	}

	public boolean onTouchDown(float x, float y) {
		return passTouch(MotionEvent.ACTION_DOWN, x, y);
	}

	public boolean onTouchMove(float x, float y) {
		return passTouch(MotionEvent.ACTION_MOVE, x, y);
	}

	public boolean onTouchUp(float x, float y) {
		return passTouch(MotionEvent.ACTION_UP, x, y);
	}

	/** Offers a touch (0 down, 1 up, 2 move) to the children, top-most first; a modal widget keeps it. */
	private boolean passTouch(int action, float x, float y) {
		for (Object o : reversedTouchTargets()) {
			Widget w = (Widget) o;
			if (action == MotionEvent.ACTION_DOWN ? w.onTouchDown(x, y) : action == MotionEvent.ACTION_UP ? w.onTouchUp(x, y) : w.onTouchMove(x, y)) {
				return true;
			}
		}
		// When no child used the touch, a visible modal widget keeps it anyway. This holds even
		// when it is untouchable and its children got nothing.
		return modal && visible;
	}

	/** Visible children, top-most first; none while this widget is hidden or not touchable. */
	private Object[] reversedTouchTargets() {
		// An empty result means no child sees the touch.
		if (!visible || !touchable) {
			return new Object[0];
		}
		Object[] all = snapshot();
		ArrayList targets = new ArrayList();
		for (int i = all.length - 1; i >= 0; i--) {
			if (((Widget) all[i]).visible) {
				targets.add(all[i]);
			}
		}
		return targets.toArray();
	}

	/**
	 * Scales both axes towards target by step a frame; when it gets there the animation listener
	 * hears id.
	 */
	public void animateScale(int id, float target, float step) {
		scaleId = id;
		scaleTarget = target;
		// The sign of the step is dropped; the direction comes from comparing the current scale
		// with the target.
		scaleStep = Math.abs(step);
		scaling = true;
	}

	public void setAnimationListener(IntListener listener) {
		animationListener = listener;
	}

	/** Glides towards (x, y), covering 1/speed of the remaining way each frame. */
	public void moveTo(float x, float y, float speed) {
		moveX = x;
		moveY = y;
		// The speed is at least 1. From 0 to 100 at speed 4, the steps go 25, 43.75 and so on,
		// snapping to 100 once within 0.5. Speed 1 arrives in one frame.
		moveSpeed = Math.max(1, speed);
		moving = true;
	}

	final void stepTweens() {
		if (moving) {
			float dx = moveX - x, dy = moveY - y;
			if (Math.abs(dx) < 0.5f && Math.abs(dy) < 0.5f) {
				moving = false;
				setPosition(moveX, moveY);
			} else {
				setPosition(x + dx / moveSpeed, y + dy / moveSpeed);
			}
		}
		if (scaling) {
			// The magnitude of scaleY is the current value for both axes; scaleX keeps its sign,
			// and a zero scaleX counts as positive.
			float current = Math.abs(scaleY);
			float next = current < scaleTarget ? Math.min(scaleTarget, current + scaleStep)
					: Math.max(scaleTarget, current - scaleStep);
			scaleX = Math.signum(scaleX == 0 ? 1 : scaleX) * next;
			scaleY = next;
			// Exact equality is reliable because min and max clamp next to the target.
			if (next == scaleTarget) {
				scaling = false;
				if (animationListener != null) {
					animationListener.onProgress(scaleId);
				}
			}
		}
	}

	/** One frame of the subtree: tweens, update, then the children; none once a tween removed it. */
	final void step() {
		// A tween listener or update may remove this widget; with no parent afterwards, the rest
		// of the step is skipped. Root widgets such as scenes always continue.
		Widget before = parent;
		stepTweens();
		if (before != null && parent == null) {
			return;
		}
		update();
		if (before != null && parent == null) {
			return;
		}
		for (Object o : snapshot()) {
			((Widget) o).step();
		}
	}

	/** Draws the subtree when visible, scaled around the pivot and tinted. */
	final void paint(GL10 gl) {
		if (!visible) {
			return;
		}
		// The matrix is pushed only when scaled, so unscaled widgets cost no matrix work.
		boolean scaled = scaleX != 1 || scaleY != 1;
		if (scaled) {
			float px = pivotSet ? pivotX : x, py = pivotSet ? pivotY : y;
			gl.glPushMatrix();
			gl.glTranslatef(px, py, 0);
			// The magnitude of scaleX is used, so a negative scaleX does not mirror here.
			gl.glScalef(Math.abs(scaleX), scaleY, 1);
			gl.glTranslatef(-px, -py, 0);
		}
		// Premultiplied color, matching the GL_ONE blend set in GameEngine: alpha 0.5 gives (0.5,
		// 0.5, 0.5, 0.5) for white.
		float a = alpha * tintAlpha;
		gl.glColor4f(red * a, green * a, blue * a, a);
		draw(gl);
		for (Object o : snapshot()) {
			((Widget) o).paint(gl);
		}
		// Resets to opaque white after the subtree, so the next draw starts untinted.
		gl.glColor4f(1, 1, 1, 1);
		if (scaled) {
			gl.glPopMatrix();
		}
	}
}
