package com.ca.endevor.element.actionopts;

public class DeleteActionOptions extends ActionOption {}
