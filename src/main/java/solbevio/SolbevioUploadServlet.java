package solbevio;

import artnet.ANclient;
import artnet.ArtnetServlet;
import artnet.Userdata;

import base.ANlogger;
import base.LanguageBundle;

import java.io.IOException;

import javax.servlet.http.HttpServletResponse;

/**
 * <P>
 * Basisklasse der Servlets, die das Solbevio-Applet aufruft: Logging und 
 * Meldungen unter dem Section-Namen des Servlets, Verbindung zum ANserver.
 * </P>
 */
public class SolbevioUploadServlet extends ArtnetServlet {

  /**
   * <P>Section-Name des abgeleiteten Servlets fuer Logging und Meldungen.</P>
   */
  private String sectionN = "SolbevioUploadServlet";

  public SolbevioUploadServlet(String sectionN) {
    this.sectionN = sectionN;
  } // SolbevioUploadServlet()

  /**
   * <P>Loggt die Meldung mit dem Section-Namen und liefert sie zurueck.</P>
   */
  protected String debug(String msg) {
    ANlogger.debug(sectionN + ": " + msg);
    return msg;
  } // debug()

  /**
   * <P>Meldung der Section aus dem LanguageBundle.</P>
   */
  protected String getMsg(String lang, String msgID) {
    return LanguageBundle.getMsg(lang, sectionN, msgID);
  } // getMsg()

  /**
   * <P>Die Verbindung des Benutzers zum ANserver oder null.</P>
   */
  protected ANclient getServerConnection(Userdata ud) {
    ANclient client = ud.getClient();
    return client.isConnected() ? client : null;
  } // getServerConnection()

  /**
   * <P>Leitet den Client auf die URL um.</P>
   */
  protected void redirect(String lang, String url, HttpServletResponse response) throws IOException {
    debug("redirect to " + url);
    response.sendRedirect(url);
  } // redirect()

} // SolbevioUploadServlet
