/*
 * Declares a packet receiver with start, stop and close calls.
 */
package app.net;

public interface Listener
{
 public void start();

 public void accept(PacketBuffer packet);

 public void stop();

 public void close();
}
