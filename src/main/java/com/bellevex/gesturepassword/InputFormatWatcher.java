/*
 * Formats an EditText's content as the user types, using a format name chosen at construction.
 * Phone numbers get a space at index 3 and index 8, and bank card numbers get a space after each
 * group of four. Money amounts lose a leading dot, digits past two decimals and some leading
 * zeros. A clear button is shown only while the field is focused and not blank, and each change is
 * passed to an optional TextChangeListener. The constructors set up click and focus handling and a
 * length filter but do not add this object as a TextWatcher, so it must be added to the field
 * separately for the text callbacks to run.
 */
package com.bellevex.gesturepassword;

import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.bellevex.gesturepassword.util.GestureUtils;

public class InputFormatWatcher implements TextWatcher, View.OnClickListener, View.OnFocusChangeListener {

    /**
     * Default format; both constructors overwrite it, and it must be non-null because most checks
     * call equals on it.
     */
    private String format = GestureUtils.getTypeName(GestureUtils.typeText);
    private EditText editText;
    /**
     * Snapshot of the text after the latest one-character insert; afterTextChanged drops it.
     */
    private StringBuffer pending;
    private View clearButton;
    /**
     * Digits per bank-card group; a space is placed after every groupSize digits.
     */
    private int groupSize = 4;
    private StringBuffer formatted;
    private TextChangeListener listener;

    /**
     * Same setup as the listener constructor, but listener stays null, so no text changes are
     * passed on.
     */
    public InputFormatWatcher(EditText editText, View clearButton, String format) {
        this.editText = editText;
        this.clearButton = clearButton;
        this.format = format;
        if (this.clearButton != null) {
            this.clearButton.setOnClickListener(this);
        }
        if (this.editText != null) {
            this.editText.setOnFocusChangeListener(this);
        }
        applyLengthFilter();
    }

    public InputFormatWatcher(EditText editText, View clearButton, String format,
                              TextChangeListener listener) {
        this.editText = editText;
        this.clearButton = clearButton;
        this.format = format;
        this.listener = listener;
        if (this.clearButton != null) {
            this.clearButton.setOnClickListener(this);
        }
        if (this.editText != null) {
            this.editText.setOnFocusChangeListener(this);
        }
        applyLengthFilter();
    }

