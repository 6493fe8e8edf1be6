package com.obsanix.dialogs;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import kotlin.Unit;

@RunWith(RobolectricTestRunner.class)
public class ColorPickerTest {

    /** The picker and its hex field wired as AppearanceEditor wires them. */
    @Test
    public void hexFieldAndPickerFollowEachOther() {
        ColorPicker picker = new ColorPicker(RuntimeEnvironment.getApplication());
        ColorPicker.HexTextWatcher hex = new ColorPicker.HexTextWatcher(picker);
        EditText field = new EditText(RuntimeEnvironment.getApplication());
        picker.setOnColorChange(color -> {
            hex.updateText(field);
            return Unit.INSTANCE;
        });

        // A colour set on the picker comes back whole, and the field keeps its leading zero.
        for (int color : new int[] {0x0aff0000, 0x80123456, 0xff00ff80, 0x00000000, 0xffffffff}) {
            picker.setColor(color);
            assertEquals(color, picker.getColor());
            assertEquals(String.format("%08x", color), field.getText().toString());
        }

        // Typed text is read as aarrggbb with the missing digits as 0, and is left as typed.
        field.setText("ff0");
        assertEquals(0xff000000, picker.getColor());
        assertEquals("ff0", field.getText().toString());
        field.setText("c0ffee");
        assertEquals(0xc0ffee00, picker.getColor());
        // Text that is not hex leaves the colour alone.
        field.setText("zz");
        assertEquals(0xc0ffee00, picker.getColor());
    }
}
