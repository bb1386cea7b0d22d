/*
 * Runs a buy-or-sell shop screen on the shared GameCanvas. The constructor picks a background by
 * sceneId and builds the item list: when buying in scenes 1 to 3 it is a fixed list of items 0, 1
 * and 2, and when selling it is the player's held items. Each frame, update keeps sound 1 playing,
 * draws the screen and then reads the keys. Selection moves within a three-row scrolling window,
 * quantity keys change quantities and totalPrice together, and a confirm key moves the pending
 * order into game.player's items and money. Prices come from GameData.dropRates[id][2], and
 * selling pays half of that.
 */
package app.game;

import javax.microedition.lcdui.Image;

public class ShopScene implements Scene {
    /**
     * Supplies graphics, key state, sound and the player whose money and items arrays this scene
     * changes.
     */
    GameCanvas game;

    // 0 buys, anything else sells
    int shopMode;

    /**
     * Chooses the background: 1 loads scene1.png plus a character image, and 2 and 3 both load
     * scene2.png. In buy mode only these three values fill itemIds.
     */
    int sceneId;

    Image background;

    /**
     * Loaded only when sceneId is 1; stays null otherwise, or when loading fails.
     */
    Image characterImage;

    /**
     * Index into itemIds and quantities. It becomes -1 only when refreshItems finds nothing to
     * sell, which the sell-mode branches and the description updates check for.
     */
    int selectedIndex;

    /**
     * Index of the first of the three visible rows; input handling keeps selectedIndex -
     * scrollOffset within 0 to 2.
     */
    int scrollOffset;

    String dialogMessage;

    /**
     * Runs parallel to quantities: entry i is the item id shown in row i, and quantities[i] is its
     * pending count.
     */
    int[] itemIds;

    int[] quantities;

    /**
     * Sum of each row's quantity times its unit price, full when buying and half when selling.
     * Every quantity change adjusts it by the same amount, so it is never recomputed.
     */
    int totalPrice;

    public ShopScene(GameCanvas game, int shopMode, int sceneId) {
        this.dialogMessage = "";
        this.game = game;
        this.shopMode = shopMode;
        this.sceneId = sceneId;
        // Buying in scenes 1, 2 and 3 offers fixed items 0, 1 and 2. Image load failures are
        // ignored and leave the field null.
        if (this.shopMode == 0) {
            if (this.sceneId == 1) {
                try {
                    background = Image.createImage("/res/scene1.png");
                    characterImage = Image.createImage("/res/char2.png");
                } catch (Exception e) {
                }
                itemIds = new int[3];
                quantities = new int[3];
                itemIds[0] = 0;
                itemIds[1] = 1;
                itemIds[2] = 2;
            } else if (this.sceneId == 2) {
                try {
                    background = Image.createImage("/res/scene2.png");
                } catch (Exception e) {
                }
                itemIds = new int[3];
                quantities = new int[3];
                itemIds[0] = 0;
                itemIds[1] = 1;
                itemIds[2] = 2;
            } else if (this.sceneId == 3) {
                try {
                    background = Image.createImage("/res/scene2.png");
                } catch (Exception e) {
                }
                itemIds = new int[3];
                quantities = new int[3];
                itemIds[0] = 0;
                itemIds[1] = 1;
                itemIds[2] = 2;
            }
        } else {
            if (this.sceneId == 1) {
                try {
                    background = Image.createImage("/res/scene1.png");
                    characterImage = Image.createImage("/res/char2.png");
                } catch (Exception e) {
                }
            } else if (this.sceneId == 2) {
                try {
                    background = Image.createImage("/res/scene2.png");
                } catch (Exception e) {
                }
            } else if (this.sceneId == 3) {
                try {
                    background = Image.createImage("/res/scene2.png");
                } catch (Exception e) {
                }
            }
            // Sell mode lists only what the player holds, so game.player must already be set up
            // when the scene is built.
            refreshItems();
        }
        // Shows the selected item's name and description; skipped when refreshItems left nothing
        // to sell, so the message stays empty.
        if (selectedIndex >= 0) {
            dialogMessage = new StringBuffer().append(GameData.itemTexts[itemIds[selectedIndex]][0]).append(": ").append(GameData.itemTexts[itemIds[selectedIndex]][1]).toString();
        }
    }

    public void onFocus(boolean first) {
    }

    public void onExit() {
    }

    /**
     * Checking isPlaying first starts sound 1 once instead of restarting it every frame. Input is
     * read after drawing, so its effects appear on the next frame.
     */
    public byte update() {
        if (game.player.soundOn && !game.sound.isPlaying((byte) 1)) {
            game.sound.play((byte) 1);
        }
        render();
        return handleInput();
    }

