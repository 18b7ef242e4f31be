/*
 * Shows an edit-text preference whose dialog swaps the stock text field for an inflated layout
 * holding an auto-complete field and a drop-down button, with suggestions drawn from
 * AddressRegistry. The replacement takes over the stock field's layout params, id and current
 * text. It is kept in autoComplete, which getEditText returns and which is null until the dialog
 * view has been bound. On close, the preference stores the replacement's text itself.
 */
package ush.libclient;

import android.annotation.SuppressLint;
import android.content.Context;
import android.preference.EditTextPreference;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

class MyEditTextPreference extends EditTextPreference {
	
	/**
	 * Set on each dialog bind; stays null before the first bind.
	 */
	AutoCompleteTextView autoComplete = null;
	
	public MyEditTextPreference(Context context) {
		super(context);
	}
	
	public MyEditTextPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public MyEditTextPreference(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	@Override
	public EditText getEditText() {
		return autoComplete;
	}
	
	@SuppressLint("InflateParams")
	@Override
	protected void onBindDialogView(View dialogView) {
		super.onBindDialogView(dialogView);
		
		//derive parent layout of edit text field
		EditText editText = (EditText) dialogView.findViewById(android.R.id.edit);
		// Captured before removal so the inflated layout takes the same size rules in the parent.
		ViewGroup.LayoutParams lparam = editText.getLayoutParams();
		ViewGroup editParent = (ViewGroup) editText.getParent();
		// The superclass has already filled this field with the stored value; it is copied into
		// the replacement below.
		String text = editText.getText().toString();
		editParent.removeView(editText);
		
		//replace with our autoComplete layout
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.address, null);
		layout.setLayoutParams(lparam);
		autoComplete = (AutoCompleteTextView) layout.findViewById(R.id.edit);
		ImageButton dropButton = (ImageButton) layout.findViewById(R.id.editdrop);
		
		//apply properties of our autoComplete edit text
		autoComplete.setId(android.R.id.edit);
		autoComplete.setText(text);
		// A 1000-character threshold keeps ordinary typing from opening the suggestion list.
		autoComplete.setThreshold(1000);
		SuggestionAdapter addressAdapter = new SuggestionAdapter(getContext(), android.R.layout.simple_dropdown_item_1line, AddressRegistry.getAddresses());
		autoComplete.setAdapter(addressAdapter);
		dropButton.setOnClickListener(new DropdownClickListener(this));
		// With an empty registry there is nothing to drop down, so the button is removed from the
		// layout.
		if (AddressRegistry.getAddresses().size() == 0)
			dropButton.setVisibility(View.GONE);
		
		// addView appends the layout as the parent's last child.
		editParent.addView(layout);
	}
	
	@Override
	protected void onDialogClosed(boolean positiveResult) {
		// false: EditTextPreference would store the text of the removed field first
		super.onDialogClosed(false);
		
		if (positiveResult && autoComplete != null) {
			String value = autoComplete.getText().toString();
			// A change listener returning false vetoes the value, and it is not stored.
			if (callChangeListener(value))
				setText(value);
		}
	}
}
