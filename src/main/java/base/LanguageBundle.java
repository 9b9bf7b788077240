/*
 * Looks up localized messages in the "messages" properties bundle, using keys of the form
 * "section.msgID", for a language code or for the root bundle when the code is null or empty.
 * getMsg tries the section key first, then the shared "_ALL" key, and finally returns the ID
 * itself, so a missing entry never throws to the caller. getAllMessages gathers every key of one
 * section into a JSON object sorted by key, quoting keys and values with jsonString.
 */
package base;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.TreeMap;

//---------------------------------------------------------------------------
// LanguageBundle
//---------------------------------------------------------------------------
/**
 * Sprachabhaengige Meldungen aus messages*.properties (Schluessel "section.msgID").
 */
public class LanguageBundle
{
  private static final String bundleN = "messages";
  private static final String ALL     = "_ALL";

  // ------------------------------------------------------------
  // getBundle: "" ist die Default-Sprache
  // ------------------------------------------------------------
  private static ResourceBundle getBundle(String lang)
  {
    Locale locale = (lang == null || lang.equals("")) ? Locale.ROOT : new Locale(lang);
    // The no-fallback control keeps the lookup from trying the JVM default locale, so a request
    // for one language ends at the root file and never at some other language's file.
    return ResourceBundle.getBundle(bundleN, locale,
        ResourceBundle.Control.getNoFallbackControl(ResourceBundle.Control.FORMAT_PROPERTIES));
  }

  // ------------------------------------------------------------
  // getMsg: "section.msgID", sonst "_ALL.msgID", sonst die ID selbst
  // ------------------------------------------------------------
  public static String getMsg(String lang, String section, String msgID)
  {
    ResourceBundle bundle = getBundle(lang);
    // Order matters here: a section-specific text overrides the "_ALL" text with the same ID. For
    // example, section "Solbevio" and ID "x" try "Solbevio.x" and then "_ALL.x".
    for (String key : new String[] {section + "." + msgID, ALL + "." + msgID})
    {
      try
      {
        return bundle.getString(key);
      }
      catch (MissingResourceException e)
      {
        // naechsten Schluessel versuchen
      }
    }
    // Returning the raw ID makes a missing translation show up in the output instead of raising an
    // error.
    return msgID;
  }

  // ------------------------------------------------------------
  // getAllMessages: alle Meldungen einer Section als JSON-Objekt
  // ------------------------------------------------------------
  public static String getAllMessages(String lang, String section)
  {
    ResourceBundle bundle = getBundle(lang);
    TreeMap<String, String> msgs = new TreeMap<String, String>();
    // keySet also returns the keys of parent bundles, so a language file inherits the root entries
    // it does not define.
    for (String key : bundle.keySet())
    {
      // The section name and its dot are stripped, so "Solbevio.title" becomes "title". Keys under
      // "_ALL" are not merged into the result.
      if (key.startsWith(section + ".")) msgs.put(key.substring(section.length() + 1), bundle.getString(key));
    }
    StringBuilder buf = new StringBuilder("{");
    for (String key : msgs.keySet())
    {
      // A length above 1 means an entry already follows the opening brace, so only then is a comma
      // needed.
      if (buf.length() > 1) buf.append(",");
      buf.append(jsonString(key)).append(":").append(jsonString(msgs.get(key)));
    }
    return buf.append("}").toString();
  }

  // ------------------------------------------------------------
  // jsonString
  // ------------------------------------------------------------
  public static String jsonString(String s)
  {
    // The backslash is escaped before the quote, so the backslash added in front of each quote is
    // not doubled.
    return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
  }
}
