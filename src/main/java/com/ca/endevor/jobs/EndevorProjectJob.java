package com.ca.endevor.jobs;

public abstract class EndevorProjectJob extends org.eclipse.core.runtime.jobs.Job {
  public EndevorProjectJob(String name) { super(name); }
}
