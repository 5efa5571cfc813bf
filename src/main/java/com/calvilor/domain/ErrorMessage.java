package com.calvilor.domain;

/**
 * Simply just contains error messages ;)
 *
 */
public class ErrorMessage extends DomainObject {

    /**
     * Stays a single apostrophe when the response has no message text.
     */
    public String message = "'";


    @Override
    public boolean isErrorMessage() {
        return true;
    }
}
