/*
 * Routes all debug output to the "artnet" java.util.logging logger at INFO level, with one global
 * switch that silences it.
 */
package base;

import java.util.logging.Logger;

//---------------------------------------------------------------------------
// ANlogger
//---------------------------------------------------------------------------
/**
 * Zentrales Logging aller ARTNET-Klassen (java.util.logging).
 */
public class ANlogger
{
  private static final Logger logger = Logger.getLogger("artnet");

  // ---- Logging abgeschaltet? (z.B. waehrend AutoRefresh) ------
  private static volatile boolean disabled = false;

  // ------------------------------------------------------------
  // debug
  // ------------------------------------------------------------
  public static void debug(String msg)
  {
    // Logged at INFO rather than FINE, so the default logging configuration shows it.
    if (!disabled) logger.info(msg);
  }

  // ------------------------------------------------------------
  // disableLogging
  // ------------------------------------------------------------
  public static void disableLogging(String why)
  {
    // Logged before the flag is set, so the reason itself still appears.
    debug("ANlogger: logging disabled (" + why + ")");
    // The flag is volatile, so a switch made in one request thread is seen by the others.
    disabled = true;
  }

  // ------------------------------------------------------------
  // enableLogging
  // ------------------------------------------------------------
  public static void enableLogging()
  {
    // Re-enabling writes no log message.
    disabled = false;
  }
}
