/*
 * Validates text by requiring the whole string to match a configurable regular expression. Empty
 * input gives NO_INPUT with errorMsgNoInput, a mismatch gives INVALID with errorMsgInvalidInput,
 * and a match gives VALID with a null message. The messages come only from these two fields, and
 * both default to "".
 */
package com.gt.common.validator;

import android.text.TextUtils;

import com.gt.common.constant.ValidationResultType;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Validator that validates that a text matches the given regular expression.
 */

public class RegexValidator extends BaseValidator {

	private String regEx = "";
	private String errorMsgNoInput = "";
	private String errorMsgInvalidInput = "";

	public RegexValidator(){
	}

	public RegexValidator(String regEx){
		this.regEx = regEx;
	}

	/**
	 * Reads and writes errorMsgNoInput, the message returned for null or empty input.
	 */
	public String getErrorMsgRegEx() {
		return errorMsgNoInput;
	}

	public void setErrorMsgRegEx(String errorMsgNoInput) {
		this.errorMsgNoInput = errorMsgNoInput;
	}

	public void setRegEx(String regEx){
		this.regEx = regEx;
	}

	public String getErrorMsgInvalidInput() {
		return errorMsgInvalidInput;
	}

	public void setErrorMsgInvalidInput(String errMsgInvalidInput) {
		this.errorMsgInvalidInput = errMsgInvalidInput;
	}

	@Override
	public ValidationResult validate(String input) {
		ValidationResult result = new ValidationResult();
		// TextUtils.isEmpty is true only for null or length 0, so "  " still goes on to the
		// pattern check.
		if (TextUtils.isEmpty(input)){
			result.setValidationResultType(ValidationResultType.NO_INPUT);
			result.setMessage(errorMsgNoInput);
		}
		else{
			try
			{
				// The pattern is compiled again on each call, so setRegEx takes effect on the next
				// validate.
				Pattern pattern = Pattern.compile(regEx);
				Matcher matcher = pattern.matcher(input);
				boolean isMatch = matcher.matches();

				if (!isMatch) {
					result.setValidationResultType(ValidationResultType.INVALID);
					result.setMessage(errorMsgInvalidInput);
				}
				else{
					result.setValidationResultType(ValidationResultType.VALID);
					result.setMessage(null);
				}
			}
			catch (Exception e)
			{
				// A bad pattern, such as "[0-9", makes Pattern.compile throw, and the input is
				// then reported as INVALID rather than the exception propagating.
				result.setValidationResultType(ValidationResultType.INVALID);
				result.setMessage(errorMsgInvalidInput);
			}
		}
		return result;
	}
}
