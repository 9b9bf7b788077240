package solbevio;

import artnet.ANclient;
import artnet.ANclients;
import artnet.ANtopic;
import artnet.Userdata;

import client_server.SReqObj;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import objects.ANdoubleObject;
import objects.ANitemObject;

/**
 * <P>
 * Der GetPixelColorServlet wird aufgerufen, wenn im Solbevio-Applet auf eine 
 * bestimmte Position im Bild geklickt wird, um den Farbwert dieses Pixels 
 * bzw. den Farbwert der um den angeklickten Punkt liegenden Umgebung 
 * (Parameter 'radius') zu ermitteln.
 * </P>
 */
public class GetPixelColorServlet extends SolbevioUploadServlet {

  /**
   * <P>Section-Name, fuer die Klasse GetPixelColorServlet. Wird fuer die Erzeugung von 
   * Logging-Messages benoetigt.</P> 
   */
  private static final String sectionN = "GetPixelColorServlet"; 
	
  /**
   * <P>Konstruktor des GetPixelColorServlet. Da der Konstruktur ein Superkonstruktor 
   * benoetigt, wird hier der Section-name "GetPixelColorServlet" als Parameter an den 
   * Deklarierungs-String uebergeben. 
   * </P>
   */
  public GetPixelColorServlet() {
    super(sectionN);
    
    debug(sectionN + ", done!");
  } // GetPixelColorServlet()
	
  /**
   * <P>Schickt Parameter an artnet.ANclient.requestGetItemPixelColor, um Informationen 
   * ueber Farbwerte im per Applet angezeigten Bild zu erfragen (aufbereitet fuer das 
   * Solbevio-Applet).
   * </P><P>
   * Zurueckgeliefert wird ein JSON-String der Farbwerte des interessanten Pixels bzw. 
   * der Farbwert der um den angeklickten Punkt liegenden Umgebung. Die Position wird 
   * hier nicht mit zurueckgeliefert. Existiert die angeklickte Seite nicht, wird fuer 
   * jeden Kanal eine 0 geliefert.
   * </P><P>
   * Wird eine null zurueckgeliefert, hat ein Fehler bei der Erzeugung der Ausgabe 
   * stattgefunden.
   * </P>
   * @param userdata Daten fuer die bentzerspezifische Session. 
   * @param r Request-Objekt, um GET/POST-Daten ermitteln zu koennen.
   * @return JSON-string mit alle zu uebertragenden Daten als String oder eine null bei Fehler.
   */
  private String sendPixelColorRequest(Userdata userdata, HttpServletRequest r) {
	int itemId = -1;
	int posx = -1;
	int posy = -1;
	int radius = -1;
	int width = -1;
	int chans = -1;
    
	String topicname  = r.getParameter("topic");
    String itemString = r.getParameter("item");
    String posxString = r.getParameter("posx");
    String posyString = r.getParameter("posy");
    String radiusString = r.getParameter("radius");
    String widthString = r.getParameter("width");
    String chansString = r.getParameter("chans");
    
    // width and chans are not checked for null here. Integer.parseInt(null) throws
    // NumberFormatException, so a missing value becomes -1 and fails the range check below.
    if(topicname == null || itemString == null || posxString == null || posyString == null || radiusString == null) {
      /*
       * Es wurden nicht alle Parameter mitgeliefert
       */
      debug("sendPixelColorRequest(), Request incomplete, parameter missing");
      return null;
    } // if
    
    try {
      itemId = Integer.parseInt(itemString);
    } catch(NumberFormatException e) {
      itemId = -1;
    } // catch
    try {
        posx = Integer.parseInt(posxString);
        } catch(NumberFormatException e) {
          posx = -1;
        } // catch
    try {
          posy = Integer.parseInt(posyString);
        } catch(NumberFormatException e) {
          posy = -1;
        } // catch
    try {
          radius = Integer.parseInt(radiusString);
        } catch(NumberFormatException e) {
          radius = -1;
        } // catch
    try {
        width = Integer.parseInt(widthString);
      } catch(NumberFormatException e) {
        width = -1;
      } // catch
    try {
        chans = Integer.parseInt(chansString);
      } catch(NumberFormatException e) {
        chans = -1;
      } // catch
    // All six values must be 0 or more. A radius of 0 is allowed.
    if(itemId < 0 || posx < 0 || posy < 0 || radius < 0 || width < 0 || chans < 0) {
      debug("sendPixelColorRequest(), parameter is not a natural number");
      return null;
    } // if
    
    ANclient srvConn = getServerConnection(userdata);
    debug("sendPixelColorRequest: ANserver=" + srvConn);
    if(srvConn == null) {
      debug("sendPixelColorRequest: no accessable server");
      return null;
    } // if
    
    ANtopic topic = userdata.getTopic();
    
    
    // Unlike the other failures, this one returns the text "topic outdated". It is not null, so
    // doGet sends it as the body.
    if(!topicname.equals(topic.getTopicname())) {
      /*
       * User-Topic ist ungleich Anfrage-User-Topic
       */
      debug("sendPixelColorRequest: falsches Topic");
      return "topic outdated";	
    } // if
    
    int topictype = topic.getTopicType();
    
    ANitemObject objdata = null;
    if(!topic.getDispAsDoublePages()) {
      /*
       * es geht um eine Einzelseite
       */
      debug("sendPixelColorRequest: SINGLE page...");
      objdata = topic.findItem(itemId);
      if(objdata == null) {
      /*
       * Objekt wurde nicht gefunden
       */
      debug("sendPixelColorRequest: no object found! (itemId=" + itemId + ")");
      return null;
      }
    } else {
    /*
     *  es geht um eine Doppelseite: die im Applet angeklickte Seite des Doppelobjekts ermitteln
     */
      debug("sendPixelColorRequest: DOUBLE page...");
      ANdoubleObject doubleobj = topic.findDoubleItem(itemId);
      if(doubleobj == null) {
      /*
       * Doppelobjekt wurde nicht gefunden
       */
      debug("sendPixelColorRequest: no double object found! (itemId=" + itemId + ")");
      return null;
      }
      debug("sendPixelColorRequest: found double object=[" + doubleobj + "] (itemId=" + itemId + ")");
      ANitemObject leftitem = doubleobj.leftItem();
      ANitemObject rightitem = doubleobj.rightItem();
      // A page that pageDefined rejects counts as absent. A click on it gets the all-zero answer
      // below.
      if(!ANdoubleObject.pageDefined(leftitem)) { leftitem = null; }
      if(!ANdoubleObject.pageDefined(rightitem)) { rightitem = null; }
      debug("sendPixelColorRequest: width=" + width + " posx=" + posx);
      // rechte Seite auswaehlen, wenn die Mitte ueberschritten ist
      if(posx > width / 2) {
    	 // width is the displayed width of both pages together. A click beyond the integer half
    	 // selects the right page, and posx is shifted into that page's own coordinates. Example:
    	 // width 801 gives half 400, so posx 400 stays on the left, while posx 650 becomes 250 on
    	 // the right.
    	 objdata = rightitem;
    	 posx -= (width / 2);
      } else {
    	 objdata = leftitem;  
      }
      debug("sendPixelColorRequest: new posx=" + posx);
    } // else
    if(objdata == null) {
    	// keine Seite existent
    	// 0-String zurueckliefern
    	String white = "";
    	// One "0" per requested channel. For example, chans 3 gives "[0,0,0]" and chans 0 gives
    	// "[]".
    	for(int i = 0; i < chans; i++) {
    	  if(i > 0) {
    		  white += ",";
    	  }
    	  white += "0";
    	}
    	return "[" + white + "]";
    }
    
    SReqObj result;
    
    /*
     * Farbwert eines Pixels ermitteln.
     */
    result = srvConn.requestGetItemPixelColor(topicname, topictype, objdata, posx, posy, radius);
    
    // A failed server request falls through to the final return null.
    if(result == null) {
      debug("sendPixelColorRequest(), Request fehlgeschlagen.");
    } else {
    	String answer = "[";
        // The first element holds the colour values as an int array. They are emitted in array
        // order, one number per channel, for example "[12,0,255,40]".
        SReqObj arrObj = result.getElement(0);
        int nColors = arrObj.getArrayLen();
        for(int i = 0; i < nColors; i++) {
        	if(i > 0) { answer += ","; }
        	int value = arrObj.getIntElement(i);
        	answer += value;
        }
        answer += "]";
        debug("sendPixelColorRequest(), result: " + answer);
    	return answer;
    }
    return null;
  } // sendPixelColorRequest()
  
