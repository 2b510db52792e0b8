package app.net;

import app.ui.AnimationState;
import app.ui.BossLabel;

/**
 * Implementations receive one callback per message kind. Byte parameters carry Java's signed
 * range, -128 to 127, so values above 127 arrive negative.
 */
public interface ProtocolHandler
{
 /**
  * The four no-argument methods come first, and their relative order is not fixed here.
  */
 public void onDisconnected();

 public void flush();

 public void onLoginSuccess();

 public void onServerNotice();

 public void onTeamList(java.util.Vector paramVector);

 public void onActivationInfo(String paramString1, boolean paramBoolean, String paramString2, String paramString3);

 public void onNotice(String paramString);

 public void onUpdateAvailable(String paramString1, String paramString2);

 public void onPlayerAlert(int paramInt, AnimationState paramAnimationState);

 public void onAccountMessage(String paramString1, String paramString2, byte paramByte);

 public void onChatMessage(BossLabel paramBossLabel);

 public void onSearchResult(java.util.Vector paramVector);

 public void onRoomList(byte paramByte1, byte paramByte2, java.util.Vector paramVector, String paramString);

 public void onHostList(byte paramByte, java.util.Vector paramVector);

 public void onInfoMessage(String paramString);

 public void onTableList(byte paramByte, java.util.Vector paramVector);

 public void onSmsRequest(String paramString1, String paramString2, String paramString3);

 public void onRequestResult(byte paramByte);

 public void onNotification(String paramString);

 public void onServerMessage(String paramString);

 public void onErrorMessage(String paramString);

 public void onJoinGameSuccess(int paramInt1, int paramInt2, java.util.Vector paramVector, byte paramByte);

 public void onItemList(java.util.Vector paramVector);

 public void onPlayerLeft(int paramInt, String paramString);

 public void onPlayerReady(int paramInt, boolean paramBoolean);

 public void onActionResult(byte paramByte);

 public void onChat(String paramString, int paramInt);

 public void onCountdown(int paramInt, byte paramByte);
}
