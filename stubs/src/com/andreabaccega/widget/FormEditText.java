// Stand-in for com.andreabaccega.widget.FormEditText (android-form-edittext): an EditText that checks its
// text against the rule its XML attributes set (testType, customRegexp, emptyAllowed) and shows
// emptyErrorString / testErrorString as the field's error when the check fails.
package com.andreabaccega.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.AppCompatEditText;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Patterns;

import java.util.regex.Pattern;

public class FormEditText extends AppCompatEditText {

    // Values of the testType enum in values_stubs.xml.
    private static final int TEST_NOCHECK = 0;
    private static final int TEST_REGEXP = 1;
    private static final int TEST_NUMERIC = 2;
    private static final int TEST_ALPHA = 3;
    private static final int TEST_ALPHANUMERIC = 4;
    private static final int TEST_EMAIL = 5;
    private static final int TEST_PHONE = 6;
    private static final int TEST_WEBURL = 7;

    private final int testType;
    private final Pattern customPattern;
    private final boolean emptyAllowed;
    private final CharSequence emptyErrorString;
    private final CharSequence testErrorString;

    public FormEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FormEditText);
        testType = a.getInt(R.styleable.FormEditText_testType, TEST_NOCHECK);
        String regexp = a.getString(R.styleable.FormEditText_customRegexp);
        emptyAllowed = a.getBoolean(R.styleable.FormEditText_emptyAllowed, false);
        CharSequence emptyError = a.getText(R.styleable.FormEditText_emptyErrorString);
        CharSequence testError = a.getText(R.styleable.FormEditText_testErrorString);
        a.recycle();
        if (testType == TEST_REGEXP && regexp == null) {
            throw new IllegalArgumentException("FormEditText: testType regexp needs customRegexp");
        }
        customPattern = regexp == null ? null : Pattern.compile(regexp);
        emptyErrorString = emptyError != null ? emptyError : context.getText(R.string.formedittext_empty_error);
        testErrorString = testError != null ? testError : context.getText(R.string.formedittext_test_error);
    }

    /**
     * Tests the text; on failure sets the matching error message on the field and returns false.
     */
    public boolean testValidity() {
        String text = getText() == null ? "" : getText().toString();
        if (text.isEmpty()) {
            if (emptyAllowed) {
                setError(null);
                return true;
            }
            setError(emptyErrorString);
            return false;
        }
        if (!passes(text)) {
            setError(testErrorString);
            return false;
        }
        setError(null);
        return true;
    }

    private boolean passes(String text) {
        switch (testType) {
            case TEST_REGEXP:
                return customPattern.matcher(text).matches();
            case TEST_NUMERIC:
                return TextUtils.isDigitsOnly(text);
            case TEST_ALPHA:
                for (int i = 0; i < text.length(); i++) {
                    if (!Character.isLetter(text.charAt(i))) {
                        return false;
                    }
                }
                return true;
            case TEST_ALPHANUMERIC:
                for (int i = 0; i < text.length(); i++) {
                    if (!Character.isLetterOrDigit(text.charAt(i))) {
                        return false;
                    }
                }
                return true;
            case TEST_EMAIL:
                return Patterns.EMAIL_ADDRESS.matcher(text).matches();
            case TEST_PHONE:
                return Patterns.PHONE.matcher(text).matches();
            case TEST_WEBURL:
                return Patterns.WEB_URL.matcher(text).matches();
            default:
                return true;
        }
    }
}
