/*
 * Builds one reusable editing panel (preview frame, hex field, font button, color picker and size
 * slider) and shows it in an AlertDialog for one style target at a time. createPreference returns
 * a list item whose action runs loadMode to copy every Appearance value into working fields, then
 * refreshPreview, then moves the panel into a new dialog. Picker and slider callbacks change only
 * the working fields and redraw the preview. Appearance is written only when OK or Reset calls
 * applyToAppearance, and only for the chosen target, so Cancel leaves it as it was. The static
 * access methods let the helper listener classes reach private members.
 */
package com.obsanix.hikiplayer.ui;

import kotlin.collections.ArraysKt;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.os.Build;
import android.text.InputFilter;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.view.ViewCompat;

import com.obsanix.hikiplayer.cover.Appearance;
import com.obsanix.hikiplayer.pro.R;
import com.obsanix.dialogs.ColorPicker;
import com.obsanix.dialogs.ItemActions;
import com.obsanix.dialogs.ItemViewHolder;
import com.obsanix.ui.CheckerDrawable;

import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.Unit;
import kotlin.collections.MapsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.ranges.IntRange;
import kotlin.ranges.RangesKt;

public final class AppearanceEditor {
    private final Context context;
    private final Appearance appearance;
    private final Resources res;
    private final IconFactory iconRenderer;
    private final Map<Appearance.Font, Typeface> typefaces;
    private final ColorPicker colorPicker;
    private final ColorPicker.HexTextWatcher hexBinder;

    /**
     * Rendered once at 64dp. refreshPreview only changes its bounds and color filter, so a new
     * icon size rescales this same bitmap.
     */
    private final BitmapDrawable iconDrawable;
    /**
     * Bottom layer of the previewText background. refreshPreview sets its paint color to the
     * background or widget color.
     */
    private final ShapeDrawable backgroundDrawable;
    private final TextView previewText;
    private final MarkSeekBar colorIndicator;
    private final FrameLayout previewFrame;
    private final EditText hexInput;
    private final TextView fontButton;
    private final GradientSeekBar valueSlider;

    private final LinearLayout panel;
    /**
     * Working copies of the Appearance values. loadMode overwrites all of them each time a dialog
     * opens, so edits from a cancelled dialog are not carried into the next one.
     */
    private int bgColor;
    private int textColor;
    private int iconColor;
    private int widgetColor;
    private int textSize;
    private int iconSize;
    private int seekSize;
    private Appearance.Font fontFamily;

    public AppearanceEditor(Context ctx, Appearance appearance) {
        this.context = ctx;
        this.appearance = appearance;
        this.res = this.context.getResources();
        this.iconRenderer = new IconFactory(this.context, this.appearance);
        Appearance.Font[] fonts = Appearance.Font.values();
        // The capacity is the map capacity for the number of fonts, but never below 16.
        // LinkedHashMap keeps the fonts in enum declaration order.
        Map<Appearance.Font, Typeface> fontMap =
                new LinkedHashMap<>(RangesKt.coerceAtLeast(MapsKt.mapCapacity(fonts.length), 16));
        for (Appearance.Font font : fonts) {
            // Each font is created from its family name in NORMAL style. refreshPreview looks up
            // the current fontFamily in this map.
            fontMap.put(font, Typeface.create(font.getFontName(), Typeface.NORMAL));
        }
        this.typefaces = fontMap;

        this.colorPicker = new ColorPicker(this.context);
        this.hexBinder = new ColorPicker.HexTextWatcher(colorPicker);

        // The last argument of renderIcon is left at its default value
        final Bitmap iconBitmap = IconFactory.renderIcon(iconRenderer, Icon.Folder,
                (int) (64 * this.res.getDisplayMetrics().density + 0.5F), 0, 4, null);
        this.iconDrawable = new BitmapDrawable(this.res, iconBitmap);

        ShapeDrawable drawable = new ShapeDrawable(new RectShape());
        Paint paint = drawable.getPaint();
        paint.setStyle(Paint.Style.FILL);
        this.backgroundDrawable = drawable;

        this.previewText = new TextView(this.context);
        this.colorIndicator = new MarkSeekBar(this.context);
        this.previewFrame = new FrameLayout(this.context);
        this.hexInput = new EditText(this.context);
        this.fontButton = new TextView(this.context);
        this.valueSlider = new GradientSeekBar(this.context);

        this.panel = new LinearLayout(this.context);

        // Placeholder value until loadMode reads the stored typeface.
        this.fontFamily = ArraysKt.first(Appearance.Font.values());

        // initPanel runs last because it places the views that the earlier steps configure.
        initColorPicker();
        initPreview();
        initColorIndicator();
        initPreviewFrame();
        initHexInput();
        initFontButton();
        initPanel();
    }

