/*
 * A spinner whose one visible row is a summary of the checked items, with the choices picked from
 * a list in a dialog. setItems stores the item array and a parallel array of boolean flags, the
 * setSelection variants set those flags, and performClick opens the dialog, where each row tap
 * flips a flag and rewrites the summary row at once. A copy of the flags and the summary is taken
 * when the dialog opens and written back if Cancel is pressed, while OK keeps the live flags.
 * setItems must be called before any method that reads _items or _selection.
 */
package com.tordano.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.ListView;
import android.widget.SpinnerAdapter;

import androidx.appcompat.widget.AppCompatSpinner;
import androidx.core.content.ContextCompat;

import com.cyvitor.common.FASend;
import com.cyvitor.common.R;

import global.Common;
import global.Global;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

/**
 * MultiSelectSpinner
 * <p/>
 * A multi-selection spinner.
 * <p/>
 * To set the choices, call setItems(), giving it a list of Strings to choose from.
 * To initialize the selections, call setSelection().
 * To retrieve the current selections, call getSelectedStrings() or getSelectedIndicies().
 * <p/>
 * MultiSelectSpinner does not support setAdapter().
 */

public class MultiSelectSpinner extends AppCompatSpinner implements DialogInterface.OnMultiChoiceClickListener {

    /**
     * Summary text and flag copy taken when the dialog opens, written back by the Cancel button.
     */
    String saveBS;
    String[] _items = null;
    /**
     * _selection[i] tells whether _items[i] is checked; setItems replaces both arrays together, so
     * their lengths match.
     */
    boolean[] _selection = null;
    boolean[] _selectionS = null;

    /**
     * Holds the single row the closed spinner shows, the summary string built from the flags.
     */
    final ArrayAdapter<String> _proxyAdapter;

    public MultiSelectSpinner(final Context context, final AttributeSet attrs) {
        super(context, attrs);

        _proxyAdapter = new ArrayAdapter<>(context, R.layout.spinner);
        // Calls the superclass directly because this class's own setAdapter throws.
        super.setAdapter(_proxyAdapter);
    }

