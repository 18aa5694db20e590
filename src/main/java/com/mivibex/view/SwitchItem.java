/*
 * Compound row that inflates a label and a switch from a layout, fills the label from XML
 * attributes, and passes the switch's checked changes to a single listener. The constructor must
 * look up the child views before applying attributes, because the text calls use them. The
 * listener field is read each time a change fires, so it can be set or replaced at any point after
 * construction.
 */
package com.mivibex.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivibex.mcu.R;

public class SwitchItem extends RelativeLayout {
    private TextView mTextViewName;
    private SwitchButton switchButton;

    private String itemName;
    private String itemStringSize;

    private OnSwitchItemCheckedChange checkedChange;

    public interface OnSwitchItemCheckedChange {
        void onSwitchItemCheckedChange(View view, boolean checked);
    }

    public SwitchItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflating with this as parent and attachToRoot true places the layout's views inside
        // this RelativeLayout, so the findViewById calls in initView can find them.
        LayoutInflater.from(context).inflate(R.layout.switch_item, this, true);
        initView();
        TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.BwItem);
        // BwItem attribute indices: 1 = item name, 2 = item text size
        itemName = attributes.getString(1);
        // The size attribute is read as a string and parsed below, so a value that is not a number
        // makes Float.valueOf throw NumberFormatException during construction.
        itemStringSize = attributes.getString(2);
        mTextViewName.setText(itemName);
        // With no size attribute the label keeps the text size from the inflated layout.
        if (itemStringSize != null) {
            mTextViewName.setTextSize(Float.valueOf(itemStringSize));
        }
        attributes.recycle();
        initDate();
    }

    private void initView() {
        mTextViewName = (TextView) findViewById(R.id.switch_name);
        switchButton = (SwitchButton) findViewById(R.id.switch_content);
    }

    /**
     * Wraps the switch's own listener and reports this SwitchItem, not the inner button, as the
     * view, so callers can tell rows apart. The null check lets the switch change state before any
     * listener is registered.
     */
    private void initDate() {
        switchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (checkedChange != null) {
                    checkedChange.onSwitchItemCheckedChange(SwitchItem.this, isChecked);
                }
            }
        });
    }

    public void setName(String name) {
        mTextViewName.setText(name);
    }

    /**
     * Only the switch is enabled or disabled; the label is left as it is.
     */
    public void setEnable(boolean enable) {
        switchButton.setEnabled(enable);
    }
    public void setChecked(boolean checked) {
        switchButton.setChecked(checked);
    }

    public boolean isChecked(){
        return switchButton.isChecked();
    }

    /**
     * TextView.setTextSize(float) takes scaled pixels, the same unit the XML size attribute is
     * applied with.
     */
    public void setTextSize(float textSize) {
        mTextViewName.setTextSize(textSize);
    }

    public void setOnSwitchItemCheckedChangeListener(OnSwitchItemCheckedChange listener) {
        this.checkedChange = listener;
    }
}
