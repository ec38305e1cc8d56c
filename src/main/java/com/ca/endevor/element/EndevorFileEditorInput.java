package com.ca.endevor.element;

public class EndevorFileEditorInput {}
