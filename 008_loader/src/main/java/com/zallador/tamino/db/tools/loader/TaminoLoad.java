/*
 * Drives the loader from the command line. processCommands reads the options into one shared
 * TlVars, and main then checks them and picks a single action. With several files after -f, main
 * loads each in turn with a fresh TlSAX2 and returns. Otherwise a -unload run posts a query
 * through TlHTTPrequest, or one TlSAX2 run loads the single file. A -user given without -passwd
 * prompts on the console, while an Eraser thread overprints what is typed; failures of the load or
 * unload steps are printed, not rethrown.
 */
package com.zallador.tamino.db.tools.loader;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.text.MessageFormat;

/**
 * TaminoLoad is the command line driver for the Tamino loader
 */
public class TaminoLoad
{
	/**
	 * main sets this to the number of file names found after -f; the loop counter inside the
	 * multi-file branch is a separate local with the same name.
	 */
	public static int       k=0;
	/**
	 * Settings shared by main and processCommands; main creates a new one on each call.
	 */
	private static TlVars   tlvars;

	TaminoLoad ()	{
		//   this is a dummy to remove the public TaminoLoad()
		}

	/**
	 * TaminoLoad main entry point.
	 *
	 * Parses the command line, then loads the given files, unloads
	 *  or defines as requested.
	 */
	public static void main (String[] argv)
	{
		System.out.print ("\n");
		// With no arguments, only the general help text is shown.
		if (argv.length == 0) 	{
			System.out.println (TlResource.getMessage("Tl_generalHelp"));
		   return;
			}

		tlvars = new TlVars();
		Args a = new Args (argv);
		// Only a -1 result (help, version, a missing -u value or an unknown -format) stops here,
		// and even then a -a switch lets the run go on; results 0 and 1 both continue.
		if ( processCommands(a, tlvars) == -1 ) {
			if ( !a.contains("-a",1) )	{
			  return;
				}
		}

		// A server URL is required unless -t has set noUpload.
		if ( tlvars.url == null && !tlvars.noUpload )	{
			System.out.println (TlResource.getMessage("Tl_u1_Option"));
			return;
			}

		// When -E gave no entity directory, it defaults to the directory part of the -f path,
		// split with the platform file separator.
		if ( null != tlvars.fileName
		  && ( tlvars.entdir == null || tlvars.entdir.length()==0 ) )	{
			tlvars.entdir = TlUtil.dirFromPath (tlvars.fileName, tlvars.sFileSeparator);
			}

		// The -c or -encoding value also becomes the charset that TlHTTPrequest sends as
		// Accept-Charset.
		tlvars.charset = tlvars.encoding;
		tlvars.commandLineStart = true;

		// processCommands keeps only the first name after -f, so argv is scanned again here to
		// collect every name.
		if (tlvars.fileName != null && !tlvars.unload)
		{
			String temp1 = "";

			String temp2 = "";
			String temp3 = "";
			// There is room for at most 300 file names.
			String  loadFiles[] = new String[300];
			int commandlinelen = 0;

			commandlinelen = argv.length;

			int fileNameLength = 0;
			fileNameLength = tlvars.fileName.length();
			char fileNameChars[] = tlvars.fileName.toCharArray();

			for (int i=0; i< fileNameLength / 2; i++) {
				temp1 = temp1 + fileNameChars[i];
				}
			temp1.length();

			char str_param[];
			int loadfileno = 0;
			boolean hasfarray = false;
			int i = 0;

			//cycle through and get out the filenames that have been given
			while (i < commandlinelen)
			{
				str_param = argv[i].toCharArray();

				// After -f, each following argument is taken as a file name until one starts with
				// '-'. That argument is not consumed, so the next pass still tests it for a new
				// -f. Example: -f a.xml b.xml -u U gives loadFiles a.xml, b.xml and loadfileno 2.
				if (argv[i].equals("-f")) {
					hasfarray = true;
					i++;
					str_param = argv[i].toCharArray();
					}

				if (hasfarray == true) {
					loadFiles[loadfileno] = argv[i].toString();
					loadfileno++;
					if (i < commandlinelen-1) {
						i++;
						str_param = argv[i].toCharArray();
						if (str_param[0] == '-') {
							hasfarray = false;
							}
						}
					else {
						i++;
						}
					}
				else {
					i++;
					}
				}

			k = loadfileno;
			// A single file falls through to the one-shot load below, which uses tlvars.fileName
			// as processCommands set it.
			if  (loadfileno > 1)
			{
				System.out.print("\n");
				if (tlvars.progress)
					System.out.println("No. of files to be processed: " + loadfileno);

				for (int k=0; k<loadfileno; k++)
				{
					// The element count restarts for every file.
					tlvars.totalElements = new Integer(0);

					if  (tlvars.progress)
						System.out.println("\nFile " +(k+1)+" of "+loadfileno+": " + loadFiles[k]);

					// Each file gets its own TlSAX2 built from the updated tlvars; a failure is
					// printed and the loop moves on to the next file.
					tlvars.fileName = loadFiles[k];
					try {
						TlSAX2 sax = new TlSAX2 (tlvars, null);
						sax.init(tlvars);
						System.out.println("\n" + TlResource.getMessage("TlStartMessage"));
						sax.start();
						}
					catch (java.lang.Exception Ex) {
						temp1 = (TlResource.getMessage("TlSAXNoClassDef"));
						System.err.println (MessageFormat.format
							(
							  temp1,
							  new String[]
								{
								tlvars.defaultDOMCoreJAR,
								Ex.toString()
								}
							 )
							);
						}
					catch (NoClassDefFoundError Err) {
						temp1 = (TlResource.getMessage("TlSAXNoClassDef"));
						System.err.println (MessageFormat.format
							(
							  temp1,
              new String[]
              	{
                tlvars.defaultDOMCoreJAR,
                Err.toString()
                }
							)
              );
						}
				 }

				if (tlvars.progress)
				{
					if ( k == loadfileno )
						System.out.println("\n\nAll files loaded Successfully");
					else
						System.out.println("\n\n" + k + " files out of " + loadfileno + " were uploaded successfully");
				}

				// Multi-file runs end here and never reach the unload path.
				return;
			}
		}


		// -unload alone unloads and -unload with -define is refused; -define without -unload goes
		// on to a normal load.
		if ( tlvars.unload == true && tlvars.defineS == false )
		{
			try {
				unload(tlvars);
				}
			catch (Exception Ex) {
				System.out.println (Ex);
		    }
			return;
		}
		else
		{
			if ( tlvars.unload == true && tlvars.defineS == true )
			{
				System.out.println ("-define and -unload can not be used together");
				return;
			}
		}


		// Single load: one TlSAX2 run over tlvars.fileName. Both exceptions and a missing class
		// are reported through the TlSAXNoClassDef message, filled with the default DOM core jar
		// name.
		try {
			TlSAX2 sax = new TlSAX2 (tlvars, null);
			sax.init(tlvars);
			System.out.println(TlResource.getMessage("TlStartMessage") + "\n");
			sax.start();
      }
		catch (java.lang.Exception Ex)	{
			String err = (TlResource.getMessage("TlSAXNoClassDef"));
			System.err.println
				(
          MessageFormat.format
            (
              err,
              new String[]
                {
                tlvars.defaultDOMCoreJAR,
                Ex.toString()
                }
					)
				);
      }
		catch (NoClassDefFoundError Err)	{
			String err = (TlResource.getMessage("TlSAXNoClassDef"));
 			System.err.println
				(
					MessageFormat.format
					 (
							err,
							new String[]
							{
								tlvars.defaultDOMCoreJAR,
								Err.toString()
							}
					  )
			   );
        return;
        }
    }

