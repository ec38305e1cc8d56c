package com.ca.endevor.element.actionopts;

public class GenerateActionOptions extends ActionOption {}
