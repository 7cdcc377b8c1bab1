/*
 * Renders wrapped text into a bitmap, uploads it as a texture and draws it through an ImageSprite
 * at the label's position. setText splits the text into lines at '|' and wherever the next
 * character would reach the label's width, skips colour tags, and records colour runs in runs. The
 * whole bitmap is painted in the label's single colour. Touch handlers record the press position
 * and a velocity from the drag distance, and update decays that velocity by a tenth per call while
 * idleTime is positive.
 */
package jjx.game.commn;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import java.util.Vector;

import javax.microedition.khronos.opengles.GL10;

import jjx.game2d.GameEngine;
import jjx.game2d.Texture;
import jjx.game2d.Widget;

public final class TextLabel extends Widget {
	private String text;
	private int pageCount;
	private float velocity;
	private float touchY;
	private long pressTime, idleTime;
	private int color=0xff000000;
	private TextPainter font;
	public float textHeight;
	private float pressY;
	private String[] lines;
	private ImageSprite sprite;
	/**
	 * Colour runs, four entries each: line index, 0 for a start or 1 for an end, character
	 * position, colour.
	 */
	private Vector runs;
	
	public TextLabel(float x, float y, float w, float h){
		font = new TextPainter(22);
		runs = new Vector();
		setX(x);
		setY(y);
		setDimensions(w,h);
	}

	/**
	 * Drops the first two characters and reads the rest as hex; "0xFF0000" gives 0xFF0000, which
	 * callers make opaque red. Empty input gives opaque white.
	 */
	private static int parseColor(String color){
		
		if(color.length()==0)return 0xffffffff;
		
		color=color.substring(2,color.length());
		
		return Integer.parseInt(color,16);
	}
	
	/**
	 * Alpha is forced to opaque: 0x00FF00 becomes 0xFF00FF00.
	 */
	public final void setColor(int color) {
		this.color = color;
		this.color|=0xff000000;
	}
	

	
	public final void setText(String string) {
		this.text = string;
		float wrap = getSize().width;
		// Null or empty text is one blank line.
		String[] lines = {""};
		if(text==null||text.equals(""))System.out.println("string is null");
		else{
			// lineWidth: pixel width of the current line, length: characters on it, skip: tag characters still to skip
			int lineWidth=0,length=0,skip=0;
			String color=null;
			runs.removeAllElements();
			StringBuffer sb = new StringBuffer();
			Vector strings = new Vector();
			// The loop looks ahead at i+1 where there is a next character, so a '>' or '|' at the
			// end is read as a marker too.
			for(int i=0;i<text.length();i++){
				
				if(text.charAt(i)=='|'){
					
					strings.addElement(sb.toString());
					sb.delete(0, sb.length());
					lineWidth=0;
					length=0;
					continue;
					
				}
				
				if(text.charAt(i)!='>'){
				
					if(text.charAt(i)=='<'){
						// A tag is '<' followed by eight characters; skip 9 drops all of them from
						// the text, counting down once on this character and once on each of the
						// eight.
						color=text.substring(i+1,i+9);
						runs.addElement(new Integer(strings.size()));
						runs.addElement(new Integer(0));
						runs.addElement(new Integer(length));
						runs.addElement(parseColor(color) | 0xff000000);
						skip=9;
					}
					if(skip==0){
						sb.append(text.charAt(i));
						
						lineWidth+=font.measureChar(text.charAt(i));
						
						length++;
					}else {
						skip--;
					}
					
						// Wraps before a character that would bring the line to the width: with
						// width 100, a line at 90 and a next character 12 wide, 102 ends the line.
						// No wrap happens inside a tag or just before one.
						if(i+1<text.length()&&text.charAt((i+1))!='<'&&skip==0&&lineWidth+font.measureChar(text.charAt((i+1)))>=wrap){
							strings.addElement(sb.toString());
							sb.delete(0, sb.length());
							length=0;
							lineWidth=0;
						}
				
				}else{
					// '>' ends a colour run; when a wrap has just emptied the current line, the
					// end is placed at the close of the previous line.
					if(length==0){
						runs.addElement(new Integer(strings.size()-1));
						runs.addElement(new Integer(1));
						runs.addElement(new Integer(((String)strings.elementAt(strings.size()-1)).length()));
						runs.addElement(parseColor(color) | 0xff000000);
					}else{
						runs.addElement(new Integer(strings.size()));
						runs.addElement(new Integer(1));
						runs.addElement(new Integer(length));
						runs.addElement(parseColor(color) | 0xff000000);
					}
				}
			
			}
			strings.addElement(sb.toString());
			
			lines=new String[strings.size()];
			for(int i=0;i<strings.size();i++){
				lines[i]=(String)strings.elementAt(i);
				
			}
			
		}
		this.lines = lines;
		// pageCount is whole pages only: text 250 high in a label 100 high gives 2.
		this.textHeight = lines.length *font.getLineHeight();
		this.pageCount = (int) (textHeight / getSize().height);
		Bitmap bitmap = Bitmap.createBitmap((int) getSize().width, (int) textHeight, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(0x00000000);
		Canvas canvas = new Canvas(bitmap);
		
		font. enableAntiAlias();

		font.setColor(color);

		for(int i = 0;i<lines.length;i++){
				// The baseline is offset by the ascent so the first line's top sits at y 0, and
				// each later line drops one line height.
				canvas.drawText(lines[i], 0, -font.getFontMetrics().ascent+(font.getLineHeight()*i), font.getPaint());
		}
		
		Texture texture = new Texture(bitmap);
		texture.load();
		// Releasing the old sprite also releases its texture, so each setText frees the previous
		// upload.
		if(sprite!=null)sprite.release(GameEngine.getInstance().getGL());
		sprite = new ImageSprite("",texture);
		
	}

	@Override
	public final void draw(GL10 gl) {
		if(sprite!=null){
			sprite.setTint(1,1,1,1);
			// The sprite follows the label's position on every draw.
			sprite.setX(getX());
			sprite.setY(getY());
			sprite.render(gl);
		}
		
		
	
	}

	public final void setFont(TextPainter font) {
		this.font = font;
	}

	@Override
	public final boolean onTouchDown(float x, float y) {
		if (x > getX() && x < (getX() + getSize().width)) {
			if (y > getY() && y < (getY() + getSize().height)) {
				this.touchY = y;
				pressY = y;
			}
		}
		idleTime = 0;
		pressTime = System.currentTimeMillis();
		return false;
	}

	@Override
	public final void update() {
		
		if(idleTime >0&& velocity != 0)
			velocity=velocity*9/10;
	}

	@Override
	public final boolean onTouchMove(float x, float y) {
		if (x > getX() && x < (getX() + getSize().width)) {
			if (y > getY() && y < (getY() + getSize().height)) {
				this.touchY = y;
			}
		}

		return false;
	}

	@Override
	public final void release(GL10 gl) {
		if(sprite!=null)sprite.release(gl);
	}

	@Override
	public final boolean onTouchUp(float x, float y) {
		if(pressY != 0){
			// Velocity is the distance from the press to the release; a press exactly at y 0 is
			// treated as no press.
			velocity = y - pressY;
			
		}
		
  	return false;
	}
}
