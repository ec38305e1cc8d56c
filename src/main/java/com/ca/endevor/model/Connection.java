package com.ca.endevor.model;

public class Connection {}
