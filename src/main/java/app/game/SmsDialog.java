/*
 * Shows a full-screen text prompt for sending one SMS, and sends it on a background thread.
 * setState picks the message and soft-key labels for each of four states. commandAction moves from
 * the prompt to sending, retries, returns to the prompt, or reports the outcome through resultKind
 * and the owner's purchase screen. run() serves two threads, told apart by identity: the animation
 * thread cycles the trailing dots, and the SMS thread sends and then sets the sent or retry state.
 * The static helpers wrap and draw outlined text without needing an instance.
 */
package app.game;

import java.io.IOException;
import java.util.Vector;

import app.rpg.nurturanceMID;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

public class SmsDialog extends Canvas implements CommandListener, Runnable {

    Command     okCommand;
    Command     cancelCommand;

    // ---- Dialog state ----
    byte        stateByte  = STATE_SENDING_NONE;
    /**
     * Shares the value 0 with STATE_SENDING_NONE; the switches here use STATE_SENDING_NONE.
     */
    public static final byte STATE_CONFIRM_EXIT = 0;
    public static final byte STATE_RETRY = 1;
    public static final byte STATE_SENT = 2;
    private String message;
    /**
     * Top of the text block. Keys shift it by 10, and every setState puts it back at 1.
     */
    private int textY;
    /**
     * Set to TYPE_CONFIRM when the sent state is acknowledged and to TYPE_WARN when the first
     * prompt is dismissed, just before grantReward is called.
     */
    public byte resultKind = 0;
    public static final byte TYPE_CONFIRM = 1;
    public static final byte TYPE_WARN    = 2;
    public static final byte TYPE_INFO    = 3;

    Font        font       = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

    int         lineHeight;
    public static final byte STATE_SENDING_NONE  = 0;
    nurturanceMID  owner;

    // ---- Animation ----
    private boolean animating;
    /**
     * run() compares the current thread with this field and with smsThread to choose its job.
     */
    Thread      animThread;

    /**
     * Cycles 0..59, and paint draws animTick / 10 dots, so 0 to 5 of them.
     */
    private int animTick;
    // ---- Connection ----
    Thread      smsThread;
    boolean     waiting    = false;
    String      smsText;
    String      smsNumber;
    public static final byte STATE_SENDING = 3;

    public SmsDialog(nurturanceMID owner, String smsText, String smsNumber) {
        this.owner = owner;
        message = "";
        this.smsText = "SMS_CODE";
        this.smsNumber = "00000000";
        lineHeight = font.getHeight();
        textY = 1;
        // Keeps the animation loop running once startAnimation is called, until stopAnimation
        // clears it.
        animating = true;
        // Replaces the initial text and number assigned above.
        this.smsText = smsText;
        this.smsNumber = smsNumber;
        // Registered before setState, so the commands it adds report to this dialog.
        setCommandListener(this);
        setState(STATE_SENDING_NONE);
    }

    public void setState(byte state) {
        stateByte = state;
        textY = 1;
        switch (stateByte) {
        case STATE_SENDING_NONE:
            message = "\u672c\u6761\u4fe1\u606f\u6536\u8d392\u5143";
            setCommands("\u786e\u8ba4", "\u9000\u51fa");
            break;
        case STATE_RETRY:
            message = "\u77ed\u4fe1\u6ca1\u6709\u53d1\u9001\u6210\u529f\uff0c\u6263\u9664\u5931\u8d25";
            setCommands("\u91cd\u8bd5", "\u8fd4\u56de");
            break;
        case STATE_SENT:
            message = "\u53d1\u9001\u6210\u529f";
            setCommands("\u786e\u5b9a", "");
            break;
        // No commands in this state, so no key can interrupt the send. animTick restarts so the
        // dots begin from none.
        case STATE_SENDING:
            animTick = 0;
            message = "\u6b63\u5728\u53d1\u9001\u77ed\u4fe1\uff0c\u8fdb\u884c\u6263\u8d39\uff0c\u5982\u679c\u5f53\u4e2d\u63d0\u793a\u662f\u5426\u5141\u8bb8\u53d1\u9001\u8bf7\u9009\u62e9\u662f\uff0c \u8bf7\u7b49\u5019";
            setCommands("", "");
            break;
        }
        // serviceRepaints waits for paint, so the new message is on screen when setState returns.
        repaint();
        serviceRepaints();
    }

    // ---- Command handling ----

