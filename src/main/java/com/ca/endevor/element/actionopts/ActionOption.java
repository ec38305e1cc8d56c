package com.ca.endevor.element.actionopts;

public abstract class ActionOption {
  public enum OveSignType { NONE }
}
