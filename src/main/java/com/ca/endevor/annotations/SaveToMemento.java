package com.ca.endevor.annotations;

public @interface SaveToMemento {}
