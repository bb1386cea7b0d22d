/*
 * A mutable rectangle with a public position and size, all set to zero by the no-argument
 * constructor.
 */
package app.rpg;

final class Rect
{

    public Rect(int x, int y, int width, int height)
    {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public Rect()
    {
        height = 0;
        width = 0;
        y = 0;
        x = 0;
    }

    public int x;
    public int y;
    public int width;
    public int height;
}
