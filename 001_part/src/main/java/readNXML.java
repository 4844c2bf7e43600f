/*
 * Connects to a database URL built from the host and database name, runs the doctype text as the
 * whole query against the given collection, and writes each non-XML document found to a file named
 * after its document name in the target directory. The returned string is the status the caller
 * shows: a connection or query error text, a success text, or empty. dentroDoDiretorio checks each
 * file path first, so a document name cannot place a file outside the target directory.
 */
import com.zallador.tamino.db.api.accessor.TAccessLocation;
import com.zallador.tamino.db.api.accessor.TAccessorException;
import com.zallador.tamino.db.api.accessor.TNonXMLObjectAccessor;
import com.zallador.tamino.db.api.accessor.TQuery;
import com.zallador.tamino.db.api.accessor.TQueryException;
import com.zallador.tamino.db.api.common.TException;
import com.zallador.tamino.db.api.connection.TConnection;
import com.zallador.tamino.db.api.connection.TConnectionFactory;
import com.zallador.tamino.db.api.connection.TServerNotAvailableException;
import com.zallador.tamino.db.api.objectModel.TNonXMLObject;
import com.zallador.tamino.db.api.objectModel.TNonXMLObjectIterator;
import com.zallador.tamino.db.api.response.TResponse;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class readNXML {
	/* read: consulta no banco Tamino e grava os documentos no diretório
	 * Parâmetros	: host, database, collection, doctype, diretório
	 */
	String read(String snameHost, String sdbase, String scol, String sdoc, String dirfile) throws Exception {

		String msg = "";

		Object ino1;
		Object ino2;
		Object ino3;

		ino1=null;
		ino2=null;
		ino3=null;
		TNonXMLObjectAccessor naccessor;
		TNonXMLObjectIterator nIterator;
		TNonXMLObject nOb;

		String sdbase2 = sdbase;
		String             serverName = snameHost;
		String             collection = scol;

		String queryStr = sdoc;
		TResponse response;

		TConnection connection = null;
		try {        	
			String url = "http://"+serverName+"/tamino/"+sdbase2;
			TConnectionFactory connectionFactory = TConnectionFactory.getInstance();

			connection = connectionFactory.newConnection(url); 
			naccessor = connection.newNonXMLObjectAccessor(TAccessLocation.newInstance(collection));
		}
		catch (TServerNotAvailableException exServer) {			
			System.out.println("[Excecao]: " + ((TException) exServer).getMessage()+exServer );
			msg = "Erro de Conexão/Verifique os parametros";
			if (connection != null) {
				connection.close();
			}
			// Returning here skips the query below, which needs the accessor that was never
			// assigned.
			return msg;
		}
		TQuery query = TQuery.newInstance(queryStr);
		try {
			response = naccessor.query(query);
			if (response.hasFirstNonXMLObject()) {
				nIterator = response.getNonXMLObjectIterator();
				while (nIterator.hasNext()) {

					nOb  = nIterator.next();
					String fname = nOb.getDocname();
					try {
						System.out.println("Nome do arquivo : "+ fname);
						String filename = dirfile+"/"+ fname;
						File f = new File(filename);
						// A name that resolves outside the directory, such as one containing ../,
						// is logged and skipped without changing msg.
						if (!dentroDoDiretorio(new File(dirfile+"/"), f)) {
							System.out.println("Nome de arquivo fora do diretorio : "+ fname);
							continue;
						}
						try (FileOutputStream out = new FileOutputStream(f)) {
							nOb.writeTo(out);
						}
						// This is set after each successful write, so msg stays empty when no
						// document matched or when every write failed.
						msg = "Arquivos gravados com sucesso";
					}
					catch(Exception ers){
						System.out.println("Erro ao gravar o arquivo");					
					}	
				}
				System.out.println("Fim da copia");
			} else {
				System.out.println("Nao foi encontrado nenhum documento !");
			}
		}
		catch (TQueryException eq) {			
			System.out.println("[Excecao]: " + ((TAccessorException) eq).getMessage() );
			msg = "Erro na consulta/Verifique os parametros";
		}
		finally {
			connection.close();
		}
		return msg;
	}    

	/**
	 * Compares canonical paths, appending a separator to the base so that base /out does not
	 * accept /outer/x. Returns true only when the file lies under the base.
	 */
	private static boolean dentroDoDiretorio(File base, File f) throws IOException {
		String b = base.getCanonicalPath();
		String p = f.getCanonicalPath();
		if (!b.endsWith(File.separator)) {
			b = b + File.separator;
		}
		return p.startsWith(b);
	}
}
