package com.ca.endevor.model.entities;

public class Environment extends EndevorModelEntity {}
