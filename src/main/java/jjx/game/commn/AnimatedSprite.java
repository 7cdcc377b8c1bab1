/*
 * Draws an animated sprite whose frames are built from rectangular cells of one or more textures,
 * using tables that the scene keeps under the sprite's name. loadData copies the cell, frame and
 * frame-table arrays from scene.spriteTable and matches their image names to textures in
 * scene.spriteImages. update calls advanceFrame, which steps a column through the current action's
 * row of frameTable. draw then renders every part of the selected frame at the widget position,
 * shifted by the camera offset unless makeStatic was called. Nothing is drawn until advanceFrame
 * or setFrameIndex has chosen a row and column.
 */
package jjx.game.commn;

import android.graphics.Rect;

import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

import jjx.game.scene.BaseMapScene;
import jjx.game.scene.NamedTexture;
import jjx.game.scene.ObjectDef;
import jjx.game2d.Camera;
import jjx.game2d.Display;
import jjx.game2d.Texture;
import jjx.game2d.Widget;

public class AnimatedSprite extends Widget{

	/**
	 * row and col select frameTable[row][col]; row -1 means no frame has been chosen yet, and draw
	 * returns early while it or col is negative.
	 */
	public int row=-1, col, currentFrame, action, previousAction=-1, actionTick;

	/**
	 * Fifth element of the sprite's table entry, set only when that entry has exactly five
	 * elements.
	 */
	public int meta[][];

	public BaseMapScene scene;

	private int tick;
	private int width, height;

	public Texture[] images;
	/**
	 * Each cell row is read as texture index, u, v, width, height.
	 */
	private int[][] cellData;
	/**
	 * frameData[n] lists the parts of frame n, each read as cell index, x scale, rotation in
	 * degrees, opacity 0 to 255, x offset, y offset.
	 */
	private int[][][] frameData;
	private int[][] frameTable;
	/**
	 * Ticks to wait per row before the next column; a new array is all 0, which steps on every
	 * call.
	 */
	private int[] frameDurations;
	public String[] names;

	public boolean paused;
	private boolean looping = true;

    public AnimatedSprite() {

    }

    public float offsetY;

	/** when set, positions are used as they are instead of being offset by the camera */
	private boolean ignoresCamera;
    private float contentWidth, contentHeight;
    private int direction;


    public AnimatedSprite(String name,BaseMapScene scene){
    	loadData(name,scene);
    }

    private void loadData(String name, BaseMapScene scene){
    	
        setName(name);
    	
		ArrayList list=(ArrayList)scene.spriteTable.get(name);

		if(list.size()>0){

			cellData=(int[][])list.get(0);

			frameData=(int[][][])list.get(1);

			frameTable=(int[][])list.get(2);

			frameDurations=new int[frameTable.length];
			names=(String[])list.get(3);

			images=new Texture[names.length];

			// Names with no matching texture stay null and draw skips their parts; when several
			// textures share a name, the last one wins.
			for(int i=0;i<scene.spriteImages.size();i++){

				NamedTexture imageData=(NamedTexture)scene.spriteImages.get(i);

				for(int n=0;n<names.length;n++){
					if(imageData.name.equals(names[n])){
						images[n]=imageData.texture;
					}
				}
			}

			if(list.size()==5){

				meta=(int[][])list.get(4);

			}
			// row starts at -1, so this runs only when load() is called after a frame was chosen.
			// The minimum starts at 0, so the extent always includes the origin. Example: parts at
			// x -10 (width 20) and x 5 (width 30) give contentWidth 45.
			if(col>=0&&row>=0){
				int n=frameTable[row][col];

				int minx=0;
				int miny=0;
				int maxx=0;
				int maxy=0;

				for(int i=0;i<frameData[n].length;i++){
					int f=frameData[n][i][0];

					int fx=frameData[n][i][4];
					int fy=frameData[n][i][5];

					minx=Math.min(minx,fx);
					miny=Math.min(miny,fy);

					int fw=cellData[f][3];
					int fh=cellData[f][4];
					maxx=Math.max(maxx,fx+fw);
					maxy=Math.max(maxy,fy+fh);
				}
				contentWidth=maxx-minx;
				contentHeight=maxy-miny;
			}
        }else {
            System.out.println(getClass().getSimpleName()+"  "+getName()+"   not exit");
        }

        // The scene is stored even when the entry is empty.
        this.scene=scene;
    }

	/**
	 * advanceFrame resets col to -1 when the row changes, so a new action starts at column 0.
	 */
	public final void setAction(int action){
		previousAction=this.action;
		this.action=action;
		this.actionTick = 0;
	}

