package com.ca.endevor.service;

public class ActionResponse {}
