/*
 * Scrolls a scene vertically by dragging, with a fling after release and a spring back when pulled
 * past either end. Each touch move shifts the panel's y and that of its children, grandchildren
 * and great-grandchildren by the finger's movement; deeper widgets are not moved. onTouchUp turns
 * the travel and press duration into a velocity, and update, which does nothing while dragging,
 * either pulls an overshoot back into range or applies and decays that velocity. viewHeight must
 * have been set by setArea before any scrolling.
 */
package jjx.game.commn;

import android.graphics.Rect;

import java.util.ArrayList;

import jjx.game2d.Scene;
import jjx.game2d.Widget;

public final class ScrollPanel extends Scene {

	private float touchY, dragDelta;
	private float contentMargin;
	private long pressTime;
	/**
	 * Step in pixels per update for pulling back an overshoot, lowered by decay on each step.
	 */
	private float friction = 30;
	private boolean dragging;
	private ImageSprite content;
	private float lastTouchY;
	private boolean pressed;
	private float velocity;
	private int decay;

	
	/**
	 * Moves content against the scroll, scaled by the view-to-panel height ratio: panel height
	 * 1000, view 500 and delta 20 move it up by 10. It is kept between its origin y and origin
	 * plus height less contentMargin.
	 */
	private void scrollContent(float deltaY){
		
		if(content!=null){
		if(getSize().height>viewHeight){
			content.setY(content.getY() - (viewHeight*deltaY) / getSize().height);
			if(content.getY()<content.getOriginY()){
				content.setY(content.getOriginY());
			}
			if(content.getY()>content.getOriginY()+content.getSize().height-contentMargin){
				content.setY(content.getOriginY()+content.getSize().height-contentMargin);
			}
		}
		}
		
	}

	@Override
	public final void setArea(Rect rect) {
		super.setArea(rect);
		// These dimensions must be set before update or scrollContent use viewHeight.
		viewHeight = getArea().bottom-getArea().top;
		viewWidth = getArea().right-getArea().left;
	}

	

	private int viewHeight, viewWidth;

	/** Stops any fling or drag and puts the panel back at the top (y 0). */
	public final void resetScroll() {
		velocity = 0;
		dragging = false;
		setY(0);
	}

	@Override
	public final boolean onTouchDown(float x, float y) {
		if (x < getArea().left||x>getArea().right)return false;
		if (y < getArea().top||y>getArea().bottom)return false;
		super.onTouchDown(x, y);
		this.dragDelta = y;
		dragging = true;
		pressTime = System.currentTimeMillis();
		touchY = y;
		lastTouchY = y;
		pressed = true;
		// Returning false leaves the event unconsumed.
		return false;
	}

