// ============================================================================
// STAND-IN: ANserver
// ============================================================================
// Der echte ANserver (Topics, Seitenbilder und ihre Status, Benutzer, Mail) ist
// ein eigenes Serverprogramm, das hier nicht zu haben ist. Diese Klasse laeuft
// stattdessen in der Web-App; artnet.ANclient ruft sie direkt auf.
// Daten: ein Ordner (context-param "anserver") mit users.txt
// (name;letztes ICC-Profil;darf Annotationen lesen) und je Topic einem Ordner
// mit topic.txt (name;form;Bilddatei oder leer[;Annotationen, durch '|'
// getrennt]) und den PNG-Seitenbildern.
// Status liegen nur im Speicher (zu Beginn alle 0), Aktionen und Mails werden
// nur geloggt.
// ============================================================================
package anserver;

import java.awt.image.BufferedImage;
import java.awt.image.Raster;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.stream.ImageInputStream;

import org.w3c.dom.NodeList;

public class ANserver
{
  private static final Logger log = Logger.getLogger("ANserver");
  private static final Map<String, ANserver> servers = new HashMap<String, ANserver>();

  // ---- Beschreibung eines Seitenbildes ------------------------
  public record ImageInfo(String name, int width, int height, double dpiX, double dpiY,
                          String[] channels, boolean cmyk, int[] trimBox, List<String> annotations) {}

  private final File folder;
  private final Map<String, int[]> statuses = new HashMap<String, int[]>();   // je Topic

  private ANserver(File folder)
  {
    this.folder = folder;
  }

  // ------------------------------------------------------------
  // connect: ein Server je Datenordner, null wenn es ihn nicht gibt
  // ------------------------------------------------------------
  public static synchronized ANserver connect(String address)
  {
    File dir = new File(address == null ? "" : address).getAbsoluteFile();
    if (!dir.isDirectory()) return null;
    return servers.computeIfAbsent(dir.getPath(), k -> new ANserver(dir));
  }

  // ------------------------------------------------------------
  // loadUser: {name, letztes ICC-Profil, darf Annotationen lesen} oder null
  // ------------------------------------------------------------
  public String[] loadUser(String name) throws IOException
  {
    for (String[] user : readTable(new File(folder, "users.txt")))
    {
      if (user[0].equals(name)) return user;
    }
    return null;
  }

  // ------------------------------------------------------------
  // loadTopic: je Seite {name, form, Bilddatei, Datum}; null fuer unbekanntes Topic
  // ------------------------------------------------------------
  public synchronized List<String[]> loadTopic(String topic) throws IOException
  {
    File file = new File(topicFolder(topic), "topic.txt");
    if (!file.isFile()) return null;
    List<String[]> pages = new ArrayList<String[]>();
    SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    for (String[] page : readTable(file))
    {
      File image = imageFile(topic, page);
      String date = (image == null) ? "" : fmt.format(new Date(image.lastModified()));
      pages.add(new String[] {page[0], page[1], page.length > 2 ? page[2] : "", date});
    }
    statuses.computeIfAbsent(topic, k -> new int[pages.size()]);
    return pages;
  }

  // ---- Status einer Seite (IDs ab 1), -1 fuer keine Seite ------
  public synchronized int readStatus(String topic, int id)
  {
    int[] status = statuses.get(topic);
    return (id < 1 || id > status.length) ? -1 : status[id - 1];
  }

  public synchronized void writeStatus(String topic, int id, int status)
  {
    log.info("ANserver: " + topic + " page " + id + " status " + status);
    statuses.get(topic)[id - 1] = status;
  }

  // ---- Aktionen und Mail werden nur geloggt --------------------
  public void runAction(String topic, String action, List<Integer> ids)
  {
    log.info("ANserver: action '" + action + "' on " + topic + " pages " + ids);
  }

  public void mail(String topic, List<Integer> ids)
  {
    log.info("ANserver: mail about " + topic + " pages " + ids);
  }