	/**
	 * Parses the command line arguments into tlvars.
	 * @param  a the command line arguments
	 * @param  tlvars receives the settings
	 * @return  0 for success: -1 means stop now; 1 means error
	 */
  private static int processCommands (Args a, TlVars tlvars)
  {
		// finalArgNumber starts at 1 for each argument and every switch recognised below lowers
		// it, so a count still above 0 at the end marks the argument as unknown. Example: -p gives
		// 0 and passes, while a stray word stays at 1 and prints Invalid Command.
		int	finalArgNumber	= 1;
		int	noOfParam				= 0;                      // num of params for a switch
		// A nonzero flag only adds a blank line after the loop when some warning was printed.
		int flag						= 0;

		tlvars.doshow = false;

		String temp1;
		String temp2;
		String temp3;
		String temp5;

		for ( int q=0; q<a.getLength(); q++ )
		{
			noOfParam			 = 0;
			flag				 = 0;
			finalArgNumber = 1;
			temp3 = a.getArg(q);

			// Help and version are tested against the whole argument list on every pass, so they
			// take effect wherever they appear.
			if (a.contains("-h",1) || a.contains("-help",1) || a.contains("-?",1))
			{
				printHelp(tlvars);
				return -1;
			}
			else if (a.contains("-v",1))
			{
				System.out.println(TlResource.getMessage("TlName"));
				String message = TlResource.getMessage("TlVersion");
				System.out.println (MessageFormat.format
					(
						message,
						new String[]
						{
							tlvars.version
						}
					));
				return -1;
			}

			if (temp3.equals("-unload"))	{
				noOfParam		= 0;
				tlvars.unload = true;
				finalArgNumber--;
				}

			// Every run needs either -f or -unload; without either, parsing returns 1 on the first
			// pass.
			if (!a.contains("-f",1) && !a.contains("-unload",1))
			{
				System.out.println (TlResource.getMessage("TlNoFilePath"));
				return 1;
			}

			if (temp3.equals("-define"))	{
				noOfParam				= 0;
				tlvars.defineS	= true;
				finalArgNumber--;
				}

			if (temp3.equals("-i"))	{
				tlvars.noInoId = true;
				finalArgNumber--;
				}

			if (temp3.equals("-preserveInoId"))	{
				noOfParam				 = 0;
				tlvars.preserveIds = true;
				finalArgNumber--;
				}

			if (temp3.equals("-l"))	{
				noOfParam			 = 0;
				tlvars.doshow  = true;
				finalArgNumber--;
				}

			if (temp3.equals("-e"))	{
				noOfParam				 = 0;
				tlvars.showEncoded = true;
				finalArgNumber--;
				}

			if (temp3.equals("-d"))	{
				noOfParam				  = 0;
				tlvars.virtualDoc = true;
				finalArgNumber--;
				}

			if (temp3.equals("-x"))	{
				noOfParam				 = 0;
				tlvars.noInoEtc  = true;
				finalArgNumber--;
				}

			if (temp3.equals("-t"))
				{
				noOfParam		 	 = 0;
				tlvars.noUpload  = true;
				finalArgNumber--;
				}

			if (temp3.equals("-p"))	{
				tlvars.progress = true;
				noOfParam = 0;
				finalArgNumber--;
				}

			// Switches that take a value advance q past it, so the value is never parsed as an
			// argument of its own.
			if (temp3.equals("-user"))	{
				tlvars.user = a.get ("-user",1,null);
				finalArgNumber--;
				q++;
				}

			if (temp3.equals("-passwd"))	{
				tlvars.passwd = a.get ("-passwd",1,null);
				finalArgNumber--;
				q++;
				}

			if (temp3.equals("-u"))
				{
				noOfParam = 0;
				tlvars.url = a.get("-u",1,null);
				finalArgNumber--;
				q++;
				}

			// Rejects a -u whose next argument begins with '-', meaning the URL was left out.
			if (a.contains("-u",1))
				{
				String tstr = a.get("-u",1,null);
				char  temp_url[] = tstr.toCharArray();
				if (temp_url[0] == '-')
					{
					System.out.println("The url has not be given, or is incorrect");
					return -1;
					}
				}

			// -m sets the batch size, and a number below 1 or a non-number falls back to 10. For
			// example, -m 0 gives 10 and -m 50 gives 50.
			if (temp3.equals("-m"))	{
				noOfParam				= 0;
				finalArgNumber--;
				temp5 = a.get ("-m",1,null);

				try
				{
					new Integer(temp5);
					if (temp5 !=null){
						q++;
						if ( Integer.parseInt(temp5) < 1)
							tlvars.maxctr = new Integer(10);
						else
							tlvars.maxctr = Integer.valueOf(temp5, 10);
						}
					else {
						System.out.println ("No valid value given for batch size, default used (10)");
						flag = 1;
						tlvars.maxctr = new Integer(10);
						}
				}

				catch (Exception e)
				{
					System.out.println ("No valid value given for batch size, default used (10)");
					flag = 1;
					tlvars.maxctr = new Integer(10);
				}
			}

			// -a stores a decimal error count in taminoNoErr; a missing or non-numeric value only
			// prints a warning.
			if (temp3.equals("-a"))	{
        finalArgNumber--;
				temp5 = a.get ("-a",1,null);

				try
				{
					if (temp5 != null) {
						Integer.parseInt(temp5);
						tlvars.taminoNoErr = Integer.valueOf(temp5, 10);			// decimal only
						finalArgNumber--;
						q++;
						}
					else {
						System.out.println ("No error value given after -a,");
						flag = 1;
						finalArgNumber--;
						}
				}

				catch (Exception e)
				{
					System.out.println ("No error value given after -a,");
					flag = 1;
					finalArgNumber--;
				}
			}

			// The -o value names the output file and is skipped like the other option values.
			temp1 = a.get ("-o",1,null);
			if ( temp3.equals("-o") && temp1 != null )	{
				noOfParam										 = 0;
				tlvars.outFileName = temp1;
				finalArgNumber--;
				q++;
				}

			// Only the first file name is read here; main collects the rest.
			if (temp3.equals("-f"))	{
				noOfParam				 = 1;
				tlvars.fileName = a.get ("-f",1,null);
				if ( tlvars.fileName != null )	{
					finalArgNumber = finalArgNumber - 2;
					}
				}

			// skip the file names following -f
			if ( noOfParam != 0 )
				{
				// q moves forward to the first argument starting with '-' or to the end, then
				// steps back one. That leaves temp3 on the last file name, and the for loop's q++
				// lands on the next switch. Example: with -f a b -p, q goes from -f to -p, back to
				// b, and -p is read on the next pass.
				q++;
				temp3 = a.getArg(q);
				if (temp3.toCharArray()[0] != '-')
					{
					while (
									temp3.toCharArray()[0] != '-'
							&&  q < a.getLength()
						  )
						{
						q++;
						if ( q < a.getLength() )
							temp3 = a.getArg(q);
						}
					}
					q--;
				temp3 = a.getArg(q);
				}

			// -E names the entity directory; main fills it in from the -f path when it is left
			// empty.
			if (temp3.equals("-E"))	{
				tlvars.entdir = a.get ("-E",1,null);
				if ( tlvars.entdir != null )	{
					finalArgNumber = finalArgNumber - 2;
					q++;
					}
				else {
					System.out.println ("No Entity directory given after the -E");
					finalArgNumber--;
					flag = 1;
					}
				}

			if (temp3.equals("-c"))
				{
				temp2 = a.get ("-c",1,null);
				if ( temp2 != null )	{
					tlvars.encoding = temp2;
					q++;
					}
					finalArgNumber--;
				}

			if (temp3.equals("-query"))
				{
				temp2 = a.get ("-query",1,null);
				if ( temp2 != null )
				{
					tlvars.query = temp2;
					finalArgNumber = finalArgNumber - 2;
					q++;
				}
				else
					finalArgNumber--;
				}

			if (temp3.equals("-format"))	{
				temp2 = a.get ("-format",1,null);
				if ( temp2 != null )
					{
					finalArgNumber = finalArgNumber - 2;
					q++;

					// The value is matched ignoring case; any other value ends parsing with -1.
					if ( temp2.equalsIgnoreCase("queryResult"))	{
						// The canonical literal is stored; TlHTTPrequest.write and TlSAX2
						// compare format by value.
						tlvars.format = "queryResult";
						}
					else if ( temp2.equalsIgnoreCase("loadRequest"))	{
						tlvars.format = "loadRequest";
						}
					else	{
						System.err.println (MessageFormat.format
						   (
						     (TlResource.getMessage("TlUnknownLoadFormatErr"))
						    ,new String[] {temp2}
						   )
						  );
						return -1;
						}
					}
				}

			if (temp3.equals("-encoding"))	{
				temp2 = a.get ("-encoding",1,null);
				finalArgNumber--;
				if ( temp2 != null )	{
					tlvars.encoding = temp2;
					q++;
					}
				}

		  // The argument was not consumed by any switch above.
		  if ( finalArgNumber > 0 )	{
			  System.out.println ("Invalid Command given: " + temp3);
					flag = 1;
				}
			}

		if ( flag!=0 )
			System.out.print ("\n");

		try	{
			// A user given without -passwd is asked for a password; a failure there leaves passwd
			// null and is not reported.
			if ( tlvars.user != null && tlvars.passwd == null )	{
				tlvars.passwd = getPassword();
				}
			}
		catch ( Exception ignored ) {
			}

		return 0;
		}

