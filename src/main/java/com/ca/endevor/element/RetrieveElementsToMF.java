package com.ca.endevor.element;

public class RetrieveElementsToMF {}
