package com.ca.endevor.model.entities;

public class SubSystem extends EndevorModelEntity {}
