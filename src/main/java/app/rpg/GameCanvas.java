/*
 * Runs the game loop on its own thread and draws every screen into a 128x128 off-screen image,
 * which paint copies to the display. The byte screenState picks which screen object is updated
 * each tick: title menu, story, play, battle or result. Each update returns the next state, where
 * 1 means stay. A requested change first draws a covering wipe, then calls changeScreen, then
 * draws the uncovering wipe. Key presses become bits in keysHeld, and screens poll them through
 * consumeKey. Strings are read from an offset-indexed resource. start must be called for the loop
 * to run, and state 5 ends it and quits the midlet.
 */
package app.rpg;

import com.nokia.mid.ui.FullCanvas;

import java.io.InputStream;
import java.util.Calendar;
import java.util.Random;
import java.util.TimeZone;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends FullCanvas implements Runnable {

    public GameCanvas(nurturanceMID midlet) {
        leftText = "";
        rightText = "";
        running = true;
        menuShown = false;
        showDialog = false;
        message = "";
        slideOffset = 0;
        ready = false;
        random = new Random(System.currentTimeMillis());
        calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
        this.midlet = midlet;
        // The screen size must be set before the back buffer is created, because the buffer is
        // sized from these two fields.
        GameConstants.screenHeight = 128;
        GameConstants.screenWidth = 128;
        backBuffer = Image.createImage(GameConstants.screenWidth, GameConstants.screenHeight);
        canvasGraphics = backBuffer.getGraphics();
        try {
            InputStream inputStream = getClass().getResourceAsStream("/res/text0.bin");
            // skip returns the number of bytes it passed, so it serves as the resource length. The
            // stream cannot be rewound, so it is opened a second time for the real read.
            int i = (int) inputStream.skip(0x7fffffffL);
            inputStream.close();
            inputStream = getClass().getResourceAsStream("/res/text0.bin");
            textData = new byte[i];
            int j = 0;
            // read may return fewer bytes than asked for, so it is repeated until the whole length
            // is filled.
            while (j < i) {
                j += inputStream.read(textData, j, i - j);
            }
            inputStream.close();
        } catch (Exception ex) {
        }
        // If the text load above failed, textData stays null; getText then catches the resulting
        // exception and returns null for every index.
        try {
            frameImage = Image.createImage("/res/frame1.png");
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        save = new SaveStore(this);
        // screenState is still 0 here, so changeScreen does no teardown and only builds the title
        // menu.
        changeScreen((byte) 2);
        canvasGraphics.setFont(GameConstants.font);
    }

    public final void paint(Graphics g) {
        // While a slide is running, the frozen back buffer is cut into horizontal bands of
        // barHeights. Even bands are shifted left and odd bands right, by slideOffset less 4
        // pixels from the full width. At slideOffset 128 the bands are only 4 pixels out of place,
        // and they move further apart as the offset shrinks.
        if (slideOffset > 0) {
            g.setColor(0);
            g.fillRect(0, 0, GameConstants.screenWidth, GameConstants.screenHeight);
            int x = 0;
            int y = 0;
            for (int i = 0; i < barHeights.length; i++) {
                TextRenderer.drawImageClipped(g, backBuffer, x, y, (i % 2 == 0) ? -GameConstants.screenWidth + slideOffset - 4 : GameConstants.screenWidth - slideOffset + 4, y, GameConstants.screenWidth, barHeights[i]);
                y += barHeights[i];
            }
            return;
        } else {
            // Anchor 20 is Graphics.TOP | Graphics.LEFT.
            g.drawImage(backBuffer, 0, 0, 20);
            return;
        }
    }

    public final void run() {
        long ms1 = System.currentTimeMillis();
        while (running) {
            try {
                // While paused, the loop spins without ticking, drawing or sleeping.
                if (midlet.paused) {
                    continue;
                }
                tick++;
                // The clock shown by drawStatusBar is refreshed only every 1100 ticks.
                if (tick % 1100L == 0L) {
                    calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
                }
                if (slideOffset > 0) {
                    // The step grows as the offset shrinks. At offset 128 it is 0/6+2 = 2. At
                    // offset 68 it is 60/6+2 = 12, which is capped to 10.
                    int step = (GameConstants.screenWidth - slideOffset) / 6 + 2;
                    if (step > 10) {
                        step = 10;
                    }
                    slideOffset -= step;
                    if (slideOffset <= 0) {
                        slideOffset = 0;
                        // When the slide ends, the new screen is entered directly, without a wipe.
                        // continue skips the repaint and the sleep for that tick.
                        changeScreen(nextState);
                        nextState = 1;
                        continue;
                    }
                } else {
                    // Transition state machine. In state 0, a pending nextState is latched into
                    // nextScreen and the cover starts (state 1). Once the cover completes (state
                    // 2), the screen is switched here, on the next tick, while the uncover runs.
                    if (transitionState == 2 && nextScreen != 1) {
                        changeScreen(nextScreen);
                        nextScreen = 1;
                    } else if (transitionState == 0 && nextState != 1) {
                        nextScreen = nextState;
                        transitionState = 1;
                    }
                    try {
                        // Each screen's update returns the next state, and 1 means no change.
                        // Updates keep running during a wipe, but any value returned then is only
                        // acted on after the wipe ends and transitionState is back to 0.
                        if (screenState == 2) {
                            // The menu is not ticked while a switch to the title screen itself is
                            // pending.
                            if (titleMenu != null && nextScreen != 2) {
                                nextState = titleMenu.tick();
                                if (subtitleIndex == 0 && GameMenu.trainingDone) {
                                    GameMenu.nextState = 13;
                                    GameMenu.trainingDone = false;
                                }
                            }
                        } else if (screenState == 3) {
                            if (storyScreen != null) {
                                nextState = storyScreen.update();
                            }
                        } else if (screenState == 11) {
                            if (resultScreen != null) {
                                nextState = resultScreen.handleResult();
                            }
                        } else if (screenState == 7) {
                            if (playScene != null) {
                                nextState = playScene.update();
                            }
                        } else if (screenState == 8) {
                            if (battleScene != null) {
                                nextState = battleScene.draw();
                            }
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    // The dialog is redrawn every tick on top of the screen, but not during a
                    // wipe.
                    if (showDialog && transitionState == 0) {
                        showDialog(message, GameConstants.screenWidth * 3 / 4);
                    }
                    // Order matters. The screen draws first, then the corner texts are drawn over
                    // it, and the wipe is drawn last so that it covers both.
                    drawTexts();
                    if (transitionState > 0) {
                        transition((byte) 0);
                    }
                }
                repaint();
                serviceRepaints();
                long ms2 = System.currentTimeMillis();
                try {
                    // The sleep is (50 - elapsed) >> 1, half of what remains of a 50 ms frame. An
                    // elapsed time of 20 ms gives a sleep of 15 ms.
                    if (ms2 - ms1 < 50L) {
                        Thread.sleep(50L - (ms2 - ms1) >> 1);
                    } else {
                        Thread.yield();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                ms1 = System.currentTimeMillis();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Reached once changeScreen(5) clears running.
        midlet.quit();
    }

    private void drawTexts() {
        // Anchors 36 and 40 are BOTTOM|LEFT and BOTTOM|RIGHT, so the texts sit in the bottom
        // corners.
        if (leftText != "") {
            TextRenderer.drawOutlinedString(canvasGraphics, 0, 0xffffcc, leftText, 1, GameConstants.screenHeight - 1, 36);
        }
        if (rightText != "") {
            TextRenderer.drawOutlinedString(canvasGraphics, 0, 0xffffcc, rightText, GameConstants.screenWidth - 1, GameConstants.screenHeight - 1, 40);
        }
    }

    public final void setTexts(String left, String right) {
        leftText = left;
        rightText = right;
    }

    /**
     * Draws one frame of the wipe in black over the back buffer, advancing the static wipeFrame.
     * Type 0 uses 8 vertical columns; type 1 uses a grid of squares 128/11 = 11 pixels wide.
     */
    private void transition(byte type) {
        int barW = GameConstants.screenWidth;
        int barH = GameConstants.screenHeight;
        canvasGraphics.setColor(0);
        if (transitionState == 1) {
            switch (type) {
                case 0:
                    // Column i starts growing i frames after column 0, 2 pixels per frame, and is
                    // clamped to the column width of 128/8 = 16. At wipeFrame 5, column 0 is 10
                    // wide, column 3 is 4 wide and column 5 is still 0.
                    for (int i = 0; i < 8; i++) {
                        int yy = (wipeFrame - i) * 2;
                        if (yy < 0) {
                            yy = 0;
                        }
                        if (yy > barW / 8) {
                            yy = barW / 8;
                            // When the width is not a multiple of 8, the extra 2 pixels close the
                            // gap left by rounding down. At 128 the condition is false.
                            if (yy * 8 < barW) {
                                yy += 2;
                            }
                        }
                        int x = i * barW / 8;
                        canvasGraphics.fillRect(x, 0, yy, barH);
                    }
                    // The cover is done when (wipeFrame - 8) * 16 > 128, that is at wipeFrame 17,
                    // when column 7 has reached full width. wipeFrame is reset to 128/16 = 8 so
                    // that the uncover starts with every column full.
                    if ((wipeFrame - 8) * 2 * 8 > barW) {
                        wipeFrame = barW / 16;
                        transitionState = 2;
                        if (nextScreen != 5) {
                            canvasGraphics.setColor(0xffffff);
                            // The string is drawn into the back buffer with anchor 17,
                            // TOP|HCENTER, centred on the black screen. It is skipped when the
                            // target is state 5, which quits.
                            canvasGraphics.drawString("\u6B63\u5728\u52A0\u8F7D......", GameConstants.screenWidth / 2, GameConstants.screenHeight / 2, 17);
                        }
                    }
                    break;

                case 1:
                    canvasGraphics.setColor(0);
                    for (int i = 0; i < 11; i++) {
                        int yy = (wipeFrame - i) * 2;
                        if (yy < 0) {
                            yy = 0;
                        }
                        if (yy > barW / 11) {
                            yy = barW / 11;
                            if (yy * 11 < barW) {
                                yy += 2;
                            }
                        }
                        int y = 0;
                        while (y <= barH) {
                            int xx = i * barW / 11;
                            // Clips the last square of each column to the bottom edge.
                            int hh = y + yy > barH ? barH - y : yy;
                            canvasGraphics.fillRect(xx, y, yy, hh);
                            y += barW / 11;
                        }
                    }

                    // 11 * 2 * (wipeFrame - 11) > 128 first holds at wipeFrame 17.
                    if ((wipeFrame - 11) * 2 * 11 > barH) {
                        wipeFrame = 0;
                        transitionState = 2;
                        if (nextScreen != 5) {
                            canvasGraphics.setColor(0xffffff);
                            canvasGraphics.drawString("\u6B63\u5728\u52A0\u8F7D......", GameConstants.screenWidth / 2, GameConstants.screenHeight / 2, 17);
                        }
                    }
                    break;

                default:
                    break;
            }
            wipeFrame++;
        } else if (transitionState == 2) {
            switch (type) {
                case 0:
                    // The uncover shrinks each column towards its right edge as wipeFrame counts
                    // down from 9. Column i is (wipeFrame + i) * 2 wide, so column 0 opens first
                    // and column 7 last.
                    for (int i = 0; i < 8; i++) {
                        int len = (wipeFrame + i) * 2;
                        if (len < 0) {
                            len = 0;
                        }
                        if (len > barW / 8) {
                            len = barW / 8;
                            if (len * 8 < barW) {
                                len += 2;
                            }
                        }
                        int x = (i + 1) * barW / 8 - len;
                        canvasGraphics.fillRect(x, 0, len, barH);
                    }

                    // With wipeFrame at -9, even column 7 has width 0, so the wipe is finished.
                    if (wipeFrame + 8 < 0) {
                        wipeFrame = 0;
                        transitionState = 0;
                    }
                    wipeFrame--;
                    break;

                case 1:
                    canvasGraphics.setColor(0);
                    for (int i = 0; i < 11; i++) {
                        int len = (wipeFrame - i) * 2;
                        if (len < 0) {
                            len = 0;
                        }
                        if (len > barW / 11) {
                            len = barW / 11;
                            if (len * 11 < barW) {
                                len += 2;
                            }
                        }
                        int y = 0;
                        while (y <= barH) {
                            int y2 = y + len > barH ? barH - y : len;
                            // These two fills leave an uncovered square of side len in the
                            // top-left of each grid cell and paint the rest of the cell black.
                            canvasGraphics.fillRect(i * barW / 11 + len, y, barW / 11 - len, barW / 11);
                            canvasGraphics.fillRect(i * barW / 11, y + y2, barW / 11, barW / 11 - y2);
                            y += barW / 11;
                        }
                    }

                    if ((wipeFrame - 11) * 2 * 11 > barH) {
                        wipeFrame = 0;
                        transitionState = 0;
                    }
                    wipeFrame++;
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Tears down the current screen first, then builds or reuses the target. The second switch
     * still sees the old screenState, which is how it tells that the story was entered from the
     * play scene.
     */
    private void changeScreen(byte screen) {
        switch (screenState) {
            case 2:
                // titleMenu is static and is kept, so leaving the title only resets its selection.
                titleMenu.resetSelection(true, -1);
                break;

            case 3:
                StoryScreen.collectGarbage();
                storyScreen = null;
                break;

            case 7:
                playScene.dispose();
                playScene = null;
                break;

            case 8:
                battleScene.dispose();
                battleScene = null;
                break;

            case 11:
                resultScreen = null;
                break;

            default:
                break;
        }
        switch (screen) {
            case 2:
                if (titleMenu == null) {
                    titleMenu = new GameMenu(this);
                } else {
                    titleMenu.setState((byte) 5);
                }
                break;

            case 3:
                if (storyScreen == null) {
                    storyScreen = new StoryScreen(this);
                }
                // Only a return from the play scene tells the story which scene to show, using
                // selectedIndex.
                if (screenState == 7) {
                    storyScreen.setScene(selectedIndex, true);
                }
                break;

            case 8:
                if (battleScene == null) {
                    battleScene = new BattleScene(this);
                }
                break;

            case 7:
                if (playScene == null) {
                    playScene = new PlayScene(this, fieldLevel, fieldEntry);
                } else {
                    playScene.reloadResources();
                }
                break;

            // Clearing running ends the loop in run, which then calls midlet.quit.
            case 5:
                running = false;
                break;

            case 11:
                if (resultScreen == null) {
                    resultScreen = new ResultScreen(this);
                }
                break;

            default:
                break;
        }
        screenState = screen;
        // Resetting nextState stops the new screen from being switched away from again at once.
        nextState = 1;
    }

    /**
     * Bit layout: digits 0 to 9 take bits 0 to 9, star bit 15, pound bit 16, and key codes -6, -7
     * and -8 bits 17 to 19. Game actions take the middle bits: up 10, left 11, fire 12, right 13,
     * down 14. An unknown key gives 0.
     */
    private int keyCodeToMask(int keyCode) {
        boolean found = true;
        int mask = 0;
        switch (keyCode) {
            case -6:
                mask = 0x20000;
                break;

            case -7:
                mask = 0x40000;
                break;

            case -8:
                mask = 0x80000;
                break;

            case KEY_NUM0:
                mask = 1;
                break;

            case KEY_NUM1:
                mask = 2;
                break;

            case KEY_NUM2:
                mask = 4;
                break;

            case KEY_NUM3:
                mask = 8;
                break;

            case KEY_NUM4:
                mask = 16;
                break;

            case KEY_NUM5:
                mask = 32;
                break;

            case KEY_NUM6:
                mask = 64;
                break;

            case KEY_NUM7:
                mask = 128;
                break;

            case KEY_NUM8:
                mask = 256;
                break;

            case KEY_NUM9:
                mask = 512;
                break;

            case KEY_STAR:
                mask = 32768;
                break;

            case KEY_POUND:
                mask = 0x10000;
                break;

            default:
                found = false;
                break;
        }
        if (!found) {
            // Only reached for keys without a direct mapping, so a digit key that also has a game
            // action sets only its digit bit.
            switch (getGameAction(keyCode)) {
                case UP:
                    mask = 1024;
                    break;

                case DOWN:
                    mask = 16384;
                    break;

                case LEFT:
                    mask = 2048;
                    break;

                case RIGHT:
                    mask = 8192;
                    break;

                case FIRE:
                    mask = 4096;
                    break;
            }
        }
        return mask;
    }

    public final synchronized void keyPressed(int keyCode) {
        int mask = keyCodeToMask(keyCode);
        // Drops a repeat of the same mask within the same tick, so a doubled event cannot set the
        // key again before a screen has consumed it.
        if (tick - lastKeyTime < 1L && mask == lastKey) {
            return;
        } else {
            keysHeld |= mask;
            lastKey = mask;
            lastKeyTime = tick;
            return;
        }
    }

    public final synchronized void keyReleased(int keyCode) {
        // Clears only this key's bits, so other keys still held stay set.
        keysHeld &= ~keyCodeToMask(keyCode);
    }

    /**
     * Returns the string at index from textData, with "%char%" replaced by the player name. A
     * negative index, or any failure while reading, gives null.
     */
    public final String getText(int index) {
        if (index >= 0) {
            try {
                // Each index entry holds the start and end offsets of a string as little-endian ints
                int pos = 8 * index;
                int start = 0;
                for (int i = 0; i < 4; i++) {
                    start |= (textData[pos] & 0xff) << i * 8;
                    pos++;
                }
                int end = 0;
                for (int i = 0; i < 4; i++) {
                    end |= (textData[pos] & 0xff) << i * 8;
                    pos++;
                }
                // The end offset is inclusive. An entry of 10 00 00 00 14 00 00 00 gives start 16
                // and end 20, so 5 bytes are copied.
                byte[] bytes = new byte[end - start + 1];
                for (int i = 0; i < bytes.length; i++) {
                    bytes[i] = textData[start + i];
                }
                return TextRenderer.replaceAll(new String(bytes, "UTF-8"), "%char%", save.playerName);
            } catch (Exception ex) {
                ex.printStackTrace();
                return null;
            }
        }
        return null;
    }

    /**
     * Used on hide so that keys held at that moment do not stay set, since their release events
     * may be missed.
     */
    public final void resetInput() {
        keysHeld = 0;
        lastKey = 0;
        lastKeyTime = 0L;
    }

    /**
     * True only when every bit of key is held. With clear set the bits are cleared, so a press is
     * seen once until the key is pressed again. A key of 0 always matches.
     */
    public final synchronized boolean consumeKey(int key, boolean clear) {
        if ((keysHeld & key) == key) {
            if (clear) {
                keysHeld &= ~key;
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * Fills with the dark blue-grey also used for the status bar boxes.
     */
    public static void fillBackground(Graphics g, int x, int y, int width, int height) {
        g.setColor(77, 101, 113);
        g.fillRect(x, y, width, height);
    }

    /**
     * Draws a bevelled border of nested one-pixel rectangles and lines inside the given box. The
     * four 10x10 quadrants of frameImage, taken from source offsets (0,0), (10,0), (0,10) and
     * (10,10), are then drawn over the corners.
     */
    public final void drawFrame(Graphics g, int x, int y, int width, int height) {

        g.setColor(0x60686c);
        g.drawRect(x + 1, y + 1, width - 3, height - 3);
        g.setColor(0x7c8880);
        g.drawRect(x + 2, y + 2, width - 5, height - 5);
        g.setColor(0xf0f0f0);
        g.drawRect(x + 3, y + 3, width - 7, height - 7);
        g.drawLine(x + 3, y + 2, (x + width) - 4, y + 2);

        g.setColor(0x9ca8a0);
        g.drawRect(x + 4, y + 4, width - 9, height - 9);
        g.drawLine(x + 2, y + 1, (x + width) - 3, y + 1);
        g.setColor(0x40484c);
        g.drawRect(x + 5, y + 5, width - 11, height - 11);

        g.drawLine(x + 1, y, (x + width) - 2, y);
        g.drawLine(x, y + 1, x, (y + height) - 2);
        g.drawLine(x + 1, (y + height) - 1, (x + width) - 2, (y + height) - 1);
        g.drawLine((x + width) - 1, y + 1, (x + width) - 1, (y + height) - 2);

        g.setColor(0x7c8880);
        g.drawLine(x + 4, y + 3, (x + width) - 5, y + 3);
        g.setColor(0x60686c);
        g.drawLine(x + 5, y + 4, (x + width) - 6, y + 4);
        TextRenderer.drawImageClipped(g, frameImage, 0, 0, x, y, 10, 10);
        TextRenderer.drawImageClipped(g, frameImage, 10, 0, (x + width) - 10, y, 10, 10);
        TextRenderer.drawImageClipped(g, frameImage, 0, 10, x, (y + height) - 10, 10, 10);
        TextRenderer.drawImageClipped(g, frameImage, 10, 10, (x + width) - 10, (y + height) - 10, 10, 10);
    }

    public final void drawShadowFrame(Graphics g, int x, int y, int width, int height) {
        // The fill is inset by 1 pixel so that the frame's outer edge and rounded corners stay
        // visible over what lies behind.
        fillBackground(g, x + 1, y + 1, width - 3, height - 3);
        drawFrame(g, x, y, width, height);
    }

    /**
     * Sizes a box to the wrapped text and centres it on screen. With maxWidth 96 the text width is
     * 96 - 9 - 9 = 78. Three wrapped lines give a height of 3 * lineHeight + 20, and x = (128 -
     * 96) >> 1 = 16.
     */
    public final void showDialog(String text, int maxWidth) {
        int textW = maxWidth - GameConstants.boxPadding[2] - GameConstants.boxPadding[3];
        int height = GameConstants.lineHeight * TextRenderer.wrapText(text, GameConstants.font, textW, ",!. ").size()
                + GameConstants.boxPadding[0] + GameConstants.boxPadding[1];
        // Shift binds looser than minus, so this is (screenWidth - maxWidth) / 2.
        int x = GameConstants.screenWidth - maxWidth >> 1;
        int y = GameConstants.screenHeight - height >> 1;
        drawShadowFrame(canvasGraphics, x, y, maxWidth, height);
        TextRenderer.drawWrappedText(canvasGraphics, text, GameConstants.screenWidth / 2,
                ((GameConstants.screenHeight - height) / 2) + GameConstants.boxPadding[0], textW, 17, 0xffffff);
    }

    /**
     * Draws a 28-pixel bar at the top. The time box is at x 4 and 40 wide; the stage box is at x
     * 128 - 36 - 5 = 87 and 36 wide. The layout uses 128 directly rather than screenWidth.
     */
    public final void drawStatusBar(Graphics g) {
        int h = 28;
        int boxH = 24;
        int w2 = 36;
        int w3 = 40;
        int x3 = 4;
        int x4 = 128 - w2 - 5;
        int padding = 1;
        int radius = 8;
        g.setColor(0xc2c2c2);
        g.fillRect(0, 0, 128, h);
        g.setColor(0xffffff);
        g.drawRoundRect(0, 0, 128, h, radius, radius);

        g.setColor(77, 101, 113);
        g.fillRoundRect(x3, padding, w3, boxH, radius, radius);
        g.fillRoundRect(x4, padding, w2, boxH, radius, radius);
        g.setColor(0xffffff);
        g.drawRoundRect(x3, padding, w3, boxH, radius, radius);
        g.drawRoundRect(x4, padding, w2, boxH, radius, radius);
        g.setColor(0xffffff);
        // Hour and minute are each split into two digits for zero padding, so 9:05 shows as
        // "09:05". The time is in GMT+8 whatever the device zone.
        String timeStr = ""
                + calendar.get(Calendar.HOUR_OF_DAY) / 10 + ""
                + calendar.get(Calendar.HOUR_OF_DAY) % 10 + ":"
                + calendar.get(Calendar.MINUTE) / 10 + ""
                + calendar.get(Calendar.MINUTE) % 10;
        g.drawString(timeStr, x3 + 19, boxH / 2 - GameConstants.lineHeight / 2, 17);
        // subtitleIndex must be a valid index into StageTables.stageLabels.
        g.drawString(StageTables.stageLabels[subtitleIndex], x4 + 18, boxH / 2 - GameConstants.lineHeight / 2, 17);
    }

    public final void showNotify() {
        midlet.paused = false;
    }

    /**
     * Called when the canvas leaves the screen. It pauses the loop, clears input and, in the story
     * state, brings up its menu.
     */
    public final void hideNotify() {
        midlet.paused = true;
        menuShown = true;
        resetInput();
        if (screenState == 3 && storyScreen != null) {
            storyScreen.setMenuVisible(true);
        }
    }

    public final void start() {
        // Each call starts another thread running the same loop.
        thread = new Thread(this);
        thread.start();
    }

    public final void stop() {
        thread = null;
    }
    public int essence = 1;
    public int selectedIndex;
    /**
     * The state requested by the current screen; 1 means stay.
     */
    byte nextState;
    /**
     * Static, so the wipe progress is shared by every instance.
     */
    static int wipeFrame = 0;
    /**
     * 0 means no wipe, 1 means covering, 2 means uncovering.
     */
    byte transitionState;
    /**
     * The screen being updated: 2 title, 3 story, 7 play, 8 battle, 11 result.
     */
    byte screenState;
    /**
     * The target latched when a wipe starts; 1 means none pending.
     */
    byte nextScreen;
    byte storyMode;
    public int fieldLevel;
    public int fieldEntry;
    static GameMenu titleMenu;
    StoryScreen storyScreen;
    BattleScene battleScene;
    ResultScreen resultScreen;
    PlayScene playScene;
    Image backBuffer;
    public Graphics canvasGraphics;
    public int lastKey;
    public long lastKeyTime;
    /**
     * The bit set of keys currently down, in the layout of keyCodeToMask.
     */
    public int keysHeld;
    int barHeights[];
    int subtitleIndex;
    boolean running;
    public boolean ready;
    boolean menuShown;
    nurturanceMID midlet;
    Thread thread;
    Random random;
    /**
     * The loop frame count, also used to debounce key presses.
     */
    long tick;
    Image frameImage;
    boolean showDialog;
    String message;
    /**
     * Above 0, the slide animation replaces normal updates and counts down to 0.
     */
    int slideOffset;
    public SaveStore save;
    byte textData[];
    public String leftText;
    public String rightText;
    Calendar calendar;
}
