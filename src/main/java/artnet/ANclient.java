/*
 * Wraps a connection to the ANserver at one address and turns each request of the topic view into
 * one call on it. These requests cover loading the user and the topic's page list, reading and
 * writing a page status, running a topic action, requesting mail about pages, describing a page
 * image and sampling a pixel color. The connection is opened once in the constructor and kept for
 * the object's lifetime.
 */
package artnet;

import anserver.ANserver;

import client_server.SReqObj;

import java.io.IOException;
import java.util.List;

import objects.ANitemObject;

//---------------------------------------------------------------------------
// ANclient
//---------------------------------------------------------------------------
/**
 * Verbindung zu einem ANserver. Die Anfragen gehen an den Stand-in (stubs/).
 */
public class ANclient
{
  /**
   * Null when ANserver.connect returned no connection; every request method below dereferences it,
   * so callers check isConnected first.
   */
  private ANserver server = null;
  private String   address = "";

  // ------------------------------------------------------------
  // Konstruktoren
  // ------------------------------------------------------------
  public ANclient(String address)
  {
    this.address = address;
    this.server  = ANserver.connect(address);
  }

  public boolean isConnected() { return(server != null); }

  // ---- Benutzer und Topic --------------------------------------
  public String[] requestUser(String name) throws IOException
  {
    return(server.loadUser(name));
  }

  public List<String[]> requestTopicItems(String topicname) throws IOException
  {
    return(server.loadTopic(topicname));
  }

  // ---- Status einer Seite --------------------------------------
  public int requestItemStatus(String topicname, int id)
  {
    return(server.readStatus(topicname, id));
  }

  public void requestSetItemStatus(String topicname, ANitemObject item)
  {
    // The page is identified by its count, which ANtopic assigns as the page's 1-based position in
    // the topic.
    server.writeStatus(topicname, item.getCount(), item.getStatusValue());
  }

  // ---- Topic-Aktion und Mail zu Seiten -------------------------
  public void requestTopicAction(String topicname, String action, List<Integer> ids)
  {
    server.runAction(topicname, action, ids);
  }

  public void requestMailing(String topicname, List<Integer> ids)
  {
    server.mail(topicname, ids);
  }

  // ---- Anzeigebild einer Seite ---------------------------------
  public ANserver.ImageInfo requestDisplayImage(String topicname, int id) throws IOException
  {
    return(server.describeImage(topicname, id));
  }

  // ------------------------------------------------------------
  // requestGetItemPixelColor: ein Element, das Array der Kanalwerte
  // ------------------------------------------------------------
  public SReqObj requestGetItemPixelColor(String topicname, int topictype, ANitemObject item, int posx, int posy, int radius)
  {
    // An IOException and a null color both come back as null, so callers have a single failure
    // case to test.
    try
    {
      int[] color = server.pixelColor(topicname, item.getCount(), posx, posy, radius);
      // The channel array is wrapped as the only element of the request object's Object array.
      return((color == null) ? null : new SReqObj(new Object[] {color}));
    }
    catch (IOException e)
    {
      return(null);
    }
  }

  // ------------------------------------------------------------
  // toString
  // ------------------------------------------------------------
  @Override
  public String toString()
  {
    return("ANclient[" + address + "]");
  }
}
