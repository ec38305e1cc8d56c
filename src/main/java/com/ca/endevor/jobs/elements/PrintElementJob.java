package com.ca.endevor.jobs.elements;

public class PrintElementJob {}
