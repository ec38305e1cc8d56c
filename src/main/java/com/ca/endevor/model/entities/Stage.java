package com.ca.endevor.model.entities;

public class Stage extends EndevorModelEntity {}
