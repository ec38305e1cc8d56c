package com.ca.endevor.service;

public class EndevorStatus<T> extends org.eclipse.core.runtime.Status {
  public EndevorStatus(int severity, String plugin, String message) { super(severity, plugin, message); }
}
