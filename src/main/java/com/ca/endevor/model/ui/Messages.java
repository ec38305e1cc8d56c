package com.ca.endevor.model.ui;

public class Messages extends org.eclipse.osgi.util.NLS {}
