/*
 * Edits a list of strings stored as one persisted string, shown in a dialog as table rows of an
 * index label, an edit text and a check box. onSetInitialValue loads value, onCreateDialogView
 * splits it into rows, and onBindDialogView fills their texts. While the dialog is open, rows can
 * be added through a text-input dialog, or removed when checked (one row always stays). A positive
 * close joins the edit texts back and persists them, and every close clears the row list.
 * tableRows and selectedCount are shared state between the button and check box listeners.
 */
package com.soltedor.dice.common;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.os.Parcelable;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.soltedor.dice.common.ui.WidgetFactory;
import com.soltedor.dice.common.util.StringUtil;

import java.util.ArrayList;

public class StringListPreference extends DialogPreference {
	private static final String TAG = "StringListPreference";
	
	/**
	 * Number of row check boxes currently checked, kept by checkboxListener; the remove button is
	 * enabled only while it is above zero.
	 */
	private int selectedCount = 0;
	private Button removeButton;
	private String value;
	private TableLayout table;
	private View view;
	/**
	 * Rows in display order; removeRow removes the same index from this list and from table, so
	 * position i is assumed to be child i of table.
	 */
	private ArrayList<TableRow> tableRows= new ArrayList<TableRow>();
	/**
	 * One listener serves both dialog buttons and dispatches on the clicked view's id.
	 */
	private View.OnClickListener btnListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			int id = view.getId();
			if (id == R.id.btnAddString) {
				addNewRow();
			} else if (id == R.id.btnRemoveString) { 
				removeSelectedRows();
			}
		}
	};

	private CompoundButton.OnCheckedChangeListener checkboxListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if (isChecked) { selectedCount++; }
			else { selectedCount--; }
			// enable remove button iff there is a row checked
			removeButton.setEnabled(selectedCount > 0);
		}
	};

	public StringListPreference(Context context, AttributeSet attrs) { 
		super(context, attrs); 
		setDialogLayoutResource(R.layout.stringtable);
	}

    public StringListPreference(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setDialogLayoutResource(R.layout.stringtable);
	}

	@Override
	protected View onCreateDialogView() {
		view = super.onCreateDialogView();
		table = (TableLayout)view.findViewById(R.id.layoutStringTable);
		// Each piece from StringUtil.fromString becomes one row, numbered from 1.
		String[] names = StringUtil.fromString(value);
		int index = 1;
		for (String name : names) {
			TableRow tr = WidgetFactory.createIndexedTextRow(index, name, getContext());
			addRow(table, tr);
			index++;
		}
		Button btn = (Button)view.findViewById(R.id.btnAddString);
		btn.setOnClickListener(btnListener);
		removeButton = (Button)view.findViewById(R.id.btnRemoveString);
		removeButton.setOnClickListener(btnListener);
		removeButton.setEnabled(false);
		// A fresh dialog view has no checked boxes, so a count left from an earlier opening would
		// wrongly enable the remove button.
		selectedCount = 0;
		return view;
	}
	
	protected void addNewRow() {
		final EditText editText = new EditText(this.getContext());
		Runnable confirm = new Runnable() {
			@Override
			public void run() {
				// The index passed here is replaced by addRow, which labels the row with its
				// 1-based position.
				TableRow tr = WidgetFactory.createIndexedTextRow(tableRows.size(), 
						editText.getText().toString(), getContext());
				addRow(table, tr);
			}						
		};
		// confirm runs only from the dialog's confirm action; null is passed for the other action.
		WidgetFactory.createTextInputDialog(getContext().getString(R.string.newValue_T),
				editText, this.getContext(), confirm, null).show();
	}

	protected void removeSelectedRows() {
		boolean removed = false;
		// Walks backwards so removing row i does not shift rows still to be visited; with three
		// rows all checked, rows 2 and 1 are removed and row 0 stays, because of the size check.
		for (int i = tableRows.size()-1; i >= 0; i--) {
			if (getCheckBoxAt(i).isChecked()) {
				// prevent removal of last row (at least 1 row)
				if (tableRows.size() > 1) {
					removeRow(table, i);
					removed = true;
				}
			}
		}
		if (removed) {
			syncIndices();
			// The kept last row is unchecked too, so no checked row outlives the cleared count.
			for (TableRow row : tableRows) { getCheckBox(row).setChecked(false); }
			// disable remove button after removing rows
			removeButton.setEnabled(false);
			// Unchecking the kept rows fires checkboxListener and decrements a count that still
			// included the removed rows, so the count is set to zero directly.
			selectedCount = 0;
		}
	}

	private void syncIndices() {
		int nRows = tableRows.size();
		for (int i=0; i<nRows; i++) {
			getIndexTextAt(i).setText(Integer.toString(i+1));
		}
	}

	private int addRow(TableLayout table, TableRow row) {
		// Labels are 1-based, so the first row in an empty list gets "1", while the returned index
		// is 0-based.
		getIndexText(row).setText(Integer.toString(tableRows.size()+1));
		getCheckBox(row).setOnCheckedChangeListener(checkboxListener);
		table.addView(row);
		tableRows.add(row);
		return tableRows.size()-1;
	}
	
	private void removeRow(TableLayout table, int index) {
		// Detaching the listener first stops this row's check state from changing selectedCount
		// once it has left the table.
		getCheckBox(tableRows.get(index)).setOnCheckedChangeListener(null);
		table.removeViewAt(index);
		tableRows.remove(index);
	}
	
	private TextView getIndexTextAt(int index) {
		return getIndexText(tableRows.get(index));
	}
	
	private EditText getEditTextAt(int index) {
		return getEditText(tableRows.get(index));
	}
	
	private CheckBox getCheckBoxAt(int index) {
		return getCheckBox(tableRows.get(index));
	}
	
	/**
	 * Children are read at WidgetFactory's offsets, which must match the layout that
	 * createIndexedTextRow builds.
	 */
	private TextView getIndexText(TableRow row) {
		return (TextView)row.getChildAt(WidgetFactory.INDEX_LABEL_OFFSET);
	}
	
	private EditText getEditText(TableRow row) {
		return (EditText)row.getChildAt(WidgetFactory.EDIT_TEXT_OFFSET);
	}
	
	private CheckBox getCheckBox(TableRow row) {
		return (CheckBox)row.getChildAt(WidgetFactory.CHECKBOX_OFFSET);
	}

	@Override
	public void onDismiss(DialogInterface dialog) { super.onDismiss(dialog); }

	@Override
	protected void onBindDialogView(View view) {
		super.onBindDialogView(view);
		setValues(value);
	}

	@Override
	protected Object onGetDefaultValue(TypedArray a, int index) {
		return a.getString(index);
	}

	@Override
	protected void onSetInitialValue(boolean restorePersistedValue, Object defaultValue) {
		super.onSetInitialValue(restorePersistedValue, defaultValue);
		if (restorePersistedValue) {
			// The persisted string is read only when this preference persists; otherwise the
			// default from XML is used.
			this.value = this.shouldPersist() ? this.getPersistedString((String) defaultValue) :
				(String) defaultValue;
		} else {
			this.value = (String) defaultValue;
		}
	}

	@Override
	protected void onDialogClosed(boolean positiveResult) {
		super.onDialogClosed(positiveResult);
		if (positiveResult) {			
			// value is updated too, so the next opening of the dialog shows the saved list.
			this.persistString(value = getValues());
		} 
		// Rows belong to the closed dialog's view; onCreateDialogView builds new ones on the next
		// opening.
		tableRows.clear();
		removeButton.setOnClickListener(null);
	}

	private void setValues(String values) {
		String[] texts = StringUtil.fromString(values);
		int len = tableRows.size();
		// Walks the rows, not the split texts, so texts needs at least as many entries as there
		// are rows.
		for (int i=0; i<len; i++) {
			getEditTextAt(i).setText(texts[i]);
		}
	}
	
	private String getValues() {
		int numRows = tableRows.size();
		String[] texts = new String[numRows];
		for (int i=0; i<numRows; i++) {
			texts[i] = getEditTextAt(i).getText().toString();
		}
		// Joined with StringUtil.toString, the counterpart of the fromString call used when
		// loading.
		return StringUtil.toString(texts);
	}
	
	@Override
	protected Parcelable onSaveInstanceState() { return super.onSaveInstanceState(); }

	@Override
	protected void onRestoreInstanceState(Parcelable state) {
		super.onRestoreInstanceState(state);
	}

}
