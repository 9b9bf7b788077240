/*
 * Keeps one user's opened topic. It builds the page list from the server data, tracks each page's
 * selection and status changes, and pushes status changes and mail requests back through the
 * user's client. Nearly every public operation changes state and then returns doRefresh("ALL"), so
 * the caller gets the updated HTML fragment. Pages stay in page order in items: single-page mode
 * sorts a copy, and double-page mode groups the pages into spreads. The display filter and the
 * one-shot error message are shared state that the next render reads.
 */
package artnet;

import base.ANlogger;
import base.LanguageBundle;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import objects.ANdoubleObject;
import objects.ANitemObject;

//---------------------------------------------------------------------------
// ANtopic
//---------------------------------------------------------------------------
/**
 * Das geoeffnete Topic eines Benutzers: seine Seiten vom ANserver, Sortierung,
 * Anzeigefilter und die Seitenliste als HTML-Fragment.
 */
public class ANtopic
{
  private static final String sectionN = "ANtopic";

  // ---- Topic-Typen ---------------------------------------------
  public static final int TOPICTYPE_PAGES = 0;

  // ---- Anzeigefilter -------------------------------------------
  private static final int FILTER_NONE  = -1;
  private static final int FILTER_EMPTY = -2;   // Seiten ohne Bild

  // ---- Member-Variables ---------------------------------------
  private Userdata            ud        = null;
  private String              topicname = "";
  private ANtopicItems        items     = new ANtopicItems();
  private ANtopicItemListView listView  = new ANtopicItemListView();
  /**
   * Only single-page rendering uses it; spreads always appear in page order.
   */
  private int                 sort      = 1;            // Sort-Kode (1 = Seite aufsteigend)
  /**
   * FILTER_NONE shows every page, FILTER_EMPTY shows pages whose isValidPage is false, and any
   * other value must equal the page status.
   */
  private int                 filter    = FILTER_NONE;  // Status-ID oder FILTER_*
  /**
   * Shown above the list at the next doRefresh, then cleared.
   */
  private String              errorMsg  = "";           // einmal ueber der Liste anzeigen

  // ------------------------------------------------------------
  // debug
  // ------------------------------------------------------------
  private static void debug(final String msg)
  {
    ANlogger.debug(sectionN + ": " + msg);
  }

  // ------------------------------------------------------------
  // Konstruktoren: pages = je Seite {name, form, Bild, Datum} vom Server
  // ------------------------------------------------------------
  public ANtopic(Userdata ud, String topicname, List<String[]> pages)
  {
    this.ud        = ud;
    this.topicname = topicname;
    for (String[] p : pages)
    {
      // IDs are 1-based positions in server order, so the third entry gets id 3.
      int id = items.size() + 1;
      // Each page costs one server round trip to read its current status.
      items.add(new ANitemObject(id, p[0], p[1], p[2], p[3], ud.getClient().requestItemStatus(topicname, id)));
    }
  }

  public String              getTopicname()           { return(topicname); }
  public int                 getTopicType()           { return(TOPICTYPE_PAGES); }
  public ANtopicItems        getTopicItems()          { return(items); }
  public ANitemObject        findItem(int id)         { return(items.findItem(id)); }
  public ANtopicItemListView getTopicItemListView()   { return(listView); }
  public boolean             getDispAsDoublePages()   { return(listView.getDispAsDoublePages()); }
  public void                setDispAsDoublePages()   { listView.setDispAsDoublePages(); }
  public void                setDispAsSinglePages()   { listView.setDispAsSinglePages(); }
  public int                 getSort()                { return(sort); }
  public void                errorMsg(String msg)     { errorMsg = msg; }

