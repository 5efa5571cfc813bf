/*
 * Department read from server XML: its key, name and a list of allowed apps, which hasAllowedApps
 * reports present when not null.
 */
package com.calvilor.domain;

import java.util.ArrayList;

/**
 * Holds information for a Department Object
 *
 */
public class Department extends DomainObject {
    public String name = null;
    public ArrayList<WhiteListApplication> allowedApps = null;

    public boolean hasAllowedApps() {
        return allowedApps != null;
    }

    @Override
    public boolean isDepartment() {
        return true;
    }
}
