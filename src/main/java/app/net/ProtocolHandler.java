/*
 * Declares one callback per kind of server event, and each callback receives values that are
 * already parsed. These values are strings, byte status or page codes, integer ids and Vectors of
 * entries. Player and chat data arrive as AnimationState and BossLabel objects from the ui
 * package. An implementer reacts to each event separately, and none of the methods returns a
 * value.
 */
package app.net;

import app.ui.AnimationState;
import app.ui.BossLabel;

public interface ProtocolHandler
{
 public void onDisconnected();

 public void onConnectionLost();

 public void onLoginSuccess();

 public void onServerNotice();

 /**
  * The Vector parameters here and below are raw, so the compiler does not check their element
  * types.
  */
 public void onTeamList(java.util.Vector teams);

 public void onActivationInfo(String smsText, boolean active, String smsNumber, String prompt);

 public void onNotice(String message);

 public void onUpdateAvailable(String message, String downloadUrl);

 public void onPlayerAlert(int code, AnimationState player);

 public void onAccountMessage(String message, String text, byte view);

 public void onChatMessage(BossLabel message);

 public void onSearchResult(java.util.Vector players);

 public void onRanking(byte mode, byte page, java.util.Vector players, String title);

 public void onApplicants(byte page, java.util.Vector applicants);

 public void onInfoMessage(String message);

 public void onTeamMembers(byte page, java.util.Vector members);

 public void onSmsRequest(String smsText, String smsNumber, String prompt);

 public void onRequestResult(byte status);

 public void onNotification(String message);

 public void onServerMessage(String message);

 public void onErrorMessage(String message);

 /**
  * A single call delivers the host id, bet, player list and map byte.
  */
 public void onJoinGameSuccess(int hostId, int bet, java.util.Vector players, byte map);

 public void onItemList(java.util.Vector items);

 public void onPlayerLeft(int playerId, String message);

 public void onPlayerReady(int playerId, boolean ready);

 public void onActionResult(byte status);

 public void onChat(String message, int playerId);

 public void onCountdown(int coin, byte seconds);
}
