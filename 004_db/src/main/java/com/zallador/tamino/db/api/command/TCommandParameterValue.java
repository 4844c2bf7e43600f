package com.zallador.tamino.db.api.command;

/**
 * Parameter value in command statement.
 * 
 * <BR>
 * @todo formalize the values
 * 
 */
public class TCommandParameterValue extends TCommandItem
{
  
  public static final TCommandParameterValue TEST = new TCommandParameterValue("test");

  public static final TCommandParameterValue CHEAP = new TCommandParameterValue("cheap");

  public static final TCommandParameterValue VALIDATE = new TCommandParameterValue("validate");

  /**
   * Both options travel as one comma-joined string, not as two parameter values.
   */
  public static final TCommandParameterValue TESTANDVALIDATE = new TCommandParameterValue(
      "test,validate");
  
  /**
   * Constructor
   *
   * @param value the value of the command parameter value
   */
  public TCommandParameterValue(String value)
  {
    // Public, unlike parameters, so values are open-ended strings.
    super(value);
  }

  /**
   * Constructor
   *
   * @param value the value of the command parameter value
   */
  public TCommandParameterValue(int value)
  {
    // Rendered in decimal, e.g. 20 becomes "20" and -1 becomes "-1".
    super(String.valueOf(value));
  }

  /**
   * enable the visitor pattern for command items.
   */
  public void takeVisitor(TCommandItemVisitor visitor)
  {
    visitor.visit(this);
  }
}
