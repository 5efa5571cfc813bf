package com.calvilor.domain;

/**
 * Holds information for a User Object
 *
 */
public class User extends DomainObject {

    /**
     * Filled from adminOrgKey text; stays null when the response lacks it.
     */
    public String adminOrgKey = null;



    @Override
    public boolean isUser() {
        return true;
    }
}
