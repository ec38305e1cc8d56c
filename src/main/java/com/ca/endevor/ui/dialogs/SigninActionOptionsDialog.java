package com.ca.endevor.ui.dialogs;

public class SigninActionOptionsDialog {}
