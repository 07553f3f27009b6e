package com.zaldedor.sdk.imaging;

/**
 * A position in an image in pixels. The face engine builds it with this constructor.
 */
public class Point {
    public int x;
    public int y;

    public Point(int x, int y) {
        this.x = x;
        this.y = y;
    }
}