    public void commandAction(Command cmd, Displayable d) {
        if (cmd == okCommand) {
            switch (stateByte) {
            case STATE_SENDING_NONE:
            case STATE_RETRY:
                // Starts a new thread for each attempt; its run() takes the SMS branch because it
                // is smsThread.
                setState(STATE_SENDING);
                smsThread = new Thread(this);
                smsThread.start();
                break;
            case STATE_SENT:
                resultKind = TYPE_CONFIRM;
                owner.purchaseScreen.grantReward();
                break;
            }
        } else if (cmd == cancelCommand) {
            switch (stateByte) {
            case STATE_SENDING_NONE:
                resultKind = TYPE_WARN;
                owner.purchaseScreen.grantReward();
                break;
            case STATE_RETRY:
                // Cancel on the retry screen returns to the first prompt.
                setState(STATE_SENDING_NONE);
                break;
            }
        }
    }

    /**
     * Draws the shadow colour at the four 1-pixel neighbours, then the text on top, giving a
     * 1-pixel outline.
     */
    public static void drawOutlinedString(Graphics g, int textColor, int shadowColor, String str, int x, int y, int anchor) {
        g.setColor(shadowColor);
        g.drawString(str, x + 1, y, anchor);
        g.drawString(str, x - 1, y, anchor);
        g.drawString(str, x, y + 1, anchor);
        g.drawString(str, x, y - 1, anchor);
        g.setColor(textColor);
        g.drawString(str, x, y, anchor);
    }

    public static void drawWrappedText(Graphics g, String str, int x, int y, int maxWidth, int textColor, int shadowColor) {
        // Breaks after spaces, commas, question and exclamation marks. Anchor 17 is HCENTER | TOP,
        // so x is the centre of each line.
        Vector lines = wrapText(str, g.getFont(), maxWidth, " ,?!");
        for (int i = 0; i < lines.size(); i++) {
            drawOutlinedString(g, textColor, shadowColor,
                    (String) lines.elementAt(i),
                    x, y + g.getFont().getHeight() * i, 17);
        }
        lines = null;
    }

    /**
     * Same wrapping as drawWrappedText, but plain text with an anchor chosen by the caller.
     */
    public static void drawWrappedTextColored(Graphics g, String str, int x, int y, int maxWidth, int anchor, int color) {
        g.setColor(color);
        Vector lines = wrapText(str, g.getFont(), maxWidth, " ,?!");
        for (int i = 0; i < lines.size(); i++) {
            g.drawString((String) lines.elementAt(i),
                    x, y + g.getFont().getHeight() * i, anchor);
        }
        lines = null;
    }

    /**
     * Splits text into lines no wider than maxWidth, honouring embedded newlines, and start
     * carries the previous line's length into the next search. With a font where ten characters
     * fit, "aaaa bbbbbbbb" steps to 10, backs off past the space and gives "aaaa ". The rest
     * starts at 5, steps to 8 and becomes the second line. On an exception, the lines found so far
     * are returned.
     */
    public static Vector wrapText(String text, Font font, int maxWidth, String breakChars) {
        Vector lines = new Vector();
        String remaining = text;
        int start = 1;
        int offset = 0;
        try {
            while (!remaining.equals("")) {
                int newlinePos = remaining.indexOf("\n");
                // A newline is used only when the text before it fits, and a newline at position 0
                // yields an empty line. Otherwise newlinePos is set to -1.
                if (newlinePos <= 0 || font.stringWidth(remaining.substring(0, newlinePos)) <= maxWidth) {
                }
                else newlinePos = -1;

                if (newlinePos != -1) {
                    start = newlinePos;
                } else if (start > remaining.length() && font.stringWidth(remaining) <= maxWidth) {
                    start = remaining.length();
                } else {
                    // Start from the previous line's length and step towards the widest fitting prefix
                    start = Math.min(start, remaining.length());
                    int step = 1;
                    if (font.stringWidth(remaining.substring(0, start)) > maxWidth) step = -1;

                    // Stops at the largest prefix that fits while the prefix one longer does not,
                    // or at the end of the text.
                    while ((start < remaining.length() || step < 0)
                            && (font.stringWidth(remaining.substring(0, start)) > maxWidth
                             || font.stringWidth(remaining.substring(0, start + 1)) <= maxWidth)) {
                        start += step;
                        if (start == remaining.length()) break;
                    }

                    // Moves the cut back to just after the nearest break character. If the line
                    // has none, the width-based cut is kept and the word is split.
                    if (!breakChars.equals("") && start < remaining.length()) {
                        int fallback = start;
                        do {
                            if (breakChars.indexOf(remaining.substring(start - 1, start)) != -1) break;
                        } while (--start != 0);
                        if (start == 0) start = fallback;
                    }
                }
                lines.addElement(remaining.substring(0, start));
                if (start == remaining.length()) { remaining = ""; continue; }
                remaining = remaining.substring(start);
                // Drops the newline that ended this line so it does not start the next one.
                if (remaining.substring(0, 1).equals("\n")) remaining = remaining.substring(1);
            }
        } catch (Exception e) {
            System.out.println(new StringBuffer("getSubsection:").append(e).toString());
        }
        return lines;
    }

