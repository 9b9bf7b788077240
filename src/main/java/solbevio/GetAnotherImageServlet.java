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
 * Der GetAnotherImageServlet wird vom Solbevio-Applet aufgerufen, um von 
 * einer anzuzeigenden Seite eins weiter bzw. eins zurueck zu gehen. Es 
 * liefert JSON-Dokumente zurueck.
 * </P>
 */
public class GetAnotherImageServlet extends SolbevioUploadServlet {
	
  /**
   * <P>Section-Name, fuer die Klasse GetAnotherImageServlet. Wird fuer die Erzeugung von 
   * Logging-Messages benoetigt.</P> 
   */
  private static final String sectionN = "GetAnotherImageServlet"; 
  
  /**
   * <P>Konstruktor des GetAnotherImageServlets. Da der Konstruktur ein Superkonstruktor 
   * benoetigt, wird hier der Section-name "GetAnotherImageServlet" als Parameter an den 
   * Deklarierungs-String uebergeben. 
   * </P>
   */
  public GetAnotherImageServlet() {
    super(sectionN);
    
    debug(sectionN + ", done!");
  } // GetAnotherImageServlet()
	
  /**
   * <P>
   * Liefert Metadaten einer Seite im JSON-Format, wenn auf der Webseite (im 
   * Applet) eins weiter bzw. zurueck geblaettert wird auf eine Seite im 
   * aktuellen Topic.
   * </P>
   * <P>
   * GET: 'topic', 'item', 'image'
   * </P>
   * <P>
   * POST: keine
   * </P>
   * <P>
   * Dieser Request kommt vom Applet, wenn der Benutzer im Solbevio-Applet 
   * vor- oder zurueckblaettert. Er enthaelt die Topic ID 
   * (Parameter 'topic'), die ID des Objekts (Parameter 'item', die aktuelle 
   * Einzelseite oder das aktuelle Doppelobjekt), sowie die 
   * Information (Parameter 'image', "next" oder "previous"), ob eins weiter oder 
   * zurueck geblaettert werden soll.
   * </P>
   * <P>
   * Als Rueckgabewert wird ein JSON-Fragment geschickt. Tritt bei der Ermittlung 
   * des naechsten/vorherigen Bildes ein Fehler auf, wird die von debug() gelieferte 
   * Fehlermeldung zurueckgeliefert.
   * </P>
   * <P>
   * Web-basierte Fehlermeldungen wird dabei keine mehr geschickt, weil der Request ueber 
   * AJAX im Hintergrund laeuft und Fehlermeldungen nicht dem Benutzer in einer Webseite 
   * angezeigt werden koennen.
   * </P>
   * @param userdata User-Datenobjekt
   * @param r        HttpServletRequest
   * @return String mit dem JSON-Fragment oder der Fehlermeldung
   */
  private String getAnotherImage(Userdata userdata, HttpServletRequest r) {
	
    int itemId = -1;
	
    String topicname  = r.getParameter("topic");
    String itemString = r.getParameter("item");
    String imageString = r.getParameter("image");
  
    // Failures return the string debug() hands back, not null. doGet therefore sends that text as
    // the body in place of JSON.
    if(topicname == null || itemString == null || imageString == null) {
      /*
       * Es wurden nicht alle Parameter mitgeliefert
       */
      return debug("getAnotherImage(), Request incomplete, parameter missing");
    } // if
    
    try {
      itemId = Integer.parseInt(itemString);
    } catch(NumberFormatException e) {
      itemId = -1;
    } // catch
    // Same parsing rule as elsewhere: text that is non-numeric, out of range or negative is
    // rejected, and 0 is accepted.
    if(itemId < 0) {
      return debug("getAnotherImage(), parameter 'itemId' is not a natural number");
    } // if
    
    ANclient srvConn = getServerConnection(userdata);
    debug("getAnotherImage: ANserver=" + srvConn);
    if(srvConn == null) {
      return debug("getAnotherImage: no accessable server");
    } // if
    
    ANtopic topic = userdata.getTopic();
    
    
    if(!topicname.equals(topic.getTopicname())) {
      /*
       * User-Topic ist ungleich Anfrage-Topic
       */
      return debug("getAnotherImage(): wrong Topic");
    } // if
    
    int statusValue = -1;
    
    if(topic.getDispAsDoublePages()) {
    	int origitemId = itemId;
        ANdoubleObject doubleObj = null;
        // ungueltige Doppelobjekte ueberspringen
        do {
	      if(imageString.equals("previous")) {
	        doubleObj = topic.findPreviousDoubleItem(itemId);
	      } else if(imageString.equals("next")) {
	        doubleObj = topic.findNextDoubleItem(itemId); 
	      } else {
		    // Only "next" and "previous" are accepted, and any other value ends on the first pass.
		    // The value is echoed back, so it is HTML-encoded first.
		    return debug("getAnotherImage(), parameter '" + userdata.encodeSpecCharsForHTML(imageString) +"' is unknown");
		  }
	      if(doubleObj != null) {
	    	  // Continue from the object just found, so each pass moves one step further. Objects
	    	  // without valid pages are skipped, not returned.
	    	  itemId = doubleObj.getCount();
	      }
        } while(doubleObj != null && !doubleObj.areValidPages());
        // null means the walk passed the first or last object without finding a valid one. The
        // error names the requested ID, because itemId has already moved.
        if(doubleObj == null) {
      	  return debug("getAnotherImage(): no " + imageString + " double object found! (itemId=" + origitemId + ")");
        }
        // The status belongs to the object reached, not the one named in the request.
        statusValue = doubleObj.getStatusValue();
    } else {
    	int origitemId = itemId;
        ANitemObject item = null;
        // ungueltige Seiten ueberspringen
        do {
	      if(imageString.equals("previous")) {
	        item = topic.getTopicItems().findPreviousItem(itemId);
	      } else if(imageString.equals("next")) {
	        item = topic.getTopicItems().findNextItem(itemId); 
	      } else {
		    return debug("getAnotherImage(), parameter '" + userdata.encodeSpecCharsForHTML(imageString) +"' is unknown");
		  }
	      if(item != null) {
	    	  itemId = item.getCount();
	      }
        } while(item != null && !item.isValidPage());
        if(item == null) {
      	  return debug("getAnotherImage(), no " + imageString + " image found! (itemId=" + origitemId + ")");
        }

        statusValue = item.getStatusValue();
    } // else
    
    Solbevio solbevio = userdata.getSolbevio();
    // itemId is now the object reached by the walk, not the requested one, and it is returned as
    // 'itemId'. The mask string passed here is the same one reported as 'mask'.
    String imgSrcName = solbevio.getDisplayImage(topicname, itemId, "65535");
    String pixelX = solbevio.getImageWidthPixel();
    String pixelY = solbevio.getImageHeightPixel();
    String widthMM = solbevio.getImageWidthMM();
    String heightMM = solbevio.getImageHeightMM();
    String lpCMx = solbevio.getImageLinesPerCMX();
    String lpCMy = solbevio.getImageLinesPerCMY();
    
    // The fragment is built by hand with single-quoted keys, and the getter values are inserted as
    // given. Annotations are only sent when the user may read them, otherwise an empty list.
    String result =
      "{ 'itemId' : '" + itemId + "',\n" + 
        "'annotations' : " + 
        (userdata.sd().userInfos().getReadAnno() ? solbevio.getAnnotations() : "[]") + ",\n" +
        "'imgSrcName' : '" + userdata.encodeSpecCharsForHTML(imgSrcName) + "',\n" +
        "'imgDesc' : '" + imgSrcName + "',\n" +
        "'imgOrigSize' : { 'w': " + pixelX + ", 'h': " + pixelY + " },\n" + 
        "'imgOrigSizeMM' : { 'w': " + widthMM + ", 'h': " + heightMM + " },\n" + 
        "'imgResolution' : { 'w': " + lpCMx + ", 'h': " + lpCMy + " },\n" + 
        "'imageChannels' : " + solbevio.getImageNumberOfColors() + ",\n" +
        "'imageColors' : " + solbevio.getImageColors() + ",\n" +
        "'mask' : '65535',\n" +
        "'imageCMYKApprox' : " + solbevio.getImageCMYKApprox() + ",\n" +
        "'colorMask' : 65535,\n" +
        "'imageStatus' : " + statusValue + ",\n" +
        "'relBoxes' : " + solbevio.getImageTrimBox() + ",\n" +
	    "'allowedStates' : " + solbevio.getAllowedStates() + "\n" + 
        "}";
    return result;
    
  } // getAnotherImage()
  
