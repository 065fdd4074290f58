/*
 * On each text change, rewrites the field to keep only its digits, placed into the mask's slots
 * with the mask's literal characters between them.
 */
package br.com.renrabex.taxifonecliente.util;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Formats the field's digits with a mask where '#' stands for one digit, e.g. "###.###.###-##".
 * Added to the field as its TextWatcher, or called from another watcher's onTextChanged.
 */
public class MaskEditTextChangedListener implements TextWatcher {

    private final String mask;
    private final EditText editText;
    /**
     * Set while setText runs, because setText fires onTextChanged again; the guard stops that
     * nested call from reformatting.
     */
    private boolean updating;

    public MaskEditTextChangedListener(String mask, EditText editText) {
        this.mask = mask;
        this.editText = editText;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (updating) {
            return;
        }
        String digits = s.toString().replaceAll("[^0-9]", "");
        StringBuilder masked = new StringBuilder();
        int d = 0;
        // Stops when the digits run out, so a literal after the last digit is not added and digits
        // beyond the mask are dropped. For example, mask "###.###.###-##" with digits 1234 gives
        // "123.4".
        for (int i = 0; i < mask.length() && d < digits.length(); i++) {
            masked.append(mask.charAt(i) == '#' ? digits.charAt(d++) : mask.charAt(i));
        }
        if (!masked.toString().equals(s.toString())) {
            updating = true;
            editText.setText(masked);
            editText.setSelection(masked.length());
            updating = false;
        }
    }
}
