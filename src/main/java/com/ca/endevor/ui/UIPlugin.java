package com.ca.endevor.ui;

public class UIPlugin extends org.eclipse.ui.plugin.AbstractUIPlugin {}