  /** 
   * <P>
   * @see HttpServlet#doGet(HttpServletRequest, HttpServletResponse)
   * </P>
   * <P>
   * GET: topic, item, image
   * </P>
   * <P>
   * POST: keine
   * </P>
   * <P>
   * Dieser Request kommt vom Applet, wenn der Benutzer im Solbevio-Applet 
   * vor- oder zurueckblaettert. Details siehe 
   * <a href="#getAnotherImage">getAnotherImage()</a>.
   * </P>
   * @param HttpServletRequest HttpRequest-Objekt
   * @param HttpServletResponse HttpResponse-Objekt
   */
  protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
  	String msg = "";
  	
  	//-------------------------------------------------------------------
  	// Aktuelle Session ermittlen und Userdata sowie ANclients ermitteln
  	//-------------------------------------------------------------------
  	debug("GetAnotherImageServlet::doGet()");
  	debug("checking Http-Session...");
  	
  	// getSession() never hands back a missing session here. It creates one, and a new session has
  	// no "Userdata", so it fails the next check.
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
    
    // Without a live server link the user is logged out and the localized invalid-session message
    // is sent.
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
    String result =   getAnotherImage(ud, request);
    if( result == null ) {
    	sendResult(response, "Error in getAnotherImage().");
        return;
    }
    
    sendResult(response, result);
    return;
    
  } // doGet()
	  
} // GetAnotherImageServlet
