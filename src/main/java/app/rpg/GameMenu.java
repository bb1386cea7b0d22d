/*
 * Runs the game's front-end screens (logo, start screen, main menu, about, help and three training
 * dialogs) as a state machine that the canvas drives by calling tick once per frame. A switch is
 * requested by writing the static nextState, where 1 means none pending; tick applies it through
 * setState, which sets dirty so that the state's branch calls enterState once to load its image or
 * text. Each branch then calls draw, which paints the screen and, unless a transition is running,
 * calls update to read keys. Update returns 100, 101 or 1, and tick turns that into the next state
 * or into a code it returns to the canvas. The canvas fields showDialog, message and save are
 * shared with that caller, and the loads and saves go through save.
 */
package app.rpg;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameMenu {

    /**
     * Screen picture for the logo, start screen and main menu; enterState loads it and
     * resetSelection drops it when a screen is left.
     */
    Image image;
    /**
     * Frames left on the logo or start screen; enterState sets it to 70 or 35 and update counts it
     * down once per tick.
     */
    int countdown;
    /**
     * Main menu input lock; update ignores menu keys until this reaches 0.
     */
    int delay;
    /**
     * Cursor on the main menu (0 to 4), and in states 12 and 13 the page of the dialog (0 first, 1
     * second).
     */
    int selected;
    public byte state;
    /**
     * Screen that was active before the last setState; tick's main menu branch reads it to keep
     * the cursor after about or help.
     */
    public byte prevState;
    GameCanvas canvas;
    /**
     * Number of text rows that fit on the about or help screen.
     */
    int visibleLines;
    /**
     * Index of the first line shown; update keeps it within 0 to lines.size() - visibleLines.
     */
    int scrollTop;
    /**
     * Exactly five entries, matching the modulo 5 in update and the five-row loop in draw.
     */
    String[] menuItems = {"开始", "继续", "关于", "帮助", "退出"};
    /**
     * Text of the about or help screen, built by enterState.
     */
    Vector lines = null;
    /**
     * Y of the top edge of the main menu box; rows and cursor are placed relative to it.
     */
    int top = 8;
    /**
     * Animation phase 0 to 63 used to shift the scrolling background of about and help.
     */
    byte wave = 0;
    /**
     * Set by setState and cleared at the end of enterState, so a screen's setup runs once per
     * entry.
     */
    private boolean dirty;
    public static boolean trainingDone = false;
    /**
     * Pending screen switch, with 1 meaning none; it is static, so any code can set it and the
     * next tick applies it.
     */
    public static byte nextState = 0;

    public GameMenu(GameCanvas canvas) {
        this.canvas = canvas;

        // The canvas's ready flag is consumed here, so only the first menu built after it is set
        // skips the logo.
        if (this.canvas.ready) {
            // go straight to the main menu
            nextState = 5;
            this.canvas.ready = false;
        } else {
            // start with the logo splash
            nextState = 2;
        }
    }

    public final void setState(byte newState) {
        // Dirty makes the next branch of tick run enterState for the new state before drawing.
        dirty = true;
        prevState = this.state;
        this.state = newState;

        // Resetting to 1 makes the switch happen once; without it tick would call setState again
        // every frame.
        nextState = 1;
        canvas.resetInput();
    }

    private void releaseImage() {
        image = null;
        // The image is dropped and a collection requested so the next screen's picture can be
        // loaded.
        System.gc();
    }

    /**
     * Handles input for the current state. Returns 100 to leave the state,
     * 101 when the question was declined and 1 to stay.
     */
    private byte update() {
        // While the overwrite question is up, only its two keys are read and menu navigation is
        // frozen; returning 100 lets tick handle item 0 again.
        if (state == 5 && canvas.showDialog) {
            // Accepting resets essence, writes defaults to the save and closes the question before
            // leaving the menu.
            if (canvas.consumeKey(131072, true)) {
                canvas.essence = 1;
                BattleScene.showBattleEffect = true;
                canvas.save.setDefaults();
                canvas.save.save();
                canvas.showDialog = false;
                canvas.setTexts("", "");
                return 100;
            } else if (canvas.consumeKey(262144, true)) {
                canvas.showDialog = false;
                canvas.setTexts("", "");
            }
            return 1;
        }

        switch (state) {
            case 2: // logo splash
                // The logo ends when the countdown reaches 0 or a key is pressed first; with 70
                // set in enterState that is at most 71 ticks.
                if (countdown > 0) {
                    countdown--;

                    if (canvas.consumeKey(4096, true) || canvas.consumeKey(32, true)) {
                        return 100;
                    }
                } else {
                    return 100;
                }
                break;

            case 7: // start screen
                // The countdown here only delays the prompt drawn by draw; keys are accepted at
                // once.
                if (countdown > 0) {
                    countdown--;
                }
                if (canvas.consumeKey(131072, true) || canvas.consumeKey(4096, true)
                        || canvas.consumeKey(32, true)) {
                    return 100;
                }
                break;

            case 5: // main menu
                // The lock drops 5 per tick and is clamped at 0: from 42 it goes 37, 32, ... 2,
                // then -3 clamped to 0 on the ninth tick, so keys count from the tenth.
                if (delay > 0) {
                    delay -= 5;
                    if (delay < 0) {
                        delay = 0;
                    }
                } else {
                    if (canvas.consumeKey(131072, true) || canvas.consumeKey(4096, true)
                            || canvas.consumeKey(32, true)) {
                        return 100;
                    }
                    if (canvas.consumeKey(16384, true) || canvas.consumeKey(256, true)
                            || canvas.consumeKey(8192, true) || canvas.consumeKey(64, true)) {
                        // Moving down wraps from 4 back to 0.
                        selected = (selected + 1) % 5;
                    } else if (canvas.consumeKey(1024, true) || canvas.consumeKey(4, true)
                            || canvas.consumeKey(2048, true) || canvas.consumeKey(16, true)) {
                        // Adding 4 modulo 5 steps up without a negative result: 0 becomes 4.
                        selected = (selected + 4) % 5;
                    }
                }
                break;
            case 6: // about
            case 8: // help
                if (canvas.consumeKey(1024, true) || canvas.consumeKey(4, true)) {
                    if (scrollTop > 0) {
                        scrollTop--;
                    }
                } else if (canvas.consumeKey(16384, true) || canvas.consumeKey(256, true)) {
                    // Scrolling stops once the last line is visible; if the text has fewer lines
                    // than visibleLines it never scrolls.
                    if (scrollTop + visibleLines < lines.size()) {
                        scrollTop++;
                    }
                } else if (canvas.consumeKey(131072, true) || canvas.consumeKey(4096, true)
                        || canvas.consumeKey(32, true)) {
                    return 100;
                }
                break;
            case 11: // training question
                if (canvas.consumeKey(4096, true) || canvas.consumeKey(32, true) || canvas.consumeKey(131072, true)) {
                    return 100;
                } else if (canvas.consumeKey(262144, true)) {
                    return 101;
                }
                break;
            case 12: // tutorial
                // The check on selected comes first, so on page 0 the keys are not read here; the
                // else branch reads them and turns to page 1, and a second press on page 1 returns
                // 100.
                if (selected == 1 && (canvas.consumeKey(4096, true) || canvas.consumeKey(32, true)
                        || canvas.consumeKey(131072, true))) {
                    return 100;
                } else if (canvas.consumeKey(4096, true) || canvas.consumeKey(32, true)
                        || canvas.consumeKey(131072, true)) {
                    selected = 1;
                }
                break;
            case 13: // tutorial end
                if (selected == 1 && (canvas.consumeKey(4096, true) || canvas.consumeKey(32, true)
                        || canvas.consumeKey(131072, true))) {
                    return 100;
                } else if (canvas.consumeKey(4096, true) || canvas.consumeKey(32, true)
                        || canvas.consumeKey(131072, true)) {
                    selected = 1;
                }
                break;
            default:
                break;
        }
        return 1;
    }

    private void enterState(byte newState) {
        // Image loads that fail are ignored, so image stays as it was, normally null after
        // resetSelection released it.
        switch (newState) {
            case 2:
                countdown = 70;

                try {
                    image = Image.createImage("/res/logoMET.png");
                } catch (IOException e) {
                }
                break;
            case 7:
                countdown = 35;

                try {
                    image = Image.createImage("/res/start.png");
                } catch (IOException e) {
                }
                break;
            case 5:
                // Locks main menu input for nine ticks; see update.
                delay = 42;
                try {
                    image = Image.createImage("/res/start.png");
                } catch (IOException e) {
                }
                break;
            case 6:
                lines = new Vector();

                lines.addElement("\u5185\u5bb9\u63d0\u4f9b\uff1a");
                lines.addElement("示例软件工作室");
                lines.addElement("www.game.example");
                lines.addElement("\u5ba2\u670d\u7535\u8bdd\uff1a");
                lines.addElement("000-00000000");
                lines.addElement("\u5ba2\u670d\u90ae\u7bb1:");
                lines.addElement("support@");
                lines.addElement("mail.example");
                lines.addElement("\u66f4\u591a\u6e38\u620f\u8bf7\u8bbf\u95ee");
                lines.addElement("wap.games.example");
                lines.addElement("\u6e38\u620f\u53d1\u9001\u77ed\u4fe1");
                lines.addElement("\u8d44\u8d39\u4e3a\u6bcf\u67612\u5143");

                // Rows start at y 24 and 36 pixels are reserved in total; with a screen height of
                // 208 and a line height of 16 this gives (208 - 36) / 16 = 10 rows.
                visibleLines = (GameConstants.screenHeight - 36) / GameConstants.lineHeight;
                scrollTop = 0;
                break;
            case 8:
                // The help text is wrapped to the screen width minus 10 pixels, breaking only at
                // spaces or explicit newlines.
                lines = TextRenderer.wrapText(
                        "\u6e38\u620f\u5267\u60c5\uff1a\n\u53cd\u6050\u7279\u52e4\u961f\u67ab\u7ec4\u4e13\u5458\u963f\u9f99\uff0c\u5949\u547d\u6293\u6355\u6f5c\u5165\u57ce\u5e02\u4e2d\u7684\u6050\u6016\u5206\u5b50\uff0c\u5374\u4e0d\u6599\u7279\u52e4\u961f\u51fa\u73b0\u5185\u5978\uff0c\u4ee4\u963f\u9f99\u8eab\u9677\u9669\u5883\uff0c\u51e0\u4e4e\u4e22\u6389\u6027\u547d\u3002\u5386\u5c3d\u8270\u9669\u963f\u9f99\u6700\u7ec8\u5b8c\u6210\u4efb\u52a1\uff0c\u6e05\u9664\u4e86\u5185\u5978\u548c\u6050\u6016\u5206\u5b50\u3002\n\u6e38\u620f\u7b80\u4ecb\uff1a\n\u6218\u6597\u5173\u5361\u6d88\u706d\u6240\u6709\u654c\u4eba\u8fc7\u5173\u3002\u5df1\u65b9\u6240\u6709\u4eba\u5458\u6b7b\u4ea1\u5219\u6e38\u620f\u5931\u8d25\u3002\u67aa\u624b\u8fd1\u8ddd\u79bb\u653b\u51fb\uff0c\u673a\u67aa\u624b\u548c\u72d9\u51fb\u624b\u8fdc\u8ddd\u79bb\u653b\u51fb\u3002\u8eb2\u907f\u5173\u5361\u9700\u8981\u8eb2\u8fc7\u8def\u9762\u4e0a\u6240\u6709\u7684\u654c\u4eba\uff0c\u88ab\u622a\u4f4f\u5219\u6e38\u620f\u5931\u8d25\u3002\u4e3b\u89d2\u9f99\u6bcf\u901a\u8fc7\u4e00\u5173\u4f1a\u51dd\u805a2\u70b9\u7cbe\u5143\uff0c\u9f99\u7684\u8d85\u80fd\u9700\u8981\u6d88\u8017\u8db3\u591f\u7684\u7cbe\u5143\u3002\n\u6e38\u620f\u64cd\u4f5c\uff1a\n\u6218\u6597\u754c\u9762\uff1a\u6309*\u952e\u5207\u6362\u5230\u4e0b\u4e00\u4e2a\u53ef\u64cd\u4f5c\u5355\u4f4d \n\u5404\u754c\u9762\u901a\u7528\uff1a\u6570\u5b57\u952e2\u30014\u30016\u30018\u6216\u65b9\u5411\u952e\u63a7\u5236\u5149\u6807\u4e0a\u4e0b\u5de6\u53f3\u79fb\u52a8\uff0c\u64cd\u4f5c\u6570\u5b57\u952e5\u6216\u786e\u5b9a\u952e\u662f\u786e\u5b9a\u9009\u62e9\u3002 \u5bf9\u8bdd\u754c\u9762\u4e2d\uff1a\u5de6\u8f6f\u952e\u8c03\u51fa\u83dc\u5355,\u53f3\u8f6f\u952e\u6216\u6570\u5b57\u952e5\u786e\u8ba4\u5bf9\u8bdd",
                        GameConstants.font, GameConstants.screenWidth - 10, " ");

                visibleLines = (GameConstants.screenHeight - 36) / GameConstants.lineHeight;
                scrollTop = 0;
                break;
            default:
                break;
        }
        dirty = false;
    }

    /**
     * Release frees the current image; a state of 0 or more becomes the cursor and -1 leaves it
     * unchanged. The parameter named state sets selected, not the state field.
     */
    public final void resetSelection(boolean release, int state) {
        if (release) {
            releaseImage();
        }
        if (state >= 0) {
            this.selected = state;
        }
    }

    private byte draw() {
        // Each frame starts by clearing the whole screen to black.
        canvas.canvasGraphics.setColor(0);

        canvas.canvasGraphics.fillRect(0, 0, GameConstants.screenWidth, GameConstants.screenHeight);

        // The logo is shown centred on white instead of the black background.
        if (image != null && state == 2) {
            canvas.canvasGraphics.setColor(0xffffff);
            canvas.canvasGraphics.fillRect(0, 0, GameConstants.screenWidth, GameConstants.screenHeight);

            canvas.canvasGraphics.drawImage(image, GameConstants.screenWidth / 2, GameConstants.screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
        }
        switch (state) {
            case 5:
                canvas.canvasGraphics.drawImage(image, 0, 20, Graphics.TOP | Graphics.LEFT);

                // The menu box and cursor are drawn only when no transition is running, so the
                // picture alone shows during one.
                if (canvas.transitionState == 0) {
                    GameCanvas.fillBackground(canvas.canvasGraphics, GameConstants.screenWidth / 2 - 45, top + 1, 80, 110);
                    canvas.drawFrame(canvas.canvasGraphics, GameConstants.screenWidth / 2 - 45, top, 80, 112);
                    canvas.canvasGraphics.setColor(0xffffff);

                    for (int i = 0; i < 5; i++) {
                        // Row i is drawn at top + 17 + 16 * i, the same formula the cursor uses,
                        // so the cursor lines up with its item.
                        canvas.canvasGraphics.drawString(menuItems[i], GameConstants.screenWidth / 2 - 8, top + 17 + i * 16, Graphics.TOP | Graphics.LEFT);
                    }
                    canvas.canvasGraphics.setColor(0x65ba53);
                    // The cursor is a 10 by 10 circle with a cross through its centre; with top 8
                    // and selected 2 the circle starts at y 57 and the horizontal line runs at y
                    // 62.
                    canvas.canvasGraphics.drawRoundRect(GameConstants.screenWidth / 2 - 27, top + 17 + selected * 16, 10, 10, 8, 8);

                    canvas.canvasGraphics.drawLine(GameConstants.screenWidth / 2 - 27, top + 22 + selected * 16, GameConstants.screenWidth / 2 - 17, top + 22 + selected * 16);
                    canvas.canvasGraphics.drawLine(GameConstants.screenWidth / 2 - 22, top + 17 + selected * 16, GameConstants.screenWidth / 2 - 22, top + 27 + selected * 16);
                }
                break;
            case 6:
            case 8:
                // The background is moved up and left by an offset from wave and grown by the same
                // amount, so it still covers the screen: wave 10 gives x -10, y -27, width plus 10
                // and height plus 27.
                wave = (byte) (canvas.tick % 64);
                GameCanvas.fillBackground(canvas.canvasGraphics,
                        -(wave % 32),
                        -((64 - wave) / 2),
                        (GameConstants.screenWidth + (wave % 32)),
                        (GameConstants.screenHeight + ((64 - wave) / 2)));

                TextRenderer.drawOutlinedString(canvas.canvasGraphics, 12504061, 408057,
                        state == 6 ? "\u5173 \u4e8e" : "\u5e2e \u52a9",
                        GameConstants.screenWidth >> 1, 5, Graphics.TOP | Graphics.HCENTER);
                int len = lines.size();
                canvas.canvasGraphics.setColor(0xffffff);

                // At most visibleLines rows are drawn; because update keeps scrollTop +
                // visibleLines within the size, index i + scrollTop stays inside lines.
                int count = (visibleLines > len) ? len : visibleLines;
                for (int i = 0; i < count; i++) {
                    canvas.canvasGraphics.drawString((String) lines.elementAt(i + scrollTop), 5, 24 + i * GameConstants.lineHeight, Graphics.TOP | Graphics.LEFT);
                }
                // The up and down markers show that more text lies above or below the visible
                // rows.
                if (scrollTop > 0) {
                    canvas.canvasGraphics.drawString("\u2191", GameConstants.screenWidth / 2 - 5, GameConstants.screenHeight - 12, Graphics.TOP | Graphics.LEFT);
                }
                if (visibleLines + scrollTop < len) {
                    canvas.canvasGraphics.drawString("\u2193", GameConstants.screenWidth / 2 - 5, GameConstants.screenHeight - 8, Graphics.TOP | Graphics.LEFT);
                }
                break;
            case 7:
                canvas.canvasGraphics.drawImage(image, 0, 20, Graphics.TOP | Graphics.LEFT);
                // The prompt appears only after the 35-tick countdown, though keys work before
                // that.
                if (countdown <= 0) {
                    TextRenderer.drawOutlinedString(canvas.canvasGraphics, 12504061, 408057,
                            "\u6309\u786e\u5b9a\u952e\u7ee7\u7eed...",
                            GameConstants.screenWidth >> 1, GameConstants.screenHeight - 5, Graphics.HCENTER | Graphics.BOTTOM);
                }
                break;
            case 11:
                canvas.showDialog(canvas.message, (GameConstants.screenWidth * 7) / 8);
                break;
            case 12:
                canvas.showDialog(canvas.message, (GameConstants.screenWidth * 7) / 8);
                break;
            case 13:
                canvas.showDialog(canvas.message, (GameConstants.screenWidth * 7) / 8);
                break;
            default:
                break;
        }
        // During a transition no keys are read and 1 keeps the current screen.
        if (canvas.transitionState > 0) {
            return 1;
        }
        return update();
    }

    public final byte tick() {
        // A pending switch is applied first, so a state set in one tick takes effect at the start
        // of the next one.
        if (nextState != 1) {
            setState(nextState);
        }

        switch (state) {
            case 2:
                if (dirty) {
                    enterState(state);
                    canvas.setTexts("", "");
                }

                // The result of draw becomes the pending switch: 1 keeps the screen and 100 is
                // replaced below by the real target.
                nextState = draw();

                if (nextState == 100) {
                    // The logo leads to the start screen and its image is released.
                    nextState = 7;
                    resetSelection(true, -1);
                }
                return 1;
            case 7:
                if (dirty) {
                    enterState(state);
                    canvas.setTexts("", "");
                }

                nextState = draw();

                if (nextState == 100) {
                    nextState = 5;
                    resetSelection(true, -1);
                    // Besides scheduling the main menu, 2 is returned to the canvas here.
                    return 2;
                }
                return 1;
            case 5:
                if (dirty) {
                    enterState(state);
                    canvas.setTexts("", "");
                    // Returning from about or help keeps the cursor set by resetSelection. Any
                    // other entry puts it on item 1 when hasSave is set and on item 0 otherwise.
                    if (prevState != 6 && prevState != 8) {
                        this.selected = canvas.save.hasSave ? 1 : 0;
                    }
                }

                nextState = draw();

                if (nextState == 100) {
                    // Cleared to 1 first so that items that leave through a return code schedule
                    // no extra screen.
                    nextState = 1;
                    switch (selected) {
                        case 0:
                            nextState = 1;
                            // With hasSave set, a yes/no question is raised instead of starting.
                            // Update then handles it until it is answered.
                            if (canvas.save.hasSave) {
                                canvas.showDialog = true;
                                canvas.message = "\u5df2\u7ecf\u6709\u6e38\u620f\u8bb0\u5f55\u4e86\uff0c\u5982\u679c\u5f00\u59cb\u65b0\u6e38\u539f\u6765\u6570\u636e\u5c06\u88ab\u6e05\u9664\uff0c\u60a8\u786e\u8ba4\u8981\u91cd\u65b0\u5f00\u59cb\u5417\uff1f";
                                canvas.setTexts("\u662f", "\u5426");
                                return 1;
                            }
                            // Without hasSave the training question is shown directly.
                            nextState = 11;
                            return 1;
                        case 1:
                            nextState = 1;
                            if (canvas.save.hasSave) {
                                // Item 1 loads when hasSave is set. Otherwise it writes fresh
                                // defaults and sets hasSave, so later visits load them.
                                canvas.save.load();
                                BattleScene.showBattleEffect = true;
                                return 3;
                            } else {
                                canvas.save.setDefaults();
                                canvas.save.hasSave = true;
                                canvas.save.save();
                                BattleScene.showBattleEffect = true;
                                return 3;
                            }
                        case 2:
                            // About and help are scheduled as screens; returning from them puts
                            // the cursor back on items 2 and 3.
                            nextState = 6;
                            return 1;
                        case 3:
                            nextState = 8;
                            return 1;
                        case 4:
                            nextState = 1;
                            // Item 4 schedules nothing and hands 5 back to the canvas.
                            return 5;
                        default:
                            return 1;
                    }
                }
                return 1;
            case 6:
                if (dirty) {
                    enterState(state);
                    canvas.setTexts("\u786e\u8ba4", "");
                }

                nextState = draw();

                if (nextState == 100) {
                    nextState = 5;
                    // Back to the main menu with the cursor on item 2, the item that opened this
                    // screen.
                    resetSelection(true, 2);
                }
                return 1;
            case 8:
                if (dirty) {
                    enterState(state);
                    canvas.setTexts("\u786e\u8ba4", "");
                }
                nextState = draw();
                if (nextState == 100) {
                    nextState = 5;
                    // Back to the main menu with the cursor on item 3.
                    resetSelection(true, 3);
                }
                return 1;
            case 11:
                if (dirty) {
                    enterState(state);
                    canvas.message = "\u4e0e\u6050\u6016\u5206\u5b50\u4ea4\u624b\u524d\uff0c\u60a8\u613f\u610f\u63a5\u53d7\u7279\u8b66\u8bad\u7ec3\u4e48\uff1f";
                    canvas.setTexts("\u662f", "\u5426");
                }

                nextState = draw();

                if (nextState == 100) {
                    // Accepting the training question moves on to the first tutorial screen.
                    nextState = 12;
                    resetSelection(true, -1);
                    return 1;
                } else if (nextState == 101) {
                    // Declining skips the tutorial: a fresh save with hasSave set is written and 3
                    // is returned, as for item 1 of the menu.
                    canvas.setTexts("", "");
                    canvas.save.setDefaults();
                    canvas.save.hasSave = true;
                    canvas.save.save();
                    return 3;
                }
                return 1;
            case 12:
                if (dirty) {
                    enterState(state);
                    canvas.message = "\u6d88\u706d\u6240\u6709\u654c\u4eba\u8fc7\u5173\uff0c\u5df1\u65b9\u6240\u6709\u4eba\u5458\u6b7b\u4ea1\u6e38\u620f\u5931\u8d25\u3002";
                    canvas.setTexts("\u786e\u8ba4", "");
                }
                // On page 1 the message is replaced every tick, overriding the one set when the
                // screen was entered.
                if (selected == 1) {
                    canvas.message = "\u67aa\u624b\u8fd1\u8ddd\u79bb\u653b\u51fb\uff0c\u673a\u67aa\u624b\u548c\u72d9\u51fb\u624b\u8fdc\u8ddd\u79bb\u653b\u51fb\u3002\u6309*\u952e\u53ef\u4ee5\u5207\u6362\u5230\u4e0b\u4e00\u4e2a\u53ef\u64cd\u4f5c\u5355\u4f4d\u3002";
                    canvas.setTexts("\u786e\u8ba4", "");
                }
                nextState = draw();
                // Only a confirm on page 1 ends the tutorial: the image is freed, the cursor reset
                // to 0, subtitleIndex set to 0 and 8 returned.
                if (selected == 1 && nextState == 100) {
                    resetSelection(true, 0);
                    canvas.setTexts("", "");
                    canvas.subtitleIndex = 0;
                    return 8;
                }
                return 1;
            case 13:
                if (dirty) {
                    enterState(state);
                    canvas.message = "\u5f53\u60a8\u6267\u884c\u4efb\u52a1\u65f6\uff0c\u6709\u65f6\u5019\u9700\u8981\u8eb2\u907f\u8def\u4e0a\u7684\u654c\u4eba\uff0c\u4ed4\u7ec6\u601d\u8003\u654c\u4eba\u7684\u79fb\u52a8\u89c4\u5f8b\u662f\u5b8c\u6210\u4efb\u52a1\u7684\u5173\u952e\u3002";
                    canvas.setTexts("\u786e\u8ba4", "");
                }
                // As in state 12, page 1 replaces the message set on entry.
                if (selected == 1) {
                    canvas.message = "\u606d\u559c\u60a8\u901a\u8fc7\u7279\u8b66\u8bad\u7ec3\n\u60a8\u5373\u5c06\u5f00\u59cb\u60ca\u9669\u3001\u523a\u6fc0\u7684\u53cd\u6050\u4e4b\u65c5";
                    canvas.setTexts("\u786e\u8ba4", "");
                }

                nextState = draw();

                if (selected == 1 && nextState == 100) {
                    resetSelection(true, 0);
                    // Finishing this screen writes fresh defaults with hasSave set before
                    // returning 3.
                    canvas.save.setDefaults();
                    canvas.save.hasSave = true;
                    canvas.save.save();
                    canvas.setTexts("", "");
                    return 3;
                }
                return 1;
            default:
                return 1;
        }
    }
}
