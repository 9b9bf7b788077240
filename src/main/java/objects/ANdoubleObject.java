/*
 * Models a two-page spread built from two pages, either of which may be null, and passes status
 * queries and updates on to the pages that exist and have an image. definedPages is rebuilt on
 * every call, so a side that gains an image later is picked up without rebuilding the spread.
 * Answers from the two pages are combined this way: a status is allowed only if every defined page
 * allows it, the spread is negative if any defined page is, and the status value comes from the
 * left page when it is defined.
 */
package objects;

import java.util.ArrayList;
import java.util.List;

//---------------------------------------------------------------------------
// ANdoubleObject
//---------------------------------------------------------------------------
/**
 * Doppelseite aus linker und rechter Seite (eine von beiden kann fehlen).
 * Die Status-Methoden wirken auf die definierten Seiten.
 */
public class ANdoubleObject
{
  /**
   * Either side may be null, for example the first spread of a topic, which has no left page.
   * getCount and contains allow for this.
   */
  private ANitemObject left  = null;
  private ANitemObject right = null;

  // ------------------------------------------------------------
  // Konstruktoren
  // ------------------------------------------------------------
  public ANdoubleObject(ANitemObject left, ANitemObject right)
  {
    this.left  = left;
    this.right = right;
  }

  public ANitemObject leftItem()  { return(left); }
  public ANitemObject rightItem() { return(right); }

  // ------------------------------------------------------------
  // pageDefined: Seite existiert und ist gueltig
  // ------------------------------------------------------------
  public static boolean pageDefined(ANitemObject item)
  {
    // Static so callers can also test a lone page. A null page counts as undefined instead of
    // throwing.
    return((item != null) && item.isValidPage());
  }

  // ------------------------------------------------------------
  // definedPages
  // ------------------------------------------------------------
  private List<ANitemObject> definedPages()
  {
    // The left page is added before the right, so index 0 is the left page whenever both are
    // defined.
    List<ANitemObject> pages = new ArrayList<ANitemObject>();
    if (pageDefined(left))  pages.add(left);
    if (pageDefined(right)) pages.add(right);
    return(pages);
  }

  // ------------------------------------------------------------
  // getCount: ID der ersten Seite
  // ------------------------------------------------------------
  public int getCount()
  {
    // The spread ID is the left page number whenever a left page exists, even one without an
    // image. At least one side must be non-null.
    return((left != null) ? left.getCount() : right.getCount());
  }

  // ------------------------------------------------------------
  // contains
  // ------------------------------------------------------------
  public boolean contains(int id)
  {
    // Matches either side even when that page has no image, unlike the status methods.
    return(((left != null) && (left.getCount() == id)) || ((right != null) && (right.getCount() == id)));
  }

  // ------------------------------------------------------------
  // areValidPages: mindestens eine definierte Seite
  // ------------------------------------------------------------
  public boolean areValidPages()
  {
    return(!definedPages().isEmpty());
  }

  // ------------------------------------------------------------
  // statusAllowed: auf allen definierten Seiten erlaubt
  // ------------------------------------------------------------
  public boolean statusAllowed(int s)
  {
    // With no defined page the loop passes trivially, so the final areValidPages call is what
    // makes such a spread refuse every status.
    for (ANitemObject item : definedPages()) if (!item.statusAllowed(s)) return(false);
    return(areValidPages());
  }

  // ------------------------------------------------------------
  // getStatusValue: Status der ersten definierten Seite
  // ------------------------------------------------------------
  public int getStatusValue()
  {
    List<ANitemObject> pages = definedPages();
    // A spread with no defined page reports STATUS_OPEN. When both pages are defined, the left
    // page decides.
    return(pages.isEmpty() ? ANitemObject.STATUS_OPEN : pages.get(0).getStatusValue());
  }

  // ------------------------------------------------------------
  // hasNegativeStatus
  // ------------------------------------------------------------
  public boolean hasNegativeStatus()
  {
    for (ANitemObject item : definedPages()) if (item.hasNegativeStatus()) return(true);
    return(false);
  }

  // ---- Setzen auf allen definierten Seiten ---------------------
  public void setStatusValue(int s)
  {
    // The setters skip pages without an image, so a blank side keeps its own status and flags.
    for (ANitemObject item : definedPages()) item.setStatusValue(s);
  }

  public void setCommitNeeded(boolean b)
  {
    for (ANitemObject item : definedPages()) item.setCommitNeeded(b);
  }

  public void setMailingNeeded(boolean b)
  {
    for (ANitemObject item : definedPages()) item.setMailingNeeded(b);
  }

  public void setModified(int m)
  {
    for (ANitemObject item : definedPages()) item.setModified(m);
  }

  // ------------------------------------------------------------
  // toString
  // ------------------------------------------------------------
  @Override
  public String toString()
  {
    return("left=" + left + " right=" + right);
  }
}
