/*
 * Answers the image and status queries of the Solbevio applet for one user session.
 * getDisplayImage asks the server to describe a page's display image and keeps the answer, and the
 * getImage getters format that stored description as strings or JSON, so they describe whichever
 * page was requested last. getDisplayImage and getImageStatus both record the page ID, and
 * getAllowedStates later uses it to find the page or spread in the user's current topic. The ICC
 * name and timestamp are fixed when the object is built.
 */
package solbevio;

import anserver.ANserver.ImageInfo;

import artnet.ANtopic;
import artnet.Userdata;

import base.ANlogger;
import base.LanguageBundle;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import objects.ANdoubleObject;
import objects.ANitemObject;

/**
 * <P>
 * Die Seite des Solbevio-Applets fuer einen Benutzer: Beschreibung des 
 * zuletzt angezeigten Bildes, Status der Seiten und das ICC-Profil.
 * </P>
 */
public class Solbevio {

  private static final String sectionN = "Solbevio";

  /** Beschreibung eines fehlenden Bildes. */
  private static final ImageInfo NO_IMAGE =
    new ImageInfo("", 0, 0, 72, 72, new String[0], false, new int[] {0, 0, 0, 0}, new ArrayList<String>());

  private Userdata  userdata     = null;
  /**
   * All getters read this one field. Starting at NO_IMAGE lets them answer before any image
   * request without a null check.
   */
  private ImageInfo image        = NO_IMAGE;  // zuletzt beschriebenes Bild
  /**
   * Both request methods overwrite this, so getAllowedStates follows whichever of them ran last.
   */
  private int       lastItemId   = -1;        // zuletzt genannte Seite

  private String iccTimestamp   = "";
  private String iccProfileName = "";
  private String iccErrorMsg    = "";

  public Solbevio(Userdata userdata) {
    this.userdata       = userdata;
    this.iccProfileName = userdata.sd().udb().getUser().getLastICCProfile();
    // Milliseconds as a decimal string, taken once per object.
    this.iccTimestamp   = String.valueOf(System.currentTimeMillis());
  } // Solbevio()

  /**
   * Returns its argument so a caller can log a message and use it in the same expression.
   */
  private static String debug(String msg) {
    ANlogger.debug(sectionN + ": " + msg);
    return msg;
  } // debug()

  /**
   * <P>Laesst den Server das Anzeigebild der Seite beschreiben und liefert dessen Namen.</P>
   */
  public String getDisplayImage(String topicname, int itemId, String mask) {
    debug("getDisplayImage: topic=" + topicname + " item=" + itemId + " mask=" + mask);
    // Set before the request, so a failed request still leaves the ID for getAllowedStates.
    lastItemId = itemId;
    try {
      ImageInfo info = userdata.getClient().requestDisplayImage(topicname, itemId);
      // A null answer and an IOException both fall back to NO_IMAGE, so the getters never see
      // null.
      image = (info == null) ? NO_IMAGE : info;
    } catch(IOException e) {
      debug("getDisplayImage: " + e);
      image = NO_IMAGE;
    } // catch
    return image.name();
  } // getDisplayImage()

  private static String format(double value) {
    // Locale.ROOT forces a dot as decimal separator whatever the default locale is. The value is
    // rounded to two places.
    return String.format(Locale.ROOT, "%.2f", value);
  } // format()

  private static String jsonArray(List<String> values) {
    List<String> quoted = new ArrayList<String>();
    for(String v : values) quoted.add(LanguageBundle.jsonString(v));
    return "[" + String.join(",", quoted) + "]";
  } // jsonArray()

  public String getImageWidthPixel()     { return String.valueOf(image.width()); }
  public String getImageHeightPixel()    { return String.valueOf(image.height()); }
  /**
   * Pixels divided by dots per inch, times 25.4 mm per inch. For example, 2480 px at 300 dpi gives
   * "209.97".
   */
  public String getImageWidthMM()        { return format(image.width() * 25.4 / image.dpiX()); }
  public String getImageHeightMM()       { return format(image.height() * 25.4 / image.dpiY()); }
  /**
   * Dots per inch divided by 2.54 cm per inch gives lines per cm, so 300 dpi gives "118.11".
   */
  public String getImageLinesPerCMX()    { return format(image.dpiX() / 2.54); }
  public String getImageLinesPerCMY()    { return format(image.dpiY() / 2.54); }
  public String getImageNumberOfColors() { return String.valueOf(image.channels().length); }
  public String getImageColors()         { return jsonArray(List.of(image.channels())); }
  public String getImageCMYKApprox()     { return String.valueOf(image.cmyk()); }
  public String getAnnotations()         { return jsonArray(image.annotations()); }

  /**
   * <P>Trim-Box relativ zur Bildgroesse: {"trim": [x, y, w, h]}.</P>
   */
  public String getImageTrimBox() {
    int[] box = image.trimBox();
    // The floor of 1 prevents division by zero for an empty image such as NO_IMAGE. For example,
    // x=124 on a width of 2480 gives "0.05". trimBox must hold at least four values.
    double w = Math.max(1, image.width());
    double h = Math.max(1, image.height());
    return "{\"trim\": [" + format(box[0] / w) + ", " + format(box[1] / h) + ", "
           + format(box[2] / w) + ", " + format(box[3] / h) + "]}";
  } // getImageTrimBox()

  /**
   * <P>Liest den Status der Seite vom Server.</P>
   */
  public int getImageStatus(String topicname, int itemId) {
    lastItemId = itemId;
    // Also updates lastItemId, so getAllowedStates follows a page queried here too.
    return userdata.getClient().requestItemStatus(topicname, itemId);
  } // getImageStatus()

  /**
   * <P>Die Status, die die zuletzt genannte Seite (bzw. Doppelseite) erlaubt, als JSON-Array.</P>
   */
  public String getAllowedStates() {
    ANtopic topic = userdata.getTopic();
    ANitemObject item = topic.findItem(lastItemId);
    ANdoubleObject doubleitem = topic.findDoubleItem(lastItemId);
    List<String> states = new ArrayList<String>();
    // Checks every status value in order and emits the allowed ones as bare numbers. A page with
    // an image gives "[0,1,2,3]", and a blank or unknown page gives "[]".
    for(int s = ANitemObject.STATUS_OPEN; s <= ANitemObject.STATUS_REJECTED; s++) {
      // In double-page mode the spread decides, so a status is offered only if every defined side
      // accepts it. Otherwise the single page decides.
      boolean allowed = topic.getDispAsDoublePages() ? (doubleitem != null && doubleitem.statusAllowed(s))
                                                     : (item != null && item.statusAllowed(s));
      if(allowed) states.add(String.valueOf(s));
    } // for
    return "[" + String.join(",", states) + "]";
  } // getAllowedStates()

  public String getIccTimestamp()   { return iccTimestamp; }
  public String getIccProfileName() { return iccProfileName; }
  public String getIccErrorMsg()    { return iccErrorMsg; }

} // Solbevio
