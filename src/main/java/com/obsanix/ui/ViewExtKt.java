/*
 * View and Context helpers: a depth-first walk over leaf views, and lookups of resource IDs,
 * colours and dimensions from theme attributes. Each lookup reads one attribute into a TypedArray
 * and recycles it before returning.
 */
package com.obsanix.ui;

import kotlin.Unit;

import kotlin.jvm.functions.Function1;


import android.content.Context;
import android.content.res.TypedArray;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

public final class ViewExtKt
{
  public static final void forEachView(View $receiver, Function1<? super View, Unit> action)
  {
    if (($receiver instanceof ViewGroup)) {
      // Recurses into each child, so action runs only on leaf views and never on the groups
      // themselves.
      ViewGroup group = (ViewGroup)$receiver; int it = 0; for (int i = group.getChildCount(); it < i; it++) {
        View child = group.getChildAt(it);forEachView(child, action);
      }
    }
    else {
      action.invoke($receiver);
    }
  }
  
  public static final int getResourceIdFromAttr(Context $receiver, int attrRes)
  {
    // The data of a new TypedValue is 0, passed as the style resource, so the attribute is read
    // from the context's theme.
    TypedArray ta = $receiver.obtainStyledAttributes(new TypedValue().data, new int[] { attrRes });
    // Returns 0 when the attribute is missing or is not a resource reference.
    int attrValue = ta.getResourceId(0, 0);
    // Recycled only after the value has been read, since the array must not be used once recycled.
    ta.recycle();
    return attrValue;
  }
  
  public static final int getColorFromAttr(Context $receiver, int attrRes, int defColor) {
    TypedArray ta = $receiver.obtainStyledAttributes(new TypedValue().data, new int[] { attrRes });
    int attrValue = ta.getColor(0, defColor);
    ta.recycle();
    return attrValue;
  }
  
  public static final int getDimensionFromAttr(Context $receiver, int attrRes, int defValue) {
    TypedArray ta = $receiver.obtainStyledAttributes(new int[] { attrRes });
    // Converts the dimension to whole pixels and falls back to defValue when the attribute is
    // missing.
    int dimenSize = ta.getDimensionPixelSize(0, defValue);
    ta.recycle();
    return dimenSize;
  }
}