    /**
     * Tests key pairs by bit mask in a fixed order and acts only on the first match. Returns 3 for
     * mask 262144 and 1 in every other case, including after a purchase or sale.
     */
    private byte handleInput() {
        if (game.isKeyPressed(262144, true)) {
            return 3;
        }
        if (game.isKeyPressed(1024, true) || game.isKeyPressed(4, true)) {
            // Moves back one row but never past index 0, so the modulo wrap never happens. This
            // also keeps an empty sell list (selectedIndex -1, length 0) from reaching a modulo by
            // zero.
            if (scrollOffset > 0 || (scrollOffset == 0 && selectedIndex > 0)) {
                selectedIndex = (selectedIndex - 1 + itemIds.length) % itemIds.length;
                // Scrolls up when the selection leaves the top of the window: with offset 2 and
                // the selection moving from 2 to 1, 1 - 2 < 0, so the offset becomes 1.
                if (selectedIndex - scrollOffset < 0) {
                    scrollOffset--;
                }
            }
            if (selectedIndex >= 0) {
                dialogMessage = new StringBuffer().append(GameData.itemTexts[itemIds[selectedIndex]][0]).append(": ").append(GameData.itemTexts[itemIds[selectedIndex]][1]).toString();
            }
        } else if (game.isKeyPressed(16384, true) || game.isKeyPressed(256, true)) {
            // Stops at the last row; with an empty list the test is -1 < -1, which is false, so
            // nothing happens.
            if (selectedIndex < itemIds.length - 1) {
                selectedIndex = (selectedIndex + 1) % itemIds.length;
                // Scrolls down once the selection passes the third visible row: with offset 0 and
                // selection 3, 3 > 2, so the offset becomes 1.
                if (selectedIndex - scrollOffset > 2) {
                    scrollOffset++;
                }
            }
            if (selectedIndex >= 0) {
                dialogMessage = new StringBuffer().append(GameData.itemTexts[itemIds[selectedIndex]][0]).append(": ").append(GameData.itemTexts[itemIds[selectedIndex]][1]).toString();
            }
        } else if (game.isKeyPressed(2048, true) || game.isKeyPressed(16, true)) {
            if (shopMode == 0) {
                // In buy mode selectedIndex starts at 0 and only moves within the list, so only
                // the zero-count check is needed.
                if (quantities[selectedIndex] > 0) {
                    quantities[selectedIndex] -= 1;
                    totalPrice -= GameData.dropRates[itemIds[selectedIndex]][2];
                }
            } else if (selectedIndex >= 0 && quantities[selectedIndex] > 0) {
                quantities[selectedIndex] -= 1;
                // The sale value uses integer halving, as do the increase step and the drawn
                // price, so adding and then removing a unit cancel exactly; a price of 15 counts
                // as 7.
                totalPrice -= GameData.dropRates[itemIds[selectedIndex]][2] / 2;
            }
        } else if (game.isKeyPressed(8192, true) || game.isKeyPressed(64, true)) {
            if (shopMode == 0) {
                // Refuses a unit that would push the total past the player's money: with 100 held,
                // 80 pending and a price of 30, 110 > 100, so nothing changes.
                if ((totalPrice + GameData.dropRates[itemIds[selectedIndex]][2]) <= game.player.money) {
                    quantities[selectedIndex]++;
                    totalPrice += GameData.dropRates[itemIds[selectedIndex]][2];
                }
            } else if (selectedIndex >= 0 && quantities[selectedIndex] < game.player.items[itemIds[selectedIndex]]) {
                quantities[selectedIndex]++;
                totalPrice += GameData.dropRates[itemIds[selectedIndex]][2] / 2;
            }
        } else if (game.isKeyPressed(131072, true) || game.isKeyPressed(4096, true) || game.isKeyPressed(32, true)) {
            if (shopMode == 0) {
                // Commits the order by adding each row's count to the holdings and clearing it.
                // The charge that follows is the total that was checked against money each time a
                // unit was added.
                for (int i = 0; i < itemIds.length; i++) {
                    game.player.items[itemIds[i]] += quantities[i];
                    quantities[i] = 0;
                }
                game.player.money -= totalPrice;
                totalPrice = 0;
                scrollOffset = 0;
                selectedIndex = 0;
                dialogMessage = "谢谢您的惠顾，再看看吧.";
                return 1;
            }
            // Sell confirm removes the pending counts, which were capped at the holdings, then
            // pays the half-price total.
            for (int i = 0; i < itemIds.length; i++) {
                game.player.items[itemIds[i]] -= quantities[i];
                quantities[i] = 0;
            }
            game.player.money += totalPrice;
            // Rebuilds the list so items sold down to zero drop out. This also resets
            // selectedIndex, to -1 when nothing is left to sell.
            refreshItems();
            totalPrice = 0;
            scrollOffset = 0;
            dialogMessage = "谢谢，还要卖些什么吗?";
            return 1;
        }
        return 1;
    }

