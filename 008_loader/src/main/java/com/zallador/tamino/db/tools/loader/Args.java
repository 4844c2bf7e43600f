package com.zallador.tamino.db.tools.loader;

/****************************************************************
 * a simple container for program argument.
 ****************************************************************/

public class Args
{

  /** the program arguments */
  private String theArgs[];

  /**
   * The array is kept as given, so later changes to it by the caller show through.
   */
  public Args (String args[])
    { theArgs = args;
    }

  /**
   * Returns the indexes of every argument equal to arg, in ascending order. The whole string is
   * compared, so the dash must be part of arg (e.g. "-f").
   */
  private int[] locations (String arg)
    { int n=0;
      // The first pass only counts matches, so that the result array can be sized exactly.
      for(int i=0; i<theArgs.length; i++)
        if(theArgs[i].equals (arg))
          n++;
      // With no matches this is an empty array, so contains(arg, 0) is true.
      int ret[] = new int[n];
      if(n!=0)
        {
	  int k=0;
	  for(int i=0; i<theArgs.length; i++)
	    if(theArgs[i].equals (arg))
	      ret[k++]=i;
	}
      return ret;
    }

  /**
   *   looks for -<arg>
   *   and returns true, if there are <count> such arguments.
   **/
  public boolean contains (String arg, int count)
    { return locations (arg).length == count;
    }

  /** 
   *   looks for -<arg>
   *   and returns the value
   *   (e.g. for the n'th -<arg>,
   *   ther must be the expression -<arg>\s*<value>
   **/
  public String get (String arg, int n, String def)
    { int loc[] = locations (arg);
      // n is 1-based: n=1 means the first occurrence. The value is the argument right after it.
      if (n<=loc.length)
        { n=loc[n-1]+1;
	  // An occurrence that is the last argument has no value and falls through to def. Example:
	  // for {"-f","a.xml"}, get("-f",1,null) gives "a.xml".
	  if(n<theArgs.length)
	    return theArgs[n];
	}
      // Also reached when arg occurs fewer than n times.
      return def;
    }

  /**
   *   search for the untagged element
   *   an untagged element (i.e. 'name') is (e.g.)
   *   followed by options (i.e. -<tag> <name> <filename> -<tag2> ...)
   **/
  public String getUntagged (String def)
    { int i=0;
      // untag is true while the previous argument was a tag, so that argument's value is skipped.
      boolean untag=false;
      // Example: for {"-f","a.xml","name"}, "a.xml" is taken as the value of -f and "name" is
      // returned.
      while(i<theArgs.length)
        if(theArgs[i++].startsWith("-"))
	  untag=true;
	else if (untag)
	  untag=false;
	else
	  return theArgs[i-1];
      return def;
    }

  public int getLength()
    { return theArgs.length;
    }

  public String getArg(int index)
    { return theArgs[index];
    }

}
