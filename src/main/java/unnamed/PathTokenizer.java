/*
 * Splits a string into tokens separated by any character of a delimiter set, and also works as an
 * Enumeration. hasMoreTokens skips delimiters and stores where the next token starts in nextStart,
 * and nextToken uses that instead of scanning again. Runs of delimiters produce no empty tokens.
 */
package unnamed;

import java.util.Enumeration;

public final class PathTokenizer implements Enumeration {
	// Current position
	private int pos = 0;
	/**
	 * -1 means no start position is stored.
	 */
	private int nextStart = -1;
	// Total length
	private int length;
	// The string being tokenized
			private String text;
	// the delimeters
	private String delims;
	private boolean stopped;
	private boolean tokenPending = false;
	/**
	 * Characters above the largest delimiter cannot be delimiters, so the scans skip indexOf for
	 * them.
	 */
	private char maxDelim; // max delim value

	private void computeMaxDelim() {
		if (delims == null) { // if we don't have any delims
			maxDelim = 0;
		} else {
			char max = 0;
			for (int i = 0; i < delims.length(); ++i) {
				char c = delims.charAt(i); // get the delim
				if (max < c) {
					max = c;
				}
			} // for delims length
			maxDelim = max;
		}
	}

	private PathTokenizer(final String text, final String delims, final boolean d) {
		this.text = text;
		this.length = text.length();
		this.delims = delims;
		this.stopped = false;
		this.computeMaxDelim();
	}

	public PathTokenizer(final String text, final String delims) {
		this(text, delims, false);
	}

	private int skipDelims(final int p) {
		if (this.delims == null) {
			// A null delimiter set is rejected here, on first use, rather than in the constructor.
			throw new NullPointerException();
		}
		char c = 0;
		int i;
		for (i = p; !this.stopped && i < this.length; ++i) {
			c = this.text.charAt(i);
			if (c > this.maxDelim || this.delims.indexOf(c) < 0) {
				break;
			}
		}
		// Index of the first non-delimiter, or length when only delimiters remain.
		return i;
	}

	private int skipToken(final int st) {
		int p;
		for (p = st; p < this.length; ++p) {
			final char c = this.text.charAt(p);
			if (c <= this.maxDelim && this.delims.indexOf(c) >= 0) {
				break; // we have found the next delim
			}
		}
		if (this.stopped && st == p) { // have one more token
			final char c = this.text.charAt(p);
			if (c <= this.maxDelim && this.delims.indexOf(c) >= 0) {
				++p; // skip to next position
			}
		}
		return p;
	}

	public final boolean hasMoreTokens() {
		this.nextStart = this.skipDelims(this.pos);
		if (this.nextStart < this.length) {
			return true;
		}
		return false;
	}

	public final String nextToken() {

		// With text "a//b" and delims "/", the first call returns "a" and leaves pos at 1; the
		// next call skips to 3 and returns "b".
		this.pos = ((this.nextStart >= 0) ? this.nextStart : this.skipDelims(this.pos));
		this.tokenPending = false;
		this.nextStart = -1;
		if (this.pos >= this.length) {
			// Thrown when only delimiters or nothing remain.
			throw new RuntimeException();
		}
		final int start = this.pos;
		this.pos = this.skipToken(this.pos);
		return this.text.substring(start, this.pos);
	}

	public final boolean hasMoreElements() {
		return this.hasMoreTokens();
	}

	public final Object nextElement() {
		return this.nextToken();
	}

	public final int countTokens() {
		int n = 0;
		// Counts from pos without moving it: each pass skips delimiters, stops if only delimiters
		// remain, and otherwise skips one token. For "a//b" from 0 the count is 2.
		for (int i = this.pos, delimPos; i < this.length; i = this.skipToken(delimPos), ++n) {
			delimPos = this.skipDelims(i);
			if (delimPos >= this.length) {
				break;
			}
		}
		return n;
	}
}
