/*
 * Builds a CSS drop-down menu as a tree of TreeNode objects holding ANmenuObject entries, then
 * renders it as an HTML table cell with nested ul/li lists. Calls must come in order: openMenu
 * creates the root and the build cursor, the item methods append children at the cursor,
 * openSubmenu and closeSubmenu move the cursor down and up, and closeMenu marks the definition
 * complete. toHtml walks the tree recursively through processChilds and processNode and picks an
 * emitter for each entry type. The error field is reset by every builder call and set by toHtml
 * when the menu was not closed.
 */
package menu;

import base.ANlogger;

import tree.TreeNode;

//---------------------------------------------------------------------------
// ANmenu
//---------------------------------------------------------------------------
/**
 * Management für CSSMENU-Anzeige
 */
public class ANmenu
{
  /**
   * Prefix that debug puts in front of every log line from this class.
   */
  private static final String	sectionN = "ANmenu";
  // ---- Static-Configuration ---------------------------------------
  // ---- IDs of the menu bars ---------------------------------------
  public static final int ROOT_ID1 = 1;
  /**
   * openMenu clamps its argument into the range ROOT_ID1 to ROOT_ID3, so these bounds decide which
   * of the ids cssmenu1 to cssmenu3 a menu gets.
   */
  public static final int ROOT_ID2 = 2;
  public static final int ROOT_ID3 = 3;
  
  // ---- Error-Codes ---------------------------------------------
  public static final int NO_ERROR = 0;
  public static final int DEFINITION_ALREADY_CLOSED = 1;
  /**
   * Stored in error by toHtml when it is called before closeMenu; toHtml then returns an empty
   * string.
   */
  public static final int MISSING_MENUCLOSE = 2;
  
  // ---- Member-Variables ---------------------------------------
  private TreeNode    root       = null;       // Root of Menu-Object-Tree
  /**
   * Build cursor: new entries are added as children of this node. openSubmenu moves it into the
   * new submenu, and closeSubmenu moves it back to the parent but never above the root.
   */
  private TreeNode    actualNode = null;       // Actual Node during building Tree
  /**
   * Set only by openMenu and written by toHtml as the id attribute of the outermost ul element.
   */
  private String	    id         = "";         // ID of the Menu (cssmenu1,2,3)
  /**
   * Set by closeMenu and cleared by openMenu; toHtml renders nothing while it is false.
   */
  private boolean	    closed     = false;      // Menu is closed ?
  private int         error      = NO_ERROR;   // Error-Code from last Action

  // ------------------------------------------------------------
  // debug
  // ------------------------------------------------------------  
  private static void debug(final String msg)
  {
    ANlogger.debug(sectionN + ": " + msg);
  }

  // ------------------------------------------------------------
  // getError
  // ------------------------------------------------------------  
  public int getError()
  {
    // Reports the outcome of the most recent call. Builder methods reset it to NO_ERROR, and
    // toHtml leaves MISSING_MENUCLOSE here when the menu was not closed.
    return error;
  }
  
  // ------------------------------------------------------------
  // openMenu
  // ------------------------------------------------------------  
  public void openMenu(int rootid)
  {
    error = NO_ERROR;
    
    // Out-of-range ids are clamped to the nearest valid bar, so 0 becomes 1 and 7 becomes 3,
    // giving "cssmenu1" and "cssmenu3".
    if (rootid < ROOT_ID1) {rootid = ROOT_ID1;}
    if (rootid > ROOT_ID3) {rootid = ROOT_ID3;}
    
    this.id = "cssmenu" + rootid;     // ID of the Menu (cssmenu1,2,3)
    // A new root discards any tree built before, so openMenu also resets the object for another
    // menu. It must run before any item method, because actualNode is null until here.
    root = new TreeNode(new ANmenuObject(ANmenuObject.ROOT_NODE, this.id, null, null, null));
    actualNode = root;
    closed = false;
  }
  
