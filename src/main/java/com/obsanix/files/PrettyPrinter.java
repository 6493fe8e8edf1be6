/*
 * Reformats an object's toString text into indented lines and builds "Name(key=value, ...)"
 * strings. format walks the text one character at a time and tracks bracket state and parenthesis
 * depth.
 */
package com.obsanix.files;

import kotlin.Pair;
import kotlin.collections.ArraysKt;
import kotlin.ranges.RangesKt;
import kotlin.text.StringsKt;

import kotlin.jvm.functions.Function1;


public final class PrettyPrinter
{
  public static final PrettyPrinter INSTANCE = new PrettyPrinter();
  
  private PrettyPrinter() {}
  
  // Puts each nested call argument on its own indented line; commas inside brackets stay inline
  public final String format(Object obj)
  {
    StringBuilder pretty = new StringBuilder();
    String copy = obj.toString();
    // Set by '[' and cleared by the next ']', with no nesting count.
    boolean quote = false;
    int level = 0;
    
    for (int i = 0; i < copy.length(); i++) {
      char c = copy.charAt(i);
      switch (c) {
      case '[': 
        quote = true;
        pretty.append(c);
        break;
      case ']': 
        quote = false;
        pretty.append(c);
        break;
      case '(': 
        level++;
        // Trace for "A(b, c)": 'A', then "(\n  ", 'b', ",\n  ", the space is dropped, 'c', then
        // "\n)", giving "A(\n  b,\n  c\n)".
        pretty.append('(').append('\n').append(StringsKt.repeat((CharSequence) "  ", RangesKt.coerceAtLeast(level, 0))); break;
      case ')': 
        level--;
        // coerceAtLeast keeps the indent at zero when closing parentheses outnumber opening ones.
        pretty.append('\n').append(StringsKt.repeat((CharSequence) "  ", RangesKt.coerceAtLeast(level, 0))).append(')'); break;
      case ',': 
        String str;
        if (quote) {
          str = String.valueOf(',');
        } else {
          pretty.append(",\n");
          str = StringsKt.repeat((CharSequence) "  ", RangesKt.coerceAtLeast(level, 0));
        }
        pretty.append(str);
        break;
      default: 
        if (c != ' ') {
          pretty.append(c);
        } else if ((pretty.length() > 0) && (StringsKt.last((CharSequence)pretty) != ' ') && (StringsKt.last((CharSequence)pretty) != '\n')) {
          pretty.append(c);
        } }
    }
    return pretty.toString();
  }
  
  public final String formatCall(Object obj, Pair<String, ? extends Object>... entries) {
    // A string already ending in ")" is reopened, so "A(x=1)" with ("y", 2) gives "A(x=1, y=2)";
    // any other object starts from its simple class name.
    String prefix = (obj instanceof String) && StringsKt.endsWith((String)obj, ")", false) ? StringsKt.dropLast((String)obj, 1) + ", " : obj.getClass().getSimpleName() + "(";
    // A limit of -1 means every entry is joined with no "..." truncation.
    return prefix + ArraysKt.joinToString(entries, (CharSequence)", ", "", "", -1, "...", (Function1)EntryFormatter.INSTANCE) + ")";
  }
}
