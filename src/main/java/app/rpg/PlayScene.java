/*
 * Runs one side-scrolling walking stage. Each update() either plays a screen wipe while a level
 * change is pending or reads input, moves the player's box within the stage bounds, and draws the
 * scene, enemies, HUD and pause menu. Stage widths, walkable bounds, events and enemy zones come
 * from StageTables indexed by level, so loadLevel must set level before placePlayer or clampCamera
 * read them. The scene shares menuShown, showDialog, essence and the soft-key texts with
 * GameCanvas. It reports through update()'s return value: 1 keeps playing, 2 follows the quit
 * dialog, 3 starts a story event, and 11 means an enemy was touched.
 */
package app.rpg;

import javax.microedition.lcdui.Image;

public final class PlayScene {
    Enemy[] enemies;
    /**
     * Collision box in stage pixels. clampCamera, enemy contact and stage events test against it,
     * and drawPlayer aligns the sprite's bottom with the box's bottom.
     */
    Rect playerBox;
    /**
     * 0 while playing, 1 while the wipe covers the screen, 2 once it is covered and the next level
     * may load.
     */
    byte phase;
    int level;
    int targetEntry;
    int targetLevel;
    /**
     * Set by an exit event together with targetLevel and targetEntry; update() consumes all three.
     */
    boolean levelChangePending;
    /**
     * Walk sprite cell size. This array is static, so the change at the disguise key applies to
     * every PlayScene until dispose() puts the normal height back.
     */
    static final int[] boxSize = new int[] {27, 30};
    /**
     * Only index 1 is read, as the box height.
     */
    static final int[] footOffset = new int[] {21, 6};
    /**
     * 0 faces left and 1 faces right; it picks the sprite row in drawPlayer.
     */
    int facingRight;
    int groundY;
    /**
     * Counts down from 3 after each state change. When it reaches 0, previousState catches up with
     * state, which closes the window for a dash.
     */
    int stateTimer;
    byte state;
    byte previousState;
    /**
     * 0 or 1. Steps are multiplied by 1 + dashLevel, so a dash doubles both horizontal and
     * vertical speed.
     */
    byte dashLevel;
    int cameraX;
    Image walkImage;
    Image[] enemyImages;
    Image disguiseImage;
    boolean disguised;
    /**
     * Lets the story event grant its 2 essence only once; dispose re-arms it.
     */
    boolean rewardPending;
    Image mapImage;
    Image bgImage;
    String[] menuItems;
    byte menuCursor;
    boolean menuOpen;
    int menuWidth;
    int menuHeight;
    int menuX;
    /**
     * Pixels per frame the menu moves left: positive slides it in, negative slides it out, and 0
     * holds it.
     */
    int menuSlide;
    GameCanvas game;
    /**
     * Wipe progress in 2-pixel bar steps. It is static, so every PlayScene shares it.
     */
    static int scrollStep;

    public PlayScene(GameCanvas game, int startLevel, int entry) {
        this.disguised = false;
        this.rewardPending = true;
        this.level = -1;
        this.stateTimer = 0;
        this.state = 0;
        this.previousState = 0;
        this.dashLevel = 0;
        this.levelChangePending = false;
        this.enemyImages = new Image[1];
        this.menuItems = new String[]{"继续", "存档", "退出"};
        this.menuOpen = false;
        this.playerBox = new Rect(14, 32, boxSize[0] - 10, footOffset[1]);

        try {
            this.walkImage = Image.createImage("/res/playerWalk.png");
        } catch (Exception ignored) {
        }

        // Stage heights are measured upward from groundY, which sits 44 pixels above the screen
        // bottom, the same height as the HUD panel.
        this.groundY = GameConstants.screenHeight - 44;
        // The width comes from one label's text width plus side padding and an 8-pixel margin; the
        // height fits every menu entry.
        this.menuWidth = GameConstants.font.stringWidth("状态") + GameConstants.boxPadding[2] + GameConstants.boxPadding[3] + 8;
        this.menuHeight = this.menuItems.length * GameConstants.lineHeight + GameConstants.boxPadding[0] + GameConstants.boxPadding[1];
        this.menuX = GameConstants.screenWidth;
        // Must run before placePlayer, which reads stageEvents and stageBounds for the level set
        // here.
        this.loadLevel(startLevel);
        this.placePlayer(entry);
        this.game = game;
    }

