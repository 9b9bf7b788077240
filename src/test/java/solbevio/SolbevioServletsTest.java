/*
 * Tests drive the solbevio servlets through a DemoSession, logged in as anna over a temporary data
 * folder, and compare the exact text or redirect each servlet answers with. Before each test,
 * login builds a fresh session, so status changes made in one test do not reach another. The
 * private helpers fill in the request parameters for topic "demo" and return the response body.
 * Tests that call setDispAsDoublePages switch the topic to spreads, which changes which item ids
 * count as neighbours and which page a pixel falls on.
 */
package solbevio;

import static org.junit.jupiter.api.Assertions.*;

import artnet.DemoSession;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockHttpSession;

class SolbevioServletsTest
{
  /**
   * JUnit creates a new empty folder for each test; DemoSession keeps its data there, and the poll
   * test appends a user to users.txt in it.
   */
  @TempDir Path tmp;
  private DemoSession demo;

  @BeforeEach
  void login() throws Exception
  {
    demo = new DemoSession(tmp);
    demo.login("anna", "demo");
  }

  /**
   * Topic is fixed to "demo"; item and newState go in as raw strings, so the tests can also send
   * values that are not numbers.
   */
  private String changeState(String item, String newState) throws Exception
  {
    return demo.get(new ChangeStateServlet(), "topic", "demo", "item", item, "newState", newState).getContentAsString();
  }

  private String anotherImage(String item, String image) throws Exception
  {
    return demo.get(new GetAnotherImageServlet(), "topic", "demo", "item", item, "image", image).getContentAsString();
  }

  /**
   * posy, radius and chans are fixed at 10, 2 and 3; width is the displayed width, which the
   * spread tests double to 80.
   */
  private String pixelColor(String item, String posx, String width) throws Exception
  {
    return demo.get(new GetPixelColorServlet(), "topic", "demo", "item", item, "posx", posx, "posy", "10",
                    "radius", "2", "width", width, "chans", "3").getContentAsString();
  }

  @Test
  void changeStateOfPageIsCommittedAndReadBack() throws Exception
  {
    // The new status has to show up in both places: in the JSON answer and in the status read back
    // through the client.
    assertEquals("{ \"imageState\": 2,\n  \"allowedStates\": [0,1,2,3]}", changeState("4", "2"));
    assertEquals(2, demo.ud().getClient().requestItemStatus("demo", 4));
    assertFalse(demo.ud().getTopic().findItem(4).isMailingNeeded());
    // leere Seite erlaubt keinen Status
    assertEquals("{ \"imageState\": 0,\n  \"allowedStates\": []}", changeState("5", "1"));
    // Each bad input gets the same plain error text instead of JSON: an item that is not a number,
    // a negative state, and an unknown topic.
    assertEquals("Error in changeState().", changeState("x", "1"));
    assertEquals("Error in changeState().", changeState("1", "-1"));
    assertEquals("Error in changeState().",
                 demo.get(new ChangeStateServlet(), "topic", "other", "item", "1", "newState", "1").getContentAsString());
  }

  @Test
  void changeStateOfSpreadSetsBothPages() throws Exception
  {
    demo.ud().getTopic().setDispAsDoublePages();
    // On a spread, setting item 2 also sets its partner page 3, as the next line shows.
    assertEquals("{ \"imageState\": 3,\n  \"allowedStates\": [0,1,2,3]}", changeState("2", "3"));
    assertEquals(3, demo.ud().getClient().requestItemStatus("demo", 3));
    assertEquals("{ \"imageState\": 0,\n  \"allowedStates\": []}", changeState("6", "3"));
  }

  @Test
  void anotherImageSkipsPagesWithoutImage() throws Exception
  {
    changeState("8", "1");
    String json = anotherImage("4", "next");
    assertTrue(json.startsWith("{ 'itemId' : '8',\n'annotations' : [],\n'imgSrcName' : 'p8.png',\n"), json);
    // The size in mm follows from the resolution in pixels per cm: 40 / 59.06 ≈ 0.677 cm = 6.77
    // mm, and 59.06 px/cm is 150 dpi.
    assertTrue(json.contains("'imgOrigSize' : { 'w': 40, 'h': 30 },\n'imgOrigSizeMM' : { 'w': 6.77, 'h': 5.08 },\n"
                             + "'imgResolution' : { 'w': 59.06, 'h': 59.06 },\n'imageChannels' : 3,\n"
                             + "'imageColors' : [\"Red\",\"Green\",\"Blue\"],\n"), json);
    assertTrue(json.contains("'imageStatus' : 1,\n'relBoxes' : {\"trim\": [0.00, 0.00, 1.00, 1.00]},\n'allowedStates' : [0,1,2,3]\n}"), json);
    // ohne pHYs: 72 dpi; ein Graukanal
    json = anotherImage("4", "previous");
    // At 72 dpi the resolution is 72 / 2.54 ≈ 28.35 px/cm.
    assertTrue(json.contains("'imageColors' : [\"Gray\"]") && json.contains("'imgResolution' : { 'w': 28.35"), json);
    assertEquals("getAnotherImage(), no next image found! (itemId=8)", anotherImage("8", "next"));
    // The unknown parameter is echoed back with '<' escaped as &lt;.
    assertEquals("getAnotherImage(), parameter 'up&lt;' is unknown", anotherImage("1", "up<"));
    assertEquals("getAnotherImage(), parameter 'itemId' is not a natural number", anotherImage("eins", "next"));
    assertEquals("getAnotherImage(): wrong Topic",
                 demo.get(new GetAnotherImageServlet(), "topic", "x", "item", "1", "image", "next").getContentAsString());
  }

