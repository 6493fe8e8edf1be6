/*
 * Tracks which integer keys are selected using a SparseBooleanArray. Keys set to false stay
 * stored, so every query that counts or lists selected keys filters on the true value.
 */
package com.obsanix.files;

import kotlin.collections.CollectionsKt;
import kotlin.collections.IntIterator;
import kotlin.ranges.RangesKt;


import android.util.SparseBooleanArray;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class SelectionSet
{
  private final SparseBooleanArray flags = new SparseBooleanArray();
  
  public final boolean isSet(int key) {
    return flags.get(key);
  }
  
  public final int firstSetKey()
  {
    // Entries are kept in ascending key order, so this finds the smallest selected key; -1 means
    // none is selected.
    int index = flags.indexOfValue(true);
    
    return index >= 0 ? flags.keyAt(index) : -1;
  }
  
  // Keys whose flag is set, in key order
  public final List<Integer> setKeys()
  {
    // First collects every stored key, including ones set to false, and then keeps only those
    // whose flag is true.
    Iterable<Integer> indices = (Iterable<Integer>) RangesKt.until(0, flags.size());
    List<Integer> keys = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(indices, 10));
    Iterator<Integer> iterator = indices.iterator();
    while (iterator.hasNext()) {
      int index = ((IntIterator) iterator).nextInt();
      keys.add(flags.keyAt(index));
    }
    List<Integer> result = new ArrayList<>();
    for (Integer key : keys) {
      if (isSet(key)) {
        result.add(key);
      }
    }
    return result;
  }
  
  public final int count()
  {
    // Builds the full key list on each call, so the cost grows with the number of stored entries.
    return setKeys().size();
  }
  
  public final void setFlag(int key, boolean flag)
  {
    flags.put(key, flag);
  }
  
  public final void clearFlags()
  {
    flags.clear();
  }
}
