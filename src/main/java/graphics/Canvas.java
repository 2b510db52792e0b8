/*
 * Draws bitmaps, texture regions, lines and solid rectangles through a libGDX SpriteBatch,
 * multiplying each coordinate and size by the shared integer scale and adding the current
 * translation. Solid shapes stretch one-pixel textures of the current color, built on demand and
 * kept in a static cache shared by all instances. A frame starts with reset(), which clears the
 * translation and clip and begins the batch, and ends with end(); drawing calls go between.
 * Clipped draws wrap each batch.draw in a scissor push and pop, and setRotation adds a turn around
 * a pivot to later region draws until clearRotation.
 */
package graphics;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.utils.ScissorStack;

import java.util.Enumeration;
import java.util.Hashtable;

import app.App;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import host.Host;

public class Canvas {
	
	/**
	 * Multiplier applied to incoming coordinates and sizes; the translation and clip fields hold
	 * already-multiplied values.
	 */
	public static int scale = 1;
	
	/**
	 * Anchor bit flags; drawRegion matches their sums, such as 3 for HCENTER|VCENTER or 40 for
	 * RIGHT|BOTTOM.
	 */
	public static int HCENTER = 1;
	public static int VCENTER = 2;
	public static int LEFT = 4;
	public static int RIGHT = 8;
	public static int TOP = 16;
	public static int BOTTOM = 32;
	
	/**
	 * Static, so all Canvas instances share the same one-pixel color textures; keys are a prefix
	 * followed by the color floats as text.
	 */
	public static Hashtable cache = new Hashtable();
	
	private float red;
	private float blue;
	private float green;
	private float alpha;
	
	private boolean hasOffset;
	public boolean clipping;
	/**
	 * Stored in scaled pixels with the translation already added, so a later translate does not
	 * move a clip that is already set.
	 */
	public int clipX, clipY, clipW, clipH = 0;
	int offsetX = 0;
	int offsetY = 0;
	
	public boolean rotating;
	public int pivotX = 0;
	public int pivotY = 0;
	public float rotation = 0;

	public SpriteBatch batch;
	
	public Canvas(SpriteBatch batch){
		this.batch = batch;
	}
	
	/**
	 * Offsets accumulate in scaled pixels: with scale 2, translate(3, 0) adds 6, and translate(-3,
	 * 0) returns it to 0, which clears hasOffset so draws skip the addition.
	 */
	public void translate(int x, int y){
		offsetX += (x * scale);
		offsetY += (y * scale);
		hasOffset = true;
		
		if(offsetX == 0 && offsetY == 0){
			hasOffset = false;
		}		
	}
	
	public void end(){
		batch.end();
	}
	
	/**
	 * Converts the stored clip rectangle to screen scissors using the app camera and the batch
	 * transform; each push here is matched by popClip in the drawing methods.
	 */
	public void pushClip(){
		Rectangle scissors = new Rectangle();
		Rectangle clip = new Rectangle(clipX, clipY, clipW, clipH);
		ScissorStack.calculateScissors(App.instance.camera, batch.getTransformMatrix(), clip, scissors);
		ScissorStack.pushScissors(scissors);
	}
	
	/**
	 * The new texture is put after any purge, so the one just created survives and stays valid for
	 * the draw that asked for it.
	 */
	void cacheRegion(String key, Texture t){
		// drop every cached texture once the cache grows past 500 entries
		if(cache.size() > 500){
			Enumeration keys = cache.keys();
			while(keys.hasMoreElements()){
				String name = (String) keys.nextElement();
				Texture old = (Texture) cache.get(name);
				cache.remove(name);
				cache.remove(old);
				old.dispose();
			}
			cache.clear();
			System.gc();
		}
		
		cache.put(key, t);
	}

	public void drawImage(Bitmap bitmap, int x, int y, int anchor, boolean clipped){
		// Position is scaled here because the texture overload does not scale x and y, only the
		// anchor shift and the size.
		x = (x * scale); y = (y * scale);
		drawRegion(bitmap.texture.texture, 0, 0, bitmap.texture.getWidth(), bitmap.texture.getHeight(), 0, x, y, anchor, clipped, false);
	}

