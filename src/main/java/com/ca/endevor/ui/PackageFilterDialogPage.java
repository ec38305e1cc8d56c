package com.ca.endevor.ui;

public class PackageFilterDialogPage {}
