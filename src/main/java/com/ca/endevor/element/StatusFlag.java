package com.ca.endevor.element;

public enum StatusFlag {}
