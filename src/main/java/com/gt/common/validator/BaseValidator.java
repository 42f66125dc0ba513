/*
 * Checks whether text has any non-blank content and reports the outcome as a ValidationResult
 * holding a ValidationResultType and an optional message; subclasses override validate to add
 * their own rules.
 */
package com.gt.common.validator;

import com.gt.common.constant.ValidationResultType;

/**
 * Base text validator
 */
public class BaseValidator
{
    protected String defaultErrorMessage;

    public BaseValidator() {
    }

    public BaseValidator(String errorMessage){
        defaultErrorMessage = errorMessage;
    }

    /**
     * Null or whitespace-only input, such as "   ", gives NO_INPUT with defaultErrorMessage;
     * anything else gives VALID with a null message.
     */
    public ValidationResult validate(String input){

        ValidationResult result = new ValidationResult();

        if (input == null || "".equals(input.trim())){
            result.validationResultType = ValidationResultType.NO_INPUT;
            result.setMessage(defaultErrorMessage);
        }

        else{
            result.validationResultType = ValidationResultType.VALID;
            result.setMessage(null);
        }
        return result;
    }

    /**
     * Non-static inner class, so each instance is created through an enclosing validator, as
     * validate does with new ValidationResult().
     */
    public class ValidationResult {

        private String message;
        private ValidationResultType validationResultType;

        public ValidationResultType getValidationResultType() {
            return validationResultType;
        }
        public void setValidationResultType(ValidationResultType validationResultType) {
            this.validationResultType = validationResultType;
        }

        public String getMessage() {
            return message;
        }
        public void setMessage(String message) {
            this.message = message;
        }

    }

}
