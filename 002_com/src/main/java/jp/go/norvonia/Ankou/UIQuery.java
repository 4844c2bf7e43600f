/*
 * Shows a small window for two searches, each with its own row holding a status label and a cancel
 * button. Callers construct it, may register two threads with registerThread, set the labels, then
 * call open and later close. The cancel buttons route to actionPerformed, which stops the matching
 * registered thread and shows a stopping message in that row. A button has an effect only if its
 * thread was registered before the button is pressed.
 */
package jp.go.norvonia.Ankou;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;

import org.apache.log4j.Logger;

/**
 * クエリ中経過ダイアログクラス
 * 使い方:
 * <PRE>
 * UIQuery dlg = new UIQuery();
 * dlg.setDocLabel("Document検索中...");
 * dlg.setTaminoLabel("Tamino検索中...");
 * dlg.open();
 * dlg.close();
 * </PRE>
 * さらに、ボタンが押された場合の中止が必要な場合、
 * 以下のように改め:
 * <PRE>
 * UIQuery dlg = new UIQuery();
 * dlg.registerThread(thread1, thread2);
 * dlg.setDocLabel("Document検索中...");
 * dlg.setTaminoLabel("Tamino検索中...");
 * dlg.open();
 * dlg.close();
 * </PRE>
 */
