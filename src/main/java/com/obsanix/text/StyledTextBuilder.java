/*
 * Wraps SpannableStringBuilder with chainable append helpers that attach a size span to just the
 * text they add. Each sized append records the length before appending and spans from there to the
 * new end.
 */
package com.obsanix.text;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;

public class StyledTextBuilder extends SpannableStringBuilder
{
  private final Context context;
  
  public StyledTextBuilder(Context ctx)
  {
    this.context = ctx;
  }
  
  public int plainLength()
  {
    return super.length();
  }
  
  public char plainCharAt(int i)
  {
    return super.charAt(i);
  }
  
  /**
   * charAt and length pass through plainCharAt and plainLength to the superclass behaviour.
   */
  @Override
  public final char charAt(int i)
  {
    return plainCharAt(i);
  }
  
  @Override
  public final int length()
  {
    return plainLength();
  }
  
  public final ForegroundColorSpan foregroundColor(int colorInt)
  {
    return new ForegroundColorSpan(colorInt);
  }
  
  public final StyledTextBuilder newline() {
    return appendChar('\n');
  }
  
  public final RelativeSizeSpan relativeSize(float proportion)
  {
    return new RelativeSizeSpan(proportion);
  }
  
  public final StyledTextBuilder appendRelativeSize(float proportion, CharSequence text)
  {
    RelativeSizeSpan span = relativeSize(proportion);
    StyledTextBuilder builder = this;
    // Taken before appending, so the span covers exactly the new text; from length 5, appending
    // "abc" spans 5 to 8.
    int start = builder.length();
    builder.appendText(text);
    if (span != null) {
      // 33 is SPAN_EXCLUSIVE_EXCLUSIVE, so text appended later at either edge is not resized.
      builder.setSpan(span, start, builder.length(), 33);
    }
    
    return builder;
  }
  
  public final AbsoluteSizeSpan absoluteSize(int size)
  {
    // The true flag makes size a value in density-independent pixels.
    return new AbsoluteSizeSpan(size, true);
  }
  
  public final StyledTextBuilder appendAbsoluteSize(int size, CharSequence text)
  {
    AbsoluteSizeSpan span = absoluteSize(size);
    StyledTextBuilder builder = this;
    int start = builder.length();
    builder.appendText(text);
    if (span != null) {
      builder.setSpan(span, start, builder.length(), 33);
    }
    
    return builder;
  }
  
  /**
   * Returns this so calls can be chained.
   */
  public final StyledTextBuilder appendChar(char c) {
    StyledTextBuilder $receiver = this;
    $receiver.append(c);
    return $receiver;
  }
  
  public final StyledTextBuilder appendText(CharSequence text) {
    StyledTextBuilder $receiver = this;
    $receiver.append(text);
    return $receiver;
  }
}
