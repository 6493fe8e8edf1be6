package com.obsanix.files;

import a.i_2;
import a.j.g;

public final class PrettyPrinter
{
  public static final PrettyPrinter INSTANCE = new PrettyPrinter();
  
  private PrettyPrinter() {}
  
  // Puts each nested call argument on its own indented line; commas inside brackets stay inline
  public final String format(Object obj)
  {
    StringBuilder pretty = new StringBuilder();
    String copy = obj.toString();
    // quote is true between [ and ]. It is a flag, not a depth, so the first ] ends it even inside
    // nested brackets.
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
        // Each ( opens a new line indented one more level; each ) closes on its own line one level
        // back.
        pretty.append('(').append('\n').append(g.a((CharSequence) "  ", a.g.d.c(level, 0))); break;
      case ')': 
        level--;
        pretty.append('\n').append(g.a((CharSequence) "  ", a.g.d.c(level, 0))).append(')'); break;
      case ',': 
        String str;
        // Inside brackets a comma stays inline. Outside them it ends the line and the next
        // argument starts at the current indent.
        if (quote) {
          str = String.valueOf(',');
        } else {
          pretty.append(",\n");
          str = g.a((CharSequence) "  ", a.g.d.c(level, 0));
        }
        pretty.append(str);
        break;
      default: 
        // Non-space characters are always copied. A space is copied only when the output is
        // non-empty and the check on its end passes.
        if (c != ' ') {
          pretty.append(c);
        } else if ((pretty.length() > 0) && (g.f((CharSequence)pretty) != ' ') && (g.f((CharSequence)pretty) != '\n')) {
          pretty.append(c);
        } }
    }
    return pretty.toString();
  }
  
  public final String formatCall(Object obj, i_2<String, ? extends Object>... entries) {
    // A String that passes the check is continued with ", " before the entries. Any other object
    // starts a new call from its simple class name and "(".
    String prefix = (obj instanceof String) && g.b((String)obj, ")", false, 2, null) ? g.b((String)obj, 1) + ", " : obj.getClass().getSimpleName() + "(";
    return prefix + a.a.a_2.a(entries, (CharSequence)", ", null, null, 0, null, (a.e.a.b)EntryFormatter.INSTANCE, 30, null) + ")";
  }
}
