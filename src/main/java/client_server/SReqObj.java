/*
 * Wraps one value from a server reply, which may be a single object or an array of any component
 * type, primitive arrays included. Every access goes through java.lang.reflect.Array, so the same
 * methods serve int[] and Object[] alike. getElement wraps each element again, so nested arrays
 * can be walked one level at a time.
 */
package client_server;

import java.lang.reflect.Array;

//---------------------------------------------------------------------------
// SReqObj
//---------------------------------------------------------------------------
/**
 * Antwort des ANservers: ein Wert oder ein Array von Werten.
 */
public class SReqObj
{
  private Object value = null;   // Wert bzw. Array der Antwort

  // ------------------------------------------------------------
  // Konstruktoren
  // ------------------------------------------------------------
  public SReqObj(Object value)
  {
    this.value = value;
  }

  // ------------------------------------------------------------
  // getElement
  // ------------------------------------------------------------
  public SReqObj getElement(int i)
  {
    // Array.get boxes primitive elements. A value that is not an array makes it throw
    // IllegalArgumentException.
    return new SReqObj(Array.get(value, i));
  }

  // ------------------------------------------------------------
  // getArrayLen
  // ------------------------------------------------------------
  public int getArrayLen()
  {
    return Array.getLength(value);
  }

  // ------------------------------------------------------------
  // getIntElement
  // ------------------------------------------------------------
  public int getIntElement(int i)
  {
    // The element must be a boxed number of any type, and intValue truncates it, so 2.9 gives 2.
    return ((Number) Array.get(value, i)).intValue();
  }
}