public class UIQuery
	implements ActionListener
{
	static Logger logger = Logger.getLogger(UIQuery.class);

	JFrame	submitDialog = null;
	/**
	 * Status text of the first row, changed through setDocLabel and by its cancel button.
	 */
	JLabel docNote = null;
	JLabel taminoNote = null;
	/**
	 * These stay null until registerThread is called; while they are null, the matching cancel
	 * button does nothing.
	 */
	Thread docThread = null;
	Thread taminoThread = null;

	/**
	 * Either argument may be null, which disables that row's button; calling this again replaces
	 * both threads.
	 */
	public void registerThread(Thread doc, Thread tamino)
	{
		docThread = doc;
		taminoThread = tamino;
	}

	//------------------------------------------------------
	// Uiの初期化
	//------------------------------------------------------
	public UIQuery()
	{
		//＊＊＊＊＊＊＊＊＊＊＊＊＊＊
		// for Document/Tamino同時中断
		//＊＊＊＊＊＊＊＊＊＊＊＊＊＊
		submitDialog = new JFrame();
		submitDialog.setTitle("検索中...");
		submitDialog.setSize(350, 150);
		GridBagLayout layout = new GridBagLayout();
		submitDialog.getContentPane().setLayout(layout);

		// One constraints object is reused for every component, and setConstraints stores a copy
		// of it. Fields a block does not set keep the previous component's value; for example, the
		// buttons inherit weightx 0.4.
		GridBagConstraints constraints = new GridBagConstraints();

		JLabel note0 = new JLabel("検索を実行中です。");
		note0.setFont(new Font("SansSerif", Font.PLAIN, 14));
		note0.setOpaque(false);
		constraints.gridx = 0;
		constraints.gridy = 0;
		// Row 0 holds the heading across three columns. Rows 1 and 2 each hold a name in column 0,
		// a status label spanning columns 1 and 2, and a button in column 3.
		constraints.gridwidth = 3;
		constraints.gridheight = 1;
		constraints.weightx = 0.4;
		constraints.insets = new Insets(4, 4, 4, 4);
		layout.setConstraints(note0, constraints);
		submitDialog.getContentPane().add(note0);

		JLabel note11 = new JLabel("doc");
		note11.setFont(new Font("SansSerif", Font.PLAIN, 14));
		note11.setOpaque(false);
		constraints.gridx = 0;
		constraints.gridy = 1;
		constraints.gridwidth = 1;
		constraints.gridheight = 1;
		constraints.weightx = 0.4;
		constraints.insets = new Insets(4, 4, 4, 4);
		layout.setConstraints(note11, constraints);
		submitDialog.getContentPane().add(note11);

		docNote = new JLabel("...");
		docNote.setFont(new Font("SansSerif", Font.PLAIN, 14));
		docNote.setOpaque(false);
		constraints.gridx = 1;
		constraints.gridy = 1;
		constraints.gridwidth = 2;
		constraints.gridheight = 1;
		constraints.weightx = 0.4;
		constraints.insets = new Insets(4, 4, 4, 4);
		layout.setConstraints(docNote, constraints);
		submitDialog.getContentPane().add(docNote);

		JButton docCancel = new JButton("検索を中止");
		// actionPerformed tells the buttons apart by this command string, so it must match the
		// string compared there.
		docCancel.setActionCommand("CancelDoc");
		docCancel.addActionListener(this);
		constraints.gridx = 3;
		constraints.gridy = 1;
		constraints.gridwidth = 1;
		constraints.gridheight = 1;
		constraints.insets = new Insets(4, 4, 4, 4);
		layout.setConstraints(docCancel, constraints);
		submitDialog.getContentPane().add(docCancel);

		JLabel note21 = new JLabel("Tamino");
		note21.setFont(new Font("SansSerif", Font.PLAIN, 14));
		note21.setOpaque(false);
		constraints.gridx = 0;
		constraints.gridy = 2;
		constraints.gridwidth = 1;
		constraints.gridheight = 1;
		constraints.weightx = 0.4;
		constraints.insets = new Insets(4, 4, 4, 4);
		layout.setConstraints(note21, constraints);
		submitDialog.getContentPane().add(note21);

		taminoNote = new JLabel("...");
		taminoNote.setFont(new Font("SansSerif", Font.PLAIN, 14));
		taminoNote.setOpaque(false);
		constraints.gridx = 1;
		constraints.gridy = 2;
		constraints.gridwidth = 2;
		constraints.gridheight = 1;
		constraints.weightx = 0.4;
		constraints.insets = new Insets(4, 4, 4, 4);
		layout.setConstraints(taminoNote, constraints);
		submitDialog.getContentPane().add(taminoNote);

		JButton taminoCancel = new JButton("検索を中止");
		taminoCancel.setActionCommand("CancelTamino");
		taminoCancel.addActionListener(this);
		constraints.gridx = 3;
		constraints.gridy = 2;
		constraints.gridwidth = 1;
		constraints.gridheight = 1;
		constraints.insets = new Insets(4, 4, 4, 4);
		layout.setConstraints(taminoCancel, constraints);
		submitDialog.getContentPane().add(taminoCancel);

		// The frame size is clamped to the screen before centring so both offsets stay
		// non-negative; a 350x150 frame on a 1920x1080 screen is placed at (785, 465).
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		Dimension frameSize = submitDialog.getSize();
		if (frameSize.height > screenSize.height)
		{
			frameSize.height = screenSize.height;
		}
		if (frameSize.width > screenSize.width)
		{
			frameSize.width = screenSize.width;
		}
		submitDialog.setLocation((screenSize.width - frameSize.width) / 2, (screenSize.height - frameSize.height) / 2);

		// Closing the window only hides it; the frame stays alive and any registered threads keep
		// running until close disposes the frame.
		submitDialog.addWindowListener(new WindowAdapter()
			{
				public void windowClosing(WindowEvent through)
				{
					submitDialog.setVisible(false);
				}
			}
		);

	}

	//------------------------------------------------------
	// ダイアログを開く
	//------------------------------------------------------
	public void open()
	{
		// Showing the frame does not block; the caller continues at once and updates the labels
		// while the window is visible.
		submitDialog.setVisible(true);
	}

	//------------------------------------------------------
	// ダイアログを閉じる
	//------------------------------------------------------
	public void close()
	{
		// Releases the window; the instance is not meant to be opened again after this.
		submitDialog.dispose();
	}

	//------------------------------------------------------
	// 経過ラベル
	//------------------------------------------------------
	public void setDocLabel(String label)
	{
		// A null label is ignored and the current text stays.
		if (label != null)
			docNote.setText(label);
	}

	//------------------------------------------------------
	// 経過ラベル
	//------------------------------------------------------
	public void setTaminoLabel(String label)
	{
		if (label != null)
			taminoNote.setText(label);
	}

	//------------------------------------------------------
	// 中止ボタン
	// threadを停止?させる
	//------------------------------------------------------
	public void actionPerformed(ActionEvent through)
	{
		String action = through.getActionCommand();

		// These commands are the ones set on the two buttons in the constructor; any other command
		// is ignored.
		if (action.equals("CancelDoc"))
		{
			if (docThread != null) {
				// The thread is told to stop first, and then the row's label switches to the
				// stopping text.
				docThread.stop();
				setDocLabel("停止中...");
			}
		}
		else if (action.equals("CancelTamino"))
		{
			if (taminoThread != null) {
				taminoThread.stop();
				setTaminoLabel("停止中...");
			}
		}
	}
}
