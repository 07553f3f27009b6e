package com.zaldedor.sdk.imaging;

/**
 * An area of an image in pixels. The face engine builds it with this constructor.
 */
public class Rectangle {
    public int x;
    public int y;
    public int width;
    public int height;

    public Rectangle(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }
}
