/*
 * Edit field that keeps a phone number in the fixed mask +D(DDD) DDD-DD-DD, holding up to eleven
 * digits. The key listener admits only digits. After each change, a text watcher strips
 * non-digits, caps them at eleven, rebuilds the masked text with blanks in unfilled places, and
 * moves the cursor past the last digit. getCleanText and isCorrectNumber read the digits back out
 * of the masked text.
 */
package com.branovex.common;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.NumberKeyListener;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.EditText;

public class PhoneEditText extends EditText {
	/**
	 * Set just before the watcher's own setText, so the nested afterTextChanged call that it
	 * triggers returns at once instead of reformatting again.
	 */
	private boolean isUpdating;
	// cursor position for each count of entered digits
	private int[] positioning = { 1, 2, 4, 5, 6, 9, 10, 11, 13, 14, 16, 17 };
	private final KeylistenerNumber keylistenerNumber = new KeylistenerNumber();

	public PhoneEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initialize();
	}

	public PhoneEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize();
	}

	public PhoneEditText(Context context) {
		super(context);
		initialize();
	}
	
	public void setPhoneEditText(final CharSequence phone) {
		Log.e("phone", "setPhoneEditText: " + phone);
		String cleanPhone = phone != null ? phone.toString().replaceAll("[^0-9]*", "") : "";
		Log.e("phone", "setCleanPhoneEditText: " + cleanPhone);
		// Null or digit-free input is replaced by "7", which the watcher masks to "+7(   )    -  -
		// ".
		setText(cleanPhone.length() > 0 ? phone : "7");
	}
	

	public String getCleanText() {
		return getText().toString().replaceAll("[^0-9]*", "");
	}
	
	public boolean isCorrectNumber() {
		// True only when all eleven mask places hold digits.
		return getCleanText().length() == 11;
	}

	private void initialize() {
		setKeyListener(keylistenerNumber);
		// Set before the watcher is attached, so this placeholder stays unformatted until the
		// first edit; the cursor goes just after "+7(".
		setText("+7()--");
		setSelection(3);
		addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable s) {
				String text = s.toString();
				if (isUpdating) {
					isUpdating = false;
					return;
				}
				String number = text.replaceAll("[^0-9]*", "");
				if (number.length() > 11) {
					// Digits beyond the eleventh are dropped, which also keeps the positioning
					// index within bounds.
					number = number.substring(0, 11);
				}
				int length = number.length();
				number = padNumber(number, 11);
				number = "+"
						+ number.substring(0, 1)
						+ "("
						+ number.substring(1, 4)
						+ ") "
						+ number.substring(4, 7)
						+ "-"
						+ number.substring(7, 9)
						+ "-"
						+ number.substring(9, 11);
				isUpdating = true;
				setText(number);
				setSelection(positioning[length]);
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
		});
	}

	/**
	 * Right-pads with spaces so the fixed substring ranges in the watcher never run past the end.
	 */
	private String padNumber(String number, int length) {
		String res = new String(number);
		for (int i = 0; i < length - number.length(); i++) {
			res += " ";
		}
		return res;
	}

	private class KeylistenerNumber extends NumberKeyListener {
		protected char[] getAcceptedChars() {
			return new char[] { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9' };
		}

		@Override
		public int getInputType() {
			return InputType.TYPE_CLASS_NUMBER;
		}
	}
}
