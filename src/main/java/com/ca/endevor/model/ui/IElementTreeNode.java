package com.ca.endevor.model.ui;

public interface IElementTreeNode {}
