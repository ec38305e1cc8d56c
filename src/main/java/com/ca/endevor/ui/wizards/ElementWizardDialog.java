package com.ca.endevor.ui.wizards;

public class ElementWizardDialog {}
