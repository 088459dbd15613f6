package com.fr.web.schedule;

import com.fr.base.XMLable;

/**
 * One action of a schedule task.
 */
public interface ScheduleAction extends XMLable {

    String getName();

    void execute(ScheduleExecutionContext context) throws ScheduleExecutionException;

    /**
     * Declared here so an action can be cloned through this interface without a cast to its class.
     */
    Object clone() throws CloneNotSupportedException;
}
