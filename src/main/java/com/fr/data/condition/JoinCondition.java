package com.fr.data.condition;

import java.io.Serializable;

/**
 * One member of a ListCondition: a condition and how it joins the ones before it.
 */
public class JoinCondition implements Serializable, Cloneable {
    /**
     * ListCondition.eval treats any value other than OR as AND.
     */
    private int join;
    private Condition condition;

    public JoinCondition(int join, Condition condition) {
        this.join = join;
        this.condition = condition;
    }

    /**
     * ListCondition.AND or ListCondition.OR.
     */
    public int getJoin() {
        return join;
    }

    public void setJoin(int join) {
        this.join = join;
    }

    public Condition getCondition() {
        return condition;
    }

    public void setCondition(Condition condition) {
        this.condition = condition;
    }

    public Object clone() throws CloneNotSupportedException {
        JoinCondition cloned = (JoinCondition) super.clone();
        // The condition is cloned as well, so a cloned ListCondition shares no conditions with its
        // source.
        if (condition != null) {
            cloned.condition = (Condition) condition.clone();
        }
        return cloned;
    }

    public boolean equals(Object obj) {
        if (!(obj instanceof JoinCondition)) {
            return false;
        }
        JoinCondition other = (JoinCondition) obj;
        return join == other.join && (condition == null ? other.condition == null : condition.equals(other.condition));
    }

    public int hashCode() {
        // Consistent with equals, which compares both join and condition.
        return join * 31 + (condition == null ? 0 : condition.hashCode());
    }
}
