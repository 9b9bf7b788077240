/*
 * Tests the login servlet. A GET forwards to the login page. A known user and topic get the page
 * list rendered in German, with all eight demo pages open. An unknown topic, an unknown user or an
 * unreachable server each give a German error page with a link back. A successful login stores the
 * user data and a connected client object in the session.
 */
package artnet;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.mock.web.MockHttpServletResponse;

class LoginTest
{
  @TempDir Path tmp;

  @Test
  void getShowsLoginPage() throws Exception
  {
    assertEquals("/index.jsp", new DemoSession(tmp).get(new ArtnetServlet()).getForwardedUrl());
  }

  @Test
  void knownUserAndTopicGetsPageList() throws Exception
  {
    DemoSession demo = new DemoSession(tmp);
    String html = demo.login("anna", "demo").getContentAsString();
    assertTrue(html.contains("<th id=\"items-sortByPage\">Seite</th>"), html);
    for (int id = 1; id <= 8; id++) assertTrue(html.contains("<tr id=\"item_" + id + "\" class=\"stat0"), html);
    assertTrue(html.contains("<td>Anzeige</td><td>B1</td><td>offen</td><td></td>"), html);
    assertEquals("demo", demo.ud().getTopic().getTopicname());
    assertTrue(((ANclients) demo.session.getAttribute("myConnection")).isConnected());
  }

  @Test
  void unknownTopicUserOrServerGetsErrorPage() throws Exception
  {
    DemoSession demo = new DemoSession(tmp);
    MockHttpServletResponse response = demo.login("anna", "nope");
    assertTrue(response.getContentAsString().contains("<p class=\"error\">Unbekanntes Topic.</p>"));
    assertTrue(response.getContentAsString().contains("<a href=\"/index.jsp\">Zurück</a>"));
    assertTrue(demo.login("nobody", "demo").getContentAsString().contains("Unbekannter Benutzer."));
    // Failed logins leave no user data in the session.
    assertNull(demo.ud());

    // A second helper over a directory that does not exist, sharing the first session, makes the
    // server unreachable.
    DemoSession noServer = new DemoSession(tmp.resolve("missing"), demo.session);
    assertTrue(noServer.login("anna", "demo").getContentAsString().contains("Der Server antwortet nicht."));
  }
}
