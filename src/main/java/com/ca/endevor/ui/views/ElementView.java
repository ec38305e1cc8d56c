package com.ca.endevor.ui.views;

public class ElementView {}
