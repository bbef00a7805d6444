/*
 * Wraps a string so it sorts in natural order. The constructor splits the text into runs of
 * digits, each held as a BigInteger token, and single non-digit characters. compareTo walks both
 * token arrays in step, so "Fleet 72" sorts before "Fleet 1001" and "1st" before "88th". Equality
 * and hashing use the original text, not the tokens.
 */
package diaspora.string;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class NumericString implements Comparable<NumericString> {
	private final Token[] tokens;
	private final String stringValue;

	public NumericString(String s) {
		if (s == null) {
			throw new NullPointerException();
		}

		this.stringValue = s;

		List<Token> tokens = new ArrayList<Token>();

		BigInteger bi = null;

		// Each digit extends the current run as bi*10+digit; for example "104th" builds 1, 10,
		// 104, and 't' then flushes NumToken(104) before adding its own CharToken.
		for (int i=0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (Character.isDigit(c)) {
				// A run starts from zero, so leading zeros are dropped: "007" and "7" give equal
				// number tokens and compare as 0.
				bi = (bi != null) ? bi.multiply(BigInteger.valueOf(10)) : BigInteger.valueOf(0);
				bi = bi.add(BigInteger.valueOf(c - '0'));
			} else {
				if (bi != null) {
					tokens.add(new NumToken(bi));
					bi = null;
				}
				tokens.add(new CharToken(c));
			}
		}

		// A string that ends in digits still needs its last run flushed here.
		if (bi != null) {
			tokens.add(new NumToken(bi));
		}

		this.tokens = tokens.toArray(new Token[tokens.size()]);
	}

	@Override
	public String toString() {
		return stringValue;
	}

	@Override
	public int hashCode() {
		return stringValue.hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		// Also equal to a plain String with the same text, and hashCode matches String's hash for
		// that text.
		if (obj instanceof String) {
			return stringValue.equals(obj);
		}

		if (obj instanceof NumericString) {
			return ((NumericString)obj).stringValue.equals(stringValue);
		}

		return false;
	}

	@Override
	public int compareTo(NumericString nstr) {
		Token[] mytokens = tokens;
		Token[] othertokens = nstr.tokens;

		// Only the shared prefix of tokens is compared first.
		int sz = Math.min(othertokens.length, mytokens.length);

		for (int i=0; i < sz; i++) {
			// Example: "88th TFW" against "104th TFW" compares NumToken 88 with 104 and returns a
			// negative value at the first token.
			int r = mytokens[i].compareTo(othertokens[i]);
			if (r != 0) {
				return r;
			}
		}

		// When one token list is a prefix of the other, the shorter one sorts first, so "Fleet"
		// comes before "Fleet 1".
		return mytokens.length-othertokens.length;
	}

	/**
	 * Demonstration that sorts sample labels with mixed numbers and prints the result.
	 */
	public static void main(String[] args) {
		List<NumericString> l = new LinkedList<NumericString>();

		l.add(new NumericString("104th TFW"));
		l.add(new NumericString("101st TFW"));
		l.add(new NumericString("88th TFW"));
		l.add(new NumericString("1st TFW"));

		l.add(new NumericString("Fleet 89"));
		l.add(new NumericString("Fleet 72"));
		l.add(new NumericString("Fleet 1"));
		l.add(new NumericString("Fleet 1001"));

		Collections.sort(l);

		System.out.println(l);
	}

	private abstract class Token implements Comparable<Token> {
	}

	private final class CharToken extends Token {
		private final String stringValue;
		private final char c;

		public CharToken(char c) {
			this.stringValue = Character.toString(c);
			this.c = c;
		}

		@Override
		public boolean equals(Object obj) {
			if (obj instanceof CharToken) {
				return this.c == ((CharToken)obj).c;
			}

			return false;
		}

		@Override
		public int compareTo(Token token) {
			if (token instanceof CharToken) {
				CharToken o = (CharToken)token;
				// Characters are ordered by their UTF-16 code unit values.
				return this.c - o.c;
			}

			if (token instanceof NumToken) {
				// A number sorts before a character; NumToken returns -1 for the reverse pair,
				// which keeps the order symmetric.
				return 1;
			}

			throw new IllegalArgumentException("Not comparable");
		}

		@Override
		public String toString() {
			return stringValue;
		}
	}

	private final class NumToken extends Token {
		private final String stringValue;
		private final BigInteger numValue;

		public NumToken(BigInteger n) {
			this.stringValue = n.toString();
			this.numValue = n;
		}

		@Override
		public boolean equals(Object obj) {
			if (obj instanceof NumToken) {
				return this.numValue.equals(((NumToken)obj).numValue);
			}

			return false;
		}

		@Override
		public int compareTo(Token token) {
			if (token instanceof CharToken) {
				return -1;
			}

			if (token instanceof NumToken) {
				NumToken o = (NumToken)token;
				return this.numValue.compareTo(o.numValue);
			}

			throw new IllegalArgumentException("Not comparable");
		}

		@Override
		public String toString() {
			return stringValue;
		}
	}
}