  // ------------------------------------------------------------
  // Doppelseiten: Seite 1 allein rechts, dann 2|3, 4|5 ...
  // ------------------------------------------------------------
  private List<ANdoubleObject> doubleItems()
  {
    List<ANdoubleObject> doubles = new ArrayList<ANdoubleObject>();
    // An empty topic yields no spreads at all, not one empty spread.
    if (items.isEmpty()) return(doubles);
    // Page 1 stands alone on the right, and from index 1 on pages pair up; with 4 pages the
    // spreads are (none,1), (2,3), (4,none).
    doubles.add(new ANdoubleObject(null, items.get(0)));
    for (int i = 1; i < items.size(); i += 2)
    {
      doubles.add(new ANdoubleObject(items.get(i), (i + 1 < items.size()) ? items.get(i + 1) : null));
    }
    return(doubles);
  }

  // ------------------------------------------------------------
  // findDoubleItem: Doppelseite mit der Seite id, offset davor/danach
  // ------------------------------------------------------------
  private ANdoubleObject findDoubleItem(int id, int offset)
  {
    // Rebuilt on every call, so the spreads always reflect the current items.
    List<ANdoubleObject> doubles = doubleItems();
    for (int i = 0; i < doubles.size(); i++)
    {
      if (doubles.get(i).contains(id))
      {
        // An offset of 1 or -1 selects the neighbouring spread; stepping past either end, or an id
        // that is in no spread, yields null.
        return((i + offset >= 0 && i + offset < doubles.size()) ? doubles.get(i + offset) : null);
      }
    }
    return(null);
  }

  public ANdoubleObject findDoubleItem(int id)         { return(findDoubleItem(id, 0)); }
  public ANdoubleObject findNextDoubleItem(int id)     { return(findDoubleItem(id, 1)); }
  public ANdoubleObject findPreviousDoubleItem(int id) { return(findDoubleItem(id, -1)); }

  // ------------------------------------------------------------
  // Sortierung: Kode (siehe MenuServlet.getNewItemsSort) -> Vergleich
  // ------------------------------------------------------------
  public static String intsort(int sort)
  {
    return(String.valueOf(sort));
  }

  public String newsort(String sortcode)
  {
    // A non-numeric code throws NumberFormatException before the sort field changes.
    sort = Integer.parseInt(sortcode);
    return(doRefresh("ALL"));
  }

  private Comparator<ANitemObject> comparator()
  {
    Comparator<ANitemObject> c;
    // Codes pair up as ascending/descending: 5/6 by name, 7/12 by form, 0/8 by status, 3/4 by
    // date; 1, 2 and any other code compare by page number.
    switch (sort)
    {
      case 5: case 6:  c = Comparator.comparing(ANitemObject::getName); break;
      case 7: case 12: c = Comparator.comparing(ANitemObject::getForm); break;
      case 0: case 8:  c = Comparator.comparingInt(ANitemObject::getStatusValue); break;
      case 3: case 4:  c = Comparator.comparing(ANitemObject::getDate); break;
      default:         c = Comparator.comparingInt(ANitemObject::getCount); break;
    }
    // absteigend: 2, 6, 12, 8, 4
    if ((sort == 2) || (sort == 6) || (sort == 12) || (sort == 8) || (sort == 4)) c = c.reversed();
    // Ties fall back to ascending page number, added after the reversal so it never flips; with
    // code 8 the highest status comes first and equal statuses follow in page order.
    return(c.thenComparingInt(ANitemObject::getCount));
  }

  // ------------------------------------------------------------
  // Anzeigefilter: Status-ID oder "Empty"
  // ------------------------------------------------------------
  public String setDisplayFilter(String value)
  {
    // Any value other than "Empty" must be numeric, or parseInt throws.
    filter = value.equals("Empty") ? FILTER_EMPTY : Integer.parseInt(value);
    return(doRefresh("ALL"));
  }

  public String disableDisplayFilter()
  {
    filter = FILTER_NONE;
    return(doRefresh("ALL"));
  }

  private boolean displayed(ANitemObject item)
  {
    // Null stands for the empty side of a spread and never counts as displayed.
    if (item == null)           return(false);
    if (filter == FILTER_NONE)  return(true);
    if (filter == FILTER_EMPTY) return(!item.isValidPage());
    return(item.getStatusValue() == filter);
  }

