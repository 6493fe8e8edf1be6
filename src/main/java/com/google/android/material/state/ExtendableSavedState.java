/*
 * Saves a map from string keys to Bundles on top of the parent view state. writeToParcel writes
 * the count, then an array of keys, then an array of Bundles in the same index order. The parcel
 * constructor reads them back in that order and pairs them by index. CREATOR is a
 * ClassLoaderCreator, so the loader can reach the parent state.
 */
package com.google.android.material.state;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.collection.SimpleArrayMap;
import androidx.customview.view.AbsSavedState;

/**
 * A saved state that stores arbitrary named {@link Bundle}s.
 */
public class ExtendableSavedState extends AbsSavedState {
  public final SimpleArrayMap<String, Bundle> states;

  public ExtendableSavedState(Parcelable superState) {
    super(superState);
    states = new SimpleArrayMap<>();
  }

  private ExtendableSavedState(Parcel in, ClassLoader loader) {
    super(in, loader);

    // Read from parcel
    int size = in.readInt();
    // The arrays must be sized to the written count, because readStringArray and readTypedArray
    // fill preallocated arrays of that length.
    String[] keys = new String[size];
    in.readStringArray(keys);
    Bundle[] savedStates = new Bundle[size];
    in.readTypedArray(savedStates, Bundle.CREATOR);

    // Generate map
    states = new SimpleArrayMap<>(size);
    // Keys come from a map when written, so each put adds a new entry rather than replacing one.
    for (int i = 0; i < size; i++) {
      states.put(keys[i], savedStates[i]);
    }
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    super.writeToParcel(dest, flags);

    // Get Arrays
    int size = states.size();
    dest.writeInt(size);
    String[] keys = new String[size];
    Bundle[] savedStates = new Bundle[size];
    // keyAt and valueAt use the same index, which keeps each key lined up with its Bundle in the
    // two arrays.
    for (int i = 0; i < size; i++) {
      keys[i] = states.keyAt(i);
      savedStates[i] = states.valueAt(i);
    }

    // Write to parcel
    dest.writeStringArray(keys);
    dest.writeTypedArray(savedStates, 0);
  }

  public static final Parcelable.Creator<ExtendableSavedState> CREATOR =
      new ClassLoaderCreator<ExtendableSavedState>() {

        @Override
        public ExtendableSavedState createFromParcel(Parcel in, ClassLoader loader) {
          return new ExtendableSavedState(in, loader);
        }

        @Override
        public ExtendableSavedState createFromParcel(Parcel in) {
          // Without a loader, null is passed on to the parent state.
          return new ExtendableSavedState(in, null);
        }

        @Override
        public ExtendableSavedState[] newArray(int size) {
          return new ExtendableSavedState[size];
        }
      };

  @Override
  public String toString() {
    // The identity hash in hex tells instances apart in logs.
    return "ExtendableSavedState{"
        + Integer.toHexString(System.identityHashCode(this))
        + " states="
        + states
        + "}";
  }
}
