/*
 * An edit text that checks, on every text change, that its content parses as a number within
 * minValue and maxValue, and shows an error otherwise. When the field is empty, the hint is
 * checked instead, so a default supplied through the hint counts as the value. Validity is simply
 * the absence of an error, and setTTWSNumber uses it to pass either the typed text or a fallback
 * into a TTWSNumber. When focus is lost, the text or the hint is rewritten in the standard number
 * format with the configured decimals.
 */
package com.sollaro.android.customcontrols;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

import com.sollaro.android.R;
import com.sollaro.android.model.TTWSNumber;
import com.sollaro.android.util.Formaters;
import com.sollaro.android.util.TTHandledException;

public class AutoNumberFormatEditTextView extends AppCompatEditText
{
    /**
     * Public tuning fields read during parsing and range checks; a value of zero is below minValue
     * and so is rejected.
     */
    public int decimals = 2;
    public float minValue = 0.0001f;
    public float maxValue = 1000000f;

    private int resId_string_invalid_number;
    private final Context context;
    private void setResourceIds ()
    {
        this.context.getPackageName ();
        this.resId_string_invalid_number = R.string.tt_invalid_number;
    }

    public AutoNumberFormatEditTextView(Context context)
    {
        super(context);
        this.context = context;
        setResourceIds ();
    }

    public AutoNumberFormatEditTextView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        this.context = context;
        setResourceIds ();
    }

    public AutoNumberFormatEditTextView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        this.context = context;
        setResourceIds();
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter)
    {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        String value = "" + text;
        try
        {
            if (value.equalsIgnoreCase(""))
                value = "" + this.getHint ();
            double dv = Formaters.parseStandardNumber (value, decimals);
            // Both bounds are inclusive: a parsed 1000000 passes, while a parsed 1000001 fails.
            if (dv < minValue || dv > maxValue)
            {
                this.setError (this.getResources ().getString (resId_string_invalid_number ));
            }
            else
            {
                this.setError (null);
            }
        }
        catch (Exception ex)
        {
            TTHandledException.action(getClass().getName() + " onTextChanged" + "   ", ex);
            // A parse failure puts the exception text into the error, which also makes isValid
            // return false.
            this.setError (ex.toString ());
        }
    }

    public boolean isValid()
    {
        return (this.getError () == null);
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect)
    {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        // Only focus loss reformats; the text takes priority, and the hint is reformatted only
        // when the text is empty.
        if (!focused)
        {
            if (this.getText() != null && !this.getText().toString().equals("")) {
                this.getText().toString();
                this.setText(this.setValueByUserInput(this.getText().toString()));
            } else if (this.getHint() != null && !this.getHint().toString().equals("")) {
                this.setHint(this.setValueByUserInput(this.getHint().toString()));
                this.setHintTextColor(this.getResources().getColor(R.color.tt_hint_gray));
            }
        }
    }

    public void setTTWSNumber( TTWSNumber numberModeel )
    {
        if( isValid() )
        {
            numberModeel.setNfValueByUserInput( this.getText().toString() );
        }
        else
        {
            // Falls back to the hint as the default value, so this overload relies on a hint being
            // set.
            numberModeel.setNfValueByUserInput( this.getHint().toString() );
        }
    }

    public void setTTWSNumber( TTWSNumber numberModeel, String defaultValueIfinvalid )
    {
        if( isValid() )
        {
            numberModeel.setNfValueByUserInput( this.getText().toString() );
        }
        else
        {
            numberModeel.setNfValueByUserInput( defaultValueIfinvalid );
        }
    }

    private String setValueByUserInput(String value)
    {
        return Formaters.formatToStandardDoubleNumber (Formaters.parseStandardDoubleNumber (value, this.decimals), this.decimals);
    }
}
