/*
 * A vertical, clickable row that shows a black title over an input field, which stays hidden until
 * requested, and paints a pale green background while selected. The selected flag lives in its own
 * field, separate from the View's own selected state. Every click listener set on the row is
 * wrapped, so the row marks itself selected before the caller's listener runs. The value field
 * holds whatever object the caller ties to the row, and the row itself never reads it.
 */
package br.com.renrabex.taxifonecliente.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A payment method row: a title, an optional input and a selected state. Its value is the
 * payment method or the card it stands for.
 */
public class PaymentSelectableView extends LinearLayout {

    /**
     * Light green marks the selected row; the transparent colour lets the parent's background show
     * through.
     */
    private static final int COLOR_SELECTED = Color.rgb(0xC8, 0xE6, 0xC9);
    private static final int COLOR_UNSELECTED = Color.TRANSPARENT;

    private TextView titleTextView;
    private EditText inputEditText;
    private Object value;
    private boolean selected;
    private OnClickListener onClickListener;

    public PaymentSelectableView(Context context) {
        super(context);
    }

    public PaymentSelectableView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
        // Reads the platform title attribute from the layout XML; when it is absent, getString
        // gives null and the title stays empty.
        TypedArray attributes = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.title});
        setTitle(attributes.getString(0));
        // A TypedArray must be recycled once it has been read.
        attributes.recycle();
    }

    public void init(Context context) {
        setOrientation(VERTICAL);
        // 16 dp converted to pixels, so on a density of 2.0 the padding is 32 px.
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, padding);
        titleTextView = new TextView(context);
        titleTextView.setTextColor(Color.BLACK);
        addView(titleTextView);
        inputEditText = new EditText(context);
        inputEditText.setVisibility(GONE);
        addView(inputEditText);
        setClickable(true);
        // Sets the initial transparent background through the overridden setter below.
        setSelected(false);
    }

    public void setTitle(String title) {
        titleTextView.setText(title);
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    @Override
    public boolean isSelected() {
        return selected;
    }

    @Override
    public void setSelected(boolean selected) {
        // The superclass setter is not called, so only the background shows the selection; the
        // View's drawable state is left unchanged.
        this.selected = selected;
        setBackgroundColor(selected ? COLOR_SELECTED : COLOR_UNSELECTED);
    }

    /**
     * A click selects the row before the given listener runs.
     */
    @Override
    public void setOnClickListener(OnClickListener listener) {
        // Keeps the caller's own listener, so getOnClickListener returns it rather than the
        // wrapper.
        this.onClickListener = listener;
        super.setOnClickListener(view -> {
            // Because selection happens first, the listener already sees isSelected() as true;
            // nothing here clears other rows.
            setSelected(true);
            listener.onClick(view);
        });
    }

    public OnClickListener getOnClickListener() {
        return onClickListener;
    }

    public boolean isShowInput() {
        // Both GONE and INVISIBLE count as not shown.
        return inputEditText.getVisibility() == VISIBLE;
    }

    public void setShowInput(boolean showInput) {
        inputEditText.setVisibility(showInput ? VISIBLE : GONE);
    }

    public String getInputHint() {
        // Null when no hint is set; otherwise the hint's text as a String.
        return inputEditText.getHint() == null ? null : inputEditText.getHint().toString();
    }

    public void setInputHint(String hint) {
        inputEditText.setHint(hint);
    }

    public void setInputType(int inputType) {
        inputEditText.setInputType(inputType);
    }

    public String getInputValue() {
        return inputEditText.getText().toString();
    }

    public void setInputValue(String value) {
        inputEditText.setText(value);
    }
}