    /**
     * Used by FontMenuClickListener to build its PopupMenu.
     */
    public static final Context getContext(AppearanceEditor editor) {
        return editor.context;
    }

    /**
     * Each access method forwards straight to a private field or method, so the package's helper
     * classes can change editor state.
     */
    public static final void access$setFontFamily$p(AppearanceEditor editor, Appearance.Font font) {
        editor.fontFamily = font;
    }

    public static final void access$refreshPreview(AppearanceEditor editor, StyleTarget mode) {
        editor.refreshPreview(mode);
    }

    public static final void access$setSize(AppearanceEditor editor, StyleTarget mode, int size) {
        editor.setSize(mode, size);
    }

    public static final void access$applyToAppearance(AppearanceEditor editor, StyleTarget mode, boolean setDefault) {
        editor.applyToAppearance(mode, setDefault);
    }

    public static final LinearLayout access$getPanel$p(AppearanceEditor editor) {
        return editor.panel;
    }

    public static final void access$loadMode(AppearanceEditor editor, StyleTarget mode) {
        editor.loadMode(mode);
    }

    public static final void access$setColor(AppearanceEditor editor, StyleTarget mode, int color) {
        editor.setColor(mode, color);
    }

    public static final IntRange access$getRange(AppearanceEditor editor, StyleTarget mode) {
        return editor.getRange(mode);
    }

    private void initColorPicker() {
        colorPicker.setAlphaPanelVisible(true);
        colorPicker.setEdgeColor(Color.GRAY);
    }

    private void initPreview() {
        ShapeDrawable drawBg = this.backgroundDrawable;
        ShapeDrawable drawEdge = new ShapeDrawable(new RectShape());
        Paint paint = drawEdge.getPaint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.GRAY);
        // 1dp rounded to pixels. For example, density 1.5 gives (int) 2.0 = 2 px.
        paint.setStrokeWidth((int) (this.res.getDisplayMetrics().density * 1 + 0.5F));

