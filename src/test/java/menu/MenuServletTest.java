/*
 * Drives the menu servlet with GET requests whose single parameter name is the command, sometimes
 * with a suffix such as a status ID or a sort code, against a logged-in demo session. Each test
 * checks the returned HTML fragment or text, along with the topic and user data kept in the
 * session. Commands therefore build on each other: all pages are selected before a status is set,
 * and icon view is chosen before double pages. Redirects and a lost session come back as plain
 * text answers.
 */
package menu;

import static org.junit.jupiter.api.Assertions.*;

import artnet.ANclients;
import artnet.DemoSession;
import artnet.Userdata;

import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.mock.web.MockHttpSession;

import objects.ANitemObject;

class MenuServletTest
{
  @TempDir Path tmp;
  private DemoSession demo;

  @BeforeEach
  void login() throws Exception
  {
    demo = new DemoSession(tmp);
    demo.login("anna", "demo");
  }

  /**
   * Decoding as ISO-8859-1 turns each byte back into the one character that was written, so
   * expected strings with umlauts such as "nötig" compare correctly.
   */
  private String menu(String... params) throws Exception
  {
    // ServletOutputStream.print schreibt im Mock ein Byte je Zeichen (Jetty kodiert UTF-8)
    return new String(demo.get(new MenuServlet(), params).getContentAsByteArray(), StandardCharsets.ISO_8859_1);
  }

  @Test
  void rereadShowsPageList() throws Exception
  {
    assertEquals("1 2 3 4 5 6 7 8", DemoSession.order(menu("reread", "")));
  }

  @Test
  void listTypeIconAndTextWhichGoesBackToSinglePages() throws Exception
  {
    assertTrue(menu("listtypeicon", "").startsWith("<div id=\"items\" class=\"icons\">"));
    // Switching back to the text list also turns double-page mode off.
    menu("listtypedoublepages", "");
    String html = menu("listtypetext", "");
    assertTrue(html.startsWith("<table id=\"items\">") && !html.contains("spread"), html);
    assertFalse(demo.ud().getTopic().getDispAsDoublePages());
  }

  @Test
  void doubleAndSinglePages() throws Exception
  {
    menu("listtypeicon", "");
    String html = menu("listtypedoublepages", "");
    // With icons in double-page mode, spread 1 starts with an empty placeholder on the left, and
    // page 8 ends the last spread with one on the right.
    assertTrue(html.contains("<div id=\"double_1\" class=\"spread\">\n<div class=\"icon none\"></div>\n<div id=\"item_1\""), html);
    assertTrue(html.contains("<div id=\"double_2\" class=\"spread\">\n<div id=\"item_2\""), html);
    assertTrue(html.contains("<div id=\"item_8\" class=\"icon stat0\"><input type=\"checkbox\" name=\"select_8\">8 Rueckseite<br>offen</div>\n<div class=\"icon none\"></div>\n</div>"), html);
    assertFalse(menu("listtypesinglepages", "").contains("spread"));
  }

  @Test
  void autoRefreshShowsStatusOfOtherSession() throws Exception
  {
    // A second session on the same data acts as another user. autorefresh answers empty while
    // nothing has changed, returns the list once after that user changes a status, and answers
    // empty again afterwards.
    DemoSession other = new DemoSession(tmp, new MockHttpSession());
    other.login("bernd", "demo");
    assertEquals("", menu("autorefresh", ""));
    other.get(new MenuServlet(), "selectall", "");
    other.get(new MenuServlet(), "setstate_id1", "");
    String html = menu("autorefresh", "");
    // Page 5 has no image, so it refuses the status and stays at 0.
    assertTrue(html.contains("<tr id=\"item_4\" class=\"stat1\">") && html.contains("<tr id=\"item_5\" class=\"stat0 empty\">"), html);
    assertEquals("", menu("autorefresh", ""));
  }

  @Test
  void treeWidthChangedAnswersNothing() throws Exception
  {
    // Both a numeric and a non-numeric width are accepted and answered with nothing.
    assertEquals("", menu("treewidthchanged_320", ""));
    assertEquals("", menu("treewidthchanged_breit", ""));
  }

