package com.ca.endevor.service.beans;

public class StageJsonBean {}
