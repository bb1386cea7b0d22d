/*
 * Walks the user through sending one text message in phases: 0 the price prompt, 3 sending, 2 sent
 * and 1 failed. setPhase swaps the text and soft-key commands, commandAction moves between phases
 * and starts a send thread on confirm, and the same run method also serves the animation thread
 * that adds trailing dots during sending. The outcome reaches the purchase screen through result
 * and midlet.purchaseScreen.grantReward. payload and address must be set before confirm, and the
 * text scrolls with the keys.
 */
package app.rpg;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

public final class SmsSenderCanvas extends Canvas implements CommandListener, Runnable {
    /**
     * 0 until the user leaves; 1 when the user confirms after a successful send, 2 when the user
     * exits at the price prompt.
     */
    public byte result = 0;
    Command primaryCommand;
    Command secondaryCommand;
    nurturanceMID midlet;
    byte phase = 0;
    private String text = "";
    /**
     * Top y of the wrapped text; the keys move it 10 pixels a press, and every phase change resets
     * it to 1.
     */
    private int scrollY;
    String payload = "CODE";
    String address = "500001";
    /**
     * Counts 0..59 once every 80 ms; paint shows dotTicks / 10 dots, so 0 to 5.
     */
    private int dotTicks;
    Thread sendThread;
    Thread animThread;
    /**
     * Once stopAnimation clears it the animation loop ends; nothing in this class sets it true
     * again.
     */
    private boolean animating = true;
    Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

    public SmsSenderCanvas(nurturanceMID midlet, String payload, String address) {
        this.font.getHeight();
        this.scrollY = 1;
        this.midlet = midlet;
        this.payload = payload;
        this.address = address;
        this.setCommandListener(this);
        this.setPhase((byte) 0);
    }

    public final void setPhase(byte phase) {
        this.phase = phase;
        this.scrollY = 1;
        switch (this.phase) {
            case 0: {
                this.text = "本条信息收费2元";
                this.setCommands("确认", "退出");
                break;
            }
            case 1: {
                this.text = "短信没有发送成功，扣除失败";
                this.setCommands("重试", "返回");
                break;
            }
            case 2: {
                this.text = "发送成功";
                this.setCommands("确定", "");
                break;
            }
            case 3: {
                this.dotTicks = 0;
                this.text = "正在发送短信，进行扣费，如果当中提示是否允许发送请选择是，"
                        + " 请等候";
                this.setCommands("", "");
                break;
            }
        }
        this.repaint();
        // serviceRepaints makes the new text show at once, also when setPhase is called from the
        // send thread.
        this.serviceRepaints();
    }

    public final void commandAction(Command command, Displayable displayable) {
        if (command == this.primaryCommand) {
            switch (this.phase) {
                // Case 0 has no break and falls into case 1, so confirm at the prompt and retry
                // after a failure both start a send.
                case 0: {
                }
                case 1: {
                    this.setPhase((byte) 3);
                    // run tells the threads apart by identity, so this field must be set before
                    // start.
                    this.sendThread = new Thread(this);
                    this.sendThread.start();
                    break;
                }
                // Confirm on the success screen records result 1 and reports back to the purchase
                // screen.
                case 2: {
                    this.result = 1;
                    this.midlet.purchaseScreen.grantReward();
                    break;
                }
            }
        } else if (command == this.secondaryCommand) {
            switch (this.phase) {
                case 0: {
                    this.result = 2;
                    this.midlet.purchaseScreen.grantReward();
                    break;
                }
                case 1: {
                    // Back after a failure returns to the price prompt rather than leaving.
                    this.setPhase((byte) 0);
                    break;
                }
            }
        }
    }

