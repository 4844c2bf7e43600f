/*
 * A window with four fields collects host, database, collection and doctype, plus a yes/no
 * overwrite choice, and then lets the user pick files to load into the database as non-XML
 * documents. main builds the components with fixed bounds and keeps the fields, radio buttons and
 * status label in static fields that the handlers read. The button runs consistText, and only if
 * the status label is still empty afterwards does openFileSystem hand the values to
 * trataArquivos.seleciona. The label then shows the returned message or the exception text.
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

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

public class loadNXML extends JFrame implements WindowListener,MouseListener,ActionListener,KeyListener{

	static JTextField text1, text2, text3, text4;
	static JLabel lab6;
	static JRadioButton radioButtonY, radioButtonN;

	public loadNXML(){
		super("Carga de Documentos não XML");
		setSize(400,300);
		setLocation(100,100);
	}
	public static void main(String[] args)
	{
		loadNXML frame = new loadNXML();
		frame.setDefaultCloseOperation(EXIT_ON_CLOSE);
		JLabel  lab1,lab2,lab3,lab4,lab5;		
		lab1 = new JLabel("Nome da máquina");
		lab2 = new JLabel("Banco");
		lab3 = new JLabel("Collection");
		lab4 = new JLabel("Doctype");
		lab5 = new JLabel("Sobrepor existente");
		lab6 = new JLabel("");
		text1 = new JTextField();
		text2 = new JTextField();
		text3 = new JTextField();
		text4 = new JTextField();

		Container c = frame.getContentPane();
		c.setLayout(null);
		// Grouping the two radio buttons makes them mutually exclusive, and selecting "não" below
		// sets a default, so exactly one is selected when openFileSystem reads them.
		ButtonGroup myGroup = new ButtonGroup();	
		radioButtonY  = new JRadioButton( "sim" );
		radioButtonN = new JRadioButton( "não" );
		JButton button1 = new JButton("Seleção");
		button1.addActionListener(frame);
		text1.addKeyListener(frame);

		c.add(lab1);
		c.add(text1);
		c.add(lab2);
		c.add(text2);
		c.add(lab3);
		c.add(text3);		
		c.add(lab4);
		c.add(text4);
		c.add(lab5);
		c.add(radioButtonY);
		myGroup.add(radioButtonY);
		c.add(radioButtonN);
		radioButtonN.setSelected(true);
		myGroup.add(radioButtonN);		
		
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
		radioButtonY.setBounds(150,125,200,25);
		radioButtonN.setBounds(150,145,200,25);
		
		button1.setBounds(95,185,130,25);
		lab6.setBounds(50,220,330,25);
		frame.setVisible(true);
	}
	
	/**
	 * Same rule as the backup window: each blank field replaces the message, so the last blank
	 * field checked is the one shown. There is no path field because files are chosen in a dialog
	 * later.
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

	}

	/**
	 * Turns the selected radio button into the literal "sim" or "não"; seleciona compares this
	 * value with "sim" to decide whether to skip the check for an existing document.
	 */
	public void openFileSystem(){
		String opcaoClique = "";
		if (radioButtonY.isSelected())
		{ opcaoClique = "sim";
		 System.out.println("Opcao : sim");
		}
		if (radioButtonN.isSelected())
		{ opcaoClique = "não";
		 System.out.println("Opcao : nao");
		}
		
		trataArquivos tf = new trataArquivos();
		try {
			String msg = "";
			// If the user cancels the file chooser inside seleciona, it returns an empty string,
			// which clears the label here.
			msg = tf.seleciona(text1.getText(),text2.getText(),text3.getText(),text4.getText(),opcaoClique);
			lab6.setText(msg);
		}
		catch(Exception e) {
			System.out.println("Erro");
			lab6.setText("Erro: " + e);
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
	public void mouseClicked(MouseEvent e){	}
	public void mouseEntered(MouseEvent e){}	

	public void actionPerformed(ActionEvent e)
	{
		consistText();
		if( lab6.getText().equals("") )
			{ openFileSystem();}
	}
	
	public void keyPressed(KeyEvent e){}
	public void keyReleased(KeyEvent e){}
	public void keyTyped(KeyEvent e){}	
}