    private void releaseImages() {
        if (this.mapImage != null) {
            this.mapImage = null;
            System.gc();
        }

        if (this.bgImage != null) {
            this.bgImage = null;
            System.gc();
        }

    }

    /**
     * Centres the view on the box, 5 pixels right of its x, then clamps it to the stage. With a
     * 128-wide screen and a 400-wide stage, x 10 gives -49, which becomes 0, and x 390 gives 331,
     * which is capped at 272.
     */
    private void clampCamera() {
        this.cameraX = this.playerBox.x - GameConstants.screenWidth / 2 + 5;
        if (this.cameraX < 0) {
            this.cameraX = 0;
        }

        if (this.cameraX + GameConstants.screenWidth > StageTables.stageWidths[this.level]) {
            this.cameraX = StageTables.stageWidths[this.level] - GameConstants.screenWidth;
        }

    }

    /**
     * Swaps the map image and builds one Enemy per zone row, passing columns 1 to 3 of that row;
     * column 0 is not read here.
     */
    private void loadLevel(int level) {
        this.level = level;
        this.releaseImages();
        this.loadMapImage();
        this.enemies = new Enemy[StageTables.stageZones[this.level].length];

        for(int index = 0; index < this.enemies.length; ++index) {
            this.enemies[index] = new Enemy(this, 0, StageTables.stageZones[this.level][index][1], StageTables.stageZones[this.level][index][2], StageTables.stageZones[this.level][index][3]);
        }

    }

    /**
     * Bit 8 turns the player left and bit 16 turns it right. When both are absent, as with up or
     * down alone, the facing is kept. Returning to 0 ends any dash.
     */
    private void setState(byte newState) {
        this.previousState = this.state;
        this.state = newState;
        this.stateTimer = 3;
        if (this.state == 0) {
            this.dashLevel = 0;
        } else if ((this.state & 8) == 8) {
            this.facingRight = 0;
        } else if ((this.state & 16) == 16) {
            this.facingRight = 1;
        }

    }

    /**
     * Restores the normal sprite height in the shared boxSize and re-arms the essence reward, so
     * the next PlayScene starts undisguised.
     */
    public final void dispose() {
        this.releaseImages();
        this.walkImage = null;
        this.rewardPending = true;
        this.disguiseImage = null;
        this.disguised = false;
        boxSize[1] = 30;
        if (this.enemyImages != null) {
            for(int index = 0; index < this.enemyImages.length; ++index) {
                this.enemyImages[index] = null;
            }

            System.gc();
        }

    }

