/*
 * Parses a component listing into Component objects. Each data line inside an input or output
 * block yields one component, flagged input or output by its block. The constructor only keeps the
 * stream; processLineByLine must run before getComponents returns anything.
 */
package com.ca.endevor.core.utils;

import com.ca.endevor.model.Component;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

/**
 * Reads the component listing of an element (print=COMPONENTS): a header, then an
 * "INPUT COMPONENTS" and an "OUTPUT COMPONENTS" block, each line
 * "name type environment stage system subsystem vvll", each block ended by a blank line.
 */
public class ReadWithScanner {

	private final InputStream input;
	private final List<Component> components = new ArrayList<>();

	/**
	 * @param input the listing (not closed here)
	 */
	public ReadWithScanner(InputStream input) {
		this.input = input;
	}

	/**
	 * Reads the listing into components.
	 */
	public void processLineByLine() {
		Scanner scanner = new Scanner(input, StandardCharsets.UTF_8.name());
		// Three states: TRUE in the input block, FALSE in the output block. While it is null,
		// lines are header text and are ignored.
		Boolean inputBlock = null; // null outside a block
		while (scanner.hasNextLine()) {
			String line = scanner.nextLine().trim();
			if (line.isEmpty()) {
				inputBlock = null;
			} else if (line.startsWith("INPUT COMPONENTS")) { //$NON-NLS-1$
				inputBlock = Boolean.TRUE;
			} else if (line.startsWith("OUTPUT COMPONENTS")) { //$NON-NLS-1$
				inputBlock = Boolean.FALSE;
			} else if (inputBlock != null) {
				String[] f = line.split("\\s+"); //$NON-NLS-1$
				// Lines of fewer than seven fields are skipped; fields past the seventh are
				// ignored.
				if (f.length >= 7) {
					components.add(new Component(f[0], f[1], f[2], f[3], f[4], f[5], f[6], inputBlock));
				}
			}
		}
	}

	/**
	 * @return the components read, input ones first
	 */
	public List<Component> getComponents() {
		return components;
	}
}
