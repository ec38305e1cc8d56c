package com.ca.endevor.core.utils;

public class EndevorUtils {}
