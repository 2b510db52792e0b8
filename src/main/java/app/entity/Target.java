/*
 * One shared point in two statics. Both start at Short.MIN_VALUE, so no map position matches them
 * until they are set.
 */
package app.entity;

/**
 * The marked point of the map: a bullet that passes exactly over it sets off a blast there and
 * turns active. While nothing is marked it holds Short.MIN_VALUE, which no path reaches.
 */
public class Target {
    public static int posX = Short.MIN_VALUE;
    public static int posY = Short.MIN_VALUE;
}
