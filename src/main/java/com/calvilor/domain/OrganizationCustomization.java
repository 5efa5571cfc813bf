package com.calvilor.domain;

import java.util.ArrayList;

/**
 * This is what designates the list of white listed applications
 *
 */
public class OrganizationCustomization extends DomainObject {

    /**
     * Starts empty; the parser replaces it with a list that is likewise never null.
     */
    public ArrayList<WhiteListApplication> whiteListApps = new ArrayList<>();

    @Override
    public boolean isOrganizationCustomization() {
        return true;
    }
}
