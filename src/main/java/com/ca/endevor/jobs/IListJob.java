package com.ca.endevor.jobs;

public interface IListJob extends RESTServiceJob {}