    /**
     * setFilters replaces any filters already on the field; money and text formats keep whatever
     * filters the field had.
     */
    private void applyLengthFilter() {
        if (format.equals(GestureUtils.getTypeName(GestureUtils.typePhone))) {// 手机号码
            // With spaces at index 3 and 8, 13 characters hold 11 digits.
            editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(13)});
        } else if (format.equals(GestureUtils.getTypeName(GestureUtils.typeBankCard))) {// 银行卡号
            // With groups of four, 22 characters hold 18 digits and four spaces.
            editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(22)});
        }
    }

    @Override
    public void onClick(View v) {
        editText.setText("");
        editText.requestFocus();
        setClearVisibility(View.GONE);
        groupSize = 0;
    }

    @Override
    public void afterTextChanged(Editable s) {
        // 重置上一次输入时缓存的内容
        if (pending != null) {
            pending.delete(0, pending.length() - 1);
            pending = null;
        }

        // Money is handled here because afterTextChanged is where the Editable may be changed in
        // place.
        if (format.equals(GestureUtils.getTypeName(GestureUtils.typeMoney))) {// 金额，限制小数格式
            formatDecimal(s);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    /**
     * startIdx is where the change begins and input is how many characters were inserted; only
     * single-character inserts trigger grouping, so pasted text is not regrouped.
     */
    @Override
    public void onTextChanged(CharSequence text, int startIdx, int removed, int input) {
        // Runs before the format-specific rewrite, so visibility follows the text as typed.
        setClearVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
        if (format.equals(GestureUtils.getTypeName(GestureUtils.typePhone))) {// 手机号码
            formatPhone(text, startIdx, input);
        } else if (format.equals(GestureUtils.getTypeName(GestureUtils.typeBankCard))) {// 银行卡号
            formatGrouped(text, startIdx, input);
        }
        if (listener != null) {
            listener.onTextChange(text.toString());
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // On gaining focus, setClearVisibility still keeps the button hidden if the text is blank.
        setClearVisibility(hasFocus ? View.VISIBLE : View.GONE);
        if (!hasFocus) {
            if (editText != null && format == GestureUtils.getTypeName(GestureUtils.typeMoney)) {// 金额，失去焦点后去掉首尾空格
                // The trimmed value replaces the text only when something non-blank remains.
                String num = editText.getText().toString().trim();
                if (!TextUtils.isEmpty(num)) {
                    editText.setText(num);
                }
            }
        }
    }

    /**
     * Hiding always happens; showing also needs focus and non-blank text, so input made only of
     * spaces keeps the button hidden.
     */
    private void setClearVisibility(int visibility) {
        if (clearButton == null) {
            return;
        }
        if (visibility == View.GONE) {
            if (clearButton.getVisibility() != View.GONE) {
                clearButton.setVisibility(View.GONE);
            }
        } else {
            if (editText.isFocused() && clearButton.getVisibility() != visibility) {
                if (!TextUtils.isEmpty(editText.getText().toString().trim())) {
                    clearButton.setVisibility(visibility);
                }
            }
        }
    }

    /**
     * Example: with "138" typed, adding "1" at index 3 gives "1381", which is rewritten to "138
     * 1". With "138 1234", adding "5" at index 8 gives "138 1234 5". Deleting the digit after a
     * space leaves a trailing space, so "138 " is rebuilt as "138".
     */
    private void formatPhone(CharSequence s, int startIdx, int input) {
        if (input == 1) {
            pending = new StringBuffer(s);
            // 插入
            if (startIdx == 3) {
                setTextKeepCursor(insertSpaces(s.toString()));
            } else if (startIdx == 8) {
                setTextKeepCursor(insertSpaces(s.toString()));
            }

        } else if (s.toString().endsWith(" ")) {
            // 删除
            setTextKeepCursor(insertSpaces(s.toString().trim()));
        }
    }

    /**
     * Examples: ".5" becomes "5"; "0.5" is kept.
     */
    private void formatDecimal(Editable editable) {
        String str = editText.getText().toString().trim();// 先去掉首尾空格
        if (TextUtils.isEmpty(str)) {// 为空时不处理
            return;
        } else {
            // 当前的字符串中是否含有.并返回第一次出现的位置
            int dotIndex = str.indexOf(".");

            if (dotIndex == 0) {// 判断第一位是否是.如果是就删除
                editable.delete(0, 1);
            }

            // 小数点后超过两位时，截取到小数点后两位
            if (dotIndex > 0) {
                if (str.subSequence(dotIndex + 1, str.length()).toString().length() > 2) {
                    // Cuts everything past two fraction digits in one step, for example "12.345"
                    // becomes "12.34".
                    editable.delete(dotIndex + 3, str.length());
                }
            }

            // 字符数不少于两位时，处理开头的0
            if (str.length() >= 2) {
                CharSequence firstTwo = str.subSequence(0, 2);
                // Example: "00" becomes "0". A leading zero followed by a digit loses that digit,
                // so "05" becomes "0".
                if (firstTwo.equals("00")) {
                    // 删除第二位
                    editable.delete(1, 2);
                } else {
                    // 当第一位是0且第二位不是小数点的时候，删除第二位。
                    CharSequence first = str.subSequence(0, 1);// 取前一位看是否是0
                    if (first.toString().contains("0")) {
                        CharSequence second = str.subSequence(1, 2);// 取后一位看是否是小数点。
                        if (!second.toString().contains(".")) {
                            editable.delete(1, 2);
                        }
                    }
                }
            }
        }
    }

    /**
     * Strips every space, then inserts at index 3 and 8 while the loop counts over the spaced
     * input's length; input of three or fewer characters, such as "138", gets no space.
     */
    private String insertSpaces(String phone) {
        formatted = new StringBuffer(phone.replaceAll(" ", ""));
        for (int i = 0; i < phone.length(); i++) {
            if (i == 3) {
                formatted.insert(i, " ");
            } else if (i == 8) {
                formatted.insert(i, " ");
            }
        }
        return formatted.toString();
    }

    /**
     * Example with groupSize 4: "1234" plus "5" at index 4 gives "12345", rebuilt as "1234 5";
     * "1234 5678" plus "9" at index 9 becomes "1234 5678 9". The test startIdx % 5 == 4 matches
     * the position right after a full group.
     */
    private void formatGrouped(CharSequence s, int startIdx, int input) {
        if (input == 1) {
            pending = new StringBuffer(s.toString().replaceAll(" ", ""));
            if (startIdx > 0 && groupSize > 0) {
                if (startIdx % (groupSize + 1) == groupSize) {
                    // 插入
                    for (int i = 0; i < pending.length(); i++) {
                        if (i % (groupSize + 1) == groupSize) {
                            pending.insert(i, " ");
                        }
                    }
                    setTextKeepCursor(pending.toString());
                }
            }
        } else if (s.toString().endsWith(" ")) {
            // 删除
            setTextKeepCursor(s.toString().trim());
        }
    }

    /**
     * Always moves the cursor to the end, so reformatting an edit in the middle of the text moves
     * the cursor to the end.
     */
    private void setTextKeepCursor(String value) {
        editText.setText(value);
        editText.setSelection(editText.getText().toString().length());
    }

    public interface TextChangeListener {
        void onTextChange(String text);
    }
}
