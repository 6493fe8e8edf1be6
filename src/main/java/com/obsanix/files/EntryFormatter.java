/*
 * Turns a (name, value) pair into "name=value" and serves as the element formatter for
 * PrettyPrinter.formatCall.
 */
package com.obsanix.files;

import kotlin.jvm.internal.Lambda;

import kotlin.Pair;

import kotlin.jvm.functions.Function1;


final class EntryFormatter extends Lambda implements Function1
{
  public static final EntryFormatter INSTANCE = new EntryFormatter();
  
  EntryFormatter() {
    super(1);
  }
  
  @Override
  public Object invoke(Object o) {
    // Any non-Pair argument fails this cast with ClassCastException.
    return formatEntry((Pair) o);
  }
  
  public final String formatEntry(Pair<String, ? extends Object> entry) {
    String name = (String)entry.getFirst();Object value = entry.getSecond();
    // For example ("size", 3) gives "size=3", and a null value gives "size=null".
    return name + "=" + value;
  }
}
