package com.ca.endevor.core.utils;

public class ReadWithScanner {}