  /**
   * <P>
   * @see HttpServlet#doGet(HttpServletRequest, HttpServletResponse)
   * </P>
   * <P>
   * GET: topic, item, posx, posy, radius, width, chans
   * </P>
   * <P>
   * POST: keine
   * </P>
   * <P>
   * Dieser Request kommt vom Applet, wenn der Benutzer innerhalb eines angezeigten 
   * Bildes (das im Applet vergroessert oder verkleinert werden kann) eine Maus- Aktion 
   * macht. 
   * </P><P>
   * Es wird der Farbwert im Bild ermittelt, auf das geklickt wurde, bzw. der Farbwert 
   * der um den angeklickten Punkt liegenden Umgebung. 
   * </P><P>
   * Das Ergebnis der Abfrage wird an das Applet des Benutzers zurueckgeschickt.
   * </P>
   * @param HttpServletRequest HttpRequest-Objekt
   * @param HttpServletResponse HttpResponse-Objekt
   */
  protected void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException {
  	String msg = "";
  	
  	//-------------------------------------------------------------------
  	// Aktuelle Session ermittlen und Userdata sowie ANclients ermitteln
  	//-------------------------------------------------------------------
  	debug("GetPixelColorServlet::doGet()");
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
    
    // Only a live server link reaches the request. Every other case falls through to the
    // logged-out handling below.
    if( (srvConns != null) && (srvConns.isConnected()) ) {
      debug("...done [Connection to ANserver]");
      
      //-------------------------------------------------------------------
      // Jetzt sind ANclients und Userdata vorhanden. 
      //-------------------------------------------------------------------
      debug("Uploading pixel coordinates...");
      
      String result =   sendPixelColorRequest(ud, request);
      if( result == null ) {
    	  sendResult(response, "Error in sendPixelColorRequest().");
    	  return;
      }
      
      sendResult(response, result);
      return;
    } // if
    ud.setLoggedIn(false);
    Userdata.setErrorMsg("_ALL.invalidSession");
    msg = getMsg(ud.lang(), "invalidSession");
    sendResult(response, msg);
  } // doGet()
  
} // GetPixelColorServlet
