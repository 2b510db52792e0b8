package app.net;

public interface PacketSink
{
 /**
  * Outbound target for a PacketBuffer; send returns nothing, so the caller gets no result.
  */
 public void send(PacketBuffer packet);

 /** Ends the connection; nothing is sent through it afterwards. */
 public void close();
}
