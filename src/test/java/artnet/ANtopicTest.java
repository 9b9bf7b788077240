/*
 * Tests topic behaviour on a fresh copy of the demo data for each test: sort codes, the display
 * filter, how pages pair into spreads at both ends of a topic, and how form action names match,
 * including patterns that end in a star. Each test logs in through DemoSession and then works on
 * the topic object kept in the session. Selection, status, filter and double-page mode set by one
 * call therefore carry into the next call within the same test.
 */
package artnet;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.mock.web.MockHttpServletRequest;

import objects.ANdoubleObject;

class ANtopicTest
{
  /**
   * JUnit makes a new directory for each test and copyData fills it beforehand, so no test sees
   * another's changes.
   */
  @TempDir Path tmp;
  private DemoSession demo;

  @BeforeEach
  void copyData() throws Exception
  {
    demo = new DemoSession(tmp);
  }

  private ANtopic login(String topic) throws Exception
  {
    demo.login("anna", topic);
    return demo.ud().getTopic();
  }

  @Test
  void sortCodesOrderByColumnUpAndDown() throws Exception
  {
    // Bild von Seite 2 am neuesten, von Seite 1 am aeltesten
    for (int p : new int[] {1, 3, 4, 8, 2})
    {
      // Page 2 gets the largest modification time, and pages 1, 3, 4 and 8 get p times 10^12 ms.
      // By file date, page 1 is oldest and page 2 newest.
      Files.setLastModifiedTime(tmp.resolve("demo/p" + p + ".png"), FileTime.fromMillis(p == 2 ? 9_000_000_000_000L : p * 1_000_000_000_000L));
    }
    ANtopic topic = login("demo");
    topic.selectAll(null, true);
    // Every page is set to status 1, then page 3 alone to 3, so a sort by status has a page to set
    // apart.
    topic.setStatusForAll("1");
    topic.findItem(3).setStatusValue(3);
    // Each pair holds a sort code and the page order expected in the rendered list. Codes 1 and 2
    // list the pages by number, upward and downward.
    String[][] expected = {
      {"1", "1 2 3 4 5 6 7 8"}, {"2", "8 7 6 5 4 3 2 1"},
      {"5", "5 2 3 6 7 4 8 1"}, {"6", "1 8 4 7 6 3 2 5"},
      {"7", "1 2 3 4 5 6 7 8"}, {"12", "7 8 5 6 3 4 1 2"},
      {"0", "5 6 7 1 2 4 8 3"}, {"8", "3 1 2 4 8 5 6 7"},
      {"3", "5 6 7 1 3 4 8 2"}, {"4", "2 8 4 3 1 5 6 7"}};
    for (String[] e : expected) assertEquals(e[1], DemoSession.order(topic.newsort(e[0])), "sort " + e[0]);
    // intsort turns a number into its decimal string.
    assertEquals("3", ANtopic.intsort(3));
  }

  @Test
  void displayFilterEmptyMeansPagesWithoutImage() throws Exception
  {
    ANtopic topic = login("demo");
    assertEquals("5 6 7", DemoSession.order(topic.setDisplayFilter("Empty")));
    // No demo page starts with status 2, so filtering on it leaves the list empty.
    assertEquals("", DemoSession.order(topic.setDisplayFilter("2")));
    topic.setDispAsDoublePages();
    // Doppelseiten mit einer leeren Seite werden ganz gezeigt
    assertEquals("4 5 6 7", DemoSession.order(topic.setDisplayFilter("Empty")));
  }

  @Test
  void spreadsAtBothEndsOfTopic() throws Exception
  {
    Files.createDirectories(tmp.resolve("odd"));
    // Three lines with fields separated by semicolons. Only the first line has a third field.
    Files.writeString(tmp.resolve("odd/topic.txt"), "Eins;A;p.png\nZwei;A;\nDrei;A;\n");
    ANtopic odd = login("odd");
    // Page 1 stands alone on the right of the first spread, so pages 2 and 3 share the next one.
    // That spread has no valid page because neither page has an image.
    ANdoubleObject first = odd.findDoubleItem(1);
    assertNull(first.leftItem());
    assertEquals(1, first.rightItem().getCount());
    assertEquals(2, odd.findNextDoubleItem(1).getCount());
    assertEquals(3, odd.findDoubleItem(3).rightItem().getCount());
    assertNull(odd.findNextDoubleItem(3));
    assertNull(odd.findPreviousDoubleItem(1));
    assertFalse(odd.findDoubleItem(2).areValidPages());

    ANtopic demo = login("demo");
    // In the eight-page demo topic, page 8 is a left page with nothing on its right, and the
    // spread before it starts at 6.
    ANdoubleObject last = demo.findDoubleItem(8);
    assertEquals(8, last.getCount());
    assertNull(last.rightItem());
    assertEquals(6, demo.findPreviousDoubleItem(8).getCount());
    assertNull(demo.getTopicItems().findNextItem(8));
    assertNull(demo.getTopicItems().findPreviousItem(1));
  }

  @Test
  void formActionsMatchNamesAndStarPatterns()
  {
    ANformActions actions = new ANformActions();
    actions.register("dispstate_all", 71);
    actions.register("dispstate_id*", 73);
    actions.register("sortby_*", 77);
    MockHttpServletRequest request = new MockHttpServletRequest();
    request.addParameter("sortby_12", "");
    request.addParameter("dispstate_id3", "");
    ANformAction action = actions.findAction(request, true);
    assertEquals(73, action.id());
    assertEquals("dispstate_id3", action.name());
    assertEquals("3", action.value());
    assertEquals("12", actions.findAction(new MockHttpServletRequest() {{ addParameter("sortby_12", ""); }}, false).value());
    assertNull(actions.findAction(new MockHttpServletRequest() {{ addParameter("dispstate_allx", ""); }}, false));
  }
}
