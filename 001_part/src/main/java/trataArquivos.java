/*
 * Loads files chosen in a file dialog into a collection as non-XML documents of the given doctype,
 * and writes a run summary to C:/resumo.txt. seleciona opens the dialog, writes the summary header
 * and connects. For each file, it inserts directly when the overwrite option is "sim"; otherwise
 * it first queries by document name and inserts only if no document with that name exists.
 * treatMimeType supplies the MIME type from the file extension before each insert. The returned
 * message is a success text, a connection error text, or empty when the dialog is cancelled.
 */
import com.zallador.tamino.db.api.accessor.TAccessLocation;
import com.zallador.tamino.db.api.accessor.TAccessorException;
import com.zallador.tamino.db.api.accessor.TInsertException;
import com.zallador.tamino.db.api.accessor.TNonXMLObjectAccessor;
import com.zallador.tamino.db.api.accessor.TQuery;
import com.zallador.tamino.db.api.common.TException;
import com.zallador.tamino.db.api.connection.TConnection;
import com.zallador.tamino.db.api.connection.TConnectionFactory;
import com.zallador.tamino.db.api.objectModel.TNonXMLObject;
import com.zallador.tamino.db.api.response.TResponse;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;

import javax.swing.JFileChooser;
import javax.swing.JFrame;

public class trataArquivos extends JFrame{
	/* seleciona: seleciona_arquivo
	 * Parâmetros	: host, database, collection, doctype, sobrepor existentes
	 */	
	public String seleciona(String nServer, String sdb, String ncol, String odoc, String agravar) throws Exception{

		String msg = "";
		long count;
		int flageExiste = 0;
		// Timestamps in the summary use the long date and medium time format for the pt-BR locale.
		DateFormat df = DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.MEDIUM, new  Locale("pt", "BR"));
		// The summary file is opened, and so truncated, before the dialog appears, so a cancelled
		// run leaves it empty.
		FileOutputStream fout = new FileOutputStream("C:/resumo.txt");
		PrintStream pout = new PrintStream(fout);

		String serverName = nServer;		
		String url = "http://"+serverName+"/tamino/"+ sdb;	//criacao database URL
		String collection = ncol;
		String doctype = odoc;
		String arqSobrepor = agravar;

		TConnection connection = null;
		TNonXMLObjectAccessor naccessor;
		TNonXMLObject  outputDocument;

		String  mimeType = null;

		TQuery  query;
		TResponse response;
		File [] arquivos;

		FileInputStream fisDoc = null;
		// This extra frame serves only as the dialog's parent and is disposed once the dialog
		// closes.
		trataArquivos tf1 = new trataArquivos();	// uso do JFrame do JFileChooser

