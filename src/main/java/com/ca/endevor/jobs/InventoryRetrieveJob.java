package com.ca.endevor.jobs;

public class InventoryRetrieveJob {}
