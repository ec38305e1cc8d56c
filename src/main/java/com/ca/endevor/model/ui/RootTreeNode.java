package com.ca.endevor.model.ui;

public class RootTreeNode {}
