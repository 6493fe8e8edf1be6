/*
 * Slider callback that turns the slider's progress back into an absolute size for one target,
 * stores it as the editor's working size, and redraws the preview.
 */
package com.obsanix.hikiplayer.ui;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import kotlin.ranges.IntRange;

final class SliderValueAction extends Lambda implements Function0 {
    final GradientSeekBar slider;
    final AppearanceEditor editor;
    final IntRange range;
    final AppearanceEditor.StyleTarget target;

    public Object invoke() {
        updateValue();
        return Unit.INSTANCE;
    }

    /**
     * size = range.first + progress. For example, range 10..30 at progress 4 gives 14. The range
     * is read again through the editor's getRange for the target.
     */
    public final void updateValue() {
        AppearanceEditor.access$setSize(editor, target,
                AppearanceEditor.access$getRange(editor, target).getFirst() + slider.getProgress());
        AppearanceEditor.access$refreshPreview(editor, target);
    }

    SliderValueAction(GradientSeekBar slider, AppearanceEditor editor, IntRange range, AppearanceEditor.StyleTarget target) {
        super(0);
        this.slider = slider;
        this.editor = editor;
        this.range = range;
        this.target = target;
    }
}
