/*
 * Widens ArrayList's protected removeRange to public so callers can drop index ranges.
 */
package com.norvania.data;

import java.util.ArrayList;

public class DataArray<T> extends ArrayList<T> {
  private static final long serialVersionUID = 1L;
  
  public void removeRange(int start, int end) {
    super.removeRange(start, end);
  }
}
