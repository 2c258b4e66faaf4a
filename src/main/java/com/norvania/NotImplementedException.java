/*
 * Checked exception that carries no message or cause, so callers must declare or catch it.
 */
package com.norvania;

public class NotImplementedException extends Exception {
   public NotImplementedException() {
     super();
   }
}
