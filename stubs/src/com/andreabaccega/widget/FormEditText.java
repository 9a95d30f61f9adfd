// Stand-in for com.andreabaccega.widget.FormEditText (android-form-edittext): an EditText that checks its
// text against the rule its XML attributes set (not empty; with testType regexp, matching customRegexp) and
// shows emptyErrorString / testErrorString as the field's error when the check fails.
package com.andreabaccega.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;

import java.util.regex.Pattern;

public class FormEditText extends AppCompatEditText {

    // The value of the testType enum in values_stubs.xml; without testType the text is not tested.
    private static final int TEST_REGEXP = 1;

    private final Pattern customPattern;
    private final CharSequence emptyErrorString;
    private final CharSequence testErrorString;

    public FormEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FormEditText);
        boolean testRegexp = a.getInt(R.styleable.FormEditText_testType, 0) == TEST_REGEXP;
        String regexp = a.getString(R.styleable.FormEditText_customRegexp);
        CharSequence emptyError = a.getText(R.styleable.FormEditText_emptyErrorString);
        CharSequence testError = a.getText(R.styleable.FormEditText_testErrorString);
        a.recycle();
        if (testRegexp && regexp == null) {
            throw new IllegalArgumentException("FormEditText: testType regexp needs customRegexp");
        }
        customPattern = testRegexp ? Pattern.compile(regexp) : null;
        emptyErrorString = emptyError != null ? emptyError : context.getText(R.string.formedittext_empty_error);
        testErrorString = testError != null ? testError : context.getText(R.string.formedittext_test_error);
    }

    /**
     * Tests the text; on failure sets the matching error message on the field and returns false.
     */
    public boolean testValidity() {
        String text = getText() == null ? "" : getText().toString();
        if (text.isEmpty()) {
            setError(emptyErrorString);
            return false;
        }
        if (customPattern != null && !customPattern.matcher(text).matches()) {
            setError(testErrorString);
            return false;
        }
        setError(null);
        return true;
    }
}