  // ------------------------------------------------------------
  // selectAll
  // ------------------------------------------------------------
  public String selectAll(Userdata ud, boolean select)
  {
    // Changes every page, including pages the filter hides.
    for (ANitemObject item : items) item.setSelected(select);
    return(doRefresh("ALL"));
  }

  // ------------------------------------------------------------
  // setStatusForAll: Status der ausgewaehlten Seiten, die ihn erlauben
  // ------------------------------------------------------------
  public String setStatusForAll(String statusId)
  {
    int status = Integer.parseInt(statusId);
    for (ANitemObject item : items)
    {
      // Only selected pages whose rules allow the status and that do not already have it change;
      // all others stay untouched.
      if (item.isSelected() && item.statusAllowed(status) && (item.getStatusValue() != status))
      {
        item.setStatusValue(status);
        item.setCommitNeeded(true);
        // Replaces any earlier mailing flag: it is set only when the new status is negative, and
        // sendStatus sends the mail later.
        item.setMailingNeeded(item.hasNegativeStatus());
        item.setModified(4);
      }
    }
    // The changes reach the server at once, while the mailing flags stay pending.
    commit();
    return(doRefresh("ALL"));
  }

  // ------------------------------------------------------------
  // doAction: Topic-Aktion auf den ausgewaehlten Seiten am Server
  // ------------------------------------------------------------
  public String doAction(String action)
  {
    List<Integer> ids = new ArrayList<Integer>();
    // Collects the ids of the selected pages in page order; an empty list is still sent.
    for (ANitemObject item : items) if (item.isSelected()) ids.add(item.getCount());
    ud.getClient().requestTopicAction(topicname, action, ids);
    return(doRefresh("ALL"));
  }

  // ------------------------------------------------------------
  // commit: geaenderte Status zum Server
  // ------------------------------------------------------------
  private void commit()
  {
    for (ANitemObject item : items)
    {
      if (item.isCommitNeeded())
      {
        ud.getClient().requestSetItemStatus(topicname, item);
        // Cleared after sending, so later commits do not resend the page and autoRefresh accepts
        // server values for it again.
        item.setCommitNeeded(false);
      }
    }
  }

  // ------------------------------------------------------------
  // sendStatus: Status committen, Mail zu den markierten Seiten
  // ------------------------------------------------------------
  public void sendStatus()
  {
    // Committing first means the server holds the new statuses before mail about them is
    // requested.
    commit();
    List<Integer> ids = new ArrayList<Integer>();
    for (ANitemObject item : items)
    {
      if (item.isMailingNeeded()) ids.add(item.getCount());
      // Every flag is cleared, whether or not its page was mailed.
      item.setMailingNeeded(false);
    }
    // No mail request is made when no page is marked.
    if (!ids.isEmpty()) ud.getClient().requestMailing(topicname, ids);
  }

  public String sendState()
  {
    sendStatus();
    return(doRefresh("ALL"));
  }

  // ------------------------------------------------------------
  // autoRefresh: Status neu vom Server; Liste nur bei Aenderung
  // ------------------------------------------------------------
  public String autoRefresh()
  {
    boolean changed = false;
    for (ANitemObject item : items)
    {
      // Each call makes one status request per page.
      int status = ud.getClient().requestItemStatus(topicname, item.getCount());
      // A page with an uncommitted local change keeps its local status rather than the server's.
      if (!item.isCommitNeeded() && (status != item.getStatusValue()))
      {
        item.setStatusValue(status);
        changed = true;
      }
    }
    // An empty string means nothing changed and no redraw is needed.
    return(changed ? doRefresh("ALL") : "");
  }

