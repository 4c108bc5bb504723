/*
 * Draws one image by resource id through the shared Renderer. Position plus offset and the
 * srcWidth and srcHeight size are all multiplied by scale. An id of 0 draws nothing and reports
 * size 0. getWidth and getHeight ask the renderer once and cache the answer.
 */
package app.model.sprite;

import android.graphics.Canvas;

import com.util.Renderer;

/*
通用精灵：资源图片ID、位置、偏移、缩放和显示尺寸
*/
public class Sprite{
	//位置
	public short x;
	public short y;
	
	 //缓存的图片高度和宽度
     public short cachedHeight = 0;
	 public short cachedWidth = 0;
	//精灵资源图片id
	 public int resId=0;
	/**
	 * Added to the position before scaling, so the offset is scaled too.
	 */
	public short offsetX=0;
	public short offsetY=0;
	 //精灵缩放倍数
	 public float scale=1.0f;
	 
	 //显示宽度和高度
	 public short srcWidth=0;
	 
	 public short srcHeight = 0;
	 public boolean visible;
	 
	 public Sprite(){
		 
	 }
	 
	 public Sprite(short x,short y,int resId){	 
		 this.x=x;
		 this.y=y;
		 this.resId=resId;	
	 }
	 /**
	  * The cache is not tied to resId, so after resId changes the earlier cached height is still
	  * returned. A cached 0 is fetched again on each call.
	  */
	 public final short getHeight(){
		 short height;
		 if(resId==0){
			 height=0;
		 }else{
			 if(cachedHeight==0){
				 cachedHeight=(short)Renderer.getInstance().getImageHeight(resId);
			 }
			 height=cachedHeight;
		 }
		 return height;
		 
	 }
	 /**
     * 获得精灵的宽度
     *
     * @return 精灵的宽度
     */
    public final short getWidth(){
		 short width;
		 if(resId==0){
			 width=0;
		 }else{
			 if(cachedWidth==0){
				 cachedWidth=(short)Renderer.getInstance().getImageWidth(resId);
			 }
			 width=cachedWidth;
		 }
		 return width;
		 
	 }
	/**
	 * Draws whether or not visible is set. Example: x 100, offsetX 10 and scale 1.5 give a left
	 * edge at 165, and srcWidth 40 gives width 60.
	 */
	public final void draw(Canvas canvas) {
		if(resId!=0){
			 Renderer.getInstance().drawImage(resId, (this.x+offsetX)*scale,
					 (this.y+offsetY)*scale, 
					 (short)(scale*srcWidth),(short)(scale*srcHeight), canvas);
		}
		
	}
	/**
	 * Same as draw, but the given coordinates replace x and y; offset and scale still apply.
	 */
	public final void drawAt(Canvas canvas,float x1, float y2) {
		if (resId != 0) {
			Renderer.getInstance().drawImage(resId, (x1+offsetX)* scale,(y2+offsetY)* scale,
					(short)(scale*srcWidth),(short)(scale*srcHeight),canvas);	
		}
		
	}
	
	 /**
	  * Also replaces srcWidth and srcHeight with the given size before scaling.
	  */
	 public final void drawScaled(Canvas canvas, float x, float y, short srcWidth2, short srcHeight2) {
		if (resId != 0) {
		
			Renderer.getInstance().drawImage(resId, (x+offsetX)* scale,
					(y+offsetY)* scale,(short)(scale*srcWidth2),(short)(scale*srcHeight2)
					, canvas);	
		}
		
	}
	

	
}
