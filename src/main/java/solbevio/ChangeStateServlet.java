package solbevio;

import artnet.ANclient;
import artnet.ANclients;
import artnet.ANtopic;
import artnet.Userdata;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import objects.ANdoubleObject;
import objects.ANitemObject;

/**
 * <P>
 * Der ChangeStateServlet wird vom Solbevio-Applet aufgerufen, um den Status
 * einer Seite oder eines Doppelobjekts zu aendern, und liefert ein JSON-Fragment
 * mit dem neuen Status zurueck.
 * </P>
 */
public class ChangeStateServlet extends SolbevioUploadServlet {
	
  /**
   * <P>Section-Name, fuer die Klasse ChangeStateServlet. Wird fuer die Erzeugung von 
   * Logging-Messages benoetigt.</P> 
   */
  private static final String sectionN = "ChangeStateServlet"; 
  
  /**
   * <P>Konstruktor des ChangeStateServlets. Da der Konstruktur ein Superkonstruktor 
   * benoetigt, wird hier der Section-name "ChangeStateServlet" als Parameter an den 
   * Deklarierungs-String uebergeben. 
   * </P>
   */
  public ChangeStateServlet() {
    super(sectionN);
    
    debug(sectionN + ", done!");
  } // ChangeStateServlet()
	


  /**
   * <P>
   * Umsetzen eines neuen Status (Zustand) einer einzelnen Seite oder eines einzelnen 
   * Doppelobjekts.
   * </P>
   * <P>
   * GET: 'topic', 'item', 'newState'
   * </P>
   * <P>
   * POST: keine
   * </P>
   * <P>
   * Dieser Request kommt vom Applet, wenn der Benutzer ein Status-Radiobutton 
   * anklickt. Er enthaelt die Topic ID (Parameter 'topic'), die ID des Objekts (Parameter 
   * 'item') bzw. die ID der ersten Seite im Doppelobjekt, und die ID des neuen Zustands 
   * (Parameter 'newState').
   * </P>
   * <P>
   * Der Status des Objekts (einer Seite oder eines Doppelobjekts) wird geaendert (sofern 
   * das Objekt existiert und der Status erlaubt ist), bei negativem Status wird das Objekt 
   * fuer den Mailversand markiert und anschliessend der Status des Topics verschickt.
   * </P>
   * <P>
   * Als Rueckgabewert wird ein kleines JSON-Fragment mit dem neuen Zustand geschickt.
   * </P>
   * <P>
   * Web-basierte Fehlermeldungen wird dabei keine mehr geschickt, weil der Request ueber 
   * AJAX im Hintergrund laeuft und Fehlermeldungen nicht dem Benutzer in einer Webseite 
   * angezeigt werden koennen.
   * </P>
   * @param userdata User-Datenobjekt
   * @param r        HttpServletRequest
   * @return String mit dem JSON-Fragment oder null
   */
  private String changeState(Userdata userdata, HttpServletRequest r) {
    int itemId = -1;
    int state = -1;
  	
  	String topicname  = r.getParameter("topic");
    String itemString = r.getParameter("item");
  	String stateString = r.getParameter("newState");
    
    debug("changeState, start: topic=" + topicname + " item=" + itemString + " newState=" + stateString);
    
    // Any missing parameter returns null, which doGet turns into the text "Error in
    // changeState()."
    if(topicname == null || itemString == null || stateString == null) {
      /*
       * Es wurden nicht alle Parameter mitgeliefert
       */
      debug("changeState(), Request incomplete, parameter missing");
      return null;
    } // if
    
    // Integer.parseInt throws on non-numeric text and on values outside the int range. Both fall
    // back to -1 and are rejected below together with negative numbers, so 0 is still a valid ID.
    try {
      itemId = Integer.parseInt(itemString);
    } catch(NumberFormatException e) {
      itemId = -1;
    } // catch
    if(itemId < 0) {
      debug("changeState(), parameter 'itemId' is not a natural number");
      return null;
    } // if
    
    try {
        state = Integer.parseInt(stateString);
      } catch(NumberFormatException e) {
        state = -1;
      } // catch
      if(state < 0) {
        debug("changeState(), parameter 'newState' is not a natural number");
        return null;
      } // if
    
    ANclient srvConn = getServerConnection(userdata);
    debug("changeState: ANserver=" + srvConn);
    if(srvConn == null) {
      debug("changeState: no accessable server");
      return null;
    } // if
    
    ANtopic topic = userdata.getTopic();
    
    
    // The request must name the topic currently held in the session. A request from a page showing
    // another topic is refused.
    if(!topicname.equals(topic.getTopicname())) {
      /*
       * Das User-Topic ist nicht identisch mit dem in der Anfrage mitgelieferten User-Topic
       */
      debug("changeState: falsches Topic");
      return null;
    } // if
    
    // In double-page mode, 'item' is the ID of the first page of a double object, so it is looked
    // up among double objects, not single pages.
    if(topic.getDispAsDoublePages()) {
      /*
       * es geht um eine Doppelseite
       */
      ANdoubleObject doubleitem = topic.findDoubleItem(itemId); 
      if(doubleitem == null) {
        /*
         * Doppelobjekt wurde nicht gefunden
         */
        // keine Statusaenderung
      } else {
        /*
         * Doppelobjekt wurde gefunden
         */
        if(!doubleitem.statusAllowed(state)) {
          /*
           * der gewuenschte Status ist nicht erlaubt
           */
          // keine Statusaenderung
        } else if(state == doubleitem.getStatusValue()) {
          /*
           * Erfreulich: der gewuenschte Status ist bereits eingestellt 
           */
          // keine Statusaenderung
        } else {
          /*
           * Doppelobjekt wurde gefunden und Status liegt nun vor und wird umgesetzt
           */
          debug("changeState, status eintragen");
          
          // setStatusValue must come before hasNegativeStatus so that the mailing flag follows the
          // new state, not the old one.
          doubleitem.setStatusValue(state);
          doubleitem.setCommitNeeded(true);
          doubleitem.setMailingNeeded(doubleitem.hasNegativeStatus());
          doubleitem.setModified(4);
        } // else
      
        
      } // else
    } else {
      /*
       * es geht um eine Einzelseite
       */
      ANitemObject item = topic.findItem(itemId); 
      if(item == null) {
        /*
         * Objekt wurde nicht gefunden
         */
        // keine Statusaenderung
      } else {
        if(!item.statusAllowed(state)) {
          /*
           * der gewuenschte Status ist nicht erlaubt
           */
          // keine Statusaenderung
        } else if(state == item.getStatusValue()) {
          /*
           * Erfreulich: der gewuenschte Status ist bereits eingestellt 
           */
          // keine Statusaenderung
        } else {
          /*
           * Objekt wurde gefunden und Status liegt nun vor und wird umgesetzt
           */
          debug("changeState, status eintragen");
          
          
          // As with double objects, the status is set first so that hasNegativeStatus sees the new
          // value.
          item.setStatusValue(state);
          item.setCommitNeeded(true);
          item.setMailingNeeded(item.hasNegativeStatus());
          item.setModified(4);
        } // else
      } // else
      
    } // else
    
    // Status des Topics verschicken
    topic.sendStatus();
    
    // The state is read back instead of echoing the request. When the object was not found, the
    // state was refused or it was already set, the client receives the unchanged state, and the
    // mismatch is only logged. topic.sendStatus() above runs in all of these cases.
    Solbevio solbevio = userdata.getSolbevio();
    int imageState = solbevio.getImageStatus(topicname, itemId);
    if(imageState != state) {
    	debug("changeState seemed to have not worked, wanted state is "+state+", got state "+imageState);
    } // if
    
    // Keys are double-quoted, and allowedStates is inserted exactly as Solbevio returns it.
    String result = 
    	"{ \"imageState\": " + imageState + ",\n" +
    	"  \"allowedStates\": " + solbevio.getAllowedStates() + "}";
    
    
    return result;
  } // changeState()
  
