/*
 * Shows each specification as an input row and writes what the user enters back into the item's
 * selected value. Items without a value list get a free-text field whose CustomTextWatcher copies
 * the text on every change. Items with a list get a spinner whose first entry is a prompt that
 * clears the selection. onBindViewHolder first undoes what a recycled holder carried over (its
 * watcher, visibility and text) before binding the new item.
 */
package com.quavebex.pouliseto.adapters;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.quavebex.pouliseto.R;
import com.quavebex.pouliseto.library.ArrayAdapter;
import com.quavebex.pouliseto.objects.SpecificationWithListValue;

import java.util.ArrayList;
import java.util.List;

public class SpecificationsAdapter extends ArrayAdapter<SpecificationWithListValue, SpecificationsAdapter.ViewHolder> {

	private Context context;

	public SpecificationsAdapter(Context context, List<SpecificationWithListValue> list) {
		super(list);
		this.context = context;
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
		View v = LayoutInflater.from(viewGroup.getContext())
				.inflate(R.layout.grid_specifications_item, viewGroup, false);
		return new ViewHolder(v, this);
	}

	@Override
	public void onBindViewHolder(ViewHolder viewHolder, int i) {

		List<String> values = super.getItem(i).getValues();

		// a recycled holder must not keep writing into the item it was bound to before
		if (viewHolder.textWatcher != null) {
			viewHolder.value.removeTextChangedListener(viewHolder.textWatcher);
			viewHolder.textWatcher = null;
		}
		// a recycled holder may have shown the hidden specification 889
		viewHolder.itemView.setVisibility(View.VISIBLE);

		if (values == null) {
			viewHolder.value.setVisibility(View.VISIBLE);
			viewHolder.spinner.setVisibility(View.GONE);
			viewHolder.title.setText(super.getItem(i).getName());
			viewHolder.title.setTextColor(ContextCompat.getColor(context, R.color.specification_title)); // spinner rows turn it green

			if (super.getItem(i).getSelectedValue() != null) {
				viewHolder.value.setText(super.getItem(i).getSelectedValue());
			} else {
				// a recycled holder must not keep showing the text of the item it was bound to before
				viewHolder.value.setText("");
			}

			// The text above is set after the old watcher is removed and before this one is
			// attached, so binding itself writes nothing back into any item.
			viewHolder.textWatcher = new CustomTextWatcher(viewHolder.value, super.getItem(i));
			viewHolder.value.addTextChangedListener(viewHolder.textWatcher);

		} else {
			viewHolder.spinner.setVisibility(View.VISIBLE);
			viewHolder.value.setVisibility(View.GONE);

			// Index 0 holds the prompt, so value positions start at 1 and c tracks each value's
			// spinner index. Values A, B, C with B selected give the list prompt, A, B, C and
			// selection 2, while no match leaves the prompt at 0.
			final List<String> valuesString = new ArrayList<>();
			valuesString.add(context.getString(R.string.select));
			int c = 1, selected = 0;

			for (String v : super.getItem(i).getValues()) {

				// specification 889 is hidden and always set to this fixed value
				if (super.getItem(i).getId().equals("889")) {
					viewHolder.itemView.setVisibility(View.GONE);
					// Set inside the loop before the comparison below, so when the fixed value is
					// among the options the spinner opens on it.
					getItem(i).setSelectedValue("Μεταχειρισμένο");
				}

				valuesString.add(v);
				if (v.equals(super.getItem(i).getSelectedValue()))
					selected = c;
				c++;
			}

			android.widget.ArrayAdapter<String> adapter =
					new android.widget.ArrayAdapter<>(context, R.layout.spinner_adapter, valuesString);
			viewHolder.spinner.setAdapter(adapter);
			viewHolder.spinner.setSelection(selected);
			viewHolder.spinner.setOnItemSelectedListener(
					new AdapterView.OnItemSelectedListener() {
						@Override
						public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
							if (position != 0) {
								// The item is looked up by the holder's position at the moment of
								// choosing, not by i, so the choice lands on whatever item the
								// holder shows then. Choosing the prompt stores null.
								getItem(viewHolder.getAdapterPosition())
										.setSelectedValue(valuesString.get(position));
							} else {
								getItem(viewHolder.getAdapterPosition())
										.setSelectedValue(null);
							}
						}

						@Override
						public void onNothingSelected(AdapterView<?> adapterView) {

						}
					});

			viewHolder.title.setText(super.getItem(i).getName());
			viewHolder.title.setTextColor(ContextCompat.getColor(context, R.color.green));
		}
	}

	public class ViewHolder extends RecyclerView.ViewHolder {

		SpecificationsAdapter parent;

		TextView title;
		EditText value;
		Spinner spinner;

		/**
		 * The watcher now attached to value, kept so the next bind can detach it.
		 */
		CustomTextWatcher textWatcher;

		public ViewHolder(View v, SpecificationsAdapter parent) {
			super(v);
			this.title = (TextView) v.findViewById(R.id.editText1);
			this.value = (EditText) v.findViewById(R.id.editText2);
			this.spinner = (Spinner) v.findViewById(R.id.spinnerSpecs);
			this.parent = parent;
		}

	}

	private class CustomTextWatcher implements TextWatcher {

		private EditText editText;
		private SpecificationWithListValue item;

		public CustomTextWatcher(EditText editText, SpecificationWithListValue item) {
			this.editText = editText;
			this.item = item;
		}

		@Override
		public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

		}

		@Override
		public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {

		}

		@Override
		public void afterTextChanged(Editable editable) {
			// Stores the whole text on every change; clearing the field stores an empty string,
			// not null.
			item.setSelectedValue(editText.getText().toString());
		}

	}

}
