/*
 * A window with five fields collects host, database, collection, doctype and a target directory,
 * and its button copies the matching non-XML documents from the database into that directory. main
 * builds the frame and places each component with fixed bounds. It keeps the fields and the status
 * label in static fields so the instance handlers can read them. Pressing the button runs
 * consistText, and only if the status label is still empty afterwards does readTamino pass the
 * five values to readNXML.read and show the returned message.
 */
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class backupNXML extends JFrame implements WindowListener,MouseListener,ActionListener,KeyListener{

	/**
	 * These are static because main, which is itself static, creates them and the frame's listener
	 * methods read them; every frame of this class would share the same components.
	 */
	static JTextField text1, text2, text3, text4,text5;
	static JLabel lab6;

	public backupNXML(){
		super("Backup de Documentos não XML");
		setSize(400,300);
		setLocation(100,100);
	}
	public static void main(String[] args)
	{
		backupNXML frame = new backupNXML();
		frame.setDefaultCloseOperation(EXIT_ON_CLOSE);
		JLabel  lab1,lab2,lab3,lab4,lab5;		
		lab1 = new JLabel("Nome da máquina");
		lab2 = new JLabel("Banco");
		lab3 = new JLabel("Collection");
		lab4 = new JLabel("Doctype");
		lab5 = new JLabel("Caminho");
		lab6 = new JLabel("");
		text1 = new JTextField();
		text2 = new JTextField();
		text3 = new JTextField();
		text4 = new JTextField();
		text5 = new JTextField();
		JButton button1 = new JButton("Cópia");
		button1.addActionListener(frame);
		// The frame is registered as key listener on the host field, but all its key methods are
		// empty, so typing triggers nothing.
		text1.addKeyListener(frame);

		Container c = frame.getContentPane();
		// With a null layout, each component is positioned only by the setBounds calls below; the
		// rows sit 30 pixels apart, starting at y = 5.
		c.setLayout(null);
		c.add(lab1);
		c.add(text1);
		c.add(lab2);
		c.add(text2);
		c.add(lab3);
		c.add(text3);		
		c.add(lab4);
		c.add(text4);
		c.add(lab5);
		c.add(text5);		
		c.add(button1);
		
		c.add(lab6);
		lab1.setBounds(25,5,200,25);
		text1.setBounds(150,5,200,25);
		lab2.setBounds(25,35,200,25);
		text2.setBounds(150,35,200,25);

		lab3.setBounds(25,65,200,25);
		text3.setBounds(150,65,200,25);
		lab4.setBounds(25,95,200,25);
		text4.setBounds(150,95,200,25);
		lab5.setBounds(25,125,200,25);
		text5.setBounds(150,125,200,25);

		button1.setBounds(95,175,130,25);
		lab6.setBounds(50,205,330,25);
		frame.setVisible(true);
	}
	
	/**
	 * Clears the label, then checks each field in turn, and each blank field overwrites the
	 * message; if both host and path are blank, the label shows only the path message.
	 */
	public void consistText(){
		lab6.setText("");
		if (text1.getText().equals("") )
			{lab6.setText("Nome da máquina em branco");}

		if (text2.getText().equals("") ) 
			{lab6.setText("Nome do Banco em branco");}

		if (text3.getText().equals("") )
			{lab6.setText("Nome da collection em branco");}

		if (text4.getText().equals("") )
			{lab6.setText("Nome do Doctype em branco");}

		if (text5.getText().equals("") )
			{lab6.setText("Informar o Caminho");}			

	}

	/**
	 * The arguments go in the order host, database, collection, doctype, target directory. On any
	 * exception the label shows a read error and the error also goes to the console.
	 */
	public void readTamino(){
		readNXML rnxml = new readNXML();
		try {
			String msg = "";
			msg = rnxml.read(text1.getText(),text2.getText(),text3.getText(),text4.getText(),text5.getText());
			lab6.setText(msg);
		}
		catch(Exception e) {
			System.out.println("Erro de leitura");
			lab6.setText("Erro de leitura");
		}
	}

	public void windowOpened(WindowEvent e){}
	public void windowClosed(WindowEvent e){	}
	public void windowDeiconified(WindowEvent e){	}
	public void windowClosing(WindowEvent e)
	{
		System.exit(0);
	}
	public void windowDeactivated(WindowEvent e){	}
	public void windowActivated(WindowEvent e){	}
	public void windowIconified(WindowEvent e){	}

	public void mouseExited(MouseEvent e){}
	public void mouseReleased(MouseEvent e){}
	public void mousePressed(MouseEvent e){}
	public void mouseClicked(MouseEvent e){}
	public void mouseEntered(MouseEvent e){}	

	public void actionPerformed(ActionEvent e)
	{
		consistText();
		// An empty label is the only signal that validation passed, so this test depends on
		// consistText having just run.
		if( lab6.getText().equals("") )
			{ readTamino(); }
	}
	
	public void keyPressed(KeyEvent e){}
	public void keyReleased(KeyEvent e){}
	public void keyTyped(KeyEvent e){}
}
