package com.ca.endevor.commands;

public class EndevorCommands {}
