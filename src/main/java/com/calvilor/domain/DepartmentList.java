/*
 * Keeps departments in insertion order; toStringArray builds a names array of the same length and
 * order, so entry i of the labels is the department that get(i) returns.
 */
package com.calvilor.domain;

import java.util.ArrayList;

/**
 * The departments of an organization, in the order the server gave them
 *
 */
public class DepartmentList extends DomainObject {

    private ArrayList<Department> departments = new ArrayList<>();

    public void addDepartment(Department dept) {
        departments.add(dept);
    }

    public Department get(int index) {
        // An index outside 0 to size minus 1 throws IndexOutOfBoundsException.
        return departments.get(index);
    }

    /**
     * The departments' names, in list order: the spinner's labels.
     */
    public String[] toStringArray() {
        String[] names = new String[departments.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = departments.get(i).name;
        }
        return names;
    }

    @Override
    public boolean isDepartmentList() {
        return true;
    }
}
