/*
 * Wraps JSR-75 FileConnection calls for measuring, reading and creating files by URL, and each
 * call closes its connection in a finally block. The same class also serves as a record of fields
 * (name, size, user, nick, title, location, avatar), whose display strings are derived by
 * updateDisplayNames.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Image;

// JSR-75 file helpers; an instance is one private message record (<msg> of msg.php act=1).
public final class FileUtil {
    public long size;
    public String name;
    public int userType;
    public String id;
    public String rawNick;
    public String rawTitle;
    public String displayNick;
    public String displayTitle;
    public String location;
    public String extra;
    public Image avatar;

    /**
     * A null nick shows as empty, and an empty or null title falls back to the nick.
     */
    public final void updateDisplayNames() {
        displayNick = rawNick != null ? rawNick : "";
        displayTitle = rawTitle != null && rawTitle.length() > 0 ? rawTitle : displayNick;
    }

    // size of the file in bytes, -1 when it cannot be read
    public static int fileSize(String url) {
        FileConnection fc = null;
        try {
            fc = (FileConnection) Connector.open(url, Connector.READ);
            return fc.exists() ? (int) fc.fileSize() : -1;
        } catch (Exception e) {
            return -1;
        } finally {
            close(fc);
        }
    }

    /**
     * Returns null for a missing path or a directory. Read errors propagate as IOException, and
     * the stream and connection are closed either way.
     */
    public static byte[] readFile(String url) throws IOException {
        FileConnection fc = null;
        InputStream in = null;
        try {
            fc = (FileConnection) Connector.open(url, Connector.READ);
            if (!fc.exists() || fc.isDirectory()) {
                return null;
            }
            in = fc.openInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            int n;
            // Copies 1 KB at a time until read returns -1 or 0.
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        } finally {
            if (in != null) {
                in.close();
            }
            close(fc);
        }
    }

    // 0 cannot save here, 1 saved, 2 write failed, 3 file exists, 4 no permission
    public static int writeFile(String url, byte[] data) {
        // Null arguments return 0 before any connection is opened.
        if (url == null || data == null) {
            return 0;
        }
        FileConnection fc = null;
        try {
            // A SecurityException while opening means no permission (4); any other failure means
            // the location cannot be used (0).
            fc = (FileConnection) Connector.open(url, Connector.READ_WRITE);
        } catch (SecurityException e) {
            return 4;
        } catch (Exception e) {
            return 0;
        }
        OutputStream out = null;
        try {
            // Never overwrites: an existing file returns 3 and is left untouched.
            if (fc.exists()) {
                return 3;
            }
            // A failure while creating or writing returns 2, or 4 for a security refusal, and the
            // finally block still closes the stream and the connection.
            fc.create();
            out = fc.openOutputStream();
            out.write(data);
            out.flush();
            return 1;
        } catch (SecurityException e) {
            return 4;
        } catch (Exception e) {
            return 2;
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
            }
            close(fc);
        }
    }

    /**
     * Closes quietly, ignoring null and any close error.
     */
    private static void close(FileConnection fc) {
        try {
            if (fc != null) {
                fc.close();
            }
        } catch (IOException e) {
        }
    }
}
