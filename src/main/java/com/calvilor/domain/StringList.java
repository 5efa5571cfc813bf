package com.calvilor.domain;

/**
 * StringList from the server
 *
 */
public class StringList extends DomainObject {
    /**
     * Lets callers branch on the parsed result without a cast.
     */
    @Override
    public boolean isStringList() {
        return true;
    }
}
