package com.fr.report.core.cal;

import com.fr.report.CellElement;

import java.util.List;

/**
 * A template cell in the parent tree of cell expansion: its left and up parents and its sons.
 */
public class FamilyMember {
    protected CellElement current;
    protected FamilyMember leftParent;
    protected FamilyMember upParent;
    /** Members whose left or up parent this is; null until the first is added. */
    protected List sons;

    /**
     * Sons are not registered here. The builder adds each member to the list of its expanding
     * parent.
     */
    public FamilyMember(CellElement current, FamilyMember leftParent, FamilyMember upParent) {
        this.current = current;
        this.leftParent = leftParent;
        this.upParent = upParent;
    }

    public CellElement getCurrent() {
        return current;
    }

    public FamilyMember getLeftParent() {
        return leftParent;
    }

    public FamilyMember getUpParent() {
        return upParent;
    }

    /**
     * Null for a member without sons.
     */
    public List getSons() {
        return sons;
    }
}
