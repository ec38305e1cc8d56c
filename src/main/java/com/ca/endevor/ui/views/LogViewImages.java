package com.ca.endevor.ui.views;

public class LogViewImages {}