    public void keyPressed(int key) {
        // 50 and 56 are the 2 and 8 keys, and game actions 1 and 6 are UP and DOWN. UP moves the
        // text down 10 pixels and DOWN moves it up.
        if (key == 50 || getGameAction(key) == 1) {
            textY += 10;
            return;
        } else if (key == 56 || getGameAction(key) == 6) {
            textY -= 10;
        }
    }

    protected void paint(Graphics g) {
        g.setColor(GameData.WHITE);
        g.fillRect(0, 0, getWidth(), getHeight());
        g.setFont(font);
        String dots = "";
        if (stateByte == STATE_SENDING) {
            // One dot per 10 animation ticks, and only while sending.
            for (int i = 0; i < animTick / 10; i++)
                dots = new StringBuffer().append(dots).append('.').toString();
        }
        // Centred with a 2-pixel margin on each side, in colour 20 with a 0xccccff outline.
        drawWrappedText(g, new StringBuffer(message).append(dots).toString(),
                getWidth() / 2, textY, getWidth() - 4,
                20, 0xccccff);
    }

    public void clearCommands() {
        if (okCommand != null) removeCommand(okCommand);
        okCommand = null;
        if (cancelCommand != null) removeCommand(cancelCommand);
        cancelCommand = null;
    }

    // ---- Thread ----

    public void run() {
        // Both threads enter here, and any other caller returns at once.
        Thread me = Thread.currentThread();
        if (me == animThread) {
            while (animating) {
                // Ticks every 80 ms, so the dot count changes every 800 ms and the cycle repeats
                // every 4.8 s.
                animTick = (animTick + 1) % (6 * 10);
                try { Thread.sleep(8 * 10); } catch (InterruptedException e) {}
                repaint();
                serviceRepaints();
            }
            return;
        }
        if (me != smsThread) return;

        // Remains the empty literal only while no step has failed; the == checks below compare
        // against that same literal.
        String errorCode = "";
        MessageConnection conn = null;
        try {
            conn = (MessageConnection) Connector.open(
                    new StringBuffer().append("sms://").append(smsNumber).toString());
        } catch (IOException e) {
            errorCode = new StringBuffer().append("\u53d1\u9001\u77ed\u4fe1\u51fa\u95191").append(e.getMessage()).toString();
        } catch (SecurityException e) {
            errorCode = "\u53d1\u9001\u77ed\u4fe1\u51fa\u95192";
        } catch (NullPointerException e) {
            errorCode = "\u53d1\u9001\u77ed\u4fe1\u51fa\u95193";
        }

        try {
            // If the open failed, conn is null and this throws NullPointerException, which is
            // caught below.
            TextMessage msg = (TextMessage) conn.newMessage("text");
            msg.setPayloadText(smsText);
            msg.setAddress(new StringBuffer().append("sms://").append(smsNumber).toString());
            conn.send(msg);
            conn.close();
        } catch (IOException e) {
            errorCode = "\u53d1\u9001\u77ed\u4fe1\u51fa\u95194";
        } catch (SecurityException e) {
            errorCode = "\u53d1\u9001\u77ed\u4fe1\u51fa\u95195";
        } catch (NullPointerException e) {
            // A connection that failed to open keeps the error recorded for that failure.
            if (errorCode == "") errorCode = "\u53d1\u9001\u77ed\u4fe1\u51fa\u95196";
        }
        finally {
            // Runs whether or not the send threw, so an opened connection is closed on every path.
            try { if (conn != null) conn.close(); } catch (IOException ex5) {}
        }
        // No recorded error means the send went through.
        if (errorCode == "") errorCode = "success";
        if (errorCode.equals("success") || errorCode.equals("ordered")) {
            setState(STATE_SENT);
        } else {
            setState(STATE_RETRY);
            // The error text is appended after setState has set the retry message.
            message = new StringBuffer().append(message).append(" ").append(errorCode).toString();
        }
    }

    public void setCommands(String leftLabel, String rightLabel) {
        clearCommands();
        // A null label or the empty literal adds no command. 4 and 2 are Command.OK and
        // Command.BACK.
        if (leftLabel != null && leftLabel != "") {
            okCommand = new Command(leftLabel, 4, 1);
            addCommand(okCommand);
        }
        if (rightLabel != null && rightLabel != "") {
            cancelCommand = new Command(rightLabel, 2, 2);
            addCommand(cancelCommand);
        }
    }

    public void startAnimation() {
        // run() recognises this thread through animThread.
        animThread = new Thread(this);
        animThread.start();
    }

    public void stopAnimation() {
        // The animation loop sees this at its next check and ends after its current sleep.
        animating = false;
    }
}
