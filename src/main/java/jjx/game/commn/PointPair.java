/*
 * Holds two points together with public tag and value integers for callers to use.
 */
package jjx.game.commn;

import android.graphics.Point;

/**
 * a pair of points
 */
public final class PointPair {
	public int tag;
	public int value;
	public Point from;
	public Point to;
	
	
	public PointPair(Point from,Point to){
		this.from = from;
		this.to = to;
	}
	
}
