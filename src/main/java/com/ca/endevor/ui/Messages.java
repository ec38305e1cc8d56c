package com.ca.endevor.ui;

public class Messages extends org.eclipse.osgi.util.NLS {}
