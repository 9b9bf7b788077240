/*
 * Serves the login. GET forwards to the login JSP. POST connects to the configured ANserver,
 * checks the user, opens the requested topic and answers with the first rendering of its page
 * list. Any failing step sets a message key, and the request ends with an error page that links
 * back to the login. Only a full success stores Userdata and the connection in the session.
 * sendResult is protected so that subclasses can return HTML fragments the same way.
 */
package artnet;

import base.ANlogger;
import base.HtmlErrMsg;
import base.LanguageBundle;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

//---------------------------------------------------------------
// ArtnetServlet
//---------------------------------------------------------------
/**
 * Der ARTNET-HTTP Servlet: Login-Seite (GET) und Login (POST).
 * Basisklasse aller ARTNET-Servlets.
 */
public class ArtnetServlet extends HttpServlet
{
  private final static String sectionN = "ArtnetServlet";

  // ------------------------------------------------------------
  // debug
  // ------------------------------------------------------------
  private static void debug(final String msg)
  {
    ANlogger.debug(sectionN + ": " + msg);
  }

  //-------------------------------------------------------------------------------
  // sendResult
  //-------------------------------------------------------------------------------
  protected void sendResult(HttpServletResponse response, String result)
    throws IOException
  {
    // The content type is set before getWriter so that the writer encodes as UTF-8.
    response.setContentType("text/html;charset=UTF-8");
    response.getWriter().print(result);
  }

  //-------------------------------------------------------------------------------
  // doGet: Login-Seite
  //-------------------------------------------------------------------------------
  @Override
  protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException
  {
    request.getRequestDispatcher("/index.jsp").forward(request, response);
  }

  //-------------------------------------------------------------------------------
  // doPost: Login (user, topic, lang)
  //-------------------------------------------------------------------------------
  @Override
  protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException
  {
    String lang  = request.getParameter("lang");
    String user  = request.getParameter("user");
    String topic = request.getParameter("topic");
    // A missing language becomes "", so later lookups get a non-null value.
    if (lang == null) lang = "";
    debug("login: user=" + user + " topic=" + topic + " lang=" + lang);

    // Verbindung zum Server, den "anserver" nennt
    ANclients srvConns = new ANclients(getServletContext().getInitParameter("anserver"));
    // Stays null while every step succeeds; the first failing step sets the bundle key that is
    // shown to the user.
    String msgID = null;
    Userdata ud = null;
    if (!srvConns.isConnected())
    {
      msgID = "noServer";
    }
    else
    {
      // Null means an unknown user; an IOException here propagates out of doPost.
      String[] userInfo = srvConns.getClient().requestUser(user);
      if (userInfo == null)
      {
        msgID = "unknownUser";
      }
      else
      {
        ud = new Userdata(lang, srvConns, userInfo);
        // Userdata exists even when the topic is unknown, but it is discarded along with the
        // error.
        if (!ud.openTopic(topic)) msgID = "unknownTopic";
      }
    }
    if (msgID != null)
    {
      debug("login failed: " + msgID);
      new HtmlErrMsg(request, lang, LanguageBundle.getMsg(lang, sectionN, msgID), "index.jsp", response);
      // Returning here leaves the session untouched after a failed login.
      return;
    }

    ud.setLoggedIn(true);
    HttpSession httpSession = request.getSession();
    httpSession.setAttribute("Userdata", ud);
    httpSession.setAttribute("myConnection", srvConns);
    // Here ud and its topic are non-null, since msgID stays null only after openTopic succeeded.
    sendResult(response, ud.getTopic().doRefresh("ALL"));
  }
}