	public void drawBitmapFlipped(Bitmap bitmap, int x, int y, int anchor, boolean clipped, boolean flipped){
		x = (x * scale); y = (y * scale);
		drawRegion(bitmap.texture.texture, 0, 0, bitmap.texture.getWidth(), bitmap.texture.getHeight(), 0, x, y, anchor, clipped, flipped);
	}
	
	public void drawLine(int x1, int y1, int x2, int y2, boolean clipped) {
		x1 = (x1 * scale); y1 = (y1 * scale);
		x2 = (x2 * scale); y2 = (y2 * scale);
		
		if(hasOffset){
			x1 += offsetX; y1 += offsetY;
			x2 += offsetX; y2 += offsetY;
		}

		// This key leaves out alpha; the shown color setters always set alpha to 1.
		String key = "dl" + this.red + this.blue + this.green;
		Texture filledRect = (Texture) cache.get(key);
		
		if(filledRect == null){
			Pixmap pixel = new Pixmap(1, 1, Pixmap.Format.RGBA8888);
			pixel.setColor(this.red, this.green, this.blue, this.alpha);
			pixel.drawPixel(0, 0);
			filledRect = new Texture(pixel);
			pixel.dispose();
			cacheRegion(key, filledRect);
		}
		{
			// A one-pixel texture is stretched to the line length along x and to scale along y,
			// then turned about its start point. Example: (0,0) to (10,0) gives distance 10,
			// angleBetween 90 and rotation 0, a horizontal line.
			float distance = (float) Math.sqrt(((y2-y1) * (y2-y1) + (x2-x1) * (x2-x1)));
			float rotation = 90 - angleBetween(new Vector2(x1,y1), new Vector2(x2,y2));
			if(clipping && clipped) pushClip();
			batch.draw(filledRect, x1, y1, 0, 0, 1, 1, distance, scale, rotation, 0, 0, 1, 1, false, false);
			if(clipping && clipped) popClip();	
		}
	}
	
	/**
	 * Four one-unit strips are drawn, and the right and bottom strips sit at x+width and y+height.
	 * drawRect(0, 0, 10, 5) therefore covers columns 0 to 10 and rows 0 to 5.
	 */
	public void drawRect(int x, int y, int width, int height, boolean clipped){
		fillRect(x, y, width, 1, clipped);
		fillRect(x, y, 1, height, clipped);
		fillRect(x+width, y, 1, height+1, clipped);
		fillRect(x, y+height, width+1, 1, clipped);
	}
	
	public void drawRegion(Bitmap bitmap, int srcX, int srcY, int width, int height, int transform, int x, int y, int anchor, boolean clipped){
		if(bitmap != null){
			x = (x * scale); y = (y * scale);
			drawRegion(bitmap.texture.texture, srcX, srcY, width, height, transform, x, y, anchor, clipped, false);
		}
	}
	
