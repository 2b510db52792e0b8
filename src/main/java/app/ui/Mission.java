/*
 * Public fields with no logic; nothing here keeps progress at or below goal.
 */
package app.ui;

/**
 * One mission of the mission list: what to do, how far the player has got of the goal, and
 * whether its reward waits to be claimed (the list then offers "use", which claims it by id).
 */
public class Mission {
    public int id;
    public String title;
    public String subtitle;
    public int progress;
    public int goal;
    public boolean claimed;
}
