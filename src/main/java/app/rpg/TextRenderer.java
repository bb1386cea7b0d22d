package app.rpg;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Static text and drawing helpers.
 */
public final class TextRenderer {

    /**
     * This is the frame counter of the running wipe. It is static, so only one wipe can run at a
     * time, and it is reset to 0 when a wipe ends.
     */
    static int wipeFrame = 0;

    /**
     * Blacks out the area as 8 vertical strips, each growing 2 pixels per frame, with strip i
     * starting i frames after strip 0. Returns true while running and false once done. With width
     * 176 each strip is capped at 22 pixels, and false comes once wipeFrame reaches 20, since (20
     * - 8) * 16 > 176.
     */
    public static boolean wipe(Graphics graphics, int x, int y, int width, int height) {
        int skip = 0;

        for (int i = 0; i < 8; i++) {
            skip = (wipeFrame - i) * 2;

            if (skip < 0) {
                skip = 0;
            }

            if (skip > (width / 8)) {
                skip = (width / 8);

                // When width is not a multiple of 8 the strip starts are rounded down, so 2 extra
                // pixels close the gaps.
                if ((skip * 8) < width) {
                    skip = skip + 2;
                }
            }

            graphics.setColor(0);
            graphics.fillRect(x + (i * width / 8), y, skip, height);
        }

        if (((wipeFrame - 8) * 2 * 8) > width) {
            wipeFrame = 0;
            return false;
        } else {
            wipeFrame++;
        }

        return true;
    }

    /**
     * Rectangles that only share an edge, or have zero or negative size, do not intersect.
     */
    static boolean intersects(Rect r1, Rect r2) {
        int left = Math.max(r1.x, r2.x);
        int top = Math.max(r1.y, r2.y);
        int right = Math.min(r1.x + r1.width, r2.x + r2.width);
        int bottom = Math.min(r1.y + r1.height, r2.y + r2.height);
        return left < right && top < bottom;
    }

    /**
     * Shows the part of bmp whose top-left is (absX, absY) in the screen rectangle (scrX, scrY,
     * width, height). The clip is then reset to the full screen, not to the previous clip.
     */
    static void drawImageClipped(Graphics g, Image bmp, int absX, int absY, int scrX, int scrY, int width, int height) {
        if (bmp != null) {
            g.setClip(scrX, scrY, width, height);
            g.drawImage(bmp, scrX - absX, scrY - absY, Graphics.TOP | Graphics.LEFT);
            g.setClip(0, 0, GameConstants.screenWidth, GameConstants.screenHeight);
        } else {
            System.out.println("Image Null");
        }
    }

    /**
     * Searches on after each replacement, so replaced text is not matched again: replacing "ab"
     * with "b" turns "aab" into "ab". An empty find changes nothing. On any exception src is
     * returned unchanged.
     */
    public static String replaceAll(String src, String find, String rep) {
        try {
            String result = src;
            int at = result.indexOf(find);
            while (at >= 0 && find.length() > 0) {
                result = result.substring(0, at) + rep + result.substring(at + find.length());
                at = result.indexOf(find, at + rep.length());
            }
            return result;
        } catch (Exception e) {
            return src;
        }
    }

    /**
     * The outline is drawn first at four 1-pixel offsets, then the text on top; the graphics
     * colour is left set to color.
     */
    public static void drawOutlinedString(Graphics g, int color, int outline, String string, int x, int y, int anchor) {

        g.setColor(outline);
        g.drawString(string, x + 1, y, anchor);
        g.drawString(string, x - 1, y, anchor);
        g.drawString(string, x, y + 1, anchor);
        g.drawString(string, x, y - 1, anchor);
        g.setColor(color);
        g.drawString(string, x, y, anchor);
    }

    public static void drawWrappedText(Graphics g, String text, int x, int y, int width, int anchor, int color) {
        g.setColor(color);

        // Lines break at a space, comma, question mark or exclamation mark, and rows are one font
        // height apart.
        Vector vector = wrapText(text, g.getFont(), width, " ,?!");
        for (int h = 0; h < vector.size(); h++) {
            g.drawString((String) vector.elementAt(h), x, y + (h * g.getFont().getHeight()), anchor);
        }
    }

    /**
     * Splits text into lines no wider than paraWidth, and a break character stays at the end of
     * its line. Each "\n" ends a line and adds an empty one after it: "a\nb" gives "a", "", "b".
     * An empty string gives an empty Vector, and on an exception the lines found so far are
     * returned.
     */
    public static Vector wrapText(String wholeText, Font f, int paraWidth, String wrapOnChars) {
        Vector finalText = new Vector();
        String text = wholeText;
        // Each width search starts from the previous line's length, so lines of similar width need
        // few steps.
        int lastPos = 1;
        int pos;
        String working = null;

        try {

            while (!text.equals("")) {
                pos = text.indexOf("\n");

                // a newline beyond the line width is ignored and the line is cut by width
                if (pos > 0 && f.stringWidth(text.substring(0, pos)) > paraWidth) {
                    pos = -1;
                }

                if (pos == -1) {
                    if (lastPos > text.length() && f.stringWidth(text) <= paraWidth) {
                        pos = text.length();
                    } else {
                        pos = Math.min(lastPos, text.length());
                        int adjust = f.stringWidth(text.substring(0, pos)) > paraWidth ? -1 : 1;

                        if (pos < text.length() || adjust < 0) {
                            // step from the previous line length to the longest prefix that fits
                            while ((f.stringWidth(text.substring(0, pos)) > paraWidth
                                    || f.stringWidth(text.substring(0, pos + 1)) <= paraWidth)
                                    && (pos += adjust) != text.length()) {
                            }
                        }
                    }

                    if (!wrapOnChars.equals("")) {
                        int testInt = pos;

                        if (pos < text.length()) {
                            // move back to the last break character, or keep the width cut if there is none
                            while (wrapOnChars.indexOf(text.substring(pos - 1, pos)) == -1) {
                                if (--pos == 0) {
                                    pos = testInt;
                                    break;
                                }
                            }
                        }
                    }
                }

                lastPos = pos;
                working = text.substring(0, pos);
                finalText.addElement(working);

                if (pos == text.length()) {
                    text = "";
                } else {
                    text = text.substring(pos);

                    if (text.substring(0, 1).equals("\n")) {
                        finalText.addElement("");
                        text = text.substring(1);
                    }
                }

            }

        } catch (Exception ex) {
            System.out.println("getSubsection:" + ex);
        }

        return finalText;
    }
}
