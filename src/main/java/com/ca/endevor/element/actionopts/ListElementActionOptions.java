package com.ca.endevor.element.actionopts;

public class ListElementActionOptions extends ActionOption {}
