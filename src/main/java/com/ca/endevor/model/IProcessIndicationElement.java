package com.ca.endevor.model;

/**
 * Marks a tree object that can show that a job is working on it. The processing text is kept by
 * ProjectController (setProcessingForElement / removeProcessingElement).
 */
public interface IProcessIndicationElement {
}