  // ------------------------------------------------------------
  // menuItem
  // ------------------------------------------------------------  
  public void menuItem(String nodeid, String name, String icon, String helptext)
  {
    error = NO_ERROR;
    
    // Appends a plain item under the cursor. nodeid becomes the li id attribute on output and is
    // the key that search matches against.
    actualNode.add(new TreeNode(new ANmenuObject(ANmenuObject.ITEM, nodeid, icon, name, helptext)));
  }  
  
  // ------------------------------------------------------------
  // menuItem
  // ------------------------------------------------------------  
  public void menuItem(String nodeid, String name, String icon)
  {
    error = NO_ERROR;
    
    // The shorter overloads pass null for a missing icon or help text, and the emitters treat null
    // and empty alike by leaving the image or attribute out.
    this.menuItem(nodeid, name, icon, null);
  }  

  // ------------------------------------------------------------
  // menuItem
  // ------------------------------------------------------------  
  public void menuItem(String nodeid, String name)  
  {
    error = NO_ERROR;
    
    this.menuItem(nodeid, name, null);
  }  

  // ------------------------------------------------------------
  // menuItemHRef
  // ------------------------------------------------------------  
  public void menuItemHRef(String url, String name, String icon, String helptext)
  {
    error = NO_ERROR;
    
    // For link items the URL is stored in the id slot, so it is emitted both as the href and as
    // the li id attribute.
    actualNode.add(new TreeNode(new ANmenuObject(ANmenuObject.ITEM_HREF, url, icon, name, helptext)));
  }    

  // ------------------------------------------------------------
  // menuItemHRef
  // ------------------------------------------------------------  
  public void menuItemHRef(String url, String name, String icon)
  {
    error = NO_ERROR;
    
    this.menuItemHRef(url, name, icon, null);
  }    

  // ------------------------------------------------------------
  // menuItemHRef
  // ------------------------------------------------------------  
  public void menuItemHRef(String url, String name)
  {
    error = NO_ERROR;
    
    this.menuItemHRef(url, name, null);
  }    

  // ------------------------------------------------------------
  // add a Separator Line (in <li>..</li>)
  // ------------------------------------------------------------  
  public void HLine()
  {
    error = NO_ERROR;
    
    // A separator carries no id, icon or name, so emitIconTextButton renders it as an empty
    // cssmenu-item div inside an li.
    actualNode.add(new TreeNode(new ANmenuObject(ANmenuObject.SEPARATOR, null, null, null, null)));
  }

  // ------------------------------------------------------------
  // add a Horizontal Space (in <li>..</li>)
  // ------------------------------------------------------------  
  public void HSpace()
  {
    error = NO_ERROR;
    
    // A spacer has no name, so emitLabelText yields an empty string and the entry renders as an
    // empty li.
    actualNode.add(new TreeNode(new ANmenuObject(ANmenuObject.HSPACER, null, null, null, null)));
  }  

  // ------------------------------------------------------------
  // Warning Label in Icon-Text-Button Format
  // ------------------------------------------------------------  
  public void labelWarn(String name)
  {
    error = NO_ERROR;
    
    // Only the name is set. It is rendered in red, and a null or empty name becomes eight
    // non-breaking spaces.
    actualNode.add(new TreeNode(new ANmenuObject(ANmenuObject.LABELWARN, null, null, name, null)));
  }  
  
  // ------------------------------------------------------------
  // openSubmenu
  // ------------------------------------------------------------  
  public void openSubmenu(String name, String icon)
  {
    error = NO_ERROR;
    
    // The submenu head is stored with "#" as its id, which processChilds emits as the href of the
    // heading link.
    TreeNode submenu = new TreeNode(new ANmenuObject(ANmenuObject.SUBMENU_NODE, "#", icon, name, null));
    actualNode.add(submenu);
    // Later entries go inside this submenu until closeSubmenu is called.
    actualNode = submenu;
  }    

