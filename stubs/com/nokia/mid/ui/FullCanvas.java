/*
 * Stand-in for Nokia's com.nokia.mid.ui.FullCanvas, which the phone supplies and no registry
 * serves: a Canvas that puts itself in full-screen mode, nothing more.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

/**
 * Nokia's class also declares soft-key constants such as KEY_SOFTKEY1; this stub has none of them.
 */
public abstract class FullCanvas extends Canvas {

    protected FullCanvas() {
        setFullScreenMode(true);
    }
}
