package artnet;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.stream.Stream;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;

import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.mock.web.MockServletConfig;
import org.springframework.mock.web.MockServletContext;

/**
 * Test-Hilfe: eine Kopie der Demo-Daten des ANserver-Stand-ins, eine Session und
 * Requests an die Servlets, wie sie der Browser bzw. das Applet schickt.
 */
public class DemoSession
{
  public final Path               data;
  public final MockServletContext context = new MockServletContext();
  public final MockHttpSession    session;

  public DemoSession(Path tmp) throws IOException
  {
    this(tmp, new MockHttpSession());
    try (Stream<Path> files = Files.walk(Paths.get("stubs/data")))
    {
      for (Path p : (Iterable<Path>) files::iterator)
      {
        Path target = tmp.resolve(Paths.get("stubs/data").relativize(p).toString());
        if (Files.isDirectory(p)) Files.createDirectories(target); else Files.copy(p, target);
      }
    }
  }

  // eine weitere Session auf denselben Daten
  public DemoSession(Path data, MockHttpSession session)
  {
    this.data    = data;
    this.session = session;
    context.addInitParameter("anserver", data.toString());
  }

  public Userdata ud()
  {
    return (Userdata) session.getAttribute("Userdata");
  }

  // IDs der Seiten in der Reihenfolge der Liste
  public static String order(String html)
  {
    return html.replaceAll("(?s).*?id=\"item_(\\d+)\"|(?s)(?!.*id=\"item_).*", "$1 ").trim();
  }

  // Login mit user und topic (lang "de")
  public MockHttpServletResponse login(String user, String topic) throws Exception
  {
    return send(new ArtnetServlet(), "POST", "user", user, "topic", topic, "lang", "de");
  }

  // GET an ein Servlet; params: Name, Wert, Name, Wert ...
  public MockHttpServletResponse get(HttpServlet servlet, String... params) throws Exception
  {
    return send(servlet, "GET", params);
  }

  public MockHttpServletResponse send(HttpServlet servlet, String method, String... params) throws ServletException, IOException
  {
    servlet.init(new MockServletConfig(context));
    MockHttpServletRequest request = new MockHttpServletRequest(context, method, "/");
    request.setSession(session);
    for (int i = 0; i < params.length; i += 2) request.addParameter(params[i], params[i + 1]);
    MockHttpServletResponse response = new MockHttpServletResponse();
    servlet.service(request, response);
    return response;
  }
}