    /**
     * Checks in priority order: an open dialog, then the menu-opening key, then walking or menu
     * navigation. Only the first branch that applies runs each tick.
     */
    private byte processInput() {
        if (this.game.showDialog) {
            // With the menu shown and the cursor on the last entry, the dialog is the quit
            // question. A confirm key saves first, the other key skips saving, and both return 2.
            if (this.game.menuShown && this.menuCursor == this.menuItems.length - 1) {
                if (this.game.consumeKey(131072, true) || this.game.consumeKey(4096, true) || this.game.consumeKey(32, true)) {
                    this.game.save.save();
                    this.game.showDialog = false;
                    this.game.setTexts("", "");
                    return 2;
                }

                if (this.game.consumeKey(262144, true)) {
                    this.game.showDialog = false;
                    this.game.setTexts("", "");
                    return 2;
                }
            } else if (this.game.consumeKey(131072, true) || this.game.consumeKey(4096, true) || this.game.consumeKey(32, true)) {
                this.game.setTexts(this.game.menuShown ? "确认" : "", this.game.menuShown ? "返回" : "");
                this.game.showDialog = false;
            }
        } else if (!this.game.menuShown && this.game.consumeKey(131072, true)) {
            this.openMenu(false);
        } else {
            if (!this.menuOpen) {
                if (!this.game.menuShown) {
                    // Releasing a direction calls setState(0) and records that direction in
                    // previousState. That memory lasts until this countdown hits 0, two ticks
                    // later.
                    if (this.stateTimer > 0 && --this.stateTimer == 0) {
                        this.previousState = this.state;
                    }

                    // Contact is checked before movement, and a disguised player passes through.
                    // It needs overlapping boxes and the player's bottom, less 4, below the
                    // enemy's bottom less Enemy.hitboxes[0][1]. Feet higher up the enemy's body do
                    // not count.
                    if (!this.disguised) {
                        for(int index = 0; index < this.enemies.length; ++index) {
                            if (this.enemies[index].kind > 0 && TextRenderer.intersects(this.playerBox, this.enemies[index].body) && this.playerBox.y + this.playerBox.height - 4 > this.enemies[index].body.y + this.enemies[index].body.height - Enemy.hitboxes[0][1]) {
                                return 11;
                            }
                        }
                    }

                    // moveFlags collects direction bits (2 up, 4 down, 8 left, 16 right), and the
                    // combination becomes the new state.
                    int deltaY = 0;
                    int deltaX = 0;
                    byte moveFlags = 0;
                    if (this.game.consumeKey(1024, false) || this.game.consumeKey(4, false)) {
                        deltaY = -2 * (1 + this.dashLevel);
                        moveFlags = 2;
                    } else if (this.game.consumeKey(16384, false) || this.game.consumeKey(256, false)) {
                        deltaY = 2 * (1 + this.dashLevel);
                        moveFlags = 4;
                    }

                    // Swaps the walk sheet for the enemy sheet, whose cells are 32 tall instead of
                    // 30, for 5 essence.
                    if (this.game.consumeKey(32768, true) && this.game.essence >= 5) {
                        try {
                            this.disguiseImage = Image.createImage("/res/enm0.png");
                        } catch (Exception ignored) {
                        }

                        this.walkImage = this.disguiseImage;
                        boxSize[1] = 32;
                        this.game.essence -= 5;
                        this.disguised = true;
                        System.gc();
                    }

                    if (this.game.consumeKey(65536, true)) {
                        this.game.midlet.showPurchaseScreen();
                        PurchaseCanvas.purchaseEnabled = true;
                    }

                    // A dash starts when left is pressed while idle and previousState still holds
                    // the left bit, that is, within two ticks of releasing left. The step then
                    // doubles from 4 to 8 pixels.
                    if (this.game.consumeKey(2048, false) || this.game.consumeKey(16, false)) {
                        if (this.state == 0 && (this.previousState & 8) == 8) {
                            this.dashLevel = 1;
                        }
                        deltaX = -4 * (1 + this.dashLevel);
                        moveFlags = (byte)(moveFlags | 8);
                    } else if (this.game.consumeKey(8192, false) || this.game.consumeKey(64, false)) {
                        if (this.state == 0 && (this.previousState & 16) == 16) {
                            this.dashLevel = 1;
                        }
                        deltaX = 4 * (1 + this.dashLevel);
                        moveFlags = (byte)(moveFlags | 16);
                    }

                    // setState runs only on a change, so holding a direction keeps dashLevel until
                    // the player stops.
                    if (moveFlags != this.state) {
                        this.setState(moveFlags);
                    }

                    // x is clamped to 0..stageWidth minus the box width.
                    this.playerBox.x += deltaX;
                    if (this.playerBox.x < 0) {
                        this.playerBox.x = 0;
                    }

                    if (this.playerBox.x > StageTables.stageWidths[this.level] - this.playerBox.width) {
                        this.playerBox.x = StageTables.stageWidths[this.level] - this.playerBox.width;
                    }

                    // With groundY 84, bounds 40 and 4 and box height 6, y is clamped to 44..74,
                    // so the box's bottom stays between those two heights above the ground.
                    this.playerBox.y += deltaY;
                    if (this.playerBox.y < this.groundY - StageTables.stageBounds[this.level][0]) {
                        this.playerBox.y = this.groundY - StageTables.stageBounds[this.level][0];
                    }

                    if (this.playerBox.y > this.groundY - StageTables.stageBounds[this.level][1] - this.playerBox.height) {
                        this.playerBox.y = this.groundY - StageTables.stageBounds[this.level][1] - this.playerBox.height;
                    }

                    // Each row holds x, height above ground, width, height, entry side, type, a
                    // value and an entry. The first row the box touches decides the result.
                    for(int index = 0; index < StageTables.stageEvents[this.level].length; ++index) {
                        if (TextRenderer.intersects(this.playerBox, new Rect(StageTables.stageEvents[this.level][index][0], this.groundY - StageTables.stageEvents[this.level][index][1], StageTables.stageEvents[this.level][index][2], StageTables.stageEvents[this.level][index][3]))) {
                            // An exit stores its destination and returns, and update() starts the
                            // wipe on the next tick.
                            if (StageTables.stageEvents[this.level][index][5] == 0) {
                                this.targetLevel = StageTables.stageEvents[this.level][index][6];
                                this.targetEntry = StageTables.stageEvents[this.level][index][7];
                                this.levelChangePending = true;
                                return 1;
                            }

                            // A story event stores the value as GameCanvas's selected index, sets
                            // story mode 5 and returns 3.
                            if (StageTables.stageEvents[this.level][index][5] == 1) {
                                this.game.selectedIndex = StageTables.stageEvents[this.level][index][6];
                                this.game.storyMode = 5;
                                if (this.rewardPending) {
                                    this.game.essence += 2;
                                    System.out.println("555");
                                    this.rewardPending = false;
                                }

                                return 3;
                            }
                        }
                    }

                    // Enemies move only on ticks where the player walks freely, not during menus,
                    // dialogs or the wipe.
                    for(int index = 0; index < this.enemies.length; ++index) {
                        this.enemies[index].update();
                    }

                    this.clampCamera();
                    return 1;
                } else if (!this.game.consumeKey(131072, true) && !this.game.consumeKey(4096, true) && !this.game.consumeKey(32, true)) {
                    if (!this.game.consumeKey(16384, true) && !this.game.consumeKey(256, true)) {
                        if (!this.game.consumeKey(1024, true) && !this.game.consumeKey(4, true)) {
                            if (this.game.consumeKey(262144, true)) {
                                this.openMenu(false);
                            }
                        } else {
                            // Adding the item count first keeps the result non-negative: from 0
                            // the cursor goes to (3 + 0 - 1) % 3 = 2.
                            this.menuCursor = (byte)((this.menuItems.length + this.menuCursor - 1) % this.menuItems.length);
                        }
                    } else {
                        this.menuCursor = (byte)(++this.menuCursor % this.menuItems.length);
                    }
                } else if (this.game.showDialog) {
                    this.game.showDialog = false;
                    this.game.setTexts("确认", "返回");
                } else {
                    // Entry 0 closes the menu, entry 1 saves and shows a notice, and entry 2 asks
                    // whether to save; the dialog branch at the top reads the answer.
                    switch(this.menuCursor) {
                        case 0:
                            this.openMenu(false);
                            break;
                        case 1:
                            this.game.save.save();
                            this.game.message = "存档完毕";
                            this.game.showDialog = true;
                            this.game.setTexts("确认", "");
                            break;
                        case 2:
                            this.game.showDialog = true;
                            this.game.message = "是否存档?(剧情进度)";
                            this.game.setTexts("是", "否");
                    }
                }

                return 1;
            } else {
                // While menuOpen is set, only a confirm key is read, and it clears the flag.
                if (this.game.consumeKey(131072, true) || this.game.consumeKey(4096, true) || this.game.consumeKey(32, true)) {
                    this.menuOpen = false;
                    this.game.setTexts("确认", "返回");
                    System.gc();
                }

                return 1;
            }
        }

        return 1;
    }

