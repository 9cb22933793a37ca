package oracle.viz.topview.types;

/**
 * This is the attribute base class
 */
public class Attribute
{
 /**
  * Create a new Attribute
  *
  */
  public Attribute() { }
}
