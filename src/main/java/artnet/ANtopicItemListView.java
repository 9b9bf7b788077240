/*
 * Holds one flag that chooses whether the topic list renders as double-page spreads or as single
 * pages; single pages are the default.
 */
package artnet;

//---------------------------------------------------------------------------
// ANtopicItemListView
//---------------------------------------------------------------------------
/**
 * Darstellung der Seitenliste eines Topics: Einzel- oder Doppelseiten.
 */
public class ANtopicItemListView
{
  private boolean doublePages = false;

  public boolean getDispAsDoublePages() { return(doublePages); }
  public void    setDispAsDoublePages() { doublePages = true; }
  public void    setDispAsSinglePages() { doublePages = false; }
}
