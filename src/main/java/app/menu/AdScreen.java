package app.menu;

import gfx.Graphics;
import h0.DisplayState;
import app.ui.Canvas;
import app.ui.Strings;
import app.ui.Task;
import app.net.Button;

public class AdScreen extends BaseScreen {

    public static String text;
    public static String label;

    public static String[] lines;

    public AdScreen() {
        title = " QuangCao screen!";
    }

    @Override
    public void draw(Graphics g) {
        BaseScreen.paintBackground(g);

        if (lines != null) {
            for (int i = 0; i < lines.length; i++) {
                // Line i sits at y = 30 + 20*i, so the third line lands at 70.
                Canvas.renderer.drawText(g, lines[i], DisplayState.width / 2, i * 20 + 30, 2);
            }
        }

        super.draw(g);
    }

    public void loadContent() {
        // Rewraps the static text on each call, leaving 30 pixels of screen width unused; draw
        // shows no text until this has run.
        lines = Canvas.renderer.wrap(text, DisplayState.width - 30);

        backButton = new Button(Strings.backText(), new Task() {
            @Override
            public void run() {
                DisplayState.navigator.goBack();
            }
        });

        loadButton = new Button("Tải game", new Task() {
            @Override
            public void run() {
            }
        });
    }
}
