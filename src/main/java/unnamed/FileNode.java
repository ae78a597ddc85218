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

   public FileNode(String var1, FileNode var2) {
      if (var1 != null) {
         this.path = var1;
         this.parent = var2;
         if (var1.endsWith("/")) {
            this.isDirectory = true;
            String var4 = var1.substring(0, var1.length() - 1);
            this.name = var4.substring(var4.lastIndexOf(47) + 1) + "/";
         } else {
            this.name = var1.substring(var1.lastIndexOf(47) + 1);
         }
      }
   }

   public final void loadChildren() {
      FileConnection var1 = null;
      try {
         var1 = (FileConnection)Connector.open(this.path);
         if (this.isDirectory) {
            Enumeration var2 = var1.list();

            // only image files and sub-directories are kept
            while(var2.hasMoreElements()) {
               String var3;
               if ((var3 = this.path + (String)var2.nextElement()).toLowerCase().endsWith(".png") || var3.toLowerCase().endsWith(".jpg") || var3.toLowerCase().endsWith(".jpeg") || var3.endsWith("/")) {
                  this.children.addElement(new FileNode(var3, this));
               }
            }
         }

         return;
      } catch (IOException var4) {
         var4.printStackTrace();
      } catch (SecurityException var5) {
         var5.printStackTrace();
      } catch (Exception var6) {
         var6.printStackTrace();
      } finally {
         try {
            if (var1 != null) var1.close();
         } catch (IOException var7) {
         }
      }

   }
}
