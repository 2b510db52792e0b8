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
 public void reset();

 public void flush();

 public void dispose();

 public void clear();

 public void onVectorA(java.util.Vector paramVector);

 public void onFourFields(String paramString1, boolean paramBoolean, String paramString2, String paramString3);

 public void onStringC(String paramString);

 public void onPairD(String paramString1, String paramString2);

 public void onResponseE(int paramInt, AnimationState paramAnimationState);

 public void onTypedF(String paramString1, String paramString2, byte paramByte);

 public void onMessageG(BossLabel paramBossLabel);

 public void onVectorI(java.util.Vector paramVector);

 public void onBytesJ(byte paramByte1, byte paramByte2, java.util.Vector paramVector, String paramString);

 public void onByteVectorK(byte paramByte, java.util.Vector paramVector);

 public void onStringL(String paramString);

 public void onByteVectorM(byte paramByte, java.util.Vector paramVector);

 public void onTripleN(String paramString1, String paramString2, String paramString3);

 public void onByteP(byte paramByte);

 public void onStringQ(String paramString);

 public void onStringR(String paramString);

 public void onStringS(String paramString);

 public void onIntsT(int paramInt1, int paramInt2, java.util.Vector paramVector, byte paramByte);

 public void onVectorU(java.util.Vector paramVector);

 public void onIntStringV(int paramInt, String paramString);

 public void onIntBoolW(int paramInt, boolean paramBoolean);

 public void onByteX(byte paramByte);

 public void onStringIntY(String paramString, int paramInt);

 public void onIntByteZ(int paramInt, byte paramByte);
}
