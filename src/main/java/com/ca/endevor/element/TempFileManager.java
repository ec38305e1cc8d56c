package com.ca.endevor.element;

public class TempFileManager {}