    /**
     * Draws text with a 1px outline in the outline color behind the fill.
     */
    private static void drawOutlinedText(Graphics g, int fillColor, int outlineColor, String text, int x, int y, int anchor) {
        g.setColor(outlineColor);
        g.drawString(text, x + 1, y, anchor);
        g.drawString(text, x - 1, y, anchor);
        g.drawString(text, x, y + 1, anchor);
        g.drawString(text, x, y - 1, anchor);
        g.setColor(fillColor);
        g.drawString(text, x, y, anchor);
    }

    private static void drawWrappedText(Graphics g, String text, int centerX, int startY, int maxWidth, int fillColor, int outlineColor) {
        // Breaks are allowed after a space, comma, question mark or exclamation mark; text without
        // these is cut purely by width.
        Vector lines = wrapText(text, g.getFont(), maxWidth, " ,?!");
        for (int i = 0; i < lines.size(); ++i) {
            // Anchor 17 is Graphics.HCENTER | Graphics.TOP, and each line drops one font height.
            drawOutlinedText(g, fillColor, outlineColor, (String) lines.elementAt(i), centerX, startY + g.getFont().getHeight() * i, 17);
        }
    }

    /**
     * Splits text into lines no wider than maxWidth, honouring newlines whose line fits; each
     * line's length becomes the starting guess for the next cut.
     */
    private static Vector wrapText(String text, Font font, int maxWidth, String breakChars) {
        Vector<String> lines = new Vector<String>();
        String remaining = text;
        int cursor = 1;
        try {
            while (!remaining.equals("")) {
                int charIndex = remaining.indexOf("\n");
                // a newline whose line does not fit is ignored and the text is wrapped by width instead
                if (charIndex > 0 && font.stringWidth(remaining.substring(0, charIndex)) > maxWidth) {
                    charIndex = -1;
                }
                if (charIndex == -1) {
                    // When the rest is no longer than the last cut and fits, it becomes the final
                    // line as a whole.
                    if (cursor > remaining.length() && font.stringWidth(remaining) <= maxWidth) {
                        charIndex = remaining.length();
                    } else {
                        charIndex = Math.min(cursor, remaining.length());
                        // From the guess it steps back one character at a time while the prefix is
                        // too wide, or forward while one more character still fits; with 12-pixel
                        // characters and maxWidth 100 it stops at 8 characters, since 9 take 108.
                        int direction = font.stringWidth(remaining.substring(0, charIndex)) > maxWidth ? -1 : 1;
                        if (charIndex < remaining.length() || direction < 0) {
                            while ((font.stringWidth(remaining.substring(0, charIndex)) > maxWidth || font.stringWidth(remaining.substring(0, charIndex + 1)) <= maxWidth) && (charIndex += direction) != remaining.length()) {
                            }
                        }
                    }
                    // step back to the last break character, if any, before the cut
                    if (!breakChars.equals("") && charIndex < remaining.length()) {
                        // Searches back from the cut for a break character and ends the line just
                        // after it; with none found the width cut stands.
                        int end = charIndex;
                        do {
                            if (breakChars.indexOf(remaining.substring(end - 1, end)) != -1) {
                                charIndex = end;
                                break;
                            }
                        } while (--end != 0);
                    }
                }
                cursor = charIndex;
                lines.addElement(remaining.substring(0, charIndex));
                if (charIndex == remaining.length()) {
                    remaining = "";
                    continue;
                }
                remaining = remaining.substring(charIndex);
                // A newline that ended the line is dropped so the next line does not start with
                // it.
                if (!remaining.substring(0, 1).equals("\n")) continue;
                remaining = remaining.substring(1);
            }
        } catch (Exception ex) {
            // An exception stops wrapping, and the lines gathered so far are still returned.
            System.out.println("getSubsection:" + ex);
        }
        return lines;
    }

    public final void keyPressed(int key) {
        // UP or '2' moves the text down and DOWN or '8' moves it up; the new position shows at the
        // next repaint.
        if (key == '2' || this.getGameAction(key) == UP) {
            this.scrollY += 10;
        } else if (key == '8' || this.getGameAction(key) == DOWN) {
            this.scrollY -= 10;
        }
    }

