package app.ui;

import java.io.InputStream;

public class AgentLoader {
   public static byte[] data;
   public static String agent;

   public AgentLoader() {
      // Any exception, including a missing resource, leaves agent empty and data unchanged.
      InputStream var5 = this.getClass().getResourceAsStream("/agent.txt");

      try {
         int var1 = var5.available();
         data = new byte[var1];
         var5.read(data);
         agent = new String(data, "UTF-8");
      } catch (Exception var4) {
         agent = "";
      }

   }
}
