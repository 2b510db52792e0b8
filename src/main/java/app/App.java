/*
 * Starts the desktop client and drives every frame. main opens a fixed 1280x720 window at 30
 * frames a second. create builds the layout, passes its canvas size to DisplayState and
 * BaseScreen, and sets up a y-down camera and a Canvas around one SpriteBatch. It then loads fonts
 * and sounds, installs the input handler, queues the server list as the next screen and shows the
 * splash screen. render advances DisplayState once, clears to black and paints the current screen
 * between canvas.reset and canvas.end. Input events go to DisplayState: keys after keyCode turns
 * them into the game's codes, and pointers after division by Canvas.scale.
 */
package app;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

import app.game.DisplayState;
import app.menu.BaseScreen;
import app.menu.SplashScreen;
import app.ui.Fonts;
import graphics.Canvas;
import layout.CanvasLayout;

/**
 * The desktop start: opens the window, sets up the zoom, a y-down camera in device pixels, the
 * SpriteBatch inside the canvas, the fonts and the first screen, then runs one frame of the main
 * canvas per render.
 */
public class App extends ApplicationAdapter {
    /**
     * Set in create; it is the static handle through which other code reaches the running
     * application.
     */
    public static App instance;
    public OrthographicCamera camera;
    public Canvas canvas;

    public static void main(String[] args) {
        Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
        config.setTitle("Game");
        config.setWindowedMode(1280, 720);
        config.setResizable(false);
        config.useVsync(false);
        config.setForegroundFPS(30);
        new Lwjgl3Application(new App(), config);
    }

    @Override
    public void create() {
        instance = this;
        // The object is built only for its constructor; the next line reads CanvasLayout's static
        // canvasWidth and canvasHeight.
        new CanvasLayout() {
        };
        DisplayState.setSize(CanvasLayout.canvasWidth, CanvasLayout.canvasHeight);
        // Must follow setSize, because these copy DisplayState's width and height as they are at
        // that moment.
        BaseScreen.screenWidth = DisplayState.width;
        BaseScreen.screenHeight = DisplayState.height;
        camera = new OrthographicCamera();
        // The first argument flips the y axis, so (0, 0) is the window's top-left as the screens
        // expect; the size is the window's in device pixels.
        camera.setToOrtho(true, Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
        SpriteBatch batch = new SpriteBatch();
        // The projection is set once; this file never moves the camera afterwards, so the batch
        // keeps this matrix.
        batch.setProjectionMatrix(camera.combined);
        canvas = new Canvas(batch);
        Fonts.init();
        audio.SoundManager.initialize();
        // serverScreen is kept so that Session.returnToMenu can show the same screen again later.
        DisplayState.nextScreen = DisplayState.serverScreen = new app.menu.ServerListScreen();
        Gdx.input.setInputProcessor(new Input());
        new SplashScreen().show();
    }

    @Override
    public void render() {
        DisplayState.update();
        Gdx.gl.glClearColor(0, 0, 0, 1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        // reset comes before painting and end after it, so every draw of the frame falls between
        // them.
        canvas.reset();
        DisplayState.paint(canvas);
        canvas.end();
    }

    /** The J2ME key code for a desktop key, or -1. */
    public static int keyCode(int key) {
        // Any unlisted key gives -1, and the handlers below still pass that -1 on to DisplayState.
        switch (key) {
            case Keys.UP: return 2;
            case Keys.DOWN: return 8;
            case Keys.LEFT: return 4;
            case Keys.RIGHT: return 6;
            case Keys.ENTER: case Keys.NUMPAD_ENTER: return 5;
            case Keys.F1: return 12;
            case Keys.F2: case Keys.ESCAPE: return 13;
            default: return -1;
        }
    }

    /** Keys and pointers, handed to the main canvas in logical coordinates. */
    static class Input extends InputAdapter {
        @Override
        public boolean keyDown(int key) {
            DisplayState.keyPressed(keyCode(key));
            // Every handler returns true, so every event counts as handled.
            return true;
        }

        @Override
        public boolean keyUp(int key) {
            DisplayState.keyReleased(keyCode(key));
            return true;
        }

        @Override
        public boolean keyTyped(char c) {
            DisplayState.keyTyped(c);
            return true;
        }

        @Override
        public boolean touchDown(int x, int y, int pointer, int button) {
            // Only the first ten pointers are passed on. Window pixels divided by Canvas.scale
            // give logical coordinates; with a scale of 2, a touch at (640, 360) arrives as (320,
            // 180).
            if (pointer < 10) DisplayState.pointerPressed(x / Canvas.scale, y / Canvas.scale, pointer);
            return true;
        }

        @Override
        public boolean touchDragged(int x, int y, int pointer) {
            if (pointer < 10) DisplayState.pointerDragged(x / Canvas.scale, y / Canvas.scale, pointer);
            return true;
        }

        @Override
        public boolean touchUp(int x, int y, int pointer, int button) {
            if (pointer < 10) DisplayState.pointerReleased(x / Canvas.scale, y / Canvas.scale, pointer);
            return true;
        }
    }
}
