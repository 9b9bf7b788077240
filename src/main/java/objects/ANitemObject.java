/*
 * Holds one page as the server delivers it: number, name, form, date, image and review status. It
 * also keeps client-side flags for selection, a pending commit, a pending mail and the kind of the
 * last change. A page is valid only when its image string is non-empty, and statusAllowed builds
 * on that check, so a blank page accepts no status. Statuses are plain ints from 0 to 3, and
 * correction and rejection count as negative.
 */
package objects;

//---------------------------------------------------------------------------
// ANitemObject
//---------------------------------------------------------------------------
/**
 * Eine Seite eines Topics, wie sie der ANserver liefert.
 */
public class ANitemObject
{
  // ---- Status-Werte ---------------------------------------------
  public static final int STATUS_OPEN       = 0;   // offen
  /**
   * The values run without gaps from 0 to 3. statusAllowed and the loop in
   * Solbevio.getAllowedStates use STATUS_OPEN and STATUS_REJECTED as the ends of the range, so any
   * new status must fall between them or move them.
   */
  public static final int STATUS_APPROVED   = 1;   // freigegeben
  public static final int STATUS_CORRECTION = 2;   // Korrektur noetig
  public static final int STATUS_REJECTED   = 3;   // abgelehnt

  // ---- Member-Variables ---------------------------------------
  private int     count         = -1;     // ID der Seite (= Seitennummer)
  private String  name          = "";     // Name der Seite
  private String  form          = "";     // Form (Druckbogen)
  private String  date          = "";     // Datum des Seitenbildes
  private String  image         = "";     // Seitenbild ("" = leere Seite)
  private int     status        = STATUS_OPEN;
  private boolean selected      = false;
  private boolean commitNeeded  = false;  // Status muss zum Server
  private boolean mailingNeeded = false;  // Server muss Mail verschicken
  private int     modified      = 0;      // Art der letzten Aenderung

  // ------------------------------------------------------------
  // Konstruktoren
  // ------------------------------------------------------------
  public ANitemObject(int count, String name, String form, String image, String date, int status)
  {
    // Stores the arguments without checks. A null image is accepted and later treated as a blank
    // page by isValidPage.
    this.count  = count;
    this.name   = name;
    this.form   = form;
    this.image  = image;
    this.date   = date;
    this.status = status;
  }

  public int     getCount()                 { return(count); }
  public String  getName()                  { return(name); }
  public String  getForm()                  { return(form); }
  public String  getDate()                  { return(date); }
  public boolean isSelected()               { return(selected); }
  public void    setSelected(boolean b)     { selected = b; }
  public boolean isCommitNeeded()           { return(commitNeeded); }
  public void    setCommitNeeded(boolean b) { commitNeeded = b; }
  public boolean isMailingNeeded()          { return(mailingNeeded); }
  public void    setMailingNeeded(boolean b){ mailingNeeded = b; }
  public int     getModified()              { return(modified); }
  public void    setModified(int m)         { modified = m; }
  public int     getStatusValue()           { return(status); }
  /**
   * Accepts any int. Only statusAllowed checks the range, so callers ask it first.
   */
  public void    setStatusValue(int s)      { status = s; }

  // ------------------------------------------------------------
  // isValidPage: Seite hat ein Bild
  // ------------------------------------------------------------
  public boolean isValidPage()
  {
    // The null check keeps a page built with a null image from throwing. Both null and "" mean a
    // blank page.
    return((image != null) && (!image.equals("")));
  }

  // ------------------------------------------------------------
  // statusAllowed: jeder Status auf einer gueltigen Seite
  // ------------------------------------------------------------
  public boolean statusAllowed(int s)
  {
    // A page with image "p.png" allows s=2 but not s=4. A page with an empty image allows no s at
    // all.
    return(isValidPage() && (s >= STATUS_OPEN) && (s <= STATUS_REJECTED));
  }

  // ------------------------------------------------------------
  // hasNegativeStatus: Korrektur oder Ablehnung
  // ------------------------------------------------------------
  public boolean hasNegativeStatus()
  {
    // Open and approved are not negative, and neither is any value outside 0 to 3.
    return((status == STATUS_CORRECTION) || (status == STATUS_REJECTED));
  }

  // ------------------------------------------------------------
  // toString
  // ------------------------------------------------------------
  @Override
  public String toString()
  {
    return("page " + count + " (" + name + ")");
  }
}