		JFileChooser abrir = new JFileChooser();	// Navegador de Arquivos
		abrir.setMultiSelectionEnabled(true);
		int ret = abrir.showOpenDialog(tf1);
		tf1.dispose();
		if (ret == JFileChooser.APPROVE_OPTION){	//Quantidade de arquivos
			arquivos = abrir.getSelectedFiles();
			count = arquivos.length;
			// The header is written only when at least one file was chosen; the folder shown is
			// taken from the first file.
			if (count > 0) {	//inicializacao do resumo
				Date d = new Date();

				String path = arquivos[0].getParent();
				pout.println("* Data/hora inicial :      "+df.format(d));
				pout.println ("* Opção para regravar arquivos pré-existentes : "+arqSobrepor);
				pout.println ("* Pathname dos arquivos : "+path); 
				pout.println ("* Quantidade de arquivos selecionados : "+count);
				pout.println ("* Nomes dos arquivos : ");	
			}

			try {	//Tamino DB
				//conexão com DB Tamino
				TConnectionFactory connectionFactory = TConnectionFactory.getInstance();					
				connection = connectionFactory.newConnection(url);
				naccessor = connection.newNonXMLObjectAccessor(TAccessLocation.newInstance(collection));					
				// Counts files whose insert failed with an exception other than TInsertException;
				// files rejected with a TInsertException are logged but not counted.
				int iTmp2 = 0;
				for (int icount = 0; icount < count; icount++){

					String infilename = arquivos[icount].getName();	//filename
					String pathname = arquivos[icount].getPath();	//pathname							
					fisDoc = new FileInputStream(pathname);					         
					// With "sim", the file is inserted without checking whether a document with
					// that name already exists.
					if (arqSobrepor.equals("sim"))
					{
						mimeType = treatMimeType(infilename);	// Tag MIME TYPE de acordo com a extensao
						try{
							outputDocument = TNonXMLObject.newInstance(fisDoc, null, doctype, infilename, mimeType);
							naccessor.insert(outputDocument);
							System.out.println("Inclusao efetuada com sucesso, ino:id="+outputDocument.getId()+"  "+infilename);
							pout.println ("\t"+infilename+"    -- incluido");
						}
						catch(TInsertException ex1) {
							System.out.println("Falha na Inclusao!");
							pout.println ("\t"+infilename+"    -- não incluido");
							if (ex1.hasAccessFailureMessage()) {
								System.out.println ("Inclusao rejeitada pelo Tamino. Razao:" +
										((TAccessorException)ex1).getAccessFailureMessage());
							} else {
								System.out.println ("Falha de Inclusao pela seguinte razao:" +
										((TException) ex1).getDeepestException().getMessage());										
							}

						}								
						catch (Exception e) {
							System.out.println("Erro - checar extensao " + infilename);
							iTmp2 = iTmp2 + 1;
							pout.println ("\t"+infilename+"    -- não contemplado");
						}
					}
					else {
						// nomes com apostrofo usam aspas duplas no literal da consulta
						String aspas = infilename.indexOf("'") >= 0 ? "\"" : "'";
						// For file O'Brien.txt and doctype doc, the query becomes
						// doc[@ino:docname="O'Brien.txt"].
						query = TQuery.newInstance(doctype+"[@ino:docname="+aspas+infilename+aspas+"]");
						response = null;
						// A query exception here is caught only by the outer handler, which ends
						// the loop, so the remaining files are not processed.
						response = naccessor.query(query);

						if (response.hasFirstNonXMLObject()) {	//Testa se o arquivo ja existe
							pout.println ("\t"+infilename+"    -- arquivo existente");
							System.out.println("Arquivo pre-existente : "+infilename);
							// Files whose name already exists are counted and reported at the end
							// instead of being inserted.
							flageExiste = flageExiste + 1;
						}
						else {
							mimeType = treatMimeType(infilename);	// Tag MIME TYPE de acordo com a extensao
							try {   //inclusao
								outputDocument = TNonXMLObject.newInstance(fisDoc, null, doctype, infilename, mimeType);
								naccessor.insert(outputDocument);
								System.out.println("Inclusao efetuada com sucesso, ino:id="+outputDocument.getId()+"  "+infilename);
								pout.println ("\t"+infilename+"    -- incluido");
							}
							catch(TInsertException ex1) {
								System.out.println("Falha na Inclusao!");
								pout.println ("\t"+infilename+"    -- não incluido");
								if (ex1.hasAccessFailureMessage()) {
									System.out.println ("Inclusao rejeitada pelo Tamino. Razao:" +
											((TAccessorException)ex1).getAccessFailureMessage());
								} else {
									System.out.println ("Falha de Inclusao pela seguinte razao:" +
											((TException) ex1).getDeepestException().getMessage());										
								}									
							}	
							catch (Exception e) {
								System.out.println("Erro - checar extensao " + infilename);
								iTmp2 = iTmp2 + 1;
								pout.println ("\t"+infilename+"    -- não contemplado");
							}
						}																
					}	//else - testa se ja existe
					// The input stream is opened for every file, even when the existing-name check
					// skips it, and is closed here after each one.
					fisDoc.close();
				}					
				connection.close();
				Date d2 = new Date();

				if (flageExiste > 0)
					pout.println ("* Arquivos pré-existentes e não gravados : "+flageExiste);
				if (iTmp2 > 0)
					pout.println ("* Arquivos não contemplados e não gravados : "+iTmp2);
				pout.println ("* Data/hora final :  "+df.format(d2));
				pout.close();
				// This is reached only when the loop completes; the summary is closed and the
				// method returns here, before the pout.close() further down.
				msg = "Operação efetuada com sucesso";
				return msg;
			}	//try TAMINO
			catch(Exception ee){
				msg = "Erro de conexão/verifique os parametros informados";
				System.out.println("Erro : "+url+" "+ee);
				// Each close is wrapped on its own, so a failure while closing cannot replace the
				// connection error message.
				try { if (fisDoc != null) fisDoc.close(); } catch (Exception ec) { }
				try { if (connection != null) connection.close(); } catch (Exception ec) { }

			}
		}	//if pos abrir = true			
		pout.close();
		return msg;
	}	//seleciona: seleciona_arquivo

	/**
	 * Takes the text after the last dot, or the whole name when there is no dot, because
	 * lastIndexOf gives -1 and adding 1 gives 0. Only all-lowercase or all-uppercase extensions
	 * match, so Foto.Jpg yields null, as does any extension not listed.
	 */
	public String treatMimeType(String filename) {
		String sMime = null;
		String sExtension = (filename.substring(filename.lastIndexOf(".")+1,filename.length()));

		if (sExtension.equals("JPG") || sExtension.equals("jpg")) { sMime = "image/jpeg"; }
		if (sExtension.equals("GIF") || sExtension.equals("gif")) { sMime = "image/gif";}
		if (sExtension.equals("TXT") || sExtension.equals("txt")) { sMime = "text/plain";}
		if (sExtension.equals("CSS") || sExtension.equals("css")) { sMime = "text/css";}
		if (sExtension.equals("BMP") || sExtension.equals("bmp")) { sMime = "image/x-ms-bmp";}
		if (sExtension.equals("PDF") || sExtension.equals("pdf")) { sMime = "application/pdf";}
		if (sExtension.equals("DOC") || sExtension.equals("doc")) { sMime = "application/msword";}
		if (sExtension.equals("PPT") || sExtension.equals("ppt")) { sMime = "application/vnd.ms-powerpoint";}
		if (sExtension.equals("MPG") || sExtension.equals("mpg") || sExtension.equals("MPEG") || sExtension.equals("mpeg") || sExtension.equals("MPE") || sExtension.equals("mpe") ) { sMime = "video/mpeg";}
		if (sExtension.equals("XSL") || sExtension.equals("xsl") ) { sMime = "text/xml";}

		return sMime;
	}
}
