/*
 * Plays a one-shot frame animation at a tile position, advancing a frame every frameDelay ticks up
 * to maxFrame, then removing itself from the effect list on the following update. Frames come from
 * a shared image cache keyed by sprite name and frame index, filled from local bytes or a network
 * request.
 */
package app.anim;

import app.game.DisplayState;
import app.graphics.BundleLoader;
import app.ui.Logger;
import graphics.Bitmap;
import graphics.Canvas;
import app.menu.GameScreen;
import app.net.PacketSender;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AnimatedTile {
    public int x, y, frameDelay, offsetX, offsetY, minFrame, maxFrame, frameIndex;
    public boolean finished;
    public String spriteName;
    public boolean loaded = false;


    public void update() {
        if (finished) {
            GameScreen.effectList.removeElement(this);
            return;
        }
        // A frameDelay of 4 advances on ticks 0, 4 and 8; zero would throw an ArithmeticException.
        if (DisplayState.frameCount % frameDelay == 0) {
            frameIndex++;
            // With frameIndex 0 and minFrame 3, the first advance jumps straight to 3.
            if (frameIndex < minFrame) frameIndex = minFrame;
            if (frameIndex > maxFrame) {
                finished = true;
                return;
            }
        }
        if (!loaded) {
            loaded = true;
            // The sprite name is a bundle name followed by a 1-based entry number
            Pattern pattern = Pattern.compile("([a-zA-Z]+)(\\d+)");
            Matcher matcher = pattern.matcher(spriteName);
            if (matcher.find()) {
                var bundleName = matcher.group(1);
                // For example, "fx12" gives bundle "fx" and entry 11.
                var entryIndex = Integer.parseInt(matcher.group(2)) - 1;
                BundleLoader.preload(bundleName, entryIndex);
            }
        }
    }

    public void draw(Canvas canvas) {
        var frameSprite = DisplayState.imageCache.get(spriteName + "_" + frameIndex);
        if (frameSprite != null) {
            canvas.drawImage(frameSprite, x + offsetX, y + offsetY, 3, false);
        } else {
            byte[] frameDataFile = Logger.loadBytes(spriteName + "_" + frameIndex);
            if (frameDataFile != null) {
                var loadedFrame = Bitmap.fromBytes(frameDataFile, 0, frameDataFile.length);
                // The frame is cached but not drawn until the next draw call.
                DisplayState.imageCache.put(spriteName + "_" + frameIndex, loadedFrame);
            } else {
                // Repeats on every draw until the frame is available.
                PacketSender.getInstance().requestFrame(spriteName, frameIndex);
            }
        }
    }
}
