package com.ca.endevor.core;

public interface IStorableInMemento {}
