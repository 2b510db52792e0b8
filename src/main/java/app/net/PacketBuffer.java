/*
 * Pairs a one-byte packet type with either an in-memory writer or a reader over a given byte
 * array. The type-only constructors set up a DataOutputStream whose bytes toBytes returns. The
 * array constructor sets up a DataInputStream for reading the payload. The no-argument constructor
 * leaves both streams null.
 */
package app.net;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class PacketBuffer
{
 private ByteArrayOutputStream byteOutput = null;

 private DataOutputStream dataOutput = null;

 private ByteArrayInputStream byteInput = null;

 private DataInputStream dataInput = null;

 public byte packetType;

 public PacketBuffer(byte packetType)
 {
  this.packetType = packetType;
  this.byteOutput = new ByteArrayOutputStream();
  this.dataOutput = new DataOutputStream(this.byteOutput);
 }

 public PacketBuffer(int packetType) {
  // The narrowing cast keeps only the low eight bits, so 300 is stored as 44.
  this.packetType = (byte)packetType;
  this.byteOutput = new ByteArrayOutputStream();
  this.dataOutput = new DataOutputStream(this.byteOutput);
 }

 public PacketBuffer(byte packetType, byte[] data) {
  this.packetType = packetType;
  this.byteInput = new ByteArrayInputStream(data);
  this.dataInput = new DataInputStream(this.byteInput);
 }

 public PacketBuffer() {
 }

 /**
  * This relies on a writing constructor having set byteOutput.
  */
 public byte[] toBytes() {
  return this.byteOutput.toByteArray();
 }

 public DataInputStream getDataInput()
 {
  return this.dataInput;
 }

 public DataOutputStream getDataOutput()
 {
  return this.dataOutput;
 }

 /**
  * Closes only the streams that exist and discards any IOException.
  */
 public void close() {
  try {
   if (this.dataInput != null) {
    this.dataInput.close();
   }
   if (this.dataOutput != null)
    this.dataOutput.close();
  } catch (IOException e) {
  }
 }
}
