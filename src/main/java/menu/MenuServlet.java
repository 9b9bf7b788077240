/*
 * Servlet that answers the DHTML menu's requests. Each request is matched against the action names
 * registered in the constructor, and the resulting ANformAction decides what is done to the user's
 * current ANtopic. doGet checks that the session holds Userdata and a connected ANclients before
 * it dispatches. It handles reread and list-type changes itself, passes every other action to
 * processEvent, and writes the resulting string as plain text through sendResult, answering
 * "session-timeout" when a check fails. doPost runs the same checks for a recognised action and
 * hands unrecognised requests to ArtnetServlet.
 */
package menu;

import artnet.ANclients;
import artnet.ANformAction;
import artnet.ANformActions;
import artnet.ANtopic;
import artnet.ArtnetServlet;
import artnet.Userdata;

import base.ANlogger;
import base.LanguageBundle;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

//---------------------------------------------------------------
// MenuServlet
//---------------------------------------------------------------
/**
 * Der ARTNET-HTTP Menu Servlet für DHTML.
 */
public class MenuServlet extends ArtnetServlet
{
  /**
   * Prefix for debug output, and also the section name used to look up localized messages in
   * LanguageBundle.
   */
  private final static String sectionN = "MenuServlet";
    
  // ------------------------------------------------------------
  // debug
  // ------------------------------------------------------------  
  private static void debug(final String msg) 
  { 
    ANlogger.debug(sectionN + ": " + msg);
  }   

  // ------------------------------------------------------------
  // getMsg
  // ------------------------------------------------------------  
  private String getMsg(String lang, String msgID)
  {
    // Looks up a message by language, this servlet's section name and message id; doGet passes an
    // empty language when no Userdata is available yet.
    return(LanguageBundle.getMsg(lang, sectionN, msgID)); 
  }
  
  //---- IDs bilden mit registrierte Aktionen ----------------------  
  private static final int ACTION_NO_ACTION					       = 0;
  //
  private static final int ACTION_REREAD_PAGES             = 5;
  //
  private static final int ACTION_LISTTYPEICON			       = 25;
  /**
   * The numbers are keys shared by registerActions and the switch statements in doGet and
   * processEvent, so each must be distinct for the case labels to compile.
   */
  private static final int ACTION_LISTTYPETEXT			       = 24;
  private static final int ACTION_LISTTYPEDOUBLEPAGES      = 46;
  private static final int ACTION_LISTTYPESINGLEPAGES      = 47;
  private static final int ACTION_AUTOREFRESH              = 48;
  private static final int ACTION_TREEWIDTHCHANGED         = 49;
  //
  private static final int ACTION_DISPSTATE_ALL            = 71;       
  private static final int ACTION_DISPSTATE_EMPTY          = 72; 
  private static final int ACTION_DISPSTATE_ID             = 73;         
  //
  private static final int ACTION_ACTION					         = 74;
  private static final int ACTION_SETSTATE_ID              = 75;
  //
  private static final int ACTION_SENDAGAIN                = 76;
  //
  private static final int ACTION_SORT                     = 77;
  /**
   * Unlike ACTION_SORT, which hands its value straight to newsort, this action switches the sort
   * code through getNewItemsSort.
   */
  private static final int ACTION_TABLE_SORT               = 78;
  // --------------------------------------------------------  
  private static final int ACTION_SELECTALL                = 80;
  private static final int ACTION_SELECTNONE               = 81;
  private static final int ACTION_SENDSTATE                = 82;
  private static final int ACTION_UPLOAD                   = 83;
  
  //---- member-variablen ----------------------------------------
  private ANformActions actions  = null;
  
  //---- CONSTRUCTOR ---------------------------------------------
  public MenuServlet() 
  {
    // Classwide Actions die dieses Servlet unterstuetzt parken
    actions = registerActions();
  }