    protected final void paint(Graphics g) {
        g.setColor(16777215);
        g.fillRect(0, 0, this.getWidth(), this.getHeight());
        g.setFont(this.font);
        String dots = "";
        if (this.phase == 3) {
            for (int i = 0; i < this.dotTicks / 10; ++i) {
                dots = dots + '.';
            }
        }
        // The text is drawn 2 pixels in from each side, starting at scrollY.
        drawWrappedText(g, this.text + dots, this.getWidth() / 2, this.scrollY, this.getWidth() - 4, 20, 13421823);
    }

    private void clearCommands() {
        // Removing the old commands first keeps setCommands from stacking more than one pair on
        // the canvas.
        if (this.primaryCommand != null) {
            this.removeCommand(this.primaryCommand);
        }
        this.primaryCommand = null;
        if (this.secondaryCommand != null) {
            this.removeCommand(this.secondaryCommand);
        }
        this.secondaryCommand = null;
    }

    public final void run() {
        // One run method serves both threads; which loop runs depends on which thread called it.
        Thread current = Thread.currentThread();
        if (current == this.animThread) {
            while (this.animating) {
                // The count wraps at 60, so the dots grow from none to five over 4.8 seconds and
                // start again.
                this.dotTicks = (this.dotTicks + 1) % 60;
                try {
                    Thread.sleep(80L);
                } catch (InterruptedException interruptedException) {
                }
                this.repaint();
                this.serviceRepaints();
            }
        } else if (current == this.sendThread) {
            MessageConnection conn = null;
            TextMessage msg = null;
            String error = "";
            try {
                // Each step records its own error message and carries on. A connection that failed
                // to open keeps the message recorded for that failure.
                conn = (MessageConnection) Connector.open("sms://" + this.address);
            } catch (IOException ex) {
                error = "发送短信出错1" + ex.getMessage();
            } catch (SecurityException ex) {
                error = "发送短信出错2";
            } catch (NullPointerException ex) {
                error = "发送短信出错3";
            }
            try {
                // When opening failed, conn is null and this throws NullPointerException, whose
                // handler keeps the error already recorded.
                msg = (TextMessage) conn.newMessage("text");
                msg.setPayloadText(this.payload);
                msg.setAddress("sms://" + this.address);
                conn.send(msg);
                conn.close();
            } catch (IOException ex) {
                error = "发送短信出错4";
            } catch (SecurityException ex) {
                error = "发送短信出错5";
            } catch (NullPointerException ex) {
                if (error == "") {
                    error = "发送短信出错6";
                }
            } finally {
                try {
                    if (conn != null) {
                        conn.close();
                    }
                } catch (IOException iOException) {
                }
            }
            // No recorded error counts as success and shows phase 2; any recorded error shows
            // phase 1 with the error appended after the failure text.
            if ((error = error == "" ? "success" : error).equals("success") || error.equals("ordered")) {
                this.setPhase((byte) 2);
            } else {
                this.setPhase((byte) 1);
                this.text = this.text + " " + error;
            }
        }
    }

    private void setCommands(String primary, String secondary) {
        this.clearCommands();
        // An empty label adds no command; type 4 is Command.OK and 2 is Command.BACK.
        if (primary != null && primary != "") {
            this.primaryCommand = new Command(primary, 4, 1);
            this.addCommand(this.primaryCommand);
        }
        if (secondary != null && secondary != "") {
            this.secondaryCommand = new Command(secondary, 2, 2);
            this.addCommand(this.secondaryCommand);
        }
    }

    public final void startAnimation() {
        // Each call starts a new thread running the dot loop in run.
        this.animThread = new Thread(this);
        this.animThread.start();
    }

    public final void stopAnimation() {
        // Only signals the loop; it exits after its current 80 ms sleep and repaint.
        this.animating = false;
    }
}