        TextView view = this.previewText;
        view.setGravity(Gravity.CENTER);
        view.setSingleLine(true);
        // The fill is drawn first and the gray outline on top, so the outline stays visible
        // whatever fill color is chosen.
        ViewCompat.setBackground(view, new LayerDrawable(new ShapeDrawable[] {drawBg, drawEdge}));
        int padding = (int) (1 * view.getResources().getDisplayMetrics().density + 0.5F);
        view.setPadding(padding, padding, padding, padding);
    }

    private void initColorIndicator() {
        MarkSeekBar view = this.colorIndicator;
        view.setAppearanceRes(iconRenderer);
        // Progress 1 out of a maximum of 2 puts the thumb at the midpoint. The bar is disabled
        // because it only previews the Seek look.
        view.setMax(2);
        view.setProgress(1);
        view.setEnabled(false);
    }

    private void initPreviewFrame() {
        FrameLayout view = this.previewFrame;
        view.addView(this.previewText);
        MarkSeekBar barView = this.colorIndicator;
        FrameLayout.LayoutParams params =
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // A negative margin of 64dp on each side lets the bar reach past the frame's edges. The
        // cast truncates toward zero, so density 2.0 gives (int) -127.5 = -127, not -128.
        int margin = (int) (view.getResources().getDisplayMetrics().density * -64 + 0.5F);
        params.setMargins(margin, 0, margin, 0);
        params.gravity = Gravity.CENTER;
        view.addView(barView, params);
        int cellSize = (int) (6 * view.getResources().getDisplayMetrics().density + 0.5F);
        // The alpha panel is enabled, so a checkerboard sits behind the preview to show partly
        // transparent colors.
        Drawable drawable = new CheckerDrawable(cellSize, Color.WHITE, Color.LTGRAY);
        ViewCompat.setBackground(view, drawable);
    }

    private void initHexInput() {
        EditText view = this.hexInput;
        // The eight-character length filter below matches this eight-digit aarrggbb hint.
        view.setHint("aarrggbb");
        float density = view.getResources().getDisplayMetrics().density;
        int padding = (int) (density * 4 + 0.5F);
        view.setPadding(padding, (int) (density * 8 + 0.5F), padding, (int) (8 * density + 0.5F));
        view.setSingleLine(true);
        view.setTypeface(Typeface.MONOSPACE);
        view.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f);
        // Suggestions are turned off so the keyboard does not try to autocorrect hex digits.
        view.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        view.setFilters(new InputFilter[]{new InputFilter.LengthFilter(8)});
    }

    private void initFontButton() {
        TextView view = this.fontButton;
        view.setGravity(Gravity.CENTER);
        view.setBackgroundColor(0xFF666666);
        view.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12f);
        view.setTextColor(Color.WHITE);
        // The button is passed as the popup anchor and the editor as the state to change.
        view.setOnClickListener(new FontMenuClickListener(view, this));
    }

    private void initPanel() {
        float density = this.res.getDisplayMetrics().density;
        LinearLayout linear = this.panel;
        linear.setOrientation(LinearLayout.HORIZONTAL);
        int padding = (int) (density * 8 + 0.5F);
        linear.setPadding(padding, padding, padding, padding);

        LinearLayout previewLinear = new LinearLayout(this.context);
        previewLinear.setOrientation(LinearLayout.VERTICAL);
        // The preview column is 80dp wide: an 80x80 frame, then the hex field and the font button,
        // each 80x40 with a 4dp top margin.
        previewLinear.addView(previewFrame, (int) (density * 80 + 0.5F), (int) (density * 80 + 0.5F));
        LinearLayout.LayoutParams hexParams =
                new LinearLayout.LayoutParams((int) (density * 80 + 0.5F), (int) (density * 40 + 0.5F));
        hexParams.topMargin = (int) (density * 4 + 0.5F);
        previewLinear.addView(hexInput, hexParams);
        LinearLayout.LayoutParams fontParams =
                new LinearLayout.LayoutParams((int) (80 * density + 0.5F), (int) (40 * density + 0.5F));
        fontParams.topMargin = (int) (density * 4 + 0.5F);
        previewLinear.addView(fontButton, fontParams);
        LinearLayout.LayoutParams previewParams =
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        previewParams.topMargin = (int) (density * 4 + 0.5F);
        previewParams.rightMargin = (int) (8 * density + 0.5F);
        linear.addView(previewLinear, previewParams);

        LinearLayout pickerLinear = new LinearLayout(this.context);
        pickerLinear.setOrientation(LinearLayout.VERTICAL);
        // The picker takes its default layout params, and the value slider sits below it at full
        // width and 32dp high.
        pickerLinear.addView(colorPicker);
        LinearLayout.LayoutParams sliderParams =
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (32 * density + 0.5F));
        sliderParams.topMargin = (int) (4 * density + 0.5F);
        pickerLinear.addView(valueSlider, sliderParams);
        linear.addView(pickerLinear);
    }

    public final ItemActions.ItemValueSource createPreference(final StyleTarget mode) {
        // The title string is resolved once for the list item, while the dialog takes the resource
        // id directly.
        final String title = res.getString(mode.getTitle());

        // Invoked with the clicked item's holder. The holder is only cast and is not otherwise
        // used.
        class DialogShowAction extends Lambda implements Function1 {
            @Override
            public Object invoke(Object holder) {
                show((ItemViewHolder<ItemActions.ItemValueSource>) holder);
                return Unit.INSTANCE;
            }

            public final void show(ItemViewHolder<ItemActions.ItemValueSource> holder) {
                // loadMode has to come first because refreshPreview reads only the working fields
                // that loadMode fills.
                AppearanceEditor.this.loadMode(mode);
                AppearanceEditor.this.refreshPreview(mode);
                LinearLayout panelView = AppearanceEditor.this.panel;
                // The same panel is reused for every dialog, and a View can have only one parent.
                // It is detached from the previous dialog's container here, or setView would fail
                // when adding it again.
                ViewParent parentView = panelView.getParent();
                ViewGroup parent = parentView instanceof ViewGroup ? ((ViewGroup) parentView) : null;
                if (parent != null) {
                    parent.removeView(panelView);
                }
                new AlertDialog.Builder(AppearanceEditor.this.context)
                        .setTitle(mode.getTitle())
                        .setView(AppearanceEditor.this.panel)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public final void onClick(DialogInterface dialogInterface, int i) {
                                // OK saves the working values for this target. Reset, below, saves
                                // Appearance's defaults instead. Cancel has no listener and only
                                // dismisses.
                                AppearanceEditor.this.applyToAppearance(mode, false);
                            }
                        })
                        .setNeutralButton(R.string.actionReset, new DialogInterface.OnClickListener() {
                            @Override
                            public final void onClick(DialogInterface dialogInterface, int i) {
                                AppearanceEditor.this.applyToAppearance(mode, true);
                            }
                        })
                        .setNegativeButton(android.R.string.cancel, null)
                        .create().show();
            }

            DialogShowAction() {
                super(1);
            }
        }

        final DialogShowAction showAction = new DialogShowAction();

        return new ItemActions.ItemValueSource(title, false, false, null, null, showAction);
    }

    /**
     * Reloads all eight working fields whatever the mode, then shows only the controls this mode
     * uses.
     */
    private void loadMode(final StyleTarget mode) {
        // Setup Colors
        this.bgColor = this.appearance.getBgColor();
        this.textColor = this.appearance.getTextColor();
        this.iconColor = this.appearance.getIconColor();
        this.widgetColor = this.appearance.getWidgetBgColor();

        // Setup Sizes
        this.textSize = this.appearance.getTextSize();
        this.iconSize = this.appearance.getIconSize();
        this.seekSize = this.appearance.getSeekSize();

        // Setup Fonts
        this.fontFamily = this.appearance.getTypeface();

        // Update UI
        final Integer color = getColor(mode);
        final IntRange range = getRange(mode);

        // The indicator is shown only for Seek. The hex field is shown only for modes with a color
        // (Bg, Text, Icon, Widget). The font button is shown only for Text on Jelly Bean or later.
        this.colorIndicator.setVisibility(mode == StyleTarget.Seek ? View.VISIBLE : View.GONE);
        this.hexInput.setVisibility(color != null ? View.VISIBLE : View.GONE);
        this.fontButton.setVisibility((mode == StyleTarget.Text && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)) ? View.VISIBLE : View.GONE);

        // Setup slider
        GradientSeekBar seekView = this.valueSlider;
        // The slider works as an offset from range.first. For example, range 10..30 with textSize
        // 14 gives max 20 and progress 4. For Bg and Widget the range is EMPTY, so max and
        // progress are 0, the slider is hidden, and getSize is never evaluated.
        seekView.setMax(Intrinsics.areEqual(range, IntRange.Companion.getEMPTY()) ? 0 : range.getLast() - range.getFirst());
        seekView.setProgress(Intrinsics.areEqual(range, IntRange.Companion.getEMPTY()) ? 0 : getSize(mode) - range.getFirst());
        seekView.setVisibility(Intrinsics.areEqual(range, IntRange.Companion.getEMPTY()) ? View.GONE : View.VISIBLE);
        // A new listener is made on each load so it captures this dialog's mode and range.
        seekView.setOnValueChange(new SliderValueAction(seekView, this, range, mode));

        // Setup color picker
        ColorPicker colorView = this.colorPicker;
        // The no-op listener goes in before setColor. If the picker reports that change, it then
        // does not reach the listener from an earlier dialog, which captured the earlier mode.
        colorView.setOnColorChange(EmptyColorAction.INSTANCE);
        // Seek has no color. Black is loaded only as a placeholder, and the picker is hidden on
        // the next line.
        colorView.setColor(color != null ? color : 0x000000);
        colorView.setVisibility(color != null ? View.VISIBLE : View.GONE);
        // Updates the working color for this mode, then redraws the preview.
        colorView.setOnColorChange(new Function1<Integer, Unit>() {
            @Override
            public Unit invoke(Integer color) {
                AppearanceEditor.this.setColor(mode, color);
                AppearanceEditor.this.refreshPreview(mode);
                return Unit.INSTANCE;
            }
        });
    }

    /**
     * Reads only working fields, so it can run after any picker, slider or font change without
     * touching Appearance.
     */
    private void refreshPreview(StyleTarget mode) {
        // Update Controls
        this.hexBinder.updateText(this.hexInput);
        this.fontButton.setText(this.fontFamily.name());

        // Update Preview
        Paint paint = this.backgroundDrawable.getPaint();
        // Only Widget shows the widget color. Every other mode previews against the current
        // background color.
        paint.setColor(mode == StyleTarget.Widget ? widgetColor : bgColor);
        BitmapDrawable iconDraw = this.iconDrawable;
        // Icon size in dp is converted to pixels. For example, 24dp at density 3.0 gives (int)
        // 72.5 = 72 px.
        int size = (int) (iconSize * this.res.getDisplayMetrics().density + 0.5f);
        iconDraw.setBounds(0, 0, size, size);
        // MULTIPLY tints the folder bitmap by iconColor, alpha included.
        iconDraw.setColorFilter(iconColor, PorterDuff.Mode.MULTIPLY);
        TextView textView = this.previewText;
        // In Seek mode there is no text and no icon, so the indicator bar alone is the preview.
        textView.setText(mode == StyleTarget.Seek ? "" : "Aa");
        textView.setTextColor(textColor);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        Typeface typeface = this.typefaces.get(this.fontFamily);
        // setTypeface is skipped when the typeface is already set.
        if (!Intrinsics.areEqual(textView.getTypeface(), typeface)) {
            textView.setTypeface(typeface);
        }
        textView.setCompoundDrawables(mode == StyleTarget.Seek ? null : iconDraw, null, null, null);
        MarkSeekBar indicator = this.colorIndicator;
        indicator.setColor(iconColor);
        ViewGroup.LayoutParams params = indicator.getLayoutParams();
        // The layout params are changed in place, and changing them alone does not re-measure. The
        // requestLayout below applies the new seek height.
        params.height = (int) (this.seekSize * indicator.getResources().getDisplayMetrics().density + 0.5F);
        this.previewFrame.requestLayout();
    }

    /**
     * Writes only the fields that belong to the target. Text saves color, size and font together.
     * When setDefault is true, each field takes Appearance's default instead of the working value.
     */
    private void applyToAppearance(StyleTarget mode, boolean setDefault) {
        switch (mode) {
            case Bg:
                this.appearance.setBgColor(setDefault ? this.appearance.getBgColorDefault() : bgColor);
                break;
            case Text:
                this.appearance.setTextColor(setDefault ? this.appearance.getTextColorDefault() : textColor);
                this.appearance.setTextSize(setDefault ? this.appearance.getTextSizeDefault() : textSize);
                this.appearance.setTypeface(setDefault ? this.appearance.getFontDefault() : fontFamily);
                break;
            case Icon:
                this.appearance.setIconColor(setDefault ? this.appearance.getIconColorDefault() : iconColor);
                this.appearance.setIconSize(setDefault ? this.appearance.getIconSizeDefault() : iconSize);
                break;
            case Widget:
                this.appearance.setWidgetBgColor(setDefault ? this.appearance.getWidgetBgColorDefault() : widgetColor);
                break;
            case Seek:
                this.appearance.setSeekSize(setDefault ? this.appearance.getSeekSizeDefault() : seekSize);
                break;
        }
    }

    /**
     * A null result means the mode has no color to edit (only Seek). loadMode uses that to hide
     * the picker and the hex field.
     */
    private Integer getColor(StyleTarget mode) {
        Integer color;
        switch (mode) {
            case Bg:
                color = Integer.valueOf(bgColor);
                break;
            case Text:
                color = Integer.valueOf(textColor);
                break;
            case Icon:
                color = Integer.valueOf(iconColor);
                break;
            case Widget:
                color = Integer.valueOf(widgetColor);
                break;
            default:
                color = null;
        }
        return color;
    }

    /**
     * Seek has no color, so for Seek this does nothing.
     */
    private void setColor(StyleTarget mode, int color) {
        switch (mode) {
            case Bg:
                bgColor = color;
                break;
            case Text:
                textColor = color;
                break;
            case Icon:
                iconColor = color;
                break;
            case Widget:
                widgetColor = color;
                break;
        }
    }

    /**
     * Returns 0 for Bg and Widget. loadMode calls this only when the range is not EMPTY.
     */
    private int getSize(StyleTarget mode) {
        switch (mode) {
            case Text:
                return textSize;
            case Icon:
                return iconSize;
            case Seek:
                return seekSize;
            default:
                return 0;
        }
    }

    /**
     * Bg and Widget have no size, so for them this does nothing.
     */
    private void setSize(StyleTarget mode, int size) {
        switch (mode) {
            case Text:
                this.textSize = size;
                break;
            case Icon:
                this.iconSize = size;
                break;
            case Seek:
                this.seekSize = size;
                break;
        }
    }

    /**
     * EMPTY marks a mode with no size setting (Bg, Widget) and makes loadMode hide the slider.
     */
    private IntRange getRange(StyleTarget mode) {
        IntRange range;
        switch (mode) {
            case Text:
                range = this.appearance.getTextSizeRange();
                break;
            case Icon:
                range = this.appearance.getIconSizeRange();
                break;
            case Seek:
                range = this.appearance.getSeekSizeRange();
                break;
            default:
                range = IntRange.Companion.getEMPTY();
        }
        return range;
    }

    /**
     * Each target keeps the string resource used for both its list item title and its dialog
     * title.
     */
    public enum StyleTarget {
        Bg(R.string.prefBg),
        Text(R.string.prefText),
        Icon(R.string.prefIcons),
        Seek(R.string.prefSeekbar),
        Widget(R.string.prefWidget);

        private final int titleRes;

        StyleTarget(int titleRes) {
            this.titleRes = titleRes;
        }

        public final int getTitle() {
            return this.titleRes;
        }
    }
}