    /**
     * Draws the background and a 142 by 136 frame at (8, 6), then text rows 18 pixels apart
     * starting at y 18. Each string is placed at y - fontHeight / 2, which centers it on the row
     * line. Anchors 20, 36 and 40 are TOP|LEFT, BOTTOM|LEFT and BOTTOM|RIGHT in the MIDP Graphics
     * constants.
     */
    private void render() {
        game.graphics.drawImage(background, 0, 0, 20);
        int w = 142;
        int h = 136;
        int bx = 8;
        int by = 6;
        game.drawFrame(game.graphics, bx, by, w, h, (byte) 0);
        game.graphics.setColor(16777215);
        int y = by + 12;
        int rowH = 18;
        if (shopMode == 0) {
            // Column x offsets from the box's left edge, used for the icon, price and count
            // columns.
            int[] COL = {8, 20, 50, 90};
            game.graphics.drawString("购买", bx + w / 2, y - GameData.fontHeight / 2, 20);
            y += rowH;
            game.graphics.drawString(new StringBuffer().append("持有金: ").append(game.player.money).append("两").toString(), bx + GameData.boxPadding[2], y - GameData.fontHeight / 2, 20);
            y += rowH;
            game.graphics.drawString("道具", bx + COL[1], y - GameData.fontHeight / 2, 20);
            game.graphics.drawString("价格", bx + COL[2], y - GameData.fontHeight / 2, 20);
            game.graphics.drawString("数量", bx + COL[3], y - GameData.fontHeight / 2, 20);
            // Draws at most three rows starting at scrollOffset, at y 72, 90 and 108; an empty
            // list draws none.
            for (int i = scrollOffset; i < Math.min(itemIds.length, scrollOffset + 3); i++) {
                y += rowH;
                game.drawItemIcon(itemIds[i], bx + COL[1], y - 8);
                game.graphics.drawString(new StringBuffer().append(GameData.dropRates[itemIds[i]][2]).append("两").toString(), bx + COL[2], y - GameData.fontHeight / 2, 20);
                game.graphics.drawString(new StringBuffer().append("X").append(quantities[i]).toString(), bx + COL[3], y - GameData.fontHeight / 2, 20);
            }
            game.graphics.drawString(new StringBuffer().append("总计金额").append(totalPrice).append("两").toString(), 13, 136, 36);
            game.graphics.drawString("返回", 135, 136, 40);
        } else {
            int[] COL = {8, 16, 45, 74, 106};
            game.graphics.drawString("出售", bx + w / 2, y - GameData.fontHeight / 2, 20);
            // Skips the money line by advancing two rows at once, so the headers and item rows sit
            // at the same heights as in buy mode.
            y += rowH + rowH;
            game.graphics.drawString("道具", bx + COL[1], y - GameData.fontHeight / 2, 20);
            game.graphics.drawString("售价", bx + COL[2], y - GameData.fontHeight / 2, 20);
            game.graphics.drawString("现有", bx + COL[3], y - GameData.fontHeight / 2, 20);
            game.graphics.drawString("数量", bx + COL[4], y - GameData.fontHeight / 2, 20);
            for (int i = scrollOffset; i < Math.min(itemIds.length, scrollOffset + 3); i++) {
                y += rowH;
                game.drawItemIcon(itemIds[i], bx + COL[1], y - 8);
                game.graphics.drawString(new StringBuffer().append(GameData.dropRates[itemIds[i]][2] / 2).append("两").toString(), bx + COL[2], y - GameData.fontHeight / 2, 20);
                game.graphics.drawString(new StringBuffer().append("").append(game.player.items[itemIds[i]]).toString(), bx + COL[3], y - GameData.fontHeight / 2, 20);
                game.graphics.drawString(new StringBuffer().append("X").append(quantities[i]).toString(), bx + COL[4], y - GameData.fontHeight / 2, 20);
            }
            game.graphics.drawString(new StringBuffer().append("总计金额").append(totalPrice).append("两").toString(), 13, 136, 36);
            game.graphics.drawString("返回", 135, 136, 40);
        }
        game.graphics.drawString(dialogMessage, 16, GameData.screenHeight - (56 + GameData.fontHeight) / 2, 20);
        int portraitOffset = 18;
        if (characterImage != null) {
        }
    }

    /**
     * Counts first and then fills, so both arrays are exactly as long as the number of held item
     * kinds, in item id order. Scans ids 0 to 15 only. With nothing held, the arrays are empty and
     * nothing is selected.
     */
    private void refreshItems() {
        selectedIndex = 0;
        int count = 0;
        for (int i = 0; i < 16; i++) {
            if (game.player.items[i] != 0) {
                count++;
            }
        }
        if (count == 0) {
            selectedIndex = -1;
        }
        itemIds = new int[count];
        quantities = new int[count];
        int idx = 0;
        for (int j = 0; j < 16; j++) {
            if (game.player.items[j] != 0) {
                itemIds[idx] = j;
                quantities[idx] = 0;
                idx++;
            }
        }
    }
}
