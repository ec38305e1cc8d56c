package com.ca.endevor.element.actionopts;

public class MoveActionOptions extends ActionOption {}
