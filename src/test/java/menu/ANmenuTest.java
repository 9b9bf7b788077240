/*
 * Tests the menu builder. It renders a bar of items, links, separators, warn labels and nested
 * submenus as HTML list markup, finds items by ID, and reports a missing close through getError
 * instead of throwing. The builder keeps state: each open call must be balanced by a close call,
 * and new items and searches go to whichever submenu is open at the time.
 */
package menu;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class ANmenuTest
{
  /**
   * Leaves menu 2 open, so each test either calls closeMenu to render it or skips the call to
   * provoke the error. The last item follows the submenu and must land back on the top level.
   */
  private ANmenu bar()
  {
    ANmenu menu = new ANmenu();
    menu.openMenu(2);
    menu.menuItem("reread", "Neu lesen", "reread.png", "Seiten neu lesen");
    menu.menuItemHRef("upload.jsp", "Upload");
    menu.HLine();
    menu.labelWarn("Achtung");
    menu.openSubmenu("Ansicht", null);
    menu.menuItem("listtypetext", "Text");
    menu.closeSubmenu();
    menu.menuItem("selectall", "Alle");
    return menu;
  }

  @Test
  void rendersBarWithSubmenuLinkSeparatorAndWarnLabel()
  {
    ANmenu menu = bar();
    menu.closeMenu();
    String html = menu.toHtml();
    assertEquals(ANmenu.NO_ERROR, menu.getError());
    assertTrue(html.contains("<ul id=\"cssmenu2\">"), html);
    // Icon items put the tooltip and the image inside a div. Link items render a plain anchor and
    // use the href as their ID.
    assertTrue(html.contains("  <li id=\"reread\">\n<div id=\"cssmenu-item\"><img class=\"menu-icon-img\"  title=\"Seiten neu lesen\" src=\"reread.png\">Neu lesen</div>"), html);
    assertTrue(html.contains("<li id=\"upload.jsp\">\n<a href=\"upload.jsp\">Upload</a>"), html);
    assertTrue(html.contains("<font color=\"red\">Achtung</font>"), html);
    // Submenu: Kopf mit "#", Eintraege eine Ebene tiefer, danach wieder die Leiste
    int sub = html.indexOf("<li><a href=\"#\">Ansicht&nbsp;&nbsp;</a>");
    assertTrue(sub > 0 && html.indexOf("<li id=\"listtypetext\">") > sub
               && html.indexOf("</ul>  </li>") < html.indexOf("<li id=\"selectall\">"), html);
    assertTrue(html.startsWith("<TD") && html.endsWith("</ul>\n</div>\n</TD>\n"), html);
  }

  @Test
  void searchFindsItemsAlsoInSubmenusButNotSubmenus()
  {
    ANmenu menu = bar();
    assertEquals("Text", menu.search("listtypetext").getName());
    assertEquals(ANmenuObject.ITEM_HREF, menu.search("upload.jsp").getType());
    // The "#" href of a submenu heading cannot be found by search, and an unknown ID gives null.
    assertNull(menu.search("#"));
    assertNull(menu.search("gibtsnicht"));
    // in einem offenen Submenu wird nur dort gesucht
    menu.openSubmenu("Mehr", null);
    menu.menuItem("sendstate", "Senden");
    assertNotNull(menu.search("sendstate"));
    assertNull(menu.search("reread"));
  }

  @Test
  void unclosedOrEmptyMenuRendersNothing()
  {
    ANmenu menu = bar();
    // Rendering while the menu is still open returns an empty string and sets MISSING_MENUCLOSE.
    // Closing the menu clears the error.
    assertEquals("", menu.toHtml());
    assertEquals(ANmenu.MISSING_MENUCLOSE, menu.getError());
    menu.closeMenu();
    assertEquals(ANmenu.NO_ERROR, menu.getError());

    ANmenu empty = new ANmenu();
    assertEquals("", empty.toHtml());
    // The number passed to openMenu does not become the ID directly: 2 renders cssmenu2, but 7
    // renders cssmenu3.
    empty.openMenu(7);
    empty.HSpace();
    empty.closeMenu();
    assertTrue(empty.toHtml().contains("<ul id=\"cssmenu3\">"));
    // ein Abstandhalter ist kein (leeres) Warn-Label
    assertTrue(empty.toHtml().contains("  <li>\n</li>\n"), empty.toHtml());
  }
}
