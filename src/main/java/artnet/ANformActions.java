/*
 * Maps request parameter names to action IDs and picks out the action that a submitted form
 * triggered. Registration order decides priority, because findAction walks the registrations in
 * insertion order and returns the first one that any request parameter matches.
 */
package artnet;

import base.ANlogger;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

//---------------------------------------------------------------------------
// ANformActions
//---------------------------------------------------------------------------
/**
 * Registrierte Aktionen eines Servlets: Parametername -> Aktions-ID.
 * Ein Name mit "*" am Ende passt auf jeden Parameter, der mit dem Rest beginnt.
 */
public class ANformActions
{
  private Map<String, Integer> actions = new LinkedHashMap<String, Integer>();

  // ------------------------------------------------------------
  // register
  // ------------------------------------------------------------
  public void register(String name, int id)
  {
    // Registering an existing name again replaces its ID but keeps its original position in the
    // order.
    actions.put(name, id);
  }

  // ------------------------------------------------------------
  // findAction: erste registrierte Aktion unter den Parameternamen
  // ------------------------------------------------------------
  public ANformAction findAction(HttpServletRequest request, boolean log)
  {
    for (Map.Entry<String, Integer> entry : actions.entrySet())
    {
      String name = entry.getKey();
      boolean pattern = name.endsWith("*");
      String prefix = pattern ? name.substring(0, name.length() - 1) : name;
      for (String param : Collections.list(request.getParameterNames()))
      {
        // Wildcard entries compare by prefix, plain ones by the full name.
        if (pattern ? param.startsWith(prefix) : param.equals(name))
        {
          // Example: "page_*" registered as 7 and the parameter "page_3" give id 7, name "page_3"
          // and value "3".
          ANformAction action = new ANformAction(entry.getValue(), param, param.substring(prefix.length()));
          if (log) ANlogger.debug("ANformActions: found " + action);
          return(action);
        }
      }
    }
    // Null when no registration matches any parameter; callers must handle it.
    return(null);
  }
}