  @Test
  void tableSortTogglesAndSortByTakesCode() throws Exception
  {
    // Repeating a table sort reverses its direction. sortby takes a numeric code and stores it as
    // the topic's sort.
    assertEquals("5 2 3 6 7 4 8 1", DemoSession.order(menu("tablesort_items-sortByName", "")));
    assertEquals("1 8 4 7 6 3 2 5", DemoSession.order(menu("tablesort_items-sortByName", "")));
    assertEquals("1 2 3 4 5 6 7 8", DemoSession.order(menu("tablesort_items-sortByPage", "")));
    assertEquals("8 7 6 5 4 3 2 1", DemoSession.order(menu("tablesort_items-sortByPage", "")));
    assertEquals("7 8 5 6 3 4 1 2", DemoSession.order(menu("sortby_12", "")));
    assertEquals(12, demo.ud().getTopic().getSort());
  }

  @Test
  void displayFilterAllEmptyAndStatus() throws Exception
  {
    assertEquals("5 6 7", DemoSession.order(menu("dispstate_empty", "")));
    menu("selectall", "");
    // Blank pages 5 to 7 refuse status 3, so filtering on 3 shows only the other five pages.
    menu("setstate_id3", "");
    assertEquals("1 2 3 4 8", DemoSession.order(menu("dispstate_id3", "")));
    assertEquals("", DemoSession.order(menu("dispstate_id1", "")));
    assertEquals("1 2 3 4 5 6 7 8", DemoSession.order(menu("dispstate_all", "")));
  }

  @Test
  void actionRunsOnSelectedPagesAndShowsList() throws Exception
  {
    menu("selectall", "");
    assertEquals("1 2 3 4 5 6 7 8", DemoSession.order(menu("action_print", "")));
  }

  @Test
  void setStateOnSelectedPagesThatAllowItIsCommitted() throws Exception
  {
    menu("selectall", "");
    String html = menu("setstate_id2", "");
    // Page 1 takes status 2 and is marked modified, while blank page 5 keeps 0.
    assertTrue(html.contains("<tr id=\"item_1\" class=\"stat2 modified\"><td><input type=\"checkbox\" name=\"select_1\" checked>1</td><td>Titel</td><td>A1</td><td>Korrektur nötig</td>"), html);
    assertTrue(html.contains("<tr id=\"item_5\" class=\"stat0 empty\">"), html);
    // The server reports the new status, which shows the change was committed.
    assertEquals(2, demo.ud().getClient().requestItemStatus("demo", 8));
    assertEquals(0, demo.ud().getClient().requestItemStatus("demo", 5));
    // A negative status queues a mail for the page.
    assertTrue(demo.ud().getTopic().findItem(8).isMailingNeeded());
  }

  @Test
  void selectAllAndNone() throws Exception
  {
    // Splitting on " checked>" gives one more piece than there are checked boxes.
    assertEquals(8, menu("selectall", "").split(" checked>").length - 1);
    assertFalse(menu("selectnone", "").contains("checked"));
  }

  @Test
  void sendStateMailsNegativeStatus() throws Exception
  {
    menu("selectall", "");
    menu("setstate_id3", "");
    assertEquals("1 2 3 4 5 6 7 8", DemoSession.order(menu("sendstate", "")));
    // Sending the status clears the mail flag on every page.
    for (ANitemObject item : demo.ud().getTopic().getTopicItems()) assertFalse(item.isMailingNeeded());
  }

  @Test
  void uploadNoActionAndSessionTimeout() throws Exception
  {
    assertEquals("redirect-to:upload.jsp", menu("upload", ""));
    assertEquals("", menu("unknown", ""));
    // Without the connection, and then also without the user data, the servlet answers
    // "session-timeout".
    demo.session.removeAttribute("myConnection");
    assertEquals("session-timeout", menu("reread", ""));
    demo.session.removeAttribute("Userdata");
    assertEquals("session-timeout", menu("reread", ""));
  }

  @Test
  void withoutTopicListActionsGoHome() throws Exception
  {
    ANclients conns = (ANclients) demo.session.getAttribute("myConnection");
    // User data without a topic makes list commands redirect home, while selectall just answers
    // empty.
    demo.session.setAttribute("Userdata", new Userdata("de", conns, new String[] {"anna", "ISOcoated_v2", "1"}));
    assertEquals("redirect-to:artnet_home.jsp", menu("reread", ""));
    assertEquals("redirect-to:artnet_home.jsp", menu("listtypetext", ""));
    assertEquals("redirect-to:artnet_home.jsp", menu("listtypedoublepages", ""));
    assertEquals("", menu("selectall", ""));
  }
}