    /**
     * The panel is drawn at fixed coordinates, 128 by 44 at y 84. The texts follow GameConstants'
     * screen size, using MIDP anchors: 17 is centre-top, 20 is left-top and 33 is centre-bottom.
     */
    private void drawHud() {
        this.game.drawStatusBar(this.game.canvasGraphics);
        this.game.canvasGraphics.setColor(268435455);
        this.game.canvasGraphics.fillRect(0, 84, 128, 44);
        this.game.drawFrame(this.game.canvasGraphics, 0, 84, 128, 44);
        this.game.canvasGraphics.setColor(0);
        this.game.canvasGraphics.drawString("精元:" + this.game.essence, GameConstants.screenWidth / 2, 5, 17);
        this.game.canvasGraphics.drawString("按#键凝聚", 6, GameConstants.screenHeight - 2 * GameConstants.lineHeight - 7, 20);
        this.game.canvasGraphics.drawString("*键伪装", 2 * GameConstants.screenWidth / 3, GameConstants.screenHeight - 2 * GameConstants.lineHeight - 7, 17);
        this.game.canvasGraphics.drawString("5精元", GameConstants.screenWidth / 2, GameConstants.screenHeight - 5, 33);
    }

    /**
     * Repeats the map image every layout[3] pixels from layout[1], bottom-left anchored (36) at
     * layout[2] above the ground. With start 0, step 100, image width 120, view at 150 and a
     * 128-wide screen, copies at 100 and 200 are drawn at -50 and 50, and the loop stops at 300.
     */
    private void drawTiles(int viewLeft, int[] layout) {
        for(int pass = 0; pass < layout.length; ++pass) {
            for(int tile = 0; layout[1] + tile * layout[3] < viewLeft + GameConstants.screenWidth; ++tile) {
                if (layout[1] + tile * layout[3] + this.mapImage.getWidth() > viewLeft) {
                    this.game.canvasGraphics.drawImage(this.mapImage, layout[1] + tile * layout[3] - viewLeft, this.groundY - layout[2], 36);
                }
            }
        }

    }