  // ------------------------------------------------------------
  // closeSubmenu
  // ------------------------------------------------------------  
  public void closeSubmenu()
  {
    error = NO_ERROR;
    
    // Extra closeSubmenu calls at the root are ignored, so unbalanced closes cannot move the
    // cursor off the tree.
    if (!actualNode.isRoot()) actualNode = actualNode.getParent();
  }    

  // ------------------------------------------------------------
  // closeMenu
  // ------------------------------------------------------------  
  public void closeMenu()
  {
    error = NO_ERROR;
    
    // Only marks the definition complete. The cursor stays where it is, so submenus still open are
    // rendered as they stand.
    closed = true;
  }    
  
  /*
   * INTERNAL ======================================================================
   */

  // ------------------------------------------------------------
  // findChilds
  // ------------------------------------------------------------  
  private ANmenuObject findChilds(TreeNode node, String nodeid)
  {
    // Depth-first search of the subtree under node, in child order, that returns the first
    // non-submenu entry whose id equals nodeid.
    ANmenuObject res = null;
    
    for (int i=0; i < node.getChildCount(); i++)
    {
      TreeNode travel = (TreeNode)node.getChildAt(i);
      if (travel != null)
      {
        ANmenuObject obj = (ANmenuObject) travel.getUserObject();
        if (obj != null)
        {
          // Submenu heads are descended into but never matched themselves, so their "#" id is
          // never returned.
          if (obj.is(ANmenuObject.SUBMENU_NODE))
          {
            // Is Submenu -> search child-nodes
            res = findChilds(travel, nodeid);
          }
          else
          {
            // Separators and labels have no ID
            if ((obj.getId() != null) && obj.getId().equals(nodeid)) res = obj;
          }
          
          // Stops at the first hit. A miss inside a submenu leaves res null, and the loop goes on
          // with the next sibling.
          if (res != null) return res;
        }
      }
    }    
    return null;
  }

  // ------------------------------------------------------------
  // search
  // ------------------------------------------------------------  
  public ANmenuObject search(String nodeid)
  {
    if (actualNode != null)
    {
      // The search starts at the build cursor, not at the root, so while a submenu is open only
      // that submenu's entries are found.
      return findChilds(actualNode, nodeid);     
    }
    return null;
  }
  
  // ------------------------------------------------------------
  // setXMLHTTPurl
  // ------------------------------------------------------------  
  public void setXMLHTTPurl(String nodeid, String url)
  {
    this.search(nodeid);
  }
  
  // ------------------------------------------------------------
  // emitLI_IL
  // ------------------------------------------------------------  
  private String emitLI_IL(String inner)
  {
    // Wraps already rendered markup in an li element; the separator, spacer and warning label
    // emitters use it.
    return("  <li>\n" +
           inner   +
           "</li>\n");
  }

  // ------------------------------------------------------------
  // emitIconTextButton
  // ------------------------------------------------------------  
  private String emitIconTextButton(ANmenuObject obj)
  {
    StringBuffer buf = new StringBuffer();
    buf.append("<div id=\"cssmenu-item\">");
    
    String title="";
    if ((obj.getHelpText() != null) && (!obj.getHelpText().equals("")))
    {
      // The help text becomes a title attribute on the icon image only; without an icon it is not
      // output at all.
      title = " title=\"" + obj.getHelpText() + "\"";
    }
    if ((obj.getIcon() != null) && (!obj.getIcon().equals("")))
    {
      buf.append("<img class=\"menu-icon-img\" " + title + " src=\"" + obj.getIcon() + "\">");
    }
    if ((obj.getName() != null) && (!obj.getName().equals("")))
    {
      if (obj.getType() == ANmenuObject.LABELWARN) 
      {
        buf.append("<font color=\"red\">" + obj.getName() + "</font>");
      }
      else
      {      
        buf.append(obj.getName());
      }
    }
    else
    {
      if (obj.getType() == ANmenuObject.LABELWARN) 
      {
        // An empty warning label still takes up room, as eight non-breaking spaces.
        for (int i=0; i<8; i++) buf.append("&nbsp;");
      }
      else
      {      
        buf.append("");
      }
    }
    
    buf.append("</div>\n");
    
    return(buf.toString());
  }