	public void drawRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight, boolean clipped){
		drawRect(x, y, width, height, clipped);
		
	}
	
	/**
	 * Begins the batch, so it comes before drawing each frame; clipping stays off until setClip is
	 * called again.
	 */
	public void reset(){
		offsetX = 0;
		offsetY = 0;
		hasOffset = false;
		clipping = false;
		batch.begin();
	}
	
	/**
	 * Flushes first so draws queued while the scissor was on are rendered clipped before it is
	 * removed.
	 */
	public void popClip(){
		batch.flush();
		ScissorStack.popScissors();
	}
	
	public void fillRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight, boolean clipped){
		fillRect(x, y, width, height, clipped);
	}
	
	public void fillRect(int x, int y, int width, int height, boolean clipped){
		// fillRect takes width and height as sizes, not as corner coordinates. Sizes are
		// scaled before the negative check, so a size of zero still passes.
		x = (x * scale); y = (y * scale);
		width = (width * scale); height = (height * scale);
		
		// nothing is drawn for negative sizes
		if(width < 0 || height < 0){
			return;
		}
		
		if(hasOffset){
			x += offsetX; y += offsetY;
		}

		// Alpha is part of this key, unlike the line key.
		String key = "fr" + this.red + this.blue + this.green + this.alpha;
		
		Texture filledRect = (Texture) cache.get(key);
		
		if(filledRect == null){
			Pixmap pixel = new Pixmap(1, 1, Pixmap.Format.RGBA8888);
			pixel.setColor(this.red, this.green, this.blue, this.alpha);
			pixel.drawPixel(0, 0);
			filledRect = new Texture(pixel);
			pixel.dispose();
			cacheRegion(key, filledRect);
		}
			
		if(clipping && clipped) pushClip();
		// The one-pixel texture is stretched by scale factors equal to the scaled width and
		// height.
		batch.draw(filledRect, x, y, 0, 0, 1, 1, width, height, 0, 0, 0, 1, 1, false, false);
		if(clipping && clipped) popClip();
	}
	
	/**
	 * Measures the angle from the +y axis toward +x, in 0 to 360 degrees: atan2 takes dx first, so
	 * (0,0) to (0,10) gives 0 and (0,0) to (-10,0) gives -90, raised to 270.
	 */
	public float angleBetween(Vector2 from, Vector2 to) {
	    float angle = (float) Math.toDegrees(Math.atan2(to.x - from.x, to.y - from.y));
	    if(angle < 0){
	        angle += 360;
	    }
	    return angle;
	}
	
	/**
	 * Reports Host.insetX only while a clip is set, otherwise 0.
	 */
	public int insetX(){
		return clipping ? Host.insetX : 0;
	}
	
	public int insetY(){
		return clipping ? Host.insetY : 0;
	}
	
	/**
	 * Divides the scaled offset back by scale to give the translation in caller units.
	 */
	public int getTranslateX(){
		return offsetX / scale;
	}
	
	public int getTranslateY(){
		return offsetY / scale;
	}
	
	/**
	 * The rotation value is left as is; with rotating false, drawRegion ignores it and the pivot.
	 */
	public void clearRotation(){
		rotating = false;
		pivotX = 0;
		pivotY = 0;
	}
	
	/**
	 * A rotation of 0 changes nothing and leaves any earlier rotation active; only clearRotation
	 * turns it off.
	 */
	public void setRotation(int rotation, int pivotX, int pivotY){
		if(rotation != 0){
			rotating = true;
			this.rotation = rotation;
			this.pivotX = pivotX;
			this.pivotY = pivotY;
		}
	}
	
	public void setClip(int x, int y, int w, int h){
		// Sizes of zero or less become 1 before scaling, so the scissor rectangle is never empty.
		w = w <= 0 ? 1 :  w;
		h = h <= 0 ? 1 :  h;
		
		x = (x * scale); y = (y * scale);
		
		w = (w * scale); h = (h * scale);

		if(hasOffset){
			x += offsetX; y += offsetY;
		}
		
		this.clipX = x;
		this.clipY = y;
		this.clipW = w;
		this.clipH = h;
		
		clipping = true;			
	}
	
	public void setColor(int color){
		// Channels are divided by 256, so 0xFF gives 255/256, about 0.996, rather than 1.0; alpha
		// is always opaque.
		this.red = ((color >> 16) & 0xFF) / 256f;
		green = ((color >> 8) & 0xFF) / 256f;
		blue = (color & 0xFF) / 256f;
		this.alpha = 1.0f;
	}
	
	public void setColorInt(int color, int blue, int alpha){
		
		this.red = ((color >> 16) & 0xFF) / 256f;
		this.green = ((color >> 8) & 0xFF) / 256f;
		this.blue = (color & 0xFF) / 256f;
		this.alpha = 1.0f;
	}

	public void drawRegion(Texture tex, int srcX, int srcY, int width, int height, int transform, int x, int y, int anchor, boolean clipped, boolean unscaled) {
		
		if(tex == null) return;
		
		if(hasOffset){
			x += offsetX;
			y += offsetY;
		}	
		
		int anchorX;
		int anchorY;
		
		// transforms 4 to 7 swap width and height
		boolean rotated = transform == 4 || transform == 5 || transform == 6 || transform == 7;
		
		// The anchor sum picks which point of the image is placed at (x, y), with width and height
		// roles swapped for rotated transforms. Example: width 20, height 10, anchor 3, scale 2,
		// not rotated gives anchorX 10 and anchorY 5, moving x by 20 and y by 10. Unlisted anchors
		// use (0, 0).
		switch(anchor){
		
		case 3:
			anchorX = rotated ? height / 2 : width / 2;
			anchorY = rotated ? width / 2 : height / 2;
			break;
			
		case 6:
			anchorX = 0;
			anchorY = rotated ? width / 2 : height / 2;
			break;
			
		case 10:
			anchorX = rotated ? height : width;
			anchorY = rotated ? width / 2 : height / 2;
			break;
			
		case 17:
			anchorX = rotated ? height / 2 : width / 2;
			anchorY = 0;
			break;
			
		case 24:
			anchorX = rotated ? height : width;
			anchorY = 0;
			break;
			
		case 33:
			anchorX = rotated ? height / 2 : width / 2;
			anchorY = rotated ? width : height;
			break;
			
		case 36:
			anchorX = 0;
			anchorY = rotated ? width : height;
			break;
			
		case 40:
			anchorX = rotated ? height : width;
			anchorY = rotated ? width : height;
			break;
			
		default:
			anchorX = 0;
			anchorY = 0;
			break;
		}
		
		// Anchor offsets are in source pixels, so they are scaled here, while x and y arrive
		// already scaled.
		x = x - (anchorX * scale);
		y = y - (anchorY * scale);
		
		// Defaults read by cases that leave them unset: angle 90 for transforms 4, 5 and 6, and
		// scaleX -1 for 4 and 5.
		int angle = 90;
		int scaleX = -1;
		int scaleY;
		int rotX;
		int rotY;
		boolean flipX;
		boolean flipY;
		
		// Each transform picks an angle, a shift in source pixels, scale signs and flips for
		// batch.draw; any value not listed becomes the angle itself, with only flipY set.
		switch(transform){
		
		case 1:
			rotX = 0;
			angle = 0;
			rotY = 0;
			flipX = false;
			flipY = false;
			scaleX = 1;
			scaleY = 1;
			break;
			
		case 2:
			rotX = 0;
			angle = 0;
			rotY = 0;
			scaleX = 1;
			scaleY = 1;
			flipX = true;
			flipY = true;
			break;
			
		case 3:
			// Shifting by the full size offsets the 180 degree turn about the bottom-left origin,
			// so with no pivot the image lands back over its unturned area.
			rotY = -height;
			rotX = -width;
			angle = 180;
			flipX = false;
			scaleX = 1;
			flipY = true;
			scaleY = 1;
			break;
			
		case 4:
			rotX = -height;
			flipY = false;
			flipX = true;
			rotY = -width;
			scaleY = 1;
			break;
			
		case 5:
			rotX = -height;
			rotY = -width;
			flipX = true;
			flipY = true;
			scaleY = 1;
			break;
			
		case 6:
			rotX = 0;
			rotY = 0;
			scaleY = -1;
			scaleX = 1;
			flipX = true;
			flipY = true;
			break;
			
		case 7:
			angle = 270;
			rotX = 0;
			rotY = 0;
			flipY = false;
			scaleY = 1;
			flipX = true;
			break;
			
		default:
			angle = transform;
			rotX = 0;
			rotY = 0;
			flipX = false;
			scaleX = 1;
			scaleY = 1;
			flipY = true;
			break;
		}

		int localX = 0;
		int localY = 0;
	
		// With a rotation set, the pivot becomes the batch origin and its angle adds to the
		// transform's angle.
		if(rotating){
			localX = pivotX;
			localY = pivotY;
			angle += rotation;
		}
		
		if(clipping && clipped) pushClip();
		
		// Size stays in source pixels and the scale factors enlarge it; when unscaled is true the
		// factors are plus or minus 1 and scaleY gets an extra 0.05, so a scaleY of 1 becomes
		// 1.05.
		batch.draw(tex, 
				x - (rotX * scale), y - (rotY * scale), 
				localX, localY,
				width, height, 
				scaleX * (!unscaled ? scale : 1), scaleY * (!unscaled ? scale : 1) + (unscaled ? 0.05f : 0.0f), 
				angle,
				srcX, srcY, width, height, flipX, flipY);
		
		if(clipping && clipped) popClip();	
	}
}
