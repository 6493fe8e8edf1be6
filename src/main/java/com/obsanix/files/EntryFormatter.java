package com.obsanix.files;

import a.e.b.i;
import a.i_2;

final class EntryFormatter extends i implements a.e.a.b
{
  public static final EntryFormatter INSTANCE = new EntryFormatter();
  
  EntryFormatter() {
    super(1);
  }
  
  @Override
  public Object a(Object o) {
    return formatEntry((i_2) o);
  }
  
  /**
   * Renders one entry as name=value. A null value prints as "null" through string concatenation.
   */
  public final String formatEntry(i_2<String, ? extends Object> entry) {
    String name = (String)entry.c();Object value = entry.d();
    return name + "=" + value;
  }
}
