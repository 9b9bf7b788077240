/*
 * Holds the single ANclient that a login creates, connecting at construction; the login servlet
 * keeps it in the session, and Userdata reaches the client through it.
 */
package artnet;

//---------------------------------------------------------------------------
// ANclients
//---------------------------------------------------------------------------
/**
 * Die Verbindungen eines Benutzers zum ANserver (in der Session "myConnection").
 */
public class ANclients
{
  private ANclient client = null;

  // ------------------------------------------------------------
  // Konstruktoren
  // ------------------------------------------------------------
  public ANclients(String server)
  {
    // Connects right away; a failed connection shows only through isConnected.
    client = new ANclient(server);
  }

  public ANclient getClient()    { return(client); }
  public boolean  isConnected()  { return(client.isConnected()); }
}