  /** 
   * <P>
   * @see HttpServlet#doGet(HttpServletRequest, HttpServletResponse)
   * </P>
   * <P>
   * GET: topic, item, newState
   * </P>
   * <P>
   * POST: keine
   * </P>
   * <P>
   * Dieser Request kommt vom Applet, wenn der Benutzer ein Status-Radiobutton 
   * anklickt. Details siehe <a href="#changeState">changeState()</a>. 
   * </P>
   * @param HttpServletRequest HttpRequest-Objekt
   * @param HttpServletResponse HttpResponse-Objekt
   */
  protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
  	// getSession() creates a session when none exists. A fresh session has no "Userdata"
  	// attribute, so it is turned away by the next check.
  	String msg = "";
  	
  	//-------------------------------------------------------------------
  	// Aktuelle Session ermittlen und Userdata sowie ANclients ermitteln
  	//-------------------------------------------------------------------
  	debug("ChangeStateServlet::doGet()");
  	debug("checking Http-Session...");
  	
  	HttpSession httpSession = request.getSession();
    if( httpSession == null){
      msg = getMsg("", "invalidSession");
      sendResult(response, msg);
      return;
    }
    debug("...done [Http-Session].");

    debug("Userdata aus Session holen...");
    Userdata ud = (Userdata)httpSession.getAttribute("Userdata");
    if(ud == null){
      msg = getMsg("", "invalidSession");
      sendResult(response, msg);
      return;
    }    
    debug("...done [Userdata]");

    debug("Connection to ANserver aus Session holen...");
    ANclients srvConns = (ANclients)httpSession.getAttribute("myConnection");
    
    // A missing or disconnected server link marks the user as logged out. It also sets the error
    // key through the Userdata class itself, not through ud, before sending the localized message.
    if( (srvConns == null) || (!srvConns.isConnected()) ) {
    	ud.setLoggedIn(false);
    	Userdata.setErrorMsg("_ALL.invalidSession");
        msg = getMsg(ud.lang(), "invalidSession");
        sendResult(response, msg);
        return;
    }    
    debug("...done [Connection to ANserver]");
    
    //-------------------------------------------------------------------
    // Jetzt sind ANclients und Userdata vorhanden. 
    //-------------------------------------------------------------------
    debug("Processing request...");
    // null means the request failed validation, and the client then gets plain text instead of
    // JSON.
    String result =   changeState(ud, request);
    if( result == null ) {
    	sendResult(response, "Error in changeState().");
        return;
    }
    
    sendResult(response, result);
    return;
    
  } // doGet()
	  
} // ChangeStateServlet
