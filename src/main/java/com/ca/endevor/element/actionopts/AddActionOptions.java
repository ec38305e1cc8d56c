package com.ca.endevor.element.actionopts;

public class AddActionOptions extends ActionOption {}