  // ------------------------------------------------------------
  // describeImage: Beschreibung aus der Bilddatei und die Annotationen
  // der Seite aus topic.txt, null ohne Bild
  // ------------------------------------------------------------
  public ImageInfo describeImage(String topic, int id) throws IOException
  {
    String[] page = pageRow(topic, id);
    File file = imageFile(topic, page);
    if (file == null) return null;
    List<String> annotations = (page.length > 3 && !page[3].isEmpty())
                               ? List.of(page[3].split("\\|")) : new ArrayList<String>();
    try (ImageInputStream in = ImageIO.createImageInputStream(file))
    {
      ImageReader reader = ImageIO.getImageReaders(in).next();
      reader.setInput(in);
      IIOImage iio = reader.readAll(0, null);
      BufferedImage img = (BufferedImage) iio.getRenderedImage();
      // Aufloesung aus den Metadaten (mm je Pixel), sonst 72 dpi
      double dpiX = 72, dpiY = 72;
      IIOMetadataNode root = (IIOMetadataNode) iio.getMetadata().getAsTree("javax_imageio_1.0");
      NodeList hs = root.getElementsByTagName("HorizontalPixelSize");
      NodeList vs = root.getElementsByTagName("VerticalPixelSize");
      if (hs.getLength() > 0) dpiX = 25.4 / Double.parseDouble(((IIOMetadataNode) hs.item(0)).getAttribute("value"));
      if (vs.getLength() > 0) dpiY = 25.4 / Double.parseDouble(((IIOMetadataNode) vs.item(0)).getAttribute("value"));
      java.awt.color.ColorSpace cs = img.getColorModel().getColorSpace();
      int bands = img.getRaster().getNumBands();
      String[] channels = new String[bands];
      for (int i = 0; i < bands; i++) channels[i] = (i < cs.getNumComponents()) ? cs.getName(i) : "Alpha";
      return new ImageInfo(file.getName(), img.getWidth(), img.getHeight(), dpiX, dpiY, channels,
                           cs.getType() == java.awt.color.ColorSpace.TYPE_CMYK,
                           new int[] {0, 0, img.getWidth(), img.getHeight()}, annotations);
    }
  }

  // ------------------------------------------------------------
  // pixelColor: Mittel jedes Kanals ueber die Pixel im Radius um (x, y)
  // ------------------------------------------------------------
  public int[] pixelColor(String topic, int id, int x, int y, int radius) throws IOException
  {
    File file = imageFile(topic, pageRow(topic, id));
    if (file == null) return null;
    Raster raster = ImageIO.read(file).getRaster();
    long[] sum = new long[raster.getNumBands()];
    int n = 0;
    for (int py = Math.max(0, y - radius); py <= Math.min(raster.getHeight() - 1, y + radius); py++)
    {
      for (int px = Math.max(0, x - radius); px <= Math.min(raster.getWidth() - 1, x + radius); px++)
      {
        if ((px - x) * (px - x) + (py - y) * (py - y) > radius * radius) continue;
        for (int b = 0; b < sum.length; b++) sum[b] += raster.getSample(px, py, b);
        n++;
      }
    }
    int[] mean = new int[sum.length];
    for (int b = 0; b < sum.length; b++) mean[b] = (n == 0) ? 0 : (int) Math.round((double) sum[b] / n);
    return mean;
  }

  // ---- Hilfen --------------------------------------------------
  private File topicFolder(String topic)
  {
    return new File(folder, topic);
  }

  private File imageFile(String topic, String[] page)
  {
    return (page != null && page.length > 2 && !page[2].isEmpty()) ? new File(topicFolder(topic), page[2]) : null;
  }

  private String[] pageRow(String topic, int id) throws IOException
  {
    List<String[]> pages = readTable(new File(topicFolder(topic), "topic.txt"));
    return (id < 1 || id > pages.size()) ? null : pages.get(id - 1);
  }

  private static List<String[]> readTable(File file) throws IOException
  {
    List<String[]> rows = new ArrayList<String[]>();
    for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8))
    {
      if (!line.trim().isEmpty()) rows.add(line.split(";", -1));
    }
    return rows;
  }
}
