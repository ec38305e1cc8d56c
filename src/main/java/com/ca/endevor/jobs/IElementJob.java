package com.ca.endevor.jobs;

public interface IElementJob {}
