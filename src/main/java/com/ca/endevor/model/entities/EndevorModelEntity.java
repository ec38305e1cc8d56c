package com.ca.endevor.model.entities;

public abstract class EndevorModelEntity {
  protected String name;
}
