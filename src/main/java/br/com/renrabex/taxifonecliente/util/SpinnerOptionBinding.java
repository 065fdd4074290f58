package br.com.renrabex.taxifonecliente.util;

import android.content.Context;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;

import androidx.databinding.BindingAdapter;

import java.util.ArrayList;
import java.util.List;

import br.com.renrabex.taxifonecliente.R;

/**
 * Binding adapters that show a list of options in a Spinner and select one of them.
 *
 * <p>The spinner's first row is always a "choose" placeholder meaning "nothing chosen"; the options
 * follow in list order, each shown by its {@code toString()}. {@link #selectedOption} turns an
 * item-selected position back into the option (null for the placeholder).
 */
public class SpinnerOptionBinding {

    private SpinnerOptionBinding() {
    }

    /**
     * Shows {@code options} (null counts as empty) in the spinner. Giving the list the spinner already
     * shows changes nothing; for a new list, the option selected before stays selected if the new
     * list holds it, otherwise the placeholder is selected.
     */
    @BindingAdapter("spinnerOptionList")
    public static void setspinnerOptionList(Spinner spinner, List<?> options) {
        List<?> source = options == null ? new ArrayList<>() : options;
        SpinnerAdapter current = spinner.getAdapter();
        Object previous = null;
        if (current instanceof OptionAdapter) {
            OptionAdapter adapter = (OptionAdapter) current;
            if (adapter.source.equals(source)) {
                return;
            }
            previous = selectedOption(spinner, spinner.getSelectedItemPosition());
        }
        spinner.setAdapter(new OptionAdapter(spinner.getContext(), source));
        select(spinner, positionOf(spinner, previous));
    }

    /**
     * Selects {@code option} in the spinner; null, or an option the spinner does not show, selects
     * the placeholder.
     */
    @BindingAdapter("spinnerOption")
    public static void setspinnerOption(Spinner spinner, Object option) {
        if (!(spinner.getAdapter() instanceof OptionAdapter)) {
            setspinnerOptionList(spinner, null);
        }
        select(spinner, positionOf(spinner, option));
    }

    /**
     * The option at {@code position} of a spinner filled by {@link #setspinnerOptionList}: null for
     * the placeholder or a position out of range.
     */
    public static Object selectedOption(AdapterView<?> spinner, int position) {
        if (spinner == null || spinner.getAdapter() == null || position <= 0
                || position >= spinner.getAdapter().getCount()) {
            return null;
        }
        Object item = spinner.getItemAtPosition(position);
        return item instanceof Placeholder ? null : item;
    }

    /**
     * Moves the selection to {@code position} (the placeholder for -1). The item-selected listener
     * hears of it later, when the spinner lays out, with the selection as it is then; so a binding
     * pass that shows a new list and then selects in it reports only the final choice.
     */
    private static void select(Spinner spinner, int position) {
        int target = Math.max(position, 0);
        if (spinner.getSelectedItemPosition() != target) {
            spinner.setSelection(target, false);
        }
    }

    /** The position of {@code option} in the spinner, or -1 (null is never found). */
    private static int positionOf(Spinner spinner, Object option) {
        if (option == null || spinner.getAdapter() == null) {
            return -1;
        }
        SpinnerAdapter adapter = spinner.getAdapter();
        for (int i = 1; i < adapter.getCount(); i++) {
            if (option.equals(adapter.getItem(i))) {
                return i;
            }
        }
        return -1;
    }

    /** The row meaning "nothing chosen". */
    private static final class Placeholder {
        private final String text;

        Placeholder(String text) {
            this.text = text;
        }

        @Override
        public String toString() {
            return text;
        }
    }

    /** The placeholder followed by the options; remembers the list it was built from. */
    private static final class OptionAdapter extends ArrayAdapter<Object> {
        final List<?> source;

        OptionAdapter(Context context, List<?> source) {
            super(context, android.R.layout.simple_spinner_item, rows(context, source));
            setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            this.source = new ArrayList<>(source);
        }

        private static List<Object> rows(Context context, List<?> source) {
            List<Object> rows = new ArrayList<>(source.size() + 1);
            rows.add(new Placeholder(context.getString(R.string.company_option_placeholder)));
            rows.addAll(source);
            return rows;
        }
    }
}
