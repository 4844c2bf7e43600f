/*
 * Splash window shown with the client version while the main window is built, plus a helper that
 * centers any window on the screen.
 */
package jp.go.norvonia.Ankou;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.Window;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JWindow;
import javax.swing.SwingConstants;

/**
 * スプラッシュ画面: shown while the main window is built.
 */
public class AnkouSplash extends JWindow {
	public AnkouSplash(Frame owner) {
		// Owned by the given frame, as JWindow requires.
		super(owner);
		JLabel label = new JLabel("<html><center>Ankou " + TaminoClient.VERSION + "<br>起動中...</center></html>",
				SwingConstants.CENTER);
		label.setFont(new Font("SansSerif", Font.BOLD, 24));
		label.setBorder(BorderFactory.createEtchedBorder());
		getContentPane().add(label);
		// Fixed size, which centerOnScreen then uses.
		setSize(320, 160);
	}

	/** 画面の中央に配置する */
	public static void centerOnScreen(Window w) {
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		Dimension size = w.getSize();
		// For a 1920×1080 screen and a 320×160 window, the window is placed at (800, 460).
		w.setLocation((screenSize.width - size.width) / 2, (screenSize.height - size.height) / 2);
	}
}
