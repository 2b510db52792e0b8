/*
 * init swaps Gdx's statics for headless or proxy versions that need no window. canvas calls init
 * before setting Canvas.scale and App.instance's camera, and returns a canvas over a
 * RecordingBatch whose draws a test can inspect as Draw records.
 */
package app;

import java.lang.reflect.Proxy;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.List;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.headless.HeadlessFiles;
import com.badlogic.gdx.backends.headless.HeadlessPreferences;
import com.badlogic.gdx.backends.headless.mock.graphics.MockGraphics;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.utils.GdxNativesLoader;

import graphics.Canvas;

/**
 * libGDX for tests without a window: bundled files, a GL that accepts every call (shaders compile),
 * an application that runs posted work at once and keeps preferences in a temporary folder, and
 * a batch that records its draws.
 */
public class TestGdx {
    public static void init() {
        // Natives are loaded before any libGDX object that needs them is made.
        GdxNativesLoader.load();
        Gdx.files = new HeadlessFiles();
        Gdx.graphics = new MockGraphics();
        Gdx.gl = Gdx.gl20 = (GL20) Proxy.newProxyInstance(GL20.class.getClassLoader(), new Class<?>[] {GL20.class}, (p, m, a) -> {
            // For glGet calls that fill an IntBuffer, the ...Shaderiv and ...Programiv queries
            // read 1, so compile and link status look successful; every other query reads 0.
            if (a != null && a.length > 0 && a[a.length - 1] instanceof IntBuffer && m.getName().startsWith("glGet")) {
                ((IntBuffer) a[a.length - 1]).put(0, m.getName().endsWith("Shaderiv") || m.getName().endsWith("Programiv") ? 1 : 0);
            }
            Class<?> r = m.getReturnType();
            // Return values: ints give 1, so created handles are nonzero; booleans give false,
            // strings empty, floats 0, and anything else null.
            return r == int.class ? 1 : r == boolean.class ? false : r == String.class ? "" : r == float.class ? 0f : null;
        });
        // The process id in the folder name keeps test JVMs that run at once from sharing
        // preference files.
        String prefs = System.getProperty("java.io.tmpdir") + "/prefs-" + ProcessHandle.current().pid() + "/";
        Gdx.app = (Application) Proxy.newProxyInstance(Application.class.getClassLoader(), new Class<?>[] {Application.class}, (p, m, a) -> {
            switch (m.getName()) {
                // Posted work runs at once on the calling thread, so work posted for the render
                // thread finishes before postRunnable returns.
                case "postRunnable":
                    ((Runnable) a[0]).run();
                    return null;
                case "getPreferences": return new HeadlessPreferences((String) a[0], prefs);
                case "getType": return Application.ApplicationType.HeadlessDesktop;
                // Identity hashCode and equals let the proxy sit in maps and equal only itself;
                // every other method returns null.
                case "hashCode": return System.identityHashCode(p);
                case "equals": return p == a[0];
                default: return null;
            }
        });
    }

    /** A draw call as the batch received it. */
    public static class Draw {
        public Texture texture;
        public float x, y, width, height, scaleX, scaleY, rotation;
        public int srcX, srcY, srcWidth, srcHeight;
        public boolean flipX, flipY;
    }

    public static class RecordingBatch extends SpriteBatch {
        public final List<Draw> draws = new ArrayList<>();

        /**
         * Records the call and never calls super, so nothing is drawn; the empty flush likewise
         * sends nothing to GL.
         */
        @Override
        public void draw(Texture texture, float x, float y, float originX, float originY, float width, float height, float scaleX,
                float scaleY, float rotation, int srcX, int srcY, int srcWidth, int srcHeight, boolean flipX, boolean flipY) {
            Draw d = new Draw();
            d.texture = texture;
            d.x = x;
            d.y = y;
            d.width = width;
            d.height = height;
            d.scaleX = scaleX;
            d.scaleY = scaleY;
            d.rotation = rotation;
            d.srcX = srcX;
            d.srcY = srcY;
            d.srcWidth = srcWidth;
            d.srcHeight = srcHeight;
            d.flipX = flipX;
            d.flipY = flipY;
            draws.add(d);
        }

        @Override
        public void flush() {
        }
    }

    /** A canvas on a recording batch, at the given scale, with the start's camera for the clip. */
    public static Canvas canvas(int scale) {
        init();
        Canvas.scale = scale;
        App.instance = new App();
        App.instance.camera = new OrthographicCamera();
        // The y-down camera spans the logical 640 x 360 times scale, so scale 2 gives 1280 x 720.
        App.instance.camera.setToOrtho(true, 640 * scale, 360 * scale);
        return new Canvas(new RecordingBatch());
    }
}
