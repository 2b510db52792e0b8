/*
 * Runs a once-per-second turn countdown and draws its value as small text near the panel's right
 * edge. The value lives in a static field that tick, reset and draw share. tick must be called
 * repeatedly and only acts while running and not paused. reset restores the stored turn length and
 * sets the entity manager's timerRunning flag. finish clears that flag and sends a timeout packet
 * if the units allow it, while pause only stops ticking and drawing.
 */
package app.ui;

import app.game.DisplayState;
import app.entity.EntityManager;
import graphics.Canvas;
import app.layout.Layout;
import app.net.Flags;
import app.net.PacketSender;
import app.menu.BaseScreen;
import app.menu.GameScreen;

public class CountdownTimer
{
    /**
     * Static, so every instance and other classes read and write one shared count.
     */
    public static int countdown;
    int turnSeconds;
    boolean running;
    long now;
    long lastTick;

    public CountdownTimer()
    {
        this.running = true;
        this.now = System.currentTimeMillis();
        // Starting lastTick at construction time means the first decrement comes no sooner than
        // one second after creation.
        this.lastTick = this.now;
    }

    public void draw(Canvas g)
    {
        int yOffset = 0;
        // The 25-pixel shift applies only to the panel-state draw below; the screen-state draw
        // ignores it.
        if (DisplayState.largeLayout)
        {
            yOffset = 25;
        }

        if (!running)
        {
            return;
        }

        if (DisplayState.state == DisplayState.STATE_PANEL)
        {
            // Panel state places the text relative to the Layout origin, while screen state uses
            // fixed coordinates from the top left.
            Fonts.smallFont.drawString(g, Integer.toString(countdown), Layout.x + BaseScreen.panelWidth - 16, Layout.y + 2 + yOffset, 2, false);
        }

        if (DisplayState.state == DisplayState.STATE_SCREEN)
        {
            Fonts.smallFont.drawString(g, Integer.toString(countdown), BaseScreen.panelWidth - 16, 2, 2, false);
        }
    }

    public void reset()
    {
        // Restores the value last given to setTurnSeconds, which came from a byte and so lies in
        // -128..127.
        countdown = turnSeconds;
        running = true;
        EntityManager.getManager().timerRunning = true;
    }

    public void finish()
    {
        // If the unit manager refuses, nothing is sent and the timer keeps running.
        if (GameScreen.units.canFinish())
        {
            EntityManager.getManager().timerRunning = false;
            PacketSender.getInstance().sendTimeout();
            running = false;
        }
    }

    public void pause()
    {
        running = false;
    }

    public void tick()
    {
        if (!running || GameScreen.paused)
        {
            return;
        }

        now = System.currentTimeMillis();
        // At most one decrement per call, and lastTick jumps to now rather than advancing by 1000,
        // so late calls push later seconds back: calls at 1000 and 2300 ms decrement at 2300, and
        // the next decrement waits until 3300 or later.
        if (now - lastTick < 1000)
        {
            return;
        }
        lastTick = now;

        countdown--;
        // past -10, every tenth second skips one more and restores the saved position
        if (countdown <= -10 && countdown % 10 == 0)
        {
            countdown--;
            Flags.counter = 0;
            if (EntityManager.getActive() != null)
            {
                EntityManager.getActive().x = EntityManager.getActive().startX;
                EntityManager.getActive().y = EntityManager.getActive().startY;
            }
        }

        if (DisplayState.state == DisplayState.STATE_PANEL)
        {
            // In the panel state, the count stops at 0 when a current entity exists.
            if (countdown <= 0)
            {
                if (EntityManager.getActive() != null)
                {
                    // Without an active entity the count keeps falling below zero, which is what
                    // lets the -10 branch above fire in panel state.
                    countdown = 0;
                    if (EntityManager.getActive().targetIndex != -1)
                    {
                        EntityManager.getActive().targetIndex = -1;
                    }
                }
                return;
            }
        }
    }

    public void setTurnSeconds(byte seconds)
    {
        // The byte is widened with its sign, so a negative value stays negative.
        this.turnSeconds = seconds;
    }
}
