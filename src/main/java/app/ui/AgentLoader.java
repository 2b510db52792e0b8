/*
 * Each new instance reads the /agent.txt resource as UTF-8 into shared static fields.
 */
package app.ui;

import java.io.InputStream;

public class AgentLoader {
   public static byte[] data;
   public static String agent;

   public AgentLoader() {
      try (InputStream in = this.getClass().getResourceAsStream("/agent.txt")) {
         data = in.readAllBytes();
         agent = new String(data, "UTF-8");
      } catch (Exception e) {
         // On any failure, data keeps its old value.
         agent = "";
      }

   }
}
