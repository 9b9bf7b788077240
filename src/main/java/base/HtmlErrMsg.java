/*
 * Writes an error page as a side effect of construction, passing the CSS class "error" to
 * HtmlStrMsg's page writer; the object holds nothing afterwards.
 */
package base;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

//---------------------------------------------------------------------------
// HtmlErrMsg
//---------------------------------------------------------------------------
/**
 * Schreibt eine kleine HTML-Seite mit einer Fehlermeldung und einem Link zurueck.
 */
public class HtmlErrMsg extends HtmlStrMsg
{
  // ------------------------------------------------------------
  // Konstruktoren
  // ------------------------------------------------------------
  public HtmlErrMsg(HttpServletRequest request, String lang, String msg, String backUrl, HttpServletResponse response)
    throws IOException
  {
    super(request, lang, msg, backUrl, response, "error");
  }
}
