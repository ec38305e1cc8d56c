package com.ca.endevor.jobs.elements;

public class RetrieveElementJob {}
