package com.ca.endevor.element.actionopts;

/**
 * Options for a delete action: CCID, comment, override signout (query values oveSign, ccid and
 * comment) and appending to the package SCL.
 */
public class DeleteActionOptions extends ActionOption {
}
