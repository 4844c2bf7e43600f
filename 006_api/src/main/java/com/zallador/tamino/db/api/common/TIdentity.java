package com.zallador.tamino.db.api.common;

/**
 *
 * This class offers informations about the currently used Java installation.
 */
public class TIdentity
{
  private String                tagName           = null;
  private String                javaVersion       = null;
  private String                osNameAndVersion  = null;
  /**
   * Each cache stays null until its getter first fills it, and is reused after that.
   */
  private Boolean               isJavaBelow14     = null;

  private static final String   PRODUCT_CODE           = "TAJ";
  /**
   * getCVSTagName strips the "$Name:" prefix and the last "$", e.g. "$Name: ABC $" gives "ABC". An
   * empty name gives "not tagged".
   */
  private static final String   CVS_TAG_NAME           = "$Name: JavaTaminoAPI_4_4_1_12 $";
  private static final String   CVS_TAG_NAME_PREFIX    = "$Name:";
  private static final String   CVS_TAG_NAME_POSTFIX   = "$";
  private static final Float    JDK_14_MARK            = new Float("1.4");
  private static final String   UNKNOWN_TAG            = "not tagged";
  private static final String   JAVA_VERSION_KEY       = "java.version";
  private static final String   OS_NAME_KEY            = "os.name";
  private static final String   OS_VERSION_KEY         = "os.version";

  private static TIdentity      singleton              = null;

  /**
   * Constracts a new identity object hidden for the user.
   */
  private TIdentity()
  {
  }
  
  /**
   * Returns the unique Identity object.
   */
  synchronized public static TIdentity getInstance()
  {
    if( null == singleton )
    {
      singleton = new TIdentity();
    }

    return( singleton );
  }

 
  /** 
   * Returns a fixed product code.
   */
  public String getProductCode()
  {
    return( PRODUCT_CODE );
  }
  
  /**
   * Returns the CVS name of the current TAPI version.
   */
  public String getCVSTagName()
  {
    if( null == tagName )
    {
      tagName = getCVSTagName( CVS_TAG_NAME );
    }
    
    return( tagName );
  }

  /**
   * Returns the java version as text.
   */
  public String getJavaVersion()
  {
    if( null == javaVersion )
    {
      try
      {
        // System.getProperty can throw a SecurityException under a security manager; the catch
        // stores a resource text instead.
        javaVersion = System.getProperty( JAVA_VERSION_KEY, "?" );
      }
      catch( Throwable t )
      {
        javaVersion = TCommonMessages.TAJCME0107.getResourceMessage().getMessageContent();
      }
    }

    return( javaVersion );
  }

  /**
   * Returns the used operating system as text.
   */
  public String getOSNameAndVersion()
  {
    if( null == osNameAndVersion )
    {
      try
      {
        osNameAndVersion = System.getProperty( OS_NAME_KEY, "?" );
      }
      catch( Throwable t )
      {
        osNameAndVersion = TCommonMessages.TAJCME0108.getResourceMessage().getMessageContent();
      }

      // Name and version are joined by one space. Each part is replaced by its own resource text
      // if reading it fails.
      osNameAndVersion = osNameAndVersion + " ";

      try
      {
        osNameAndVersion = osNameAndVersion + System.getProperty( OS_VERSION_KEY, "?" );
      }
      catch( Throwable t )
      {
        osNameAndVersion = osNameAndVersion + TCommonMessages.TAJCME0109.getResourceMessage().getMessageContent();
      }
    }

    return( osNameAndVersion );
  }

  /**
   * Tests if the used java version is below 1.4 or not.
   */
  public boolean isJavaVersionBelow14()
  {
    if( isJavaBelow14 == null )
    {
      isJavaBelow14 = new Boolean( isJavaVersionBelow14( getJavaVersion() )  );
    }

    return( isJavaBelow14.booleanValue() );
  }

  /**
   * Returns the name of a CVS tag.
   *
   * @param tag                the CVS tag
   */
  public static String getCVSTagName( String tag )
  {
    // A tag without the prefix or without a closing "$" is returned unchanged.
    if( tag.startsWith( CVS_TAG_NAME_PREFIX ) )
    {
      int postfixStart = tag.lastIndexOf( CVS_TAG_NAME_POSTFIX );

      if( postfixStart != -1 )
      {
        try
        {
          String name = tag.substring( CVS_TAG_NAME_PREFIX.length(), postfixStart ).trim();

          return( ( name.length() == 0 ) ? UNKNOWN_TAG : name );
        }
        catch( IndexOutOfBoundsException ioobe ) {}
      }
    }

    return( tag );
  }

  //The invariant of this method: version holds a pattern/ variable that is Float parseable
  //(x*.y*), where x,y can be arbitrarily substrings. Therefore it can contain other strings also
  /**
   * Check if the used java version is below 1.4 or not.
   */
  public static boolean isJavaVersionBelow14( String version )
  {
    // the first occurrence of dot, if any
    int     dotPos = version.indexOf( '.' );

    // Only "major.minor" is parsed, e.g. "1.3.1" gives 1.3 (true) and "1.8.0_292" gives 1.8
    // (false). A version with no dot after its first character is parsed whole, e.g. "17" gives
    // 17 (false). A version that does not parse counts as below 1.4.
    if( dotPos > 0 )
    {
      // the second occurrence of dot, if any.
      int     dotPos2 = version.indexOf( '.', dotPos + 1 );

      //If 2nd dot does not exists, take whole string.
      //So, take dotPos2 < 0 ? version.length() : dot2Pos interval
      dotPos2     = dotPos2 < 0 ? version.length() : dotPos2;
      //take substring from the start up to dot2
      String  subVersion = version.substring( 0,
                                              dotPos2 );

      try
      {
        Float   thisVersion = new Float( version.substring( 0,
                                                            dotPos2 ) );

        if( thisVersion.isNaN() )
        {
          return true;
        }

        return( thisVersion.compareTo( JDK_14_MARK ) < 0 );  //true, if less than 1.4
      }
      catch( NumberFormatException nfe ) //String not Float parseable.
      {
        return( true ); //Be conservative
      }
    }
    else
    {
      try
      {
        Float   thisVersion = new Float( version );

        if( thisVersion.isNaN() )
        {
          return true;
        }

        return( thisVersion.compareTo( JDK_14_MARK ) < 0 );  //true, if less than 1.4
      }
      catch( NumberFormatException nfe ) //String not Float parseable.
      {
        return( true );  //Be conservative
      }
    }
  }

  /**
   * Prints the identity information to the console.
   */
  static public void main( String[] args )
  {
    System.out.println( "Product Code: " + getInstance().getProductCode() );
    System.out.println( "CVS Tag Name: " + getInstance().getCVSTagName() );
    System.out.println( "Java Version: " + getInstance().getJavaVersion() );
    System.out.println( "OS Name     : " + getInstance().getOSNameAndVersion() );
  }
}
