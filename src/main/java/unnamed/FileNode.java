/*
 * Represents one entry of a file tree reached through the optional file connection API. The
 * constructor derives the display name and the directory flag from the path, and loadChildren
 * lists a directory's entries into child nodes that link back to it.
 */
package unnamed;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

public final class FileNode {
   public String name;
   public String path;
   public boolean isDirectory;
   public Vector children = new Vector();
   public FileNode parent;

   public FileNode(String path, FileNode parent) {
      if (path != null) {
         this.path = path;
         this.parent = parent;
         // A trailing slash marks a directory, and its name keeps the slash, so a/b/c/ gives c/
         // while a/b/x.png gives x.png.
         if (path.endsWith("/")) {
            this.isDirectory = true;
            String dirPath = path.substring(0, path.length() - 1);
            this.name = dirPath.substring(dirPath.lastIndexOf('/') + 1) + "/";
         } else {
            this.name = path.substring(path.lastIndexOf('/') + 1);
         }
      }
   }

   public final void loadChildren() {
      FileConnection connection = null;
      try {
         connection = (FileConnection)Connector.open(this.path);
         if (this.isDirectory) {
            Enumeration entries = connection.list();

            // only image files and sub-directories are kept
            while(entries.hasMoreElements()) {
               String childPath;
               // Entry names are relative, so each is appended to this directory's path; the
               // extension test ignores case.
               if ((childPath = this.path + entries.nextElement()).toLowerCase().endsWith(".png") || childPath.toLowerCase().endsWith(".jpg") || childPath.toLowerCase().endsWith(".jpeg") || childPath.endsWith("/")) {
                  this.children.addElement(new FileNode(childPath, this));
               }
            }
         }

         // The finally block still closes the connection after this return; exceptions are only
         // printed, leaving children as filled so far.
         return;
      } catch (IOException e) {
         e.printStackTrace();
      } catch (SecurityException e) {
         e.printStackTrace();
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         try {
            if (connection != null) connection.close();
         } catch (IOException e) {
         }
      }

   }
}
