// Stand-in for the Nokia UI API's FullCanvas, which no registry serves: a full-screen Canvas
// with the soft key codes that MicroEmulator sends.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

/**
 * Nokia's FullCanvas throws on addCommand; this stub accepts commands.
 */
public abstract class FullCanvas extends Canvas {

	public static final int KEY_SOFTKEY1 = -6;

	public static final int KEY_SOFTKEY2 = -7;

	public static final int KEY_SOFTKEY3 = -5;

	protected FullCanvas() {
		setFullScreenMode(true);
	}

}
