/*
 * Stand-in for the applet host (a browser or appletviewer), which does not run here.
 * AppletViewer <page.html> reads the page's first <applet> tag (code, width, height)
 * and its <param name=... value=...> tags, puts that applet into a Frame of that size,
 * shows it, then calls init() and start(); as in a browser, the applet itself shows
 * once init() is done. Images come from the Toolkit; the status
 * line and showDocument are printed to standard output, nothing is opened.
 * Closing the window calls stop() and destroy() and ends the program.
 */
import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AppletViewer implements AppletStub, AppletContext {
    public Applet applet;
    public Frame frame;
    private Hashtable params = new Hashtable();
    private URL page;

    public AppletViewer(String file) throws Exception {
        page = new File(file).getAbsoluteFile().toURI().toURL();
        String html = new String(Files.readAllBytes(new File(file).toPath()), "ISO-8859-1");
        Matcher tag = Pattern.compile("<applet([^>]*)>(.*?)</applet>", Pattern.CASE_INSENSITIVE | Pattern.DOTALL).matcher(html);
        if (!tag.find())
            throw new IllegalArgumentException("no <applet> tag in " + file);
        Matcher param = Pattern.compile("<param\\s+name\\s*=\\s*\"([^\"]*)\"\\s+value\\s*=\\s*\"([^\"]*)\"", Pattern.CASE_INSENSITIVE).matcher(tag.group(2));
        while (param.find())
            params.put(param.group(1).toLowerCase(), param.group(2));

        String code = attribute(tag.group(1), "code").replaceAll("\\.class$", "");
        applet = (Applet) Class.forName(code).getDeclaredConstructor().newInstance();
        applet.setStub(this);
        frame = new Frame(code);
        frame.add(applet, "Center");
        applet.setVisible(false);
        frame.addNotify();
        Insets in = frame.getInsets();
        int width = Integer.parseInt(attribute(tag.group(1), "width"));
        int height = Integer.parseInt(attribute(tag.group(1), "height"));
        frame.setSize(width + in.left + in.right, height + in.top + in.bottom);
        frame.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                applet.stop();
                applet.destroy();
                System.exit(0);
            }
        });
        frame.setVisible(true);
        applet.setSize(width, height);
        applet.init();
        applet.setVisible(true);
        frame.validate();
        applet.start();
    }

    private static String attribute(String attributes, String name) {
        Matcher m = Pattern.compile("\\b" + name + "\\s*=\\s*\"?([^\"\\s>]*)", Pattern.CASE_INSENSITIVE).matcher(attributes);
        if (!m.find())
            throw new IllegalArgumentException("the <applet> tag has no " + name);
        return m.group(1);
    }

    public static void main(String[] args) throws Exception {
        new AppletViewer(args[0]);
    }

    // AppletStub
    public boolean isActive() {
        return true;
    }

    public URL getDocumentBase() {
        return page;
    }

    public URL getCodeBase() {
        try {
            return new URL(page, ".");
        } catch (Exception e) {
            return page;
        }
    }

    public String getParameter(String name) {
        return (String) params.get(name.toLowerCase());
    }

    public AppletContext getAppletContext() {
        return this;
    }

    public void appletResize(int width, int height) {
    }

    // AppletContext
    public AudioClip getAudioClip(URL url) {
        return null;
    }

    public Image getImage(URL url) {
        return Toolkit.getDefaultToolkit().getImage(url);
    }

    public Applet getApplet(String name) {
        return null;
    }

    public Enumeration getApplets() {
        return new Vector().elements();
    }

    public void showDocument(URL url) {
        showDocument(url, "_self");
    }

    public void showDocument(URL url, String target) {
        System.out.println("showDocument: " + url + " " + target);
    }

    public void showStatus(String status) {
        System.out.println("status: " + status);
    }

    public void setStream(String key, InputStream stream) {
    }

    public InputStream getStream(String key) {
        return null;
    }

    public Iterator getStreamKeys() {
        return null;
    }
}
