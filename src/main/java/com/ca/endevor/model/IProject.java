package com.ca.endevor.model;

public interface IProject {}
