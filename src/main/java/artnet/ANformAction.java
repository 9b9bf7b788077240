/*
 * Result of ANformActions.findAction, fixed at construction: the registered action ID, the request
 * parameter name that matched, and the part of that name after a wildcard prefix.
 */
package artnet;

//---------------------------------------------------------------------------
// ANformAction
//---------------------------------------------------------------------------
/**
 * Eine im Request gefundene, registrierte Aktion.
 */
public class ANformAction
{
  private int    id    = 0;    // registrierte Aktions-ID
  private String name  = "";   // Name des Request-Parameters
  /**
   * For a registration "select_*" and a parameter "select_12" this is "12"; for an exact
   * registration it is always empty.
   */
  private String value = "";   // Text, der fuer das "*" steht

  // ------------------------------------------------------------
  // Konstruktoren
  // ------------------------------------------------------------
  public ANformAction(int id, String name, String value)
  {
    this.id    = id;
    this.name  = name;
    this.value = value;
  }

  public int    id()    { return(id); }
  public String name()  { return(name); }
  public String value() { return(value); }

  // ------------------------------------------------------------
  // toString
  // ------------------------------------------------------------
  @Override
  public String toString()
  {
    return("id=" + id + " name=" + name + " value=" + value);
  }
}