	@Override
	public final void update() {
		
		if(dragging)return;
		
		// The panel was pulled down past the top. Current positions are saved as origins first so
		// a clamp can place every child at its origin plus the panel's actual net shift. Example
		// with friction 30: y 50 becomes 20, then -10, clamped to 0.
		if(getY()>0){
			velocity=0;
			setOriginY(getY());
			for(Widget child:(ArrayList<Widget>)getChildren()){
				child.setOriginY(child.getY());
				for(Widget grandchild:(ArrayList<Widget>)child.getChildren()){
					grandchild.setOriginY(grandchild.getY());
					for(Widget greatGrandchild:(ArrayList<Widget>)grandchild.getChildren()){
						greatGrandchild.setOriginY(greatGrandchild.getY());
					}
				}
			}
			friction-=decay;
			setY(getY()-friction);
			
			for(Widget child:(ArrayList<Widget>)getChildren()){
				child.setY(child.getY()-friction);
				for(Widget grandchild:(ArrayList<Widget>)child.getChildren()){
					grandchild.setY(grandchild.getY()-friction);
					for(Widget greatGrandchild:(ArrayList<Widget>)grandchild.getChildren()){
						greatGrandchild.setY(greatGrandchild.getY()-friction);
					}
				}
			}
			if(getY()<0){
				setY(0);
				float dy = getY()-getOriginY();
				for(Widget child:(ArrayList<Widget>)getChildren()){
					child.setY(child.getOriginY()+dy);
					for(Widget grandchild:(ArrayList<Widget>)child.getChildren()){
						grandchild.setY(grandchild.getOriginY()+dy);
						for(Widget greatGrandchild:(ArrayList<Widget>)grandchild.getChildren()){
							greatGrandchild.setY(greatGrandchild.getOriginY()+dy);
						}
					}
				}
			}
			return;
		}
		
		// The lowest allowed y is minus the overflow of content over the view: height 1200 and
		// view 800 give -400. A panel no taller than its view has 0 as its limit.
		if(getY()<(getSize().height-viewHeight>0 ?-(getSize().height-viewHeight):0)){
			velocity=0;
			setOriginY(getY());
			for(Widget child:(ArrayList<Widget>)getChildren()){
				child.setOriginY(child.getY());
				for(Widget grandchild:(ArrayList<Widget>)child.getChildren()){
					grandchild.setOriginY(grandchild.getY());
					for(Widget greatGrandchild:(ArrayList<Widget>)grandchild.getChildren()){
						greatGrandchild.setOriginY(greatGrandchild.getY());
					}
				}
			}

			friction-=decay;
			setY(getY()+friction);
			
			for(Widget child:(ArrayList<Widget>)getChildren()){
				child.setY(child.getY()+friction);
				for(Widget grandchild:(ArrayList<Widget>)child.getChildren()){
					grandchild.setY(grandchild.getY()+friction);
					for(Widget greatGrandchild:(ArrayList<Widget>)grandchild.getChildren()){
						greatGrandchild.setY(greatGrandchild.getY()+friction);
					}
				}
			}

			if(getY()>(getSize().height-viewHeight>0 ?-(getSize().height-viewHeight):0)){


				setY(getSize().height-viewHeight>0 ?-(getSize().height-viewHeight):0);
				float dy = getY()-getOriginY();
			
				for(Widget child:(ArrayList<Widget>)getChildren()){
					child.setY(child.getOriginY()+dy);
					for(Widget grandchild:(ArrayList<Widget>)child.getChildren()){
						grandchild.setY(grandchild.getOriginY()+dy);
						for(Widget greatGrandchild:(ArrayList<Widget>)grandchild.getChildren()){
							greatGrandchild.setY(greatGrandchild.getOriginY()+dy);
						}
					}
				}

			}
			return;
		}

		// Flinging only happens when the panel is taller than its view. The velocity loses 1 per
		// update, so 5 moves by 5, 4, 3, 2, 1 and stops.
		if(getSize().height>viewHeight){
			if(velocity==0)return;
			for(Widget child:(ArrayList<Widget>)getChildren()){
				child.setY(child.getY()+velocity);
				for(Widget grandchild:(ArrayList<Widget>)child.getChildren()){
					grandchild.setY(grandchild.getY()+velocity);
					for(Widget greatGrandchild:(ArrayList<Widget>)grandchild.getChildren()){
						greatGrandchild.setY(greatGrandchild.getY()+velocity);
					}
				}
			}

			setY(getY()+velocity);
			scrollContent(velocity);
	
			velocity = velocity<0 ? velocity+1 : velocity-1;
			if (Math.abs(velocity)<0.005f)velocity = 0;
		}
	}

	@Override
	public final boolean onTouchMove(float x, float y) {
		if (x < getArea().left||x>getArea().right){
			// Leaving the area ends the drag, and pressTime becomes the press duration, which
			// onTouchUp then uses unchanged.
			if(dragging)pressTime = System.currentTimeMillis()-pressTime;
			dragging = false;
			touchY = y-touchY;
			return false;
		}
		if (y < getArea().top||y>getArea().bottom){
			if(dragging)pressTime = System.currentTimeMillis()-pressTime;
			dragging = false;
			touchY = y-touchY;
			return false;
		}

		if (dragging) {

			super.onTouchMove(x, y);
			// dragDelta holds the previous y, so this gives the movement since the last event, and
			// it is reset to y afterwards.
			dragDelta = y - dragDelta;

			for (Widget child : (ArrayList<Widget>) getChildren()) {
				child.setY(child.getY() + dragDelta);
				for (Widget grandchild : (ArrayList<Widget>) child.getChildren()) {
					grandchild.setY(grandchild.getY() + dragDelta);
					for (Widget greatGrandchild : (ArrayList<Widget>) grandchild.getChildren()) {
						greatGrandchild.setY(greatGrandchild.getY() + dragDelta);
					}
				}
			}

			setY(getY() + dragDelta);

			scrollContent(dragDelta);

			dragDelta = y;
		}
		return false;
	}

	@Override
	public final boolean onTouchUp(float x, float y) {

		super.onTouchUp(x, y);
		touchY = y - touchY;

		// lastTouchY becomes the total travel since touch down. A fling starts only after more
		// than 5 px of travel and when not already moving. 3500 divided by the press duration in
		// ms is integer division: 700 ms gives 5, and over 3500 ms gives 0. A finger that slid out
		// of the area ended the drag there, and pressTime already holds the duration up to then.
		lastTouchY = y -lastTouchY;
		if(pressed&&Math.abs(lastTouchY)>5&&velocity==0){
			if(dragging)pressTime = System.currentTimeMillis()-pressTime;
			velocity = lastTouchY<0 ? -(3500/pressTime) : (3500/pressTime);
		}
		dragging = false;
		pressed = false;
		return false;
	}


}
