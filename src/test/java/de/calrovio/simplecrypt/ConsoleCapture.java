package de.calrovio.simplecrypt;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

/**
 * Runs a program's main and returns what it printed to System.out.
 */
public class ConsoleCapture {
	public static String run(Runnable _program) {
		PrintStream original = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		System.setOut(new PrintStream(out, true));
		try {
			_program.run();
		} finally {
			System.setOut(original);
		}
		return out.toString();
	}
}
