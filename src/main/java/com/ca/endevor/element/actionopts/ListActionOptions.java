package com.ca.endevor.element.actionopts;

public class ListActionOptions extends ActionOption {}
