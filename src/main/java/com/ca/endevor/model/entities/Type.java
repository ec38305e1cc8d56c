package com.ca.endevor.model.entities;

public class Type extends EndevorModelEntity {}