    private void drawPlayer() {
        int frameY = 0;
        // Left-facing frames sit one cell height below the right-facing row.
        if (this.facingRight == 0) {
            frameY = boxSize[1];
        }

        // The 27-pixel cell is shifted 5 pixels left of the box, the same 5 clampCamera adds.
        // Aligning the bottoms makes the taller disguise cell grow upward.
        TextRenderer.drawImageClipped(this.game.canvasGraphics, this.walkImage, 0, frameY, this.playerBox.x - this.cameraX - 5, this.playerBox.y + this.playerBox.height - boxSize[1], boxSize[0], boxSize[1]);
    }

    public final void loadEnemyImage(int index) {
        try {
            this.enemyImages[index] = Image.createImage("/res/enm" + index + ".png");
        } catch (Exception ignored) {
        }

    }

    private void loadMapImage() {
        try {
            this.mapImage = Image.createImage("/res/map1_1.png");
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Covers the screen with 8 vertical bars. Each grows 2 pixels per call, one call behind the
     * column to its left.
     */
    private void drawLoading() {
        int width = GameConstants.screenWidth;
        this.game.canvasGraphics.setColor(0);

        for(int column = 0; column < 8; ++column) {
            int barWidth = (scrollStep - column) * 2;
            if (barWidth < 0) {
                barWidth = 0;
            }

            // Bars stop at an eighth of the width, plus 2 pixels when that division rounds down,
            // so no gap is left between columns.
            if (barWidth > width / 8) {
                if ((barWidth = width / 8) * 8 < width) {
                    barWidth += 2;
                }
            }

            this.game.canvasGraphics.fillRect(column * width / 8, 0, barWidth, GameConstants.screenHeight);
        }

        // With width 128, bars are full at 16 and the test passes at scrollStep 17. Then phase
        // becomes 2, scrollStep becomes 8 (9 after the increment) and the loading text is drawn.
        if ((scrollStep - 8) * 2 * 8 > width) {
            scrollStep = width / 16;
            this.phase = 2;
            this.game.canvasGraphics.setColor(16777215);
            this.game.canvasGraphics.drawString("正在加载......", GameConstants.screenWidth / 2, GameConstants.screenHeight / 2, 17);
        }

        ++scrollStep;
    }

    private void drawScene() {
        this.game.canvasGraphics.setColor(171, 237, 237);
        this.game.canvasGraphics.fillRect(0, 0, GameConstants.screenWidth, GameConstants.screenHeight);
        this.drawTiles(this.cameraX, StageTables.tileLayout);

        // Enemies whose body is higher than the player's box are drawn first and the rest after,
        // so lower sprites overlap higher ones.
        int index;
        for(index = 0; index < this.enemies.length; ++index) {
            if (this.enemies[index].kind > 0 && this.enemies[index].body.y < this.playerBox.y) {
                this.enemies[index].draw();
            }
        }

        this.drawPlayer();

        for(index = 0; index < this.enemies.length; ++index) {
            if (this.enemies[index].kind > 0 && this.enemies[index].body.y >= this.playerBox.y) {
                this.enemies[index].draw();
            }
        }

        this.drawHud();
        if (this.menuOpen) {
            return;
        }

        // Sliding in, menuX drops until it passes the resting x, where it is pinned one pixel
        // further left. Sliding out, it grows until it leaves the right edge, and then the menu
        // hides and its cursor resets.
        if (this.game.menuShown) {
            if (this.menuSlide == 0) {
                this.menuX = GameConstants.screenWidth - 2 - this.menuWidth;
            } else {
                this.menuX -= this.menuSlide;
                if (this.menuX < GameConstants.screenWidth - 2 - this.menuWidth) {
                    this.menuX = GameConstants.screenWidth - 2 - this.menuWidth - 1;
                    this.menuSlide = 0;
                } else if (this.menuX > GameConstants.screenWidth) {
                    this.menuSlide = 0;
                    this.menuCursor = 0;
                    this.game.menuShown = false;
                    this.game.setTexts("", "");
                }
            }

            this.game.drawShadowFrame(this.game.canvasGraphics, this.menuX, 2, this.menuWidth, this.menuHeight);
            // The highlight alternates between the two bar colours every 6 ticks.
            this.game.canvasGraphics.setColor(GameConstants.barColors[(int) (this.game.tick / 6L) % 2]);
            this.game.canvasGraphics.fillRoundRect(this.menuX + 7, 2 + GameConstants.boxPadding[0] + GameConstants.lineHeight * this.menuCursor, this.menuWidth - 14, GameConstants.lineHeight, 4, 4);
            this.game.canvasGraphics.setColor(16777215);

            for(index = 0; index < this.menuItems.length; ++index) {
                TextRenderer.drawOutlinedString(this.game.canvasGraphics, 16777215, 0, this.menuItems[index], this.menuX + this.menuWidth / 2, 2 + GameConstants.boxPadding[0] + GameConstants.lineHeight * index, 17);
            }
        }

    }

    /**
     * With immediate set, the menu appears at rest at once. Otherwise the menu toggles: it slides
     * in from where menuX last stopped, or out with -10, and a call made while it slides out is
     * ignored.
     */
    private void openMenu(boolean immediate) {
        if (immediate) {
            this.game.menuShown = true;
            this.game.setTexts("确认", "返回");
            this.menuX = GameConstants.screenWidth - 2 - this.menuWidth;
            this.menuSlide = 0;
            this.menuCursor = 0;
        } else if (this.game.menuShown) {
            if (this.menuSlide == 0) {
                this.menuSlide = -10;
            }
        } else {
            this.game.menuShown = true;
            this.game.setTexts("确认", "返回");
            this.menuCursor = 0;
            this.menuSlide = 10;
        }

    }

    /**
     * Reloads the normal walk sheet and the map image; boxSize and the disguise flag are left
     * unchanged.
     */
    public final void reloadResources() {
        try {
            this.walkImage = Image.createImage("/res/playerWalk.png");
        } catch (Exception ignored) {
        }

        this.loadMapImage();
    }

    /**
     * A level change passes through phases. Phase 0 starts the wipe and clears movement.
     * drawLoading sets phase 2 once the screen is covered. Only then is the level loaded, and the
     * phase goes back to 0.
     */
    public final byte update() {
        // Movement is reset, so the player stands still during the wipe and does not enter the new
        // level dashing.
        if (this.levelChangePending && this.phase == 0) {
            this.phase = 1;
            this.dashLevel = 0;
            this.previousState = 0;
            this.state = 0;
        } else if (this.levelChangePending && this.phase == 2) {
            this.loadLevel(this.targetLevel);
            this.placePlayer(this.targetEntry);
            this.levelChangePending = false;
            this.phase = 0;
        }

        this.drawScene();
        // Input is skipped during the wipe, so nothing moves and the return is 1.
        if (this.phase > 0) {
            this.drawLoading();
            return 1;
        } else {
            return this.processInput();
        }
    }

    /**
     * The entry row's side code places the box next to that event area. For x 200, width 20 and
     * box width 17, side 0 gives 179 facing left, side 1 gives 224 facing right, and sides 2 and 3
     * give 206 with the facing kept.
     */
    private void placePlayer(int entry) {
        switch(StageTables.stageEvents[this.level][entry][4]) {
            case 0:
                this.playerBox.x = StageTables.stageEvents[this.level][entry][0] - 4 - this.playerBox.width;
                this.facingRight = 0;
                break;
            case 1:
                this.playerBox.x = StageTables.stageEvents[this.level][entry][0] + 4 + StageTables.stageEvents[this.level][entry][2];
                this.facingRight = 1;
                break;
            case 2:
            case 3:
                this.playerBox.x = StageTables.stageEvents[this.level][entry][0] - 4 + StageTables.stageEvents[this.level][entry][2] / 2;
                break;
            default:
                break;
        }

        // The box's bottom edge starts midway between the upper and lower walkable heights.
        this.playerBox.y = this.groundY - (StageTables.stageBounds[this.level][0] + StageTables.stageBounds[this.level][1]) / 2 - this.playerBox.height;
        this.state = 0;
        this.clampCamera();
    }

    static {
        // Set once when the class loads, not per scene.
        scrollStep = 0;
    }
}
