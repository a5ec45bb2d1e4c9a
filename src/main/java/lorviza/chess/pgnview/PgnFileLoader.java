/*
 * Fetches a PGN file from a URL on a thread of its own, unpacks it when a method is set, decodes
 * it as ISO-8859-1 and hands the text to the parent viewer on the AWT event thread. setURL or
 * setURLAndMethod must be called before startThread. run stores the Last-Modified time, and
 * existsNewer later compares a fresh connection's time against it to decide whether a reload is
 * due. Progress reaches the parent as a fraction while the file is read. A failure is printed and,
 * unless the parent always retries, stops the parent's thread.
 */
package lorviza.chess.pgnview;

import java.awt.EventQueue;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.zip.GZIPInputStream;
import java.util.zip.ZipInputStream;

/**
 * Loads a PGN file for PgnView in a thread of its own, plain or compressed
 * (method 0 = ZIP archive holding the file as its first entry, 1 = gzip).
 */
public class PgnFileLoader implements Runnable {
  private PgnView parent;
  private URL m_url;
  /**
   * -1 leaves the data as plain text, because run unpacks only for method 0 or 1.
   */
  private int m_iMethod = -1;
  private Thread loadThread = null;
  private long m_lLastModified = 0;

  public PgnFileLoader(PgnView parent) {
    this.parent = parent;
  }

  public void setURL(URL url) {
    setURLAndMethod(url, -1);
  }

  public void setURLAndMethod(URL url, int method) {
    m_url = url;
    m_iMethod = method;
  }

  public void startThread() {
    loadThread = new Thread(this, "PgnFileLoader");
    loadThread.start();
  }

  public Thread getLoadThread() {
    return loadThread;
  }

  public long getLastModified() {
    return m_lLastModified;
  }

  public boolean existsNewer() {
    try {
      // Any error, such as an unreachable URL, counts as not newer. A source without a date gives
      // 0, which is not above the stored value.
      return m_url.openConnection().getLastModified() > m_lLastModified;
    } catch (Exception e) {
      return false;
    }
  }

  public void run() {
    try {
      URLConnection u = m_url.openConnection();
      u.setUseCaches(false);
      m_lLastModified = u.getLastModified();
      // getContentLength gives -1 when the length is unknown; readAll then reports -1 instead of a
      // fraction.
      int iLength = u.getContentLength();
      byte[] data = readAll(u.getInputStream(), iLength);
      parent.setBytesDownloaded(1.0);
      if (m_iMethod == 0) {
        ZipInputStream zis = new ZipInputStream(new ByteArrayInputStream(data));
        zis.getNextEntry();
        data = readAll(zis, 0);
      } else if (m_iMethod == 1)
        data = readAll(new GZIPInputStream(new ByteArrayInputStream(data)), 0);
      final String text = new String(data, "ISO-8859-1");
      EventQueue.invokeAndWait(new Runnable() { // on the event thread, where the moves are stepped
        public void run() {
          parent.processPgnFile(text);
        }
      });
    } catch (Exception e) {
      e.printStackTrace(System.out);
      if (!parent.getAlwaysTryToRefresh())
        parent.setThreadGoOn(false);
    } finally {
      // This is cleared in finally, so getLoadThread gives null after any load has ended, whether
      // it succeeded or failed.
      loadThread = null;
    }
  }

  // reports the progress to the parent when a length is given (0 = unpacking, no report)
  private byte[] readAll(InputStream is, int iLength) throws Exception {
    ByteArrayOutputStream bos = new ByteArrayOutputStream();
    byte[] buf = new byte[4096];
    int n;
    try {
      while ((n = is.read(buf)) > 0) {
        bos.write(buf, 0, n);
        if (iLength != 0)
          parent.setBytesDownloaded(iLength > 0 ? (double) bos.size() / iLength : -1);
      }
    } finally {
      is.close();
    }
    return bos.toByteArray();
  }
}