  //---- register actions ----------------------------------------
  private ANformActions registerActions() 
  {
    ANformActions registered = new ANformActions();
    
    registered.register("reread",                       ACTION_REREAD_PAGES);
    
    registered.register("listtypeicon",                 ACTION_LISTTYPEICON);
    registered.register("listtypetext",                 ACTION_LISTTYPETEXT);
    
    registered.register("listtypedoublepages",          ACTION_LISTTYPEDOUBLEPAGES);
    registered.register("listtypesinglepages",          ACTION_LISTTYPESINGLEPAGES);
    //
    registered.register("dispstate_all",                ACTION_DISPSTATE_ALL); 
    registered.register("dispstate_empty",              ACTION_DISPSTATE_EMPTY); 
    registered.register("dispstate_id*",                ACTION_DISPSTATE_ID);
    //
    registered.register("action_*",                     ACTION_ACTION);
    registered.register("sortby_*",                     ACTION_SORT);
    registered.register("setstate_id*",                 ACTION_SETSTATE_ID); 
    //
    registered.register("sendagain",                    ACTION_SENDAGAIN);
    //
    registered.register("selectall",                    ACTION_SELECTALL);
    registered.register("selectnone",                   ACTION_SELECTNONE);
    registered.register("sendstate",                    ACTION_SENDSTATE);
    registered.register("upload",                       ACTION_UPLOAD);
    //
    registered.register("autorefresh",                  ACTION_AUTOREFRESH);
    // The value of a treewidthchanged request must parse as an integer, because processEvent
    // converts it with Integer.parseInt.
    registered.register("treewidthchanged_*",           ACTION_TREEWIDTHCHANGED);
    registered.register("tablesort_*",                  ACTION_TABLE_SORT);
    
    return registered;
  }
  
  //-------------------------------------------------------------------------------
  //-------------------------------------------------------------------------------
  //-------------------------------------------------------------------------------
  // sendResult
  //-------------------------------------------------------------------------------
  /**
   * Sendet das Ergebnis einer Ajax-Abfrage 
   * zurück an den Client.
   */
  @Override
  protected void sendResult(HttpServletResponse response, String result)
    throws IOException 
  {
    // A null result, which processEvent gives when there is no topic or no case sets one, is sent
    // as an empty body.
    if (result == null) result = "";
  
    response.setContentType("text/plain;charset=UTF-8");
    ServletOutputStream os = response.getOutputStream();
    os.print(result);
    // Closing the stream completes the response; doGet calls sendResult at most once per request.
    os.close();
  }

  //-------------------------------------------------------------------------------
  // getNewItemsSort
  //-------------------------------------------------------------------------------  
  private int getNewItemsSort(int oldsort, String value)
  {
    // Maps a clicked column header to a sort code and switches between the two codes of that
    // column. For example, "items-sortByName" gives 6 when the old code is 5 and 5 otherwise, and
    // "items-sortByStat" switches between 0 and 8. An unknown header gives 5.
    int newsort = 5;
    
    // Änderungen des Sort-Kodes der Spaltenüberschriften bearbeiten (Umschalten auf-/absteigend)
    if  (value.equals("items-sortByName"))
    {
      if (oldsort == 5) {newsort = 6;} else {newsort = 5;}
    }
    else if  (value.equals("items-sortByPage"))
    {
      if (oldsort == 1) {newsort = 2;} else {newsort = 1;}  
    }
    else if  (value.equals("items-sortByForm"))
    {
      if (oldsort == 7) {newsort = 12;} else {newsort = 7;}
    }
    else if  (value.equals("items-sortByStat"))
    {
      if (oldsort == 0) {newsort=8;} else {newsort=0;}
    }
    else if  (value.equals("items-sortByDate"))
    {
      if (oldsort == 3) {newsort=4;} else {newsort=3;}
    }
    return(newsort);
  }
  
