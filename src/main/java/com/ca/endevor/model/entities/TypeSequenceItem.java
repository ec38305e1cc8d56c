package com.ca.endevor.model.entities;

public class TypeSequenceItem {}
