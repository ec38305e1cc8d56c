package com.ca.endevor.element.actionopts;

public enum AddStyle {}