	/**
	 * Prints the help heading, the version and one indented line per option from the string
	 * bundle; the -m line has the default batch size filled in.
	 */
	private static void printHelp(TlVars tlvars)
	{
		System.out.println (TlResource.getMessage("TlHelp"));
		String message = TlResource.getMessage("TlVersion");
		System.out.println (MessageFormat.format
			(
				message,
				new String[]
				{
					tlvars.version
				}
				));

		System.out.println (TlResource.getMessage("TlUsage"));
		optionUsage("Tl_u_Option");
		optionUsage("Tl_f_Option");
		optionUsage("Tl_o_Option");
		optionUsage("Tl_unload_Option");
		optionUsage("Tl_define_Option");
		System.out.println ("");
		optionUsage("Tl_query_Option");
		optionUsage("Tl_format_Option");
		optionUsage("Tl_d_Option");
		optionUsage("Tl_encoding_Option");
		optionUsage("Tl_i_Option");
		optionUsage("Tl_preserveInoId_Option");
		message = TlResource.getMessage("Tl_m_Option");
		System.out.println (optionIdent+ MessageFormat.format(message, new String[] { TlVars.DEFAULTMAXCTR.toString() }) );
		System.out.println ("");
		optionUsage("Tl_E_Option");
		optionUsage("Tl_p_Option");
		optionUsage("Tl_t_Option");
		optionUsage("Tl_l_Option");
		optionUsage("Tl_e_Option");
		optionUsage("Tl_a_Option");
		optionUsage("Tl_v_Option");
		optionUsage("Tl_h_Option");

	}
	/**
	 * Indent placed before each option line of the help.
	 */
	private static String optionIdent = "   ";
	private static void optionUsage(String key)
	{
		System.out.println (optionIdent+
				TlResource.getMessage(key)
				);
	}