    @Override
    public boolean performClick() {

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

        // Save the current selection so that cancel can restore it
        saveBS = buildSelectedItemString();
        // A copy rather than a reference is needed, because row taps write into _selection while
        // the dialog is open.
        _selectionS = new boolean[_selection.length];
        System.arraycopy(_selection, 0, _selectionS, 0, _selection.length);
        if (Global.pDEBUG) Log.d("MSS", "In getView : " + Arrays.toString(_selection) + " : " + Arrays.toString(_selectionS));

        // Set the adapter and selection model
        ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>(getContext(),
                Common.rLAYOUT_ALDIALOG, Common.rID_T1, _items) {

            @Override
            public View getView(final int position, View convertView, final ViewGroup parent) {

                View view = super.getView(position, convertView, parent);
                CheckedTextView checkedTextView = view.findViewById(Common.rID_T1);
                // Sets each row's check mark from its flag, so a recycled view does not keep the
                // state of the row it last showed.
                if (_selection != null) checkedTextView.setChecked(_selection[position]);
                return view;
            }
        };

        // No click listener is passed here; taps are handled by the list view listener set after
        // create().
        builder.setAdapter(adapter, null);
        // Set the ok button
        builder.setPositiveButton(android.R.string.ok, (dialog, which) -> FASend.sendFA("ui_action", "spinner_button_ok", _items[0]));

        builder.setNegativeButton(android.R.string.cancel, (dialog, which) -> {
            // Refresh the proxy adapter
            _proxyAdapter.clear();
            _proxyAdapter.add(saveBS);

            // restore selections
            if (Global.pDEBUG) Log.d("MSS", "In setNeg : " + Arrays.toString(_selection) + " : " + Arrays.toString(_selectionS));
            // Writes the saved flags back into the same array, so other holders of _selection see
            // the restore.
            System.arraycopy(_selectionS, 0, _selection, 0, _selectionS.length);
            // Tracking a cancel event
            FASend.sendFA("ui_action", "spinner_button_cancel", _items[0]);
        });

        AlertDialog dialog = builder.create();
        dialog.getListView().setItemsCanFocus(false);
        dialog.getListView().setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        dialog.getListView().setOnItemClickListener((parent, view, position, id) -> {

            CheckedTextView checkedTextView1 = view.findViewById(Common.rID_T1);
            if (Global.pDEBUG) Log.d("MSS", "In onItemClick : " + position + " : " + checkedTextView1.isChecked());

            // Toggles the row: an unchecked row becomes checked with its flag true, a checked one
            // is cleared. Both branches rebuild the summary, and setSelection(0) keeps the proxy's
            // only row selected.
            if (!checkedTextView1.isChecked()) {
                checkedTextView1.setChecked(true);
                _selection[position] = true;
                _proxyAdapter.clear();
                _proxyAdapter.add(buildSelectedItemString());
                setSelection(0);
            } else {
                checkedTextView1.setChecked(false);
                _selection[position] = false;
                _proxyAdapter.clear();
                _proxyAdapter.add(buildSelectedItemString());
                setSelection(0);
            }
        });
        // The buttons are styled in the show listener because AlertDialog creates its buttons only
        // when the dialog is shown.
        dialog.setOnShowListener(dialog2 -> {
            // Styling the buttons
            Button negButton = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);

            negButton.setTextSize(16);
            negButton.setHeight(20);
            negButton.setBackgroundColor(ContextCompat.getColor(getContext(), android.R.color.black));
            negButton.setTextColor(ContextCompat.getColor(getContext(), android.R.color.white));

            Button posButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);

            posButton.setTextSize(16);
            posButton.setHeight(20);
            posButton.setBackgroundColor(ContextCompat.getColor(getContext(), android.R.color.black));
            posButton.setTextColor(ContextCompat.getColor(getContext(), android.R.color.white));
        });
        dialog.show();
        if (Global.pDEBUG) Log.d("MSS", "End performClick");
        return true;
    }

    @Override
    public void setAdapter(final SpinnerAdapter adapter) {
        // Always throws, so the proxy set in the constructor stays the only adapter.
        throw new RuntimeException("setAdapter is not supported by MultiSelectSpinner.");
    }

    /**
     * Required by the listener interface; taps are handled by the list view listener in
     * performClick.
     */
    @Override
    public void onClick(final DialogInterface dialog, final int which, final boolean isChecked) {
    }

    /**
     * Discards every earlier selection, since the flag array is recreated all false.
     */
    public void setItems(final String[] items) {
        _items = items;
        _selection = new boolean[_items.length];
        Arrays.fill(_selection, false);
    }

    public void setItems(final List<String> items) {
        _items = items.toArray(new String[0]);
        _selection = new boolean[_items.length];
        Arrays.fill(_selection, false);
    }

    /**
     * Only sets flags for names found in _items and never clears existing ones; unknown names are
     * ignored, and the summary row is not refreshed.
     */
    public void setSelection(final String[] selection) {

        for (final String sel : selection) {
            for (int j = 0; j < _items.length; ++j) {
                if (_items[j].equals(sel)) {
                    _selection[j] = true;
                }
            }
        }
    }

    public void setSelection(final List<String> selection) {

        for (final String sel : selection) {
            for (int j = 0; j < _items.length; ++j) {
                if (_items[j].equals(sel)) {
                    _selection[j] = true;
                }
            }
        }
        // The summary is rebuilt only when at least one of the four shared selection collections
        // in Common is non-empty; otherwise the row keeps its earlier text.
        if ((!Common.pselectedC.isEmpty()) || (!Common.pselectedH.isEmpty()) || (!Common.pselectedS.isEmpty()) || (!Common.pselectedMH.isEmpty())) {
            _proxyAdapter.clear();
            _proxyAdapter.add(buildSelectedItemString());
        }
    }

    /**
     * Flags are cleared only when selection is non-null, and its contents are never read; the row
     * reads "No Filter" in both cases.
     */
    public void setSelectionNF(final List<String> selection) {

        // All flags are cleared, so the spinner holds what the "No Filter" text says.
        if (selection != null) {
            for (int j = 0; j < _items.length; ++j) {
                _selection[j] = false;
            }
        }
        _proxyAdapter.clear();
        _proxyAdapter.add("No Filter");
    }

    /**
     * Indices are applied in order, so one out of range throws after earlier ones are set: with
     * three items, {1, 5} sets flag 1, then throws on 5.
     */
    public void setSelection(final int[] selectedIndicies) {

        for (final int index : selectedIndicies) {

            if (index >= 0 && index < _selection.length) {

                _selection[index] = true;

            } else {
                throw new IllegalArgumentException("Index " + index
                        + " is out of bounds.");
            }
        }

    }

    /**
     * Returns the checked items in array order, or an empty list when none is checked.
     */
    public List<String> getSelectedStrings() {

        final List<String> selection = new LinkedList<>();

        for (int i = 0; i < _items.length; ++i) {
            if (_selection[i]) {
                selection.add(_items[i]);
            }
        }

        return selection;
    }

    /**
     * Same walk as getSelectedStrings, returning positions instead of names.
     */
    public List<Integer> getSelectedIndicies() {

        final List<Integer> selection = new LinkedList<>();

        for (int i = 0; i < _items.length; ++i) {
            if (_selection[i]) {
                selection.add(i);
            }
        }

        return selection;
    }

    private String buildSelectedItemString() {

        final StringBuilder sb = new StringBuilder();
        boolean foundOne = false;
        // When the first item is "Black" in any case, checked names are joined with " and ",
        // otherwise with " or ". Items {Red, Blue, Green} with flags {true, false, true} give "Red
        // or Green"; items {Black, Blue, Green} with the same flags give "Black and Green".
        final boolean mand = _items[0].equalsIgnoreCase("Black");

        for (int i = 0; i < _items.length; ++i) {

            if (_selection[i]) {

                if (foundOne) {
                    if (!mand) {
                        sb.append(" or ");
                    } else {
                        sb.append(" and ");
                    }
                }

                foundOne = true;
                sb.append(_items[i]);

            }
        }

        // With no flag set the loop appends nothing, so the summary falls back to "No Filter".
        if (sb.toString().isEmpty()) {
            sb.append("No Filter");
        }
        return sb.toString();
    }

}
