package com.ca.endevor.ui.views.providers;

public class ProjectTreeViewContentProvider {}
