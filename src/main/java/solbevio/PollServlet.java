package solbevio;

import artnet.ANclients;
import artnet.Userdata;

import base.HtmlErrMsg;
import base.HtmlStrMsg;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * <P>
 * Der PollServlet wird regelmaessig vom Solbevio-Applet abgefragt und liefert 
 * die ICC-Informationen, sobald sich deren Zeitstempel geaendert hat.
 * </P>
 */
public class PollServlet extends SolbevioUploadServlet {
  
  /**
   * <P>Section-Name, fuer die Klasse PollServlet. Wird fuer die Erzeugung von 
   * Logging-Messages benoetigt.</P> 
   */
  private static final String sectionN = "PollServlet";
  
  /**
   * <P>Konstruktor des PollServlet. Da der Konstruktur ein Superkonstruktor 
   * benoetigt, wird hier der Section-name "PollServlet" als Parameter an den 
   * Deklarierungs-String uebergeben.
   * </P>
   */
  public PollServlet() {
    super(sectionN);
    
    debug(sectionN + ", done!");
  } // PollServlet()
	
  /**
   * <P>
   * Prueft, ob sich der ICC-Zeitstempel gegenueber dem des Clients 
   * geaendert hat.
   * </P>
   * <P>
   * GET: 'icctimestamp'
   * </P>
   * <P>
   * POST: keine
   * </P>
   * <P>
   * Der Request wird regelmaessig vom Applet gemacht, um Daten zum 
   * ICC-Zeitstempel zu bekommen.
   * </P>
   * <P>
   * Web-basierte Fehlermeldungen wird dabei keine mehr geschickt, weil 
   * der Request ueber AJAX im Hintergrund laeuft und Fehlermeldungen nicht 
   * dem Benutzer in einer Webseite angezeigt werden koennen.
   * </P>
   * @param userdata User-Datenobjekt
   * @param r        HttpServletRequest
   * @return String mit dem JSON-Fragment, "" bei Time-out oder null
   */
  private String sendPoll(Userdata userdata, HttpServletRequest r) {
    String clientIccTimestamp = r.getParameter("icctimestamp");
    
    if(clientIccTimestamp == null) {
      /*
       * Es wurden nicht alle Parameter mitgeliefert
       */
      debug("sendPoll(), Request incomplete, parameter missing");
      // A missing 'icctimestamp' is the only null result, and it is answered by HtmlStrMsg in
      // doGet.
      return null;
    } // if
    
    String answer = "";
    String serverIccTimestamp = "";
    boolean timeout = true;
    Solbevio solbevio = userdata.getSolbevio();
    
    // Bis zu 8 mal eine halbe Sekunde auf einen neuen Timestamp warten.
    // Wenn der Timestamp dann noch gleich ist, wird "" als Antwort zurueckgegeben
    for(int loop = 0; loop < 8; loop++) {
      /*
       * ICC-Timestamp des Client mit Server-Timestamp vergleichen
       */
      serverIccTimestamp = solbevio.getIccTimestamp();
      // Any difference counts, not only a newer value. The first comparison happens before any
      // wait, so a client with an old timestamp is answered at once.
      if(!clientIccTimestamp.equals(serverIccTimestamp)) {
        /*
         * Timestamp auf Server hat sich geaendert. Diese Aenderungen werden 
         * dem Client mitgeteilt.
         */
        timeout = false;
        break;
      } // if
      
      try {
        // Up to 8 waits of 500 ms hold the request for about 4 seconds before it times out. An
        // interrupt is ignored and the loop keeps polling.
        Thread.sleep(500);
      } catch (InterruptedException e) {
      } // catch
    } // for()
   
    // "" is not null, so doGet sends an empty body, which means no change. On a change the
    // timestamp is read again for the answer, so it can be newer than the one compared in the
    // loop.
    if(timeout) {
      /*
       * alter Timestamp trifft zu (keine Neuerungen), d.h. Time-out.
       */
      answer = "";
      debug("sendPoll(): old timestamp: '" + clientIccTimestamp + "', timeout");
    } else {
	  /* 
	   * neuer Timestamp, d.h. Send back the new data
	   */
      answer =  "[" + 
      quote(solbevio.getIccTimestamp()) + "," + quote(solbevio.getIccProfileName()) +
      "," + quote(solbevio.getIccErrorMsg()) + 
      "," + quote(userdata.sd().udb().getUser().getLastICCProfile()) + "]";
      debug("sendPoll(): old timestamp: '" + clientIccTimestamp + "', result: " + answer);
    } // else
    
    
    return answer;
  } // sendPoll()

  /**
   * <P>Der Wert in Hochkommas, Backslash und Hochkomma darin maskiert.</P>
   */
  private static String quote(String value) {
    return "'" + String.valueOf(value).replace("\\", "\\\\").replace("'", "\\'") + "'";
  } // quote()
	  
  /**
   * <P>
   * @see HttpServlet#doGet(HttpServletRequest, HttpServletResponse)
   * </P>
   * <P>
   * GET: 'icctimestamp'
   * </P>
   * <P>
   * POST: keine
   * </P>
   * <P>
   * Dieser Request kommt regelmaessig vom Applet, um Daten zum ICC-Zeitstempel 
   * zu bekommen. Details siehe 
   * <a href="#sendPoll">sendPoll()</a>.
   * </P>
   * @param HttpServletRequest HttpRequest-Objekt
   * @param HttpServletResponse HttpResponse-Objekt
   */
  protected void doGet(HttpServletRequest request, HttpServletResponse response) 
        throws ServletException, IOException {
	  String msg = "";
	  
	  //-------------------------------------------------------------------
	  // Aktuelle Session ermittlen und Userdata sowie ANclients ermitteln
	  //-------------------------------------------------------------------
	  debug("PollServlet::doGet()");
	  HttpSession httpSession = request.getSession();
	  
	  // These failures are answered as HTML pages through HtmlErrMsg, unlike the other applet
	  // servlets. A missing Userdata points the page to index.jsp.
	  if( httpSession == null) {
	    msg = this.getMsg("", "invalidSession");
	    new HtmlErrMsg(request, "", msg, "", response);
	    return;
	  }
	
	  Userdata ud = (Userdata)httpSession.getAttribute("Userdata");
	  if(ud == null) {
	    msg = this.getMsg("", "invalidSession");
	    new HtmlErrMsg(request, "", msg, "index.jsp", response);
	    return;
	  }
	  
	  ANclients srvConns = (ANclients)httpSession.getAttribute("myConnection");
	  if( (srvConns != null) && (srvConns.isConnected()) ) {
	    //-------------------------------------------------------------------
	    // Jetzt sind ANclients und Userdata vorhanden. 
	    //-------------------------------------------------------------------
	    
	    String result = sendPoll(ud, request);
	    if( result == null) {
	      new HtmlStrMsg(request, ud.lang(), "Error in sendPoll().", "solbevio.jsp", response);
	      return;
	    }
	    
	    // Das Ergebnis zurueckgeben
	    sendResult(response, result);
	    return;
	  } // if
	  // Without a live connection the user is marked as logged out and redirected. msg is only
	  // written to the log.
	  ud.setLoggedIn(false);
	  Userdata.setErrorMsg("_ALL.invalidSession");
	  msg = this.getMsg(ud.lang(), "invalidSession");
	  debug("...isConnected=FALSE " + msg);
	  this.redirect("", "../artnet", response);
  } // doGet()
	  
} // PollServlet