  // ------------------------------------------------------------
  // doRefresh: die Seitenliste als HTML-Fragment
  // ------------------------------------------------------------
  public String doRefresh(String what)
  {
    // The argument is only logged; every call renders the whole list.
    debug("doRefresh(" + what + "): sort=" + sort + " filter=" + filter + " double=" + getDispAsDoublePages());
    String lang = ud.lang();
    // Page list type 1 renders icons; any other value renders a table with column headers.
    boolean icons = (ud.getPageListType() == 1);
    StringBuilder buf = new StringBuilder();
    if (!errorMsg.equals(""))
    {
      buf.append("<div class=\"errormsg\">" + ud.encodeSpecCharsForHTML(errorMsg) + "</div>\n");
      // Cleared so that the message appears in one response only.
      errorMsg = "";
    }
    if (icons)
    {
      buf.append("<div id=\"items\" class=\"icons\">\n");
    }
    else
    {
      buf.append("<table id=\"items\">\n<tr>");
      for (String col : new String[] {"Page", "Name", "Form", "Stat", "Date"})
      {
        // Header ids such as items-sortByPage give each column its own element id; the labels come
        // from the bundle keys colPage, colName and so on.
        buf.append("<th id=\"items-sortBy" + col + "\">" + LanguageBundle.getMsg(lang, sectionN, "col" + col) + "</th>");
      }
      buf.append("</tr>\n");
    }
    if (getDispAsDoublePages())
    {
      for (ANdoubleObject d : doubleItems())
      {
        // A spread is shown if either side passes the filter, and then both sides render,
        // including a side the filter would hide.
        if (!displayed(d.leftItem()) && !displayed(d.rightItem())) continue;
        String tag = icons ? "div" : "tbody";
        buf.append("<" + tag + " id=\"double_" + d.getCount() + "\" class=\"spread\">\n");
        buf.append(itemHtml(d.leftItem(), icons)).append(itemHtml(d.rightItem(), icons));
        buf.append("</" + tag + ">\n");
      }
    }
    else
    {
      // Sorting a copy keeps items in page order, which the ids, the spreads and the neighbour
      // lookups in ANtopicItems depend on.
      List<ANitemObject> list = new ArrayList<ANitemObject>(items);
      list.sort(comparator());
      for (ANitemObject item : list) if (displayed(item)) buf.append(itemHtml(item, icons));
    }
    buf.append(icons ? "</div>\n" : "</table>\n");
    return(buf.toString());
  }

  // ------------------------------------------------------------
  // itemHtml: eine Seite als Tabellenzeile oder Icon
  // ------------------------------------------------------------
  private String itemHtml(ANitemObject item, boolean icons)
  {
    // In icon mode an empty placeholder keeps the left/right layout of a spread; in table mode the
    // missing page is simply left out.
    if (item == null) return(icons ? "<div class=\"icon none\"></div>\n" : "");
    int id = item.getCount();
    // Example: status 3, not a valid page and modified give the classes "stat3 empty modified".
    String cls = "stat" + item.getStatusValue() + (item.isValidPage() ? "" : " empty") + ((item.getModified() != 0) ? " modified" : "");
    String check = "<input type=\"checkbox\" name=\"select_" + id + "\"" + (item.isSelected() ? " checked" : "") + ">";
    // Name and form are HTML-escaped; the status label comes from the bundle key status plus the
    // status value.
    String name = ud.encodeSpecCharsForHTML(item.getName());
    String status = LanguageBundle.getMsg(ud.lang(), sectionN, "status" + item.getStatusValue());
    if (icons)
    {
      return("<div id=\"item_" + id + "\" class=\"icon " + cls + "\">" + check + id + " " + name + "<br>" + status + "</div>\n");
    }
    return("<tr id=\"item_" + id + "\" class=\"" + cls + "\"><td>" + check + id + "</td><td>" + name + "</td><td>"
           + ud.encodeSpecCharsForHTML(item.getForm()) + "</td><td>" + status + "</td><td>" + item.getDate() + "</td></tr>\n");
  }

  // ------------------------------------------------------------
  // toString
  // ------------------------------------------------------------
  @Override
  public String toString()
  {
    return(topicname + " (" + items.size() + " pages)");
  }
}
