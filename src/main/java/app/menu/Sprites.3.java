package app.menu;

import app.data.Constants;
import app.game.DisplayState;
import app.game.ResourcePaths;
import app.graphics.SpriteImage;
import app.ui.BlastListener;

public class Sprites extends BaseScreen {
	
	public static SpriteImage []images;
	public static SpriteImage khungmap;
	public static SpriteImage[] khung;
	
	public static BlastListener lio;
	
	
	public static byte[] bytekhung;
	private static final int MAP_COUNT=Constants.mapCount;
	private int cout;
	
	
	public static void loadMapImages(){
		DisplayState.resources = new ResourceStore();// resource
		images = new SpriteImage[Constants.mapCount];
		try {
			lio = new BlastListener(bytekhung);
			for (int i = 0; i < Constants.mapCount; i++) {
				images[i] = lio.getImage(Constants.mapNames[i] + ".png");
			}
			khungmap = lio.getImage("khungmap.png");
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Released after packed reading, even when that reading threw.
		lio=null;
		// replace the packed map images with the ones found under the image path
		for(int i = 0;i<MAP_COUNT-1;i++){
			// Only the first MAP_COUNT-1 maps are reloaded here; the last keeps its packed image,
			// or stays null if packed loading threw.
			String s=DisplayState.resolvePath(ResourcePaths.imageDir + "map" + i + ".png");
			images[i]=SpriteImage.load(s);
		}
	}
}