	/**
	 * Posts the -query expression and the encoding as form parameters to tlvars.url and writes the
	 * reply to the -o file in that encoding, raw or turned into a load request depending on
	 * -format. init either returns true or throws, so the write runs whenever init succeeds.
	 */
	public static void unload (TlVars tlvars) throws Exception
	{
		TlHTTPrequest delivery = new TlHTTPrequest (tlvars);
		if ( delivery.init() )	{
			delivery.write (tlvars.format, tlvars.encoding, "?_encoding=" +  tlvars.encoding + "&_XQL=" + tlvars.query ,
							new OutputStreamWriter ( new FileOutputStream (tlvars.outFileName),
							tlvars.encoding		) );
			}
		}

	/**
	 * Reads one line from standard input as the password. Meanwhile an Eraser thread keeps
	 * printing a backspace and a star so the echoed input is covered, and the thread is stopped
	 * once the line is read.
	 */
	public static String getPassword () throws Exception
	{
		Eraser eraser = new Eraser();
		System.out.print("Password?  ");
		eraser.start ();
		BufferedReader stdin = new BufferedReader( new InputStreamReader (System.in) );
		String password = stdin.readLine ();
		eraser.halt();
		return password;
		}

	 /**
	  * erase the password entered
   	  */
	static class Eraser extends Thread {
		/**
		 * volatile, so the false set by halt is seen by the run loop in the other thread.
		 */
		private volatile boolean  mayRun = true;

		/**
		 * Loops without pausing until halt is called.
		 */
		public void run()  {
			while ( mayRun )  	{
				System.out.print("\b*");
	    	}
		}
		public synchronized void halt() 		{
			mayRun = false;
		}
	}
}
