/*
 * Plain constants with no fields or methods; callers compare them to choose how an add runs.
 */
package com.ca.endevor.element.actionopts;

/**
 * Why an add is done: a plain add, the add that follows a merge (synchronize), or the add of
 * local changes before a generate or a move.
 */
public enum AddStyle {
    DEFAULT,
    AFTER_MERGE,
    BEFORE_GENERATE,
    BEFORE_MOVE
}
