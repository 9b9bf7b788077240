package solbevio;

import artnet.Userdata;

import base.LanguageBundle;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * <P>
 * Der GetAppletMessagesServlet dient zum Nachladen von benoetigten Messages fuer 
 * die Anzeige im Solbevio-Applet.
 * </P>
 */
public class GetAppletMessagesServlet extends SolbevioUploadServlet {

  /**
   * <P>Section-Name, fuer die Klasse GetAppletMessagesServlet. Wird fuer die Erzeugung von 
   * Logging-Messages benoetigt.</P> 
   */
  private static final String sectionN = "GetAppletMessagesServlet"; 
	
  /**
   * <P>Konstruktor des GetAppletMessagesServlet. Da der Konstruktur ein Superkonstruktor 
   * benoetigt, wird hier der Section-name "GetAppletMessagesServlet" als Parameter an den 
   * Deklarierungs-String uebergeben. 
   * </P>
   */
  public GetAppletMessagesServlet() {
    super(sectionN);
    
    debug(sectionN + ", done!");
  } // GetAppletMessagesServlet()
	  
  /** 
   * <P>
   * @see HttpServlet#doGet(HttpServletRequest, HttpServletResponse)
   * </P>
   * <P>
   * GET: keine
   * </P>
   * <P>
   * POST: keine
   * </P>
   * <P>
   * Dieser Request kommt vom Applet, um sich die lokalen, auf die Sprache des 
   * Benutzers abgestimmten Meldungen zu holen.
   * </P>
   * <P>
   * Die Meldungen des Bereichs "SolbevioApplet" werden zurueckgegeben.
   * </P>
   * @param HttpServletRequest HttpRequest-Objekt
   * @param HttpServletResponse HttpResponse-Objekt
   */
  protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
  	//-------------------------------------------------------------------
  	// Aktuelle Session und Userdata ermitteln
  	//-------------------------------------------------------------------
  	debug("GetAppletMessagesServlet::doGet()");
  	debug("checking Http-Session...");
  	
  	HttpSession httpSession = request.getSession();
    if( httpSession == null){
      debug("  invalid session");
      return;
    }
    debug("...done [Http-Session].");

    debug("Userdata aus Session holen...");
    Userdata ud = (Userdata)httpSession.getAttribute("Userdata");
    // On failure nothing is written, so the applet receives an empty response body.
    if(ud == null){
      debug("  user data not found; invalid session?");
      return;
    }    
    debug("...done [Userdata]");
    
    //-------------------------------------------------------------------
    // Jetzt ist Userdata vorhanden. 
    //-------------------------------------------------------------------
    debug("Processing request...");
    // Only Userdata is required. No server connection is checked, because the messages come from
    // LanguageBundle for the user's language.
    String lang = ud.lang();
    // All messages of the "SolbevioApplet" section are sent unchanged.
    String result = LanguageBundle.getAllMessages(lang, "SolbevioApplet");
    sendResult(response, result);
    return;
    
  } // doGet()
  
} // GetAppletMessagesServlet
