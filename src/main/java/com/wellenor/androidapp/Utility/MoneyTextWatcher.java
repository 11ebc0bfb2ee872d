/*
 * Formats an EditText as US currency while the user types. Each edit drops the "$", "," and "."
 * marks and reads the remaining digits as cents. The value is then written back as a formatted
 * amount, and the cursor is moved to the end.
 */
package com.wellenor.androidapp.Utility;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.Locale;

public class MoneyTextWatcher implements TextWatcher {

    /**
     * Weak, so the watcher does not keep the view alive; once the view is collected, edits are
     * ignored.
     */
    private final WeakReference<EditText> editTextWeakReference;

    public MoneyTextWatcher(EditText editText) {
        editTextWeakReference = new WeakReference<EditText>(editText);
    }

    @Override
    public void afterTextChanged(Editable s) {
        EditText editText = editTextWeakReference.get();
        if (editText == null) return;
        String s2 = s.toString();
        if (s2.isEmpty()) return;
        // setText would call this watcher again, so it is detached for the rewrite and attached
        // again afterwards.
        editText.removeTextChangedListener(this);
        String cleanString = s2.replaceAll("[$,.]", "");
        // "$12.345" strips to "12345", which is scaled to 12345.00 and then divided by 100 to give
        // 123.45; deleting a digit from "$12.34" gives "123", so 1.23.
        BigDecimal parsed = new BigDecimal(cleanString).setScale(2, BigDecimal.ROUND_FLOOR).divide(new BigDecimal(100), BigDecimal.ROUND_FLOOR);
        // Formatted the US way, as NumberUtil.currencyUS fills these fields, so the next edit
        // strips the same "$", "," and ".".
        String formatted = NumberFormat.getCurrencyInstance(Locale.US).format(parsed);
        editText.setText(formatted);
        // Keeps the cursor at the end, where the next digit goes.
        editText.setSelection(formatted.length());
        editText.addTextChangedListener(this);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }
}
