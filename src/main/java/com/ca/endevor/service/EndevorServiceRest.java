package com.ca.endevor.service;

public class EndevorServiceRest {}