	public final void setFrameDuration(int rowIndex, int duration){
		frameDurations[rowIndex]=duration;
	}

	public final void load(String fname, BaseMapScene scene){
        loadData(fname,scene);
    }

    @Override
    public void draw(GL10 gl){
    	try{
			if(!isVisible()||row<0||col<0)return;

			int n;
			try{
			    // An index outside frameTable gives -1, which draws nothing.
			    n =frameTable[row][col];
			}catch(Exception e){
			    n = -1;
			}
  			if(n >= 0){
  				int len = 0;
  				if(frameData!=null){
  					len = frameData[n].length;
  				}
  				for(int i =0; i<len; i++){
  					int f = frameData[n][i][0];
  					int t = cellData[f][0];
  					if(images[t]==null)continue;
  					int  xm = frameData[n][i][1];
  					int r = frameData[n][i][2];
  					int o = frameData[n][i][3];
  					float x = frameData[n][i][4];
  					float y = frameData[n][i][5];
  					float u = cellData[f][1];
  					float v = cellData[f][2];
  					float w = cellData[f][3];
  					float h = cellData[f][4];

                  float drawX, drawY;
                  if(ignoresCamera) {
                      drawX = getX()+x;
                      drawY = getY()+y;
                  }
                  else {
                      drawX = getX()+x- Camera.getInstance().getOffsetX();
                      drawY = getY()+y- Camera.getInstance().getOffsetY();
                  }

                  // Parts entirely off the screen are skipped.
                  if(drawX +w<0||drawX >Display.screenWidth)continue;
                  if(drawY +h<0||drawY >Display.screenHeight)continue;

  					if(o!=255){
  						// The opacity scales all four colour channels by o/255; o 128 gives about
  						// 0.502. White is restored after the part so later draws are unaffected.
  						float ov = 0.003921569f *o;
  						gl.glColor4f(ov,ov,ov,ov);
  					}
  					// The flag passed to the texture is false when the widget has scale x -1.
  					boolean unmirrored = getScaleX() !=-1.0f;
  					if(r==0&&xm==1){
						images[t].draw(gl,drawX, drawY, u, v, w, h,unmirrored);
  					}

					else{
                        // Mirroring by xm and rotating by r happen about the part's centre, so the
                        // part stays in place.
                        float cx = drawX +w/2;
                        float cy = drawY +h/2;
						gl.glPushMatrix();
  						gl.glTranslatef(cx,cy,0);
  						gl.glScalef(xm, 1, 1);
  						gl.glRotatef(r, 0, 0, 1);
  						gl.glTranslatef(-cx,-cy,0);
						images[t].draw(gl,drawX, drawY, u, v, w, h,false);
  						gl.glPopMatrix();
  					}
  					if(o!=255){
  						gl.glColor4f(1,1,1,1);
  					}
  				}
			}
		}catch(Exception e){
		e.printStackTrace();
		}
    }

	public final void applyDef(ObjectDef objectDef) {
		this.setOriginY(objectDef.originY);
		this.setX(objectDef.x);
		this.setY(objectDef.y);
		// A hit size the map leaves unset (0) is the extent of the sprite's first frame.
		if(objectDef.width==0&&objectDef.height==0&&frameTable!=null&&frameTable.length>0&&frameTable[0].length>0){
			int[] extent=frameExtent(frameTable[0][0]);
			objectDef.width=extent[0];
			objectDef.height=extent[1];
		}
		this.setSize(objectDef.width,objectDef.height);
		this.setAction(objectDef.animation);
		direction = objectDef.direction;
		// Direction 1 mirrors horizontally. A non-zero hidden value makes the sprite invisible.
		if(direction ==1)this.setScaleX(-1);
		this.setVisible(objectDef.flags==0);
		this.setTag(objectDef.id);
	}

	/**
	 * Width and height of the box from the origin over every part of frame n, like loadData's.
	 */
	private int[] frameExtent(int n){
		int minx=0, miny=0, maxx=0, maxy=0;
		for(int i=0;i<frameData[n].length;i++){
			int f=frameData[n][i][0];
			minx=Math.min(minx,frameData[n][i][4]);
			miny=Math.min(miny,frameData[n][i][5]);
			maxx=Math.max(maxx,frameData[n][i][4]+cellData[f][3]);
			maxy=Math.max(maxy,frameData[n][i][5]+cellData[f][4]);
		}
		return new int[]{maxx-minx, maxy-miny};
	}

	/** Whether update plays the action's row over and over (the default) or stops on its last frame. */
	public final void setLooping(boolean looping){
		this.looping = looping;
	}

