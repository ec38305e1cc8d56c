package com.ca.endevor.model;

public class EndevorRestManager {}
