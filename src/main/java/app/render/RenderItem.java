package app.render;

import android.graphics.Canvas;

import com.util.Renderer;

/*渲染项目：坐标、类别及图片ID*/
public final class RenderItem {
	
	/*渲染项目的x坐标和y坐标*/
	 private float x;
	 private float y;
	 
	/*渲染项目的类别*/
	 private short type;
	 /*渲染项目的图片ID，没有则为0*/
	 private int[] values=null;
	/*渲染项目的绘制宽度*/
	private int drawWidth;
	/*标记*/
	 private boolean flagged=false;
	 private byte index=0;
	 /*是否可见*/
	 public boolean visible=false;
	private int 	drawHeight;	
	/**
	 * This constructor leaves values null, so getValue and release find no array until the
	 * six-argument constructor is used.
	 */
	public RenderItem(){
		
	}
    /**
     * 构造一个渲染项目
     * @param x x坐标
     * @param y y坐标
     */
    public RenderItem(float x, float y,short type,int v,int v2,int v3) {
    	 this.type = type;
        this. x = x;
        this.y = y;
        this.flagged = false;
        this.index=0;
        // values is always null while a constructor runs, so a new three-slot array is always made
        // here.
        if(this.values==null){
        	this.values=new int[3];
        }
    	this.values[0]=v;
    	this.values[1]=v2;
    	this.values[2]=v3;
    }
 
    
	/**
	 * Nothing is drawn for rid 0; passing size 0,0 leaves the drawn size to Renderer.
	 */
	public static void drawItem(Canvas canvas,int rid,float x,float y) {
		if(rid!=0){
		 Renderer.getInstance().drawImage(rid, x, y,(short)0,(short)0,canvas);
		}
	}
	
	public final float getX(){
		return x;
	}
	
	public final void setIndex(byte index1) {

		this.index=index1;
		
	}

	public final void setFlagged(boolean b) {
		  flagged = b;
		
	}

	public final float getY() {
		return y;
	}

	public final int getDrawWidth() {
		return drawWidth;
	}

	public final int getDrawHeight() {
		return drawHeight;
	}

	public final void resetDrawWidth() {
		drawWidth = 245;
	}

	public final void resetDrawHeight() {
		drawHeight = 90;
	}

	/*索引越界时取第一个值*/
	public final int getValue() {
		// index is a byte, so only values 0 to 2 select their own slot; any index of 3 or more
		// falls back to slot 0.
		return index>=values.length? values[0] :values[index];
	}

	public final short getType() {
		
		return type;
	}
	public final byte getIndex(){
		return index;
		
	}

	public final boolean isFlagged() {
		return flagged; 
	}

	  /**
     * 释放资源
     *
     */
    public final void release() {
    	if(values!=null) {
    		int i = 0;
    		for (byte len = (byte) values.length; i < len; ++i) {
    			if(values[i]!=0){
    		        values[i] = 0;
    			}
    		}

    		values = null;
    	} 
    }
   

	/** The width of the current image (the classic desk hit-tests its buttons with it). */
	public final int getWidth() {
		return Renderer.getInstance().getImageWidth(getValue());
	}

	public final int getHeight() {
		return Renderer.getInstance().getImageHeight(getValue());
	}

	/** The seat an item belongs to; table buttons belong to the own seat. */
	public final byte getSeat() {
		return 0;
	}

	// The names the classic desk (MahjongDesk, MessageHandler) calls these by.
	public final int getBitmap() {
		return getValue();
	}

	public final short getId() {
		return getType();
	}

	public final byte getState() {
		return getIndex();
	}

	public final void setState(byte state) {
		setIndex(state);
	}

	public final boolean isVisible() {
		return isFlagged();
	}

	public final void setVisible(boolean shown) {
		setFlagged(shown);
	}
}