  // ------------------------------------------------------------
  // emitLabelText
  // ------------------------------------------------------------  
  private String emitLabelText(ANmenuObject obj)
  {
    // Handles the name the same way as emitIconTextButton, but without a surrounding div, icon or
    // help text.
    StringBuffer buf = new StringBuffer();

    // Warn-Label?
    if ((obj.getName() != null) && (!obj.getName().equals("")))
    {
      if (obj.getType() == ANmenuObject.LABELWARN) 
      {
        buf.append("<font color=\"red\">" + obj.getName() + "</font>");
      }
      else
      {      
        buf.append(obj.getName());
      }
    }
    else
    {
      if (obj.getType() == ANmenuObject.LABELWARN) 
      {
        for (int i=0; i<8; i++) buf.append("&nbsp;");
      }
      else
      {      
        buf.append("");
      }
    }
    return(buf.toString()); 
  }

  // ------------------------------------------------------------
  // emitIconTextButtonHRef
  // ------------------------------------------------------------  
  private String emitIconTextButtonHRef(ANmenuObject obj, boolean submenuhead)
  {
    StringBuffer buf = new StringBuffer();
    String title="";
    if ((obj.getHelpText() != null) && (!obj.getHelpText().equals("")))
    {
      title = " title=\"" + obj.getHelpText() + "\"";
    }
    
    // The stored id is written as is as the href; it holds the URL for ITEM_HREF entries and "#"
    // for submenu heads.
    buf.append("<a href=\"" + obj.getId() + "\"" + title + ">");
    if ((obj.getIcon() != null) && (!obj.getIcon().equals("")))
    {
      // Unlike in emitIconTextButton, the image gets no title here, because the help text sits on
      // the anchor instead.
      buf.append("<img class=\"menu-icon-img\"  src=\"" + obj.getIcon() + "\">");
    }
    if ((obj.getName() != null) && (!obj.getName().equals("")))
    {
      buf.append(obj.getName());
      // A submenu head gets two non-breaking spaces after its name.
      if (submenuhead) buf.append("&nbsp;&nbsp;");
    }
    else
    {
      buf.append("");
    }
    buf.append("</a>\n");
    return(buf.toString()); 
  }
    
  // ------------------------------------------------------------
  // emitMenuItem
  // ------------------------------------------------------------  
  private String emitMenuItem(ANmenuObject obj)
  {
    String idstr = "";
    // A null or empty id produces no id attribute at all rather than id="".
    if ((obj.getId() != null) && (!obj.getId().equals("")))
    {
      idstr = " id=\"" + obj.getId() + "\"";
    }
    
    return(new StringBuilder().append("  <li")
                              .append(idstr)
                              .append(">\n")
                              .append(emitIconTextButton(obj))
                              .append("\n")
                              .append("  </li>\n")
                              .toString());
  }

  // ------------------------------------------------------------
  // emitMenuItemHRef
  // ------------------------------------------------------------  
  private String emitMenuItemHRef(ANmenuObject obj)
  {
    String idstr = "";
    if ((obj.getId() != null) && (!obj.getId().equals("")))
    {
      idstr = " id=\"" + obj.getId() + "\"";
    }
    
    return(new StringBuilder().append("  <li")
                              .append(idstr)
                              .append(">\n")
                              .append(emitIconTextButtonHRef(obj, false))
                              .append("\n")
                              .append("  </li>\n")
                              .toString());
  }
    
  // ------------------------------------------------------------
  // emitHLine
  // ------------------------------------------------------------  
  private String emitHLine(ANmenuObject obj)
  {
    // A separator renders as an li around the empty button div built from its field-less object.
    return(emitLI_IL(this.emitIconTextButton(obj)));
  }
  
  // ------------------------------------------------------------
  // emitHSpace
  // ------------------------------------------------------------    
  private String emitHSpace(ANmenuObject obj)
  {
    return(emitLI_IL(this.emitLabelText(obj)));
  }

