package bullet;

/**
 * The stage of the shot in flight. From level 2 on, a missile (type 17) splits, and a type 19
 * bullet drops another, when it has flown triggerFrame ticks; type 26 ends in a salvo of four.
 */
public class Stage {
    /** 1 for a plain shot. */
    public static int level = 1;
    /** The tick of flight at which the split happens. */
    public static int triggerFrame;
}
