package app.net;

public interface PacketSink
{
 /**
  * Outbound target for a PacketBuffer; send returns nothing, so the caller gets no result.
  */
 public void send(PacketBuffer paramPacketBuffer);
}
