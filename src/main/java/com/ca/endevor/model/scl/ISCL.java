package com.ca.endevor.model.scl;

public interface ISCL {}
