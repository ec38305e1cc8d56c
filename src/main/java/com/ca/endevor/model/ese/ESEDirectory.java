package com.ca.endevor.model.ese;

public class ESEDirectory {}