  // ------------------------------------------------------------
  // emitLabelWarn
  // ------------------------------------------------------------    
  private String emitLabelWarn(ANmenuObject obj)
  {
    return(emitLI_IL(this.emitLabelText(obj)));
  }
  
  // ------------------------------------------------------------
  // indent
  // ------------------------------------------------------------  
  private String indent(int level)
  {
    String s = "";
    // Two spaces per level, so level 2 gives four spaces; this only affects the layout of the
    // generated HTML.
    for (int i=0; i<level; i++) s = s + "  ";
    return(s);
  }
  
  // ------------------------------------------------------------
  // processNode
  // ------------------------------------------------------------  
  private String processNode(TreeNode node, int level)
  {
    // Called only by processChilds for children that are not submenus, after it has already
    // skipped nodes with no user object.
    ANmenuObject obj = (ANmenuObject) node.getUserObject();
    if (obj.is(ANmenuObject.SEPARATOR))  {return(indent(level) + this.emitHLine(obj));}
    if (obj.is(ANmenuObject.HSPACER))    {return(indent(level) + this.emitHSpace(obj));}
    if (obj.is(ANmenuObject.LABELWARN))  {return(indent(level) + this.emitLabelWarn(obj));}
    if (obj.is(ANmenuObject.ITEM))       {return(indent(level) + this.emitMenuItem(obj));}
    if (obj.is(ANmenuObject.ITEM_HREF))  {return(indent(level) + this.emitMenuItemHRef(obj));}
    // The root type and any type not listed render as nothing.
    return("");
  }
  
  // ------------------------------------------------------------
  // processChilds
  // ------------------------------------------------------------  
  private String processChilds(TreeNode node, int level)
  {
    StringBuffer buf = new StringBuffer();
    
    for (int i=0; i < node.getChildCount(); i++)
    {
      TreeNode travel = (TreeNode)node.getChildAt(i);
      if (travel != null)
      {
        ANmenuObject obj = (ANmenuObject) travel.getUserObject();
        if (obj != null)
        {
          // Submenu heads are handled here rather than in processNode because their children need
          // a nested ul; the recursion goes as deep as the submenus are nested.
          if (obj.is(ANmenuObject.SUBMENU_NODE))
          {
            // Is Submenu -> process child-nodes
            buf.append(indent(level) + "<li>" + emitIconTextButtonHRef(obj, true));
            buf.append(indent(level) + "  <ul>\n");
            // Children are indented one level deeper; an entry inside one submenu is rendered at
            // level 2 when toHtml starts at level 1.
            buf.append(processChilds(travel, level+1));
            buf.append(indent(level) + "  </ul>");
            buf.append(indent(level) + "</li>\n");
          }
          else
          {
            // Process Item on this level
            buf.append(processNode(travel, level));
          }
        }
      }
    }    
    return(buf.toString());
  }
  
  // ------------------------------------------------------------
  // toHtml
  // ------------------------------------------------------------  
  public String toHtml()
  { 
    StringBuffer buf = new StringBuffer();

    // A menu that was never opened, or has no entries, renders as an empty string and leaves error
    // unchanged, even if closeMenu was never called.
    if ((root == null) || (root.getChildCount() <= 0)) return("");
    
    if (!closed) 
    {
      error = MISSING_MENUCLOSE;
      return("");
    }
    
    int level = 0;
    
    // TB-Zelle + Umrandung
    buf.append("<TD style=\"vertical-align: middle;\" align=\"left\" nowrap>\n");
    buf.append("<div class=\"horizontalcssmenu\">\n");
    buf.append("<ul id=\"" + this.id + "\">\n");
    
    // Rendering starts at level 1 with the root's children; the root entry itself appears only as
    // the outer ul with the menu id.
    buf.append(processChilds(root, level+1));
       
    buf.append("</ul>\n");
    buf.append("</div>\n");
    buf.append("</TD>\n");
    
    return(buf.toString());
  }
}
