/*
 * Writes a minimal HTML page with a message paragraph and an optional link back into the web
 * application, all inside the constructor, so creating the object is the whole action. The public
 * constructor uses the CSS class "message", and subclasses pass another one.
 */
package base;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

//---------------------------------------------------------------------------
// HtmlStrMsg
//---------------------------------------------------------------------------
/**
 * Schreibt eine kleine HTML-Seite mit einer Meldung und einem Link zurueck.
 */
public class HtmlStrMsg
{
  // ------------------------------------------------------------
  // Konstruktoren
  // ------------------------------------------------------------
  public HtmlStrMsg(HttpServletRequest request, String lang, String msg, String backUrl, HttpServletResponse response)
    throws IOException
  {
    this(request, lang, msg, backUrl, response, "message");
  }

  protected HtmlStrMsg(HttpServletRequest request, String lang, String msg, String backUrl, HttpServletResponse response, String cssClass)
    throws IOException
  {
    // The content type is set before getWriter so that the writer encodes as UTF-8.
    response.setContentType("text/html;charset=UTF-8");
    PrintWriter out = response.getWriter();
    out.println("<html><body>");
    out.println("<p class=\"" + cssClass + "\">" + msg + "</p>");
    // Link zurueck (innerhalb des Kontexts)
    if ((backUrl != null) && (!backUrl.equals("")))
    {
      // backUrl is relative to the context path, so "index.jsp" under the context /app gives
      // /app/index.jsp; the link text is the bundle key "back" in section "_ALL".
      out.println("<p><a href=\"" + request.getContextPath() + "/" + backUrl + "\">"
                  + LanguageBundle.getMsg(lang, "_ALL", "back") + "</a></p>");
    }
    out.println("</body></html>");
    // Flushing commits the response.
    out.flush();
  }
}