    /**
     * tick is compared before it is incremented, so the column steps once every duration+1 calls:
     * duration 2 steps on calls 3, 6, 9. Returns true when stepping past the row's end, where
     * looping wraps to column 0 and otherwise holds the last column. Exceptions, such as a row
     * index outside frameDurations, are printed and give false.
     */
    public final boolean advanceFrame(int rowIndex, boolean loop){
    	boolean done=false;
  		try{

			if(tick++ >=frameDurations[rowIndex]){
				if(rowIndex!=row)col=-1;
				tick=0;
				++col;
				row=rowIndex;
				if(col>frameTable[row].length-1){
					col=loop ? 0 :frameTable[row].length-1;
					currentFrame=col;
					done = true;
				}else{
					currentFrame=col;
				}
  		}
  		}catch(Exception e){
  			e.printStackTrace();
  		}
  		return done;
    }

	@Override
	public void update() {
	    // Animation advances before the paused check, so paused skips only the pivot update.
	    advanceFrame(action, looping);

		if(paused)return;

		// The pivot is the screen position raised by half the height.
		if(!ignoresCamera)setPivot(getX()- Camera.getInstance().getOffsetX(),getY()- Camera.getInstance().getOffsetY()-height/2);
        else setPivot(getX(),getY()-height/2);

	}

	/**
	 * returns the bounding rectangle, centred horizontally on the position and ending at it vertically
	 * @return
	 */
	public Rect getBounds(){
		// Example: x 100, y 200, width 40, height 60 give left 80, top 140, right 120, bottom 200.
		return new Rect((int)(getX()-width/2),(int)(getY()-height),(int)(getX()+width/2),(int)(getY()));
	}

	public final void setSize(int width, int height){
		this.width = width;
		this.height = height;
	}

	public final void setFrameIndex(int rowIndex, int frameIndex){
		this.row = rowIndex;
		this.col = frameIndex;
	}

    public final int getWidth(){
    	return width;
    }
    /**
     * Works like draw but always uses the plain position with no camera offset and always passes
     * true for unflipped parts.
     */
    public final void drawAll(GL10 gl) {

    	try{
			if (!isVisible() || row < 0 || col < 0)return;

			int n = frameTable[row][col];

			if (n < 0) return;

			int len = 0;
			if (frameData != null)
				len = frameData[n].length;

			for (int i = 0; i < len; i++) {

				int f = frameData[n][i][0];
				int t = cellData[f][0];
				if (images[t] == null)continue;
				int xm = frameData[n][i][1];
				int r = frameData[n][i][2];
				int o = frameData[n][i][3];
				int xo = frameData[n][i][4];
				int yo = frameData[n][i][5];
				int u = cellData[f][1];
				int v = cellData[f][2];
				int w = cellData[f][3];
				int h = cellData[f][4];

				float drawX = getX() + xo;
				float drawY = getY() + yo;

				if (drawX + w < 0 || drawX > Display.screenWidth)continue;
				if (drawY + h < 0 || drawY > Display.screenHeight)continue;

				if (o != 255) {
					float ov = 0.003921569f * o;
					gl.glColor4f(ov, ov, ov, ov);
				}

				if (r == 0 && xm == 1) {
					images[t].draw(gl, drawX, drawY, u, v, w, h, true);

				} else {
					float cx = drawX + w / 2;
					float cy = drawY + h / 2;
					gl.glPushMatrix();
					gl.glTranslatef(cx, cy, 0);
					gl.glScalef(xm, 1, 1);
					gl.glRotatef(r, 0, 0, 1);
					gl.glTranslatef(-cx, -cy, 0);
					images[t].draw(gl, drawX, drawY, u, v, w, h, false);

					gl.glPopMatrix();
				}
				if (o != 255) {
					gl.glColor4f(1, 1, 1, 1);
				}

			}
		}catch(Exception e){
    		e.printStackTrace();
		}
	}

	@Override
	public final float getY() {
		// offsetY is added to every read of y, so draw, bounds and pivot all include it.
		return super.getY()+offsetY;
	}

	public final int getHeight() {
		return height;
	}

	@Override
	public final void release(GL10 gl) {
		super.release(gl);
		// Textures in images are kept; after this, draw finds the frameTable lookup failing and
		// draws nothing.
		frameTable = null;
		frameData= null;
		cellData = null;
		meta = null;
	}
    /**
     * Switches draw and update to screen coordinates for good.
     */
    public final void makeStatic(){
        ignoresCamera = true;
    }
}
