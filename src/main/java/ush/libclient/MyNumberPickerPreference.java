/*
 * Integer preference, persisted as a string and edited in a dialog that holds a NumberPicker. The
 * picker gets the current min and max when the dialog view is created and is loaded from the
 * persisted value on bind. Its value is saved only when the dialog closes with OK and the change
 * listener accepts it.
 */
package ush.libclient;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.NumberPicker;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
class MyNumberPickerPreference extends DialogPreference {

    /**
     * Null until onCreateDialogView runs, which is why setRange checks for null.
     */
    private NumberPicker picker;
    private int min;
    private int max;
    private int def;

    public MyNumberPickerPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        setDialogLayoutResource(R.xml.pref_sortnum_dlg);
        setPositiveButtonText(android.R.string.ok);
        setNegativeButtonText(android.R.string.cancel);
        min = 0;
        max = 100;
        def = 0;
        setDialogIcon(null);
    }

    @Override
    protected View onCreateDialogView() {
        View view = super.onCreateDialogView();
        picker = (NumberPicker) view.findViewById(R.id.NumberPicker);
        picker.setMinValue(min);
        picker.setMaxValue(max);
        // Disable keyboard for editing numbers
        picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        return view;
    }

    @Override
    public void onBindDialogView(View view) {
        super.onBindDialogView(view);
        // If nothing is persisted yet, the string form of def is used; Global.toInt turns the
        // stored string back into the picker value.
        picker.setValue(Global.toInt(getPersistedString(String.valueOf(def))));
    }

    @Override
    public void onDialogClosed(boolean positiveResult) {
        super.onDialogClosed(positiveResult);
        if (positiveResult) {
            if (callChangeListener(picker.getValue())) {
                persistString(String.valueOf(picker.getValue()));
            }
        }
    }

    /**
     * May be called before the dialog exists. The range is then only stored in min and max and
     * applied when onCreateDialogView creates the picker.
     */
    public void setRange(int start, final int end) {
        min = start;
        max = end;
        if (picker != null) {
            picker.setMinValue(start);
            picker.setMaxValue(end);
        }
    }

    public void setDefault(int def) {
        this.def = def;
    }

}