  //-------------------------------------------------------------------------------
  // processEvent
  //-------------------------------------------------------------------------------  
  private String processEvent(Userdata ud, HttpServletRequest  request, HttpServletResponse response, ANformAction action) 
    throws ServletException, IOException
  {
    String res = null; 

    // Without a current topic there is nothing to act on, so null is returned and later sent as an
    // empty body.
    if (ud.getTopic() == null) return(null);
    
    debug("processEvent: action: id="+action.id() + ", name=" + action.name() + ", value=" + action.value());

    String value = action.value();
    switch (action.id())
    {
      case ACTION_AUTOREFRESH:           res = ud.getTopic().autoRefresh(); break;
      // A non-numeric value throws NumberFormatException here, which doGet catches and only logs,
      // so the client gets no body; on success this case returns null and so an empty body.
      case ACTION_TREEWIDTHCHANGED:      ud.setUsersTreeWidth(Integer.parseInt(value)); break;
      case ACTION_TABLE_SORT:            {int newsort = getNewItemsSort(ud.getTopic().getSort(), value); res = ud.getTopic().newsort(ANtopic.intsort(newsort)); break;}
      //
      case ACTION_DISPSTATE_EMPTY:
      case ACTION_DISPSTATE_ALL:
      // Three ids share one block: dispstate_id filters by the action value, dispstate_empty uses
      // the fixed filter "Empty", and dispstate_all turns filtering off.
      case ACTION_DISPSTATE_ID:          {if (action.id() == ACTION_DISPSTATE_ID) res = ud.getTopic().setDisplayFilter(action.value()); else if (action.id() == ACTION_DISPSTATE_EMPTY) res = ud.getTopic().setDisplayFilter("Empty"); else res = ud.getTopic().disableDisplayFilter(); break;} 
      
      case ACTION_ACTION:                res = ud.getTopic().doAction(action.value());break;      
      case ACTION_SETSTATE_ID:           res = ud.getTopic().setStatusForAll(action.value()); break;
      case ACTION_SORT:                  res = ud.getTopic().newsort(action.value()); break;
      case ACTION_SELECTALL:             res = ud.getTopic().selectAll(ud,true); break;
      case ACTION_SELECTNONE:            res = ud.getTopic().selectAll(ud,false); break;
      case ACTION_SENDSTATE:             res = ud.getTopic().sendState(); break;
      // The upload action is answered with a redirect string and does no work on the topic.
      case ACTION_UPLOAD:                res = "redirect-to:upload.jsp"; break;

      default:
        // Any other id leaves res null, which sendResult turns into an empty body.
        break;
    }  
    return(res);
  }
    
  //-------------------------------------------------------------------------------
  // redisplayItems
  //-------------------------------------------------------------------------------    
  private String redisplayItems(HttpServletRequest  request, HttpServletResponse response, Userdata ud) throws IOException 
  {
    // Eigene Liste selektiert?
    if ((ud.getTopic() == null) || (ud.nothingSelected()))
    {
      // Nein -> Redirect zur Startseite
      return("redirect-to:artnet_home.jsp");
    }

    // Otherwise the topic re-renders all of its items, and that output becomes the response body.
    return(ud.getTopic().doRefresh("ALL"));
  }