  @Test
  void annotationsOnlyForUsersWhoMayReadThem() throws Exception
  {
    assertTrue(anotherImage("1", "next").startsWith("{ 'itemId' : '2',\n'annotations' : [\"Autorenfoto fehlt\",\"Seitenzahl pruefen\"],"));
    // A second session logs in as bernd, who may not read annotations, so the same page answers
    // with an empty list.
    demo = new DemoSession(tmp, new MockHttpSession());
    demo.login("bernd", "demo");
    assertTrue(anotherImage("1", "next").startsWith("{ 'itemId' : '2',\n'annotations' : [],"));
  }

  @Test
  void anotherImageWalksSpreads() throws Exception
  {
    demo.ud().getTopic().setDispAsDoublePages();
    assertTrue(anotherImage("4", "next").startsWith("{ 'itemId' : '8',"));
    assertTrue(anotherImage("8", "previous").startsWith("{ 'itemId' : '4',"));
    assertTrue(anotherImage("2", "previous").startsWith("{ 'itemId' : '1',"));
    assertEquals("getAnotherImage(): no previous double object found! (itemId=1)", anotherImage("1", "previous"));
  }

  @Test
  void pixelColorIsMeanAroundPoint() throws Exception
  {
    // p1: links rot, ab x=20 gruen; Radius 2 um (20,10): 4 von 13 Pixeln rot
    assertEquals("[78,177,0]", pixelColor("1", "20", "40"));
    assertEquals("Error in sendPixelColorRequest().", pixelColor("5", "20", "40"));
    assertEquals("Error in sendPixelColorRequest().", pixelColor("1", "-3", "40"));
    assertEquals("topic outdated", demo.get(new GetPixelColorServlet(), "topic", "x", "item", "1", "posx", "1", "posy", "1",
                                            "radius", "0", "width", "1", "chans", "1").getContentAsString());
  }

  @Test
  void pixelColorOnSpreadPicksLeftOrRightPage() throws Exception
  {
    demo.ud().getTopic().setDispAsDoublePages();
    // On an 80 px wide spread, x=10 lands on the left page and x=45 on the right page; item 4
    // yields four channels.
    assertEquals("[0,0,0]", pixelColor("1", "10", "80"));
    assertEquals("[255,0,0]", pixelColor("1", "45", "80"));
    assertEquals("[0,0,255,255]", pixelColor("4", "10", "80"));
    assertEquals("[0,0,0]", pixelColor("4", "45", "80"));
  }

  @Test
  void pollAnswersNewTimestampAtOnceAndSameTimestampWithTimeout() throws Exception
  {
    String answer = demo.get(new PollServlet(), "icctimestamp", "0").getContentAsString();
    String stamp = demo.ud().getSolbevio().getIccTimestamp();
    // A client stamp of 0 differs from the current one, so the poll answers at once with the stamp
    // and the profile names.
    assertEquals("['" + stamp + "','ISOcoated_v2','','ISOcoated_v2']", answer);
    long start = System.currentTimeMillis();
    assertEquals("", demo.get(new PollServlet(), "icctimestamp", stamp).getContentAsString());
    // An unchanged stamp gives an empty answer, but only after a wait of at least 3.5 s.
    assertTrue(System.currentTimeMillis() - start >= 3500);
    assertTrue(demo.get(new PollServlet()).getContentAsString().contains("Error in sendPoll()."));
    demo.session.removeAttribute("myConnection");
    // Without the "myConnection" attribute the poll redirects to the login page instead of
    // answering.
    assertEquals("../artnet", demo.get(new PollServlet(), "icctimestamp", "0").getRedirectedUrl());
    // Hochkomma im Profilnamen bleibt im Wert
    Files.writeString(tmp.resolve("users.txt"), "carla;ISO 'coated';1\n", StandardOpenOption.APPEND);
    DemoSession carla = new DemoSession(tmp, new MockHttpSession());
    carla.login("carla", "demo");
    assertTrue(carla.get(new PollServlet(), "icctimestamp", "0").getContentAsString()
                    .endsWith(",'ISO \\'coated\\'','','ISO \\'coated\\'']"));
  }

  @Test
  void appletMessagesInUsersLanguage() throws Exception
  {
    MockHttpServletResponse response = demo.get(new GetAppletMessagesServlet());
    assertEquals("{\"next\":\"Nächste Seite\",\"previous\":\"Vorherige Seite\",\"status0\":\"offen\",\"status1\":\"freigegeben\","
                 + "\"status2\":\"Korrektur nötig\",\"status3\":\"abgelehnt\"}", response.getContentAsString());
    demo.session.removeAttribute("Userdata");
    // Once "Userdata" is gone from the session, the messages servlet writes nothing.
    assertEquals("", demo.get(new GetAppletMessagesServlet()).getContentAsString());
  }
}
