/*
 * Reads text lines from a stream through a BufferedReader whose buffer size is the bias argument,
 * turning every failure of readLine into a PushConnException.
 */
package com.soldanor.ls_client;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

class MyLineReader {
  private final BufferedReader impl;
  protected MyLineReader() {
    this.impl = null;
  }
  public void close() throws Throwable {
    this.impl.close();
  }

  public String readLine() throws PushConnException {
      try {
        return this.impl.readLine();
      } catch (final IOException ioe) {
          throw new PushConnException(ioe);        
      } catch (NumberFormatException nfe) {
          // On Dalvik this may come from a VM bug in chunk size decoding
          
          String vmName = null; 
          try {
              vmName = System.getProperty("java.vm.name");
          } catch (SecurityException e) {}
          // A NumberFormatException gets the connection-end message only when the VM reports
          // itself as Dalvik; an unreadable property counts as not Dalvik.
          boolean dvm21or22 = vmName != null && vmName.equals("Dalvik");
          
          if (dvm21or22) {
              throw new PushConnException("Connection end (NFE, Dalvik bug?)");
          } else {
              throw new PushConnException("Unexpected error while reading", nfe);
          }
          
      } catch (Throwable e) {
          // Catches errors as well as exceptions, so nothing but PushConnException leaves
          // readLine.
          throw new PushConnException("Unexpected error while reading", e);
      }
  }
  public MyLineReader(final InputStream in, final int bias) {
    this.impl = new BufferedReader(new InputStreamReader(in), bias);
  }
  public MyLineReader(final Reader in, final int bias) {
    this.impl = new BufferedReader(in, bias);
  }
}
