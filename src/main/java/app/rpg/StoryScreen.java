/*
 * Runs the story dialogue screen. Each frame, update() first applies any queued record through
 * prepareText, then either continues a screen wipe, or draws the scene and reads keys, or only
 * repaints the background while game.transitionState is non-zero. Story data are five-int records
 * in ChapterData.activeRecords, chosen by loadChapter: slot 1 is the scene, slot 2 a frameData
 * index, slot 3 a text index, slot 4 a follow-up record or choice-set index, and slot 0 picks what
 * a finished record does. Text is wrapped into lines and shown two lines per page, revealed one
 * character per frame. A sliding pause menu and modal dialogs share the same input path, and
 * handleInput's return code reaches the caller through update().
 */
package app.rpg;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class StoryScreen {

    /**
     * Height of the bottom text panel, set to 44 to match the panel drawBackground fills at y 84;
     * it places the text rows and vertically centres the choice box above the panel.
     */
    int bottomHeight;
    /**
     * True while a screen wipe runs. setScene sets it on its first call made with no transition,
     * and update() then replaces it each frame with TextRenderer.wipe's result, drawing nothing
     * else until that returns false.
     */
    boolean initialized = false;
    byte randomOffset;
    /**
     * Animation state advanced in drawScreen: blinkCounter counts frames against
     * thresholds[blinkFrame], and blinkFrame steps through the thresholds, wrapping to 0.
     */
    byte blinkCounter = 0;
    byte blinkFrame = 0;
    /**
     * Highlighted row, shared by the pause menu and the choice box; each resets it to 0 when it
     * opens.
     */
    byte menuCursor;
    int menuHeight;
    String[] menuItems = { "\u7ee7\u7eed", "\u5b58\u6863", "\u9000\u51fa" };
    int menuWidth;
    boolean paused = false;
    /**
     * Pixels the pause menu moves per frame: 10 slides it in from the right, -10 slides it out,
     * and 0 means it rests.
     */
    int menuSlide;
    /**
     * Left edge of the pause menu; starting at screenWidth puts it fully off screen to the right.
     */
    int menuX;
    GameCanvas game;
    String[] choiceLabels;
    Image background;
    int imageY = 28;
    /**
     * Strings of a non-zero chapter, filled by loadChapter and indexed by record slot 3; chapter 0
     * gets its text from game.getText instead.
     */
    Vector texts;
    /**
     * Record whose text is on screen; its slot 0 decides what happens after its last page.
     */
    int[] currentRecord;
    /**
     * Record fetched by update() from queuedRecord just before prepareText, which compares its
     * scene with currentRecord's.
     */
    int[] nextRecord;
    int[][] records;
    int choiceHeight;
    int choiceWidth;
    /**
     * Page state: lineOffset is the index in lines of the page's first line and grows by 2 per
     * page, lineIndex is the row being revealed (0 or 1), and charCount is how many characters of
     * that row are shown beyond the first.
     */
    byte lineIndex;
    byte charCount;
    byte lineOffset;
    /**
     * True once the current page is fully shown; the next advance key then turns the page or ends
     * the record.
     */
    boolean lineDone;
    Vector lines;
    String currentText = "";
    /**
     * Set by buildChoices; while it is true and the menu is closed, drawScreen draws the choice
     * box instead of the down arrow.
     */
    boolean choicesShown = false;
    int choiceSet;
    /**
     * Index of the record to show next. 0 means nothing is queued, so record 0 is reached only by
     * direct assignment, as the constructor does.
     */
    int queuedRecord;
    int selectedIndex = -1;

    public StoryScreen(GameCanvas game) {
        this.game = game;
        this.bottomHeight = 44;
        // Menu width is the width of a two-character string plus left and right box padding and 8
        // pixels; menu height is one lineHeight per item plus top and bottom padding.
        this.menuWidth = GameConstants.font.stringWidth("\u72b6\u6001") + GameConstants.boxPadding[2] + GameConstants.boxPadding[3] + 8;
        this.menuHeight = this.menuItems.length * GameConstants.lineHeight + GameConstants.boxPadding[0] + GameConstants.boxPadding[1];
        this.menuX = GameConstants.screenWidth;
        // Every new screen starts with the default text table.
        ChapterData.textRows = ChapterData.defaultTextRows;
        boolean chapterLoaded = false;
        // storyMode 5 opens chapter selectedIndex at record 0 and queues record 1 for the first
        // update(). storyMode 4 puts the player in chapter 0 at scene selectedIndex. Both reset
        // storyMode so they act only once.
        if(game.storyMode == 5) {
            this.loadChapter(game.selectedIndex);
            chapterLoaded = true;
            game.storyMode = 0;
        } else if(game.storyMode == 4) {
            game.save.chapter = 0;
            game.save.scene = game.selectedIndex;
            game.storyMode = 0;
        }

        if(chapterLoaded) {
            this.currentRecord = ChapterData.activeRecords[0];
            this.queuedRecord = 1;
        } else {
            // Otherwise play resumes from the save. Outside chapter 0, the saved record is queued
            // so the first update() shows it.
            this.loadChapter(game.save.chapter);
            this.currentRecord = ChapterData.activeRecords[0];
            // Chapter 0 starts through setScene, which queues record 5 or 14 for scenes 1 or 2 and
            // leaves queuedRecord unset for other scenes.
            if(game.save.chapter == 0) {
                this.setScene(game.save.scene, true);
                return;
            }

            this.queuedRecord = game.save.record;
        }

    }

    /**
     * Scene 0 has no image, and every other scene loads the same /res/scene1.png. A failed load is
     * dropped and the previous image stays.
     */
    private void loadBackground(int scene) {
        if(scene == 0) {
            this.background = null;
        } else {
            try {
                this.background = Image.createImage("/res/scene1.png");
            } catch (Exception e) {
            }

        }
    }

    private void buildChoices() {
        this.choiceSet = this.currentRecord[4];
        // Each choice takes columnCount entries of the set's row, and its label is the text id in
        // that group's first column. For example, a 6-entry row with columnCount 3 gives 2
        // choices, labelled from entries 0 and 3.
        int count = ChapterData.textRows[this.choiceSet].length / ChapterData.columnCount;
        this.choiceLabels = new String[count];

        for(int i = 0; i < count; ++i) {
            this.choiceLabels[i] = this.game.getText(ChapterData.textRows[this.choiceSet][i * ChapterData.columnCount]);
        }

        this.choicesShown = true;
        // Resetting menuCursor puts the highlight on the first choice.
        this.menuCursor = 0;
        this.choiceWidth = 0;

        int i;
        for(i = 0; i < count; ++i) {
            if(this.choiceWidth < GameConstants.font.stringWidth(this.choiceLabels[i])) {
                this.choiceWidth = GameConstants.font.stringWidth(this.choiceLabels[i]);
            }
        }

        // Box width is the widest label plus left and right padding; box height is one lineHeight
        // per choice plus top and bottom padding.
        this.choiceWidth += GameConstants.boxPadding[2] + GameConstants.boxPadding[3];
        this.choiceHeight = count * GameConstants.lineHeight + GameConstants.boxPadding[0] + GameConstants.boxPadding[1];
    }

    private void prepareText() {
        // The scene check must run before currentRecord is replaced below. A changed scene reloads
        // the background through setScene with advance false, so no chapter-0 record is queued.
        if(this.currentRecord[1] != this.nextRecord[1]) {
            this.setScene(this.nextRecord[1], false);
        }

        // Non-zero chapters read their own string table and replace %char% with the player's name.
        if(this.game.save.chapter > 0) {
            this.currentText = (String)this.texts.elementAt(this.nextRecord[3]);
            this.currentText = TextRenderer.replaceAll(this.currentText, "%char%", this.game.save.playerName);
        } else {
            this.currentText = this.game.getText(this.nextRecord[3]);
        }

        // Commas are turned into full-width commas before wrapping.
        this.currentText = TextRenderer.replaceAll(this.currentText, ",", "\uff0c");
        if(this.game.storyMode == 2) {
            this.game.storyMode = 0;
        }

		// The extra 14 px keep the wrapped text clear of the down arrow drawn at screenWidth -
		// textPadding[3] - 14.
		this.lines = TextRenderer.wrapText(this.currentText, GameConstants.font, GameConstants.screenWidth - GameConstants.textPadding[2] - GameConstants.textPadding[3] - 14, " ,:");
        // A new record starts at its first page with nothing revealed.
        this.charCount = (byte)(this.lineIndex = this.lineOffset = 0);
        this.lineDone = false;
        // The queued index is written to the save and becomes currentRecord. It is then cleared so
        // update() does not prepare it again on the next frame.
        this.game.save.record = this.queuedRecord;
        this.currentRecord = ChapterData.activeRecords[this.game.save.record];
        this.queuedRecord = 0;
    }

    public final void setMenuVisible(boolean instant) {
        // instant puts the menu straight at its rest position, right-aligned with a 2-pixel
        // margin, with no slide.
        if(instant) {
            this.game.menuShown = true;
            this.game.setTexts("\u786e\u8ba4", "\u8fd4\u56de");
            this.menuX = GameConstants.screenWidth - 2 - this.menuWidth;
            this.menuSlide = 0;
            this.menuCursor = 0;
        } else if(this.game.menuShown) {
            // slide the open menu back out
            if(this.menuSlide == 0) {
                // A slide already running is left alone, so a press during the slide-in does not
                // reverse it.
                this.menuSlide = -10;
            }

        } else {
            // A closed menu is marked shown at once and slides in from menuX; drawScreen moves it
            // left by 10 pixels per frame.
            this.game.menuShown = true;
            this.game.setTexts("\u786e\u8ba4", "\u8fd4\u56de");
            this.menuCursor = 0;
            this.menuSlide = 10;
        }
    }

    private void initRandom() {
        // Takes a clock-seeded random int, made non-negative and reduced modulo 6, then repaints
        // the background.
        this.randomOffset = (byte)(Math.abs(new Random(System.currentTimeMillis())
                .nextInt()) % 6);
        this.drawBackground();
    }

    public final void setScene(int scene, boolean advance) {
        // The first call made with no transition running starts the wipe. update() keeps running
        // TextRenderer.wipe until it returns false.
        if(this.game.transitionState == 0 && !this.initialized) {
            this.initialized = true;
            this.initRandom();
        }

        // Only chapter-0 calls with advance set queue anything: record 5 for scene 1 and record 14
        // for scene 2.
        if(this.game.save.chapter == 0 && advance) {
            switch(scene) {
                case 1:
                    this.queuedRecord = 5;
                    break;
                case 2:
                    this.queuedRecord = 14;
            }
        }

        this.loadBackground(scene);
        // While a wipe is running, any selection is reset to -1.
        if(this.initialized) {
            this.clearSelection();
        }

        // save.scene holds the current scene. drawScreen also uses it to index choiceOffsets.
        this.game.save.scene = scene;
    }

    public static void collectGarbage() {
        System.gc();
    }

    /**
     * Reads one frame of keys and returns a code for update(): 1 stays on this screen, 2 follows
     * the exit dialog or the end of chapter 8, 7 follows setting fieldLevel, and 8 follows setting
     * subtitleIndex.
     */
    private byte handleInput() {
        // Once menuShown is set here, the menu branch below runs in the same frame.
        if(!this.game.menuShown && this.game.consumeKey(131072, true)) {
            this.setMenuVisible(false);
        }

        // While a dialog is up, only the dialog gets input, and the method returns 1 unless the
        // exit dialog ends the screen.
        if(this.game.showDialog) {
            // The exit dialog is the one opened from the last menu item. Keys 131072, 4096 or 32
            // save and return 2, key 262144 returns 2 without saving, and other keys leave the
            // dialog open.
            if(this.game.menuShown && this.menuCursor == this.menuItems.length - 1) {
                if(!this.game.consumeKey(131072, true) && !this.game.consumeKey(4096, true) && !this.game.consumeKey(32, true)) {
                    if(this.game.consumeKey(262144, true)) {
                        this.game.showDialog = false;
                        this.game.setTexts("", "");
                        return 2;
                    }
                } else {
                    this.game.save.save();
                    this.game.showDialog = false;
                    this.game.setTexts("", "");
                    return 2;
                }
            } else if(this.game.consumeKey(131072, true) || this.game.consumeKey(4096, true) || this.game.consumeKey(32, true)) {
                if(this.game.menuShown) {
                    this.game.setTexts("\u786e\u8ba4", "\u8fd4\u56de");
                } else {
                    this.game.setTexts("", "");
                }

                this.game.showDialog = false;
            }

            return 1;
        } else if(this.game.menuShown) {
            if(this.game.consumeKey(131072, true) || this.game.consumeKey(4096, true) || this.game.consumeKey(32, true)) {
                if(this.game.showDialog) {
                    this.game.showDialog = false;
                    this.game.setTexts("\u786e\u8ba4", "\u8fd4\u56de");
                } else {
                    // Item 0 slides the menu out, item 1 saves and shows a message dialog with one
                    // soft key, and item 2 opens the two-choice exit dialog handled above.
                    switch(this.menuCursor) {
                        case 0:
                            this.setMenuVisible(false);
                            return 1;
                        case 1:
                            this.game.save.save();
                            this.game.message = "\u5b58\u6863\u5b8c\u6bd5";
                            this.game.showDialog = true;
                            this.game.setTexts("\u786e\u8ba4", "");
                            break;
                        case 2:
                            this.game.showDialog = true;
                            this.game.message = "\u9000\u51fa\u524d\u662f\u5426\u5b58\u6863?";
                            this.game.setTexts("\u662f", "\u5426");
                    }
                }
            } else if(this.game.consumeKey(16384, true) || this.game.consumeKey(256, true)) {
                // Keys 16384 or 256 move the cursor down and keys 1024 or 4 move it up, wrapping
                // around. Adding the item count first keeps the value non-negative: with 3 items,
                // up from 0 gives (3 + 0 - 1) % 3 = 2, and down from 2 gives (3 + 2 + 1) % 3 = 0.
                this.menuCursor = (byte)((this.menuItems.length + this.menuCursor + 1) % this.menuItems.length);
            } else if(this.game.consumeKey(1024, true) || this.game.consumeKey(4, true)) {
                this.menuCursor = (byte)((this.menuItems.length + this.menuCursor - 1) % this.menuItems.length);
            } else if(this.game.consumeKey(262144, true)) {
                this.setMenuVisible(false);
            }
        } else {
            // In the story view, any of five keys advances: a fully shown page moves on, and an
            // unfinished page skips its reveal.
            if(this.game.consumeKey(262144, true) || this.game.consumeKey(4096, true) || this.game.consumeKey(32, true) || this.game.consumeKey(16384, true) || this.game.consumeKey(256, true)) {
                if(this.lineDone) {
                    this.lineDone = false;
                    if(this.lineOffset + this.lineIndex + 1 < this.lines.size()) {
                        // next page of two lines
                        this.lineOffset = (byte)(this.lineOffset + 2);
                        this.lineIndex = 0;
                        this.charCount = 0;
                    } else if(this.currentRecord[0] == 1) {
                        // Type 1 queues the record in slot 4 for the next update(). A 0 there ends
                        // the chapter: chapters 1 to 8 each leave with their own setup and code,
                        // while chapter 0 queues nothing and returns 1.
                        this.queuedRecord = this.currentRecord[4];
                        if(this.queuedRecord == 0) {
                            if(this.game.save.chapter == 1) {
                                // Chapters 1, 3 and 7 return 8 with subtitleIndex 1, 2 and 3.
                                this.game.subtitleIndex = 1;
                                return 8;
                            }

                            if(this.game.save.chapter == 2) {
                                // Chapters 2, 4, 5 and 6 set fieldLevel 0, 1, 2 and 3 and
                                // fieldEntry 0, and save before returning 7.
                                this.game.fieldLevel = 0;
                                this.game.fieldEntry = 0;
                                this.game.save.save();
                                return 7;
                            }

                            if(this.game.save.chapter == 3) {
                                System.out.println("shi bu shi zhe li a?");
                                this.game.subtitleIndex = 2;
                                return 8;
                            }

                            if(this.game.save.chapter == 4) {
                                this.game.fieldLevel = 1;
                                this.game.fieldEntry = 0;
                                this.game.save.save();
                                return 7;
                            }

                            if(this.game.save.chapter == 5) {
                                this.game.fieldLevel = 2;
                                this.game.fieldEntry = 0;
                                this.game.save.save();
                                return 7;
                            }

                            if(this.game.save.chapter == 6) {
                                this.game.fieldLevel = 3;
                                this.game.fieldEntry = 0;
                                this.game.save.save();
                                return 7;
                            }

                            if(this.game.save.chapter == 7) {
                                this.game.subtitleIndex = 3;
                                return 8;
                            }

                            if(this.game.save.chapter == 8) {
                                // After chapter 8 the save is reset to its defaults and written
                                // before returning 2.
                                this.game.ready = true;
                                this.game.save.setDefaults();
                                this.game.save.save();
                                return 2;
                            }
                        }
                    } else if(this.currentRecord[0] == 5) {
                        // Type 5 switches to scene 1; in chapter 0 this also queues record 5.
                        this.setScene(1, true);
                    } else if(this.currentRecord[0] == 2) {
                        // Type 2 opens the choice box from the set in slot 4, and lineDone stays
                        // true so the page remains complete.
                        this.buildChoices();
                        this.lineDone = true;
                    }
                } else {
                    // skip the typing effect and show the whole page
                    this.lineIndex = 1;
                    // The row is clamped to the page's last existing line. With 3 lines at
                    // lineOffset 2 the limit is 3 - 2 - 1 = 0, so only row 0 is shown.
                    this.lineIndex = (byte)(this.lineIndex > this.lines.size() - this.lineOffset - 1?this.lines.size() - this.lineOffset - 1:this.lineIndex);
                    this.charCount = 0;
                    this.lineDone = true;
                    // If this page holds the record's last line and the record is type 2, the
                    // choices appear now rather than through drawScreen.
                    if(this.lineIndex == this.lines.size() - 1 - this.lineOffset && this.currentRecord[0] == 2) {
                        this.buildChoices();
                    }
                }
            }
        }

        return 1;
    }

    /**
     * save.chapter tracks the chapter number. A non-zero chapter reads a short count of UTF strings
     * from /res/txt<n>.config, then a short count of five-int records from /res/<n>.chap. If an
     * IOException occurs, activeRecords keeps its previous value.
     */
    private void loadChapter(int chapter) {
        // The chapter number is stored before loading, so it changes even if reading then fails.
        this.game.save.chapter = chapter;
        DataInputStream chapStream;
        if(chapter == 0) {
            ChapterData.activeRecords = ChapterData.defaultRecords;
        } else {
            try {
                DataInputStream configStream = new DataInputStream(this.getClass().getResourceAsStream((new StringBuffer()).append("/res/txt").append(chapter).append(".config").toString()));
                short textCount = configStream.readShort();
                // The same vector is reused across chapters and emptied before refilling.
                if(this.texts == null) {
                    this.texts = new Vector();
                } else {
                    this.texts.removeAllElements();
                }

                for(int i = 0; i < textCount; ++i) {
                    this.texts.addElement(configStream.readUTF());
                }
                configStream.close();

                chapStream = new DataInputStream(this.getClass().getResourceAsStream((new StringBuffer()).append("/res/").append(chapter).append(".chap").toString()));
                short recordCount = chapStream.readShort();
                // each record holds five ints
                this.records = new int[recordCount][5];

                for(int i = 0; i < recordCount; ++i) {
                    for(int j = 0; j < 5; ++j) {
                        this.records[i][j] = chapStream.readInt();
                    }
                }
                chapStream.close();

                ChapterData.activeRecords = this.records;
            } catch (IOException e) {
            }

        }
    }

    private void drawBackground() {
        // Clears to black, draws the scene image with its top-left corner at (0, imageY), then the
        // 128 by 44 panel at y 84 with its frame, and draws the status bar last so it sits on top.
        this.game.canvasGraphics.setColor(0);
        this.game.canvasGraphics.fillRect(0, 0, GameConstants.screenWidth, GameConstants.screenHeight);
        if(this.background != null) {
            this.game.canvasGraphics.drawImage(this.background, 0, this.imageY, 20);
        }

        this.game.canvasGraphics.setColor(77, 101, 113);
        this.game.canvasGraphics.fillRect(0, 84, 128, 44);
        this.game.drawFrame(this.game.canvasGraphics, 0, 84, 128, 44);
        this.game.drawStatusBar(this.game.canvasGraphics);
    }

    private void clearSelection() {
        if(this.selectedIndex != -1) {
            this.selectedIndex = -1;
        }

    }

    private void drawScreen() {
        this.drawBackground();
        // The animation runs only when not paused and the record's frame list (slot 2) is
        // non-empty. With thresholds[blinkFrame] = t, blinkCounter resets after t + 2 frames, and
        // blinkFrame moves to the next threshold, wrapping after the last one.
        if(!this.paused && GameConstants.frameData[this.currentRecord[2]].length > 0) {
            ++this.blinkCounter;
            if(this.blinkCounter >= GameConstants.thresholds[this.blinkFrame]) {
                if(this.blinkCounter == GameConstants.thresholds[this.blinkFrame] + 2) {
                    this.blinkCounter = 0;
                    ++this.blinkFrame;
                    this.blinkFrame = (byte)(this.blinkFrame == GameConstants.thresholds.length?0:this.blinkFrame);
                }
            }
        }

        // When paused, only the background is drawn.
        if(this.paused) {
            return;
        }

        this.game.canvasGraphics.setColor(16777215);
        String line = null;
		byte row = 0;
        
        // Draws rows 0 to lineIndex of the page. Earlier rows are drawn whole, and the row being
        // revealed is cut to charCount + 1 characters.
        while(row < this.lineIndex + 1) {
        	line = (String)this.lines.elementAt(this.lineOffset + row);
            if(!this.lineDone && row == this.lineIndex) {
                try {
					// If charCount + 1 is past the line length, substring throws and the whole
					// line is drawn.
					line = line.substring(0, this.charCount + 1);
                } catch (Exception e) {
                }
            }
			// Anchor 20 is TOP|LEFT. Rows start 2 pixels above the panel top, plus the top
			// padding, and are one lineHeight apart.
			this.game.canvasGraphics.drawString(line, GameConstants.textPadding[2], GameConstants.screenHeight - this.bottomHeight - 2 + GameConstants.textPadding[0] + row * GameConstants.lineHeight, 20);
            ++row;
        }

        if(!this.lineDone) {
            // typewriter effect: reveal one more character per frame
            ++this.charCount;

            // When the row is fully typed, the page ends if this is the page's second row or the
            // record's last line; otherwise typing continues on row 1 from its first character.
            if(this.charCount == ((String)this.lines.elementAt(this.lineOffset + this.lineIndex)).length()) {
                if(this.lineIndex == 1 || this.lineIndex == this.lines.size() - 1 - this.lineOffset) {
                    this.lineDone = true;
                    if(this.lineIndex == this.lines.size() - 1 - this.lineOffset && this.currentRecord[0] == 2) {
                        this.buildChoices();
                    }
                } else {
					this.lineIndex = (byte)(this.lineIndex + 1);
                    this.charCount = 0;
                }
            }
        }

        if(this.choicesShown && !this.game.menuShown) {
            // The box shifts 25 pixels right when choiceOffsets for the scene is -1 and 25 pixels
            // left otherwise. With screenWidth 128, choiceWidth 60 and -1, it starts at (128 - 60)
            // / 2 + 25 = 59.
            int x = ChapterData.choiceOffsets[this.game.save.scene] == -1?25:-25;
            x = (GameConstants.screenWidth - this.choiceWidth) / 2 + x;
            int y = (GameConstants.screenHeight - this.bottomHeight - this.choiceHeight) / 2;
            this.game.drawShadowFrame(this.game.canvasGraphics, x, y, this.choiceWidth, this.choiceHeight);
            this.game.canvasGraphics.setColor(16777215);

            for(row = 0; row < this.choiceLabels.length; ++row) {
                // Anchor 17 is HCENTER|TOP, so the labels are centred on the screen middle,
                // shifted the same 25 pixels as the box.
                this.game.canvasGraphics.drawString(this.choiceLabels[row], GameConstants.screenWidth / 2 + (ChapterData.choiceOffsets[this.game.save.scene] == -1?25:-25), y + GameConstants.boxPadding[0] + GameConstants.lineHeight * row, 17);
            }
        } else if(this.lineDone && !this.game.menuShown) {
            this.game.canvasGraphics.drawString("\u2193", GameConstants.screenWidth - GameConstants.textPadding[3] - 14, GameConstants.screenHeight - GameConstants.textPadding[1] - 22 + 10, 20);
        }

        if(this.game.menuShown) {
            // With menuSlide 10 the menu moves left until it passes its rest position, then snaps
            // one pixel left of it. With screenWidth 128 and menuWidth 40 the rest is 86: from 128
            // the fifth frame reaches 78 and snaps to 85. With -10 it moves right until it passes
            // screenWidth, then hides and clears its cursor and soft keys.
            if(this.menuSlide == 0) {
                this.menuX = GameConstants.screenWidth - 2 - this.menuWidth;
            } else {
                this.menuX -= this.menuSlide;
                if(this.menuX < GameConstants.screenWidth - 2 - this.menuWidth) {
                    this.menuX = GameConstants.screenWidth - 2 - this.menuWidth - 1;
                    this.menuSlide = 0;
                } else if(this.menuX > GameConstants.screenWidth) {
                    this.menuSlide = 0;
                    this.menuCursor = 0;
                    this.game.menuShown = false;
                    this.game.setTexts("", "");
                }
            }

            this.game.drawShadowFrame(this.game.canvasGraphics, this.menuX, 2, this.menuWidth, this.menuHeight);
            // The cursor bar alternates between barColors[0] and barColors[1] every 6 ticks.
            this.game.canvasGraphics.setColor(GameConstants.barColors[(int) (this.game.tick / 6L) % 2]);
            this.game.canvasGraphics.fillRoundRect(this.menuX + 7, 2 + GameConstants.boxPadding[0] + GameConstants.lineHeight * this.menuCursor, this.menuWidth - 14, GameConstants.lineHeight, 4, 4);
            this.game.canvasGraphics.setColor(16777215);

            for(int item = 0; item < this.menuItems.length; ++item) {
                TextRenderer.drawOutlinedString(this.game.canvasGraphics, 16777215, 0, this.menuItems[item], this.menuX + this.menuWidth / 2, 2 + GameConstants.boxPadding[0] + GameConstants.lineHeight * item, 17);
            }

        }
    }

    public final byte update() {
        // A queued record is applied before anything is drawn, so a record queued on the previous
        // frame appears on this one.
        if(this.queuedRecord != 0) {
            this.nextRecord = ChapterData.activeRecords[this.queuedRecord];
            this.prepareText();
        }

        // While a wipe runs, nothing else is drawn and input is ignored.
        if(this.initialized) {
            this.initialized = TextRenderer.wipe(this.game.canvasGraphics, 0, 0, GameConstants.screenWidth, GameConstants.screenHeight - this.bottomHeight);
            return 1;
        } else if(this.game.transitionState == 0) {
            this.drawScreen();
            return this.handleInput();
        } else {
            // While game.transitionState is non-zero, each frame only repaints the background and
            // picks a new randomOffset.
            this.initRandom();
			return 1;
        }
    }
}
