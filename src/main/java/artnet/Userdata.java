/*
 * Holds a logged-in user's session state: the language, the list display settings, the server
 * connection, the user's server data, the opened topic and a lazily created Solbevio object. The
 * login builds it from the server's user record and then calls openTopic. After that, getTopic
 * supplies the ANtopic that renders and changes the page list, and ANtopic calls back here for the
 * client, the language and HTML escaping. A separate static slot carries one pending message key
 * between requests.
 */
package artnet;

import base.ANlogger;
import base.LanguageBundle;

import java.io.IOException;
import java.util.List;

import solbevio.Solbevio;

//---------------------------------------------------------------------------
// Userdata
//---------------------------------------------------------------------------
/**
 * Daten des angemeldeten Benutzers (in der Session "Userdata").
 */
public class Userdata
{
  private static final String sectionN = "Userdata";

  // ---- Meldung fuer die naechste Seite ("section.msgID") -------
  private static String errorMsg = "";

  // ---- Member-Variables ---------------------------------------
  private String     lang           = "";
  private boolean    loggedIn       = false;
  private int        pageListType   = 0;       // 0 Text, 1 Icons
  private int        usersTreeWidth = 0;       // Breite des Benutzer-Baums (Pixel)
  private ANclients  conns          = null;    // Verbindung zum ANserver
  private ServerData sd             = null;    // Daten des Benutzers vom ANserver
  private ANtopic    topic          = null;    // geoeffnetes Topic
  private Solbevio   solbevio       = null;

  // ------------------------------------------------------------
  // debug
  // ------------------------------------------------------------
  private static void debug(final String msg)
  {
    ANlogger.debug(sectionN + ": " + msg);
  }

  // ------------------------------------------------------------
  // Konstruktoren: user = {name, letztes ICC-Profil, darf Annotationen lesen}
  // ------------------------------------------------------------
  public Userdata(String lang, ANclients conns, String[] user)
  {
    this.lang  = (lang == null) ? "" : lang;
    this.conns = conns;
    // Reads only indices 1 and 2, so the array needs at least three entries; the flag is true only
    // for exactly "1".
    this.sd    = new ServerData(new User(user[1], user[2].equals("1")));
  }

  // ------------------------------------------------------------
  // openTopic: Seiten des Topics vom Server, false fuer unbekanntes Topic
  // ------------------------------------------------------------
  public boolean openTopic(String topicname) throws IOException
  {
    List<String[]> pages = getClient().requestTopicItems(topicname);
    // Null from the server marks an unknown topic, and any previously opened topic stays in place.
    if (pages == null) return(false);
    topic = new ANtopic(this, topicname, pages);
    debug("openTopic: " + topic);
    return(true);
  }

  public String    lang()                       { return(lang); }
  public void      setLoggedIn(boolean b)       { loggedIn = b; }
  public ANtopic   getTopic()                   { return(topic); }
  public boolean   nothingSelected()            { return(topic == null); }
  public int       getPageListType()            { return(pageListType); }
  public void      setPageListType(int t)       { pageListType = t; }
  public void      setUsersTreeWidth(int w)     { usersTreeWidth = w; }
  public ANclient  getClient()                  { return(conns.getClient()); }
  public ServerData sd()                        { return(sd); }

  // ------------------------------------------------------------
  // getSolbevio: Applet-Seite des Benutzers, beim ersten Aufruf erzeugt
  // ------------------------------------------------------------
  public synchronized Solbevio getSolbevio()
  {
    // Synchronized so that two concurrent requests of one session cannot create two instances.
    if (solbevio == null) solbevio = new Solbevio(this);
    return(solbevio);
  }

  // ------------------------------------------------------------
  // setErrorMsg / takeErrorMsg: Meldung fuer die naechste Seite
  // ------------------------------------------------------------
  public static synchronized void setErrorMsg(String key)
  {
    // The key lives in a static field, so there is one pending message for all Userdata instances,
    // not one per user.
    errorMsg = key;
  }

  public static synchronized String takeErrorMsg(String lang)
  {
    int dot = errorMsg.indexOf('.');
    // Splits at the first dot, so "Sec.key" looks up key "key" in section "Sec"; a key without a
    // dot gives "".
    String msg = (dot < 0) ? "" : LanguageBundle.getMsg(lang, errorMsg.substring(0, dot), errorMsg.substring(dot + 1));
    // Cleared in every case, so a message is delivered at most once.
    errorMsg = "";
    return(msg);
  }

  // ------------------------------------------------------------
  // encodeSpecCharsForHTML
  // ------------------------------------------------------------
  public String encodeSpecCharsForHTML(String s)
  {
    // "&" is replaced first so that the ampersands of entities added later are not escaped again;
    // "a<b" becomes "a&lt;b". A null argument throws NullPointerException.
    return(s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
            .replace("\"", "&quot;").replace("'", "&#39;"));
  }

  //-------------------------------------------------------------------------
  // Daten des Benutzers vom ANserver: sd().udb().getUser(), sd().userInfos()
  //-------------------------------------------------------------------------
  public static class ServerData
  {
    private UserDB udb;

    /**
     * These constructors are package-private, and the shown code builds this chain only in the
     * Userdata constructor, so sd().udb().getUser() and the shortcut sd().userInfos() return the
     * same User.
     */
    ServerData(User user)        { udb = new UserDB(user); }
    public UserDB udb()          { return(udb); }
    public User   userInfos()    { return(udb.getUser()); }
  }

  public static class UserDB
  {
    private User user;

    UserDB(User user)            { this.user = user; }
    public User getUser()        { return(user); }
  }

  public static class User
  {
    private String  lastICCProfile;
    /**
     * Whether the user may read annotations, taken from the server flag "1".
     */
    private boolean readAnno;

    User(String lastICCProfile, boolean readAnno)
    {
      this.lastICCProfile = lastICCProfile;
      this.readAnno       = readAnno;
    }

    public String  getLastICCProfile() { return(lastICCProfile); }
    public boolean getReadAnno()       { return(readAnno); }
  }
}
