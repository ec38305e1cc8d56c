package com.ca.endevor.jobs;

import com.ca.endevor.model.entities.BaseElement;

/**
 * A job that works on one element. The job manager lets only one such job at a time process an
 * element: a job waits before it runs until the job already processing its element has ended.
 */
public interface IElementJob {

    /**
     * @return the element the job works on, or null
     */
    public BaseElement getElement();
}
