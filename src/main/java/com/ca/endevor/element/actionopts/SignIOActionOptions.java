package com.ca.endevor.element.actionopts;

public class SignIOActionOptions extends ActionOption {}
