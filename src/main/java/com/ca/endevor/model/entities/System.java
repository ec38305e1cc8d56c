package com.ca.endevor.model.entities;

public class System extends EndevorModelEntity {}
