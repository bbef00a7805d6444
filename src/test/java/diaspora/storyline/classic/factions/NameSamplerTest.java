/*
 * Runs each faction name sampler's main method with System.out redirected to a buffer. It checks
 * that each prints fifty lines, each an uppercase letter followed by letters or apostrophes.
 */
package diaspora.storyline.classic.factions;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import diaspora.storyline.classic.factions.independent.IndependentNames;
import diaspora.storyline.classic.factions.outcast.OutcastNames;
import diaspora.storyline.classic.factions.privateer.PrivateerNames;
import diaspora.storyline.classic.factions.roamer.RoamerNames;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

class NameSamplerTest {

	/**
	 * Lets the static main methods, which may throw checked exceptions, be held as method
	 * references in one array.
	 */
	private interface Main {
		void run(String[] args) throws Exception;
	}

	@Test
	void eachNameSamplerPrintsFiftyCapitalisedNames() throws Exception {
		Main[] mains = {IndependentNames::main, OutcastNames::main, PrivateerNames::main, RoamerNames::main};
		PrintStream out = System.out;
		for (Main main : mains) {
			ByteArrayOutputStream buffer = new ByteArrayOutputStream();
			System.setOut(new PrintStream(buffer, true, StandardCharsets.UTF_8));
			try {
				main.run(new String[0]);
			} finally {
				// Restored in finally so that a failing sampler does not leave later output
				// captured.
				System.setOut(out);
			}
			// \R matches any line break, and split drops trailing empty strings, so a final
			// newline adds no empty entry to the count.
			String[] names = buffer.toString(StandardCharsets.UTF_8).split("\\R");
			assertEquals(50, names.length);
			for (String name : names)
				assertTrue(name.matches("\\p{Lu}[\\p{L}']+"), name);
		}
	}
}
