/*
 * Shows the static text wrapped to fit the screen, drawn line by line over the shared background,
 * with a back command that returns to the previous screen.
 */
package app.menu;

import graphics.Canvas;
import app.game.DisplayState;
import app.ui.Fonts;
import app.ui.Strings;
import app.ui.Task;
import app.net.Command;

public class AdScreen extends BaseScreen {

    public static String text;
    public static String label;

    /**
     * Filled by loadContent, and paint skips the text while this is still null.
     */
    public static String[] lines;

    public AdScreen() {
        screenName = " QuangCao screen!";
    }

    @Override
    public void paint(Canvas g) {
        BaseScreen.drawBackground(g);

        if (lines != null) {
            for (int i = 0; i < lines.length; i++) {
                // Line i is drawn at y = 30 + 20*i, so the third line (i = 2) sits at 70.
                Fonts.font.drawString(g, lines[i], DisplayState.width / 2, i * 20 + 30, 2);
            }
        }

        super.paint(g);
    }

    public void loadContent() {
        // Wraps to the screen width minus 30 pixels, so text must be set before this runs.
        lines = Fonts.font.wrap(text, DisplayState.width - 30);

        rightCommand = new Command(Strings.backText(), new Task() {
            @Override
            public void run() {
                BaseScreen.previousScreen.show();
            }
        });

        centerCommand = new Command("Tải game", new Task() {
            @Override
            public void run() {
            }
        });
    }
}