  //-------------------------------------------------------------------------------
  // doGet
  //-------------------------------------------------------------------------------  
  @Override
  protected void doGet(HttpServletRequest request, HttpServletResponse response)  throws ServletException, IOException
  {
    // A request without a registered action is answered with an empty body and skips all session
    // checks.
    ANformAction action = actions.findAction(request, true);
    if (action == null) 
    {
      sendResult(response, "");
      return; // Keine Action -> leeres Ergebnis
    }

    // AutoRefresh wird nicht geloggt
    if (action.id() == ACTION_AUTOREFRESH)
    {
      // Logging is switched off for auto-refresh polls and switched back on in the finally block;
      // because the try starts right after this, the re-enable always runs.
      ANlogger.disableLogging("AutoRefresh");
    }
    
	try
	{
      debug("########### MenuServlet:doGet() ############");
      debug("found Action: " + action.name());
    
	  // Session gueltig ?
      debug("checking Http-Session...");
      // getSession() creates a session when none exists; a fresh session holds no Userdata, so the
      // check below catches expired sessions.
      HttpSession httpSession = request.getSession();
      if (httpSession == null)
      {
	      String msg = getMsg("", "invalidSession");
	      debug("    " + msg);
	      sendResult(response, "session-timeout");
          return;
      }
      debug("...done [Http-Session].");

      // Userdata holen
      debug("Userdata aus Session holen...");
      Userdata ud = (Userdata)httpSession.getAttribute("Userdata");
      if (ud == null)
      {
        // Records a global error message key before the client is told that the session timed out.
        Userdata.setErrorMsg("_ALL.invalidSession");
        String msg = getMsg("", "invalidSession");
        debug("    " + msg);
        sendResult(response, "session-timeout");
        return;
      }
      debug("...done [Userdata]");

      String result = null;
      
      // Topictype zuordnen
      ANtopic topic = ud.getTopic();
      if (topic != null) topic.getTopicType();

      // Verbindung zum Server holen
      debug("Connection to ANserver aus Session holen...");
      // The server connection is kept in the session under "myConnection"; if it is missing or
      // disconnected, the user is marked as logged out.
      ANclients srvConns = (ANclients)httpSession.getAttribute("myConnection");

      // Verbindung zum Server noch gültig ?
      if (srvConns == null || !srvConns.isConnected())
      {
        ud.setLoggedIn(false);
        Userdata.setErrorMsg("_ALL.invalidSession");
        String errMsg = getMsg(ud.lang(), "invalidSession");
        debug("    " + errMsg);
        // The localized message also goes to the topic's errorMsg, while the client only receives
        // "session-timeout".
        if (topic != null) topic.errorMsg(errMsg);
        sendResult(response, "session-timeout");
        return;
      }    
      debug("...done [Connection to ANserver]");

      // Event?
      //--------
      debug("ACTION=" + action);
      
      if (action == null)
      {
        sendResult(response, "");
        return;
      }
      
      switch (action.id())
      {
        case ACTION_REREAD_PAGES:              
          result = redisplayItems(request,response,ud); 
          sendResult(response, result); 
          break;
          
        // Text and icon list types share this block. Choosing text also switches the topic's item
        // list view to single pages, while icon only sets the list type to 1.
        case ACTION_LISTTYPETEXT:              
        case ACTION_LISTTYPEICON:              
          
          // LISTTYPE ÄNDERN
          //-----------------
          if (action.id() == ACTION_LISTTYPETEXT)
          {
            debug("LISTTYPE changed to TEXT");
            ud.setPageListType(0);
            if (ud.getTopic() != null) ud.getTopic().getTopicItemListView().setDispAsSinglePages();
          }
          else
          {
            debug("LISTTYPE changed to ICON");
            ud.setPageListType(1);
          }
          
          // Seite neu anzeigen
          result = redisplayItems(request,response,ud); 
          sendResult(response, result); 
          break;
          
        // Double or single page display is applied to the whole topic, and then the items are
        // rendered again.
        case ACTION_LISTTYPEDOUBLEPAGES:              
        case ACTION_LISTTYPESINGLEPAGES:              
          
          // LISTTYPE ÄNDERN
          //-----------------
          if (action.id() == ACTION_LISTTYPEDOUBLEPAGES)
          {
            // Alle Items als Doppelseiten darstellen
            if (ud.getTopic() != null) ud.getTopic().setDispAsDoublePages();
          }
          else
          {
            // Alle darstellungen auf page-Einzeldarstellung ändern
            if (ud.getTopic() != null) ud.getTopic().setDispAsSinglePages();
          }
          
          // Seite neu anzeigen
          result = redisplayItems(request,response,ud); 
          sendResult(response, result); 
          break;
          
        // All remaining actions go through processEvent, and a null result from it becomes an
        // empty body.
        default:                     
          debug("processing event...");
          result = processEvent(ud, request, response, action);  
          sendResult(response, result); 
          break;
      }
	}
	catch (Exception e)
	{
      // Fehler werden nur geloggt, der Client bekommt keine Antwort
      debug("Fehler: " + e);
	}
	finally
	{
      // Logging nach AutoRefresh wieder einschalten
      if (action.id() == ACTION_AUTOREFRESH)
      {
        ANlogger.enableLogging();
      }
	}
  }
  
  //-------------------------------------------------------------------------------
  // doPost
  //-------------------------------------------------------------------------------
  @Override
  protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException 
  {
    /* Handle the form data */
    debug("########### MenuServlet:doPost() ############");

    //-- Actions auswerten
    ANformAction action = actions.findAction(request, true);
    // A recognised POST action only goes through the session, Userdata and connection checks here;
    // no result is written when they pass.
    if (action != null)
    {
        // Session gueltig ?
        debug("checking Http-Session...");
        HttpSession httpSession = request.getSession();
        if (httpSession == null)
        {
            sendResult(response, "session-timeout");
            return;
        }
        debug("...done [Http-Session].");

        // Userdata holen
        debug("Userdata aus Session holen...");
        Userdata ud = (Userdata)httpSession.getAttribute("Userdata");
        if (ud == null)
        {
            sendResult(response, "session-timeout");
            return;
        }
        debug("...done [Userdata]");

        // Verbindung zum Server holen
        debug("Connection to ANserver aus Session holen...");
        ANclients srvConns = (ANclients)httpSession.getAttribute("myConnection");

        // Verbindung zum Server noch gültig ?
        if (srvConns == null || !srvConns.isConnected())
        {
          ud.setLoggedIn(false);
          Userdata.setErrorMsg("_ALL.invalidSession");
          sendResult(response, "session-timeout");
          return;
        }
        debug("...done [Connection to ANserver]");

    }
    else
    {
        // Requests with no registered action are left to ArtnetServlet's own POST handling.
        debug("doPost, action not found. Calling superclass ArtnetServlet...");
        super.doPost(request,response);
        return;
    }    
  }
}
