package com.evtator.dv.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Class for determining what operating system is being used
 */
public class OSUtil {
	/**
	 * Flags are computed once from os.name in lower case. "darwin" contains "win", so the checks
	 * are plain substring matches.
	 */
	private static final String OS = System.getProperty("os.name").toLowerCase();
	private static final boolean windows = OS.contains("win");
	private static final boolean mac = OS.contains("mac");
	private static final boolean unix = (OS.contains("nix")
			|| OS.contains("nux")
			|| OS.contains("aix"));
	private static final boolean solaris = OS.contains("sunos");

	/**
	 * @return true if the current OS is windows
	 */
	public static boolean isWindows() {
		return windows;
	}

	/**
	 * @return true if the current OS is mac
	 */
	public static boolean isMac() {
		return mac;
	}

	/**
	 * @return true if the current OS is unix, linux, aix
	 */
	public static boolean isUnix() {
		return unix;
	}

	/**
	 * @return true if the current OS is solaris
	 */
	public static boolean isSolaris() {
		return solaris;
	}

	/**
	 * Return a string showing the name of the current os
	 */
	public static String getOSString() {
		return OS;
	}

	/**
	 * Returns stdout with a newline after each line, or null on a non-zero exit code or an error.
	 * stderr is not read.
	 */
	private static String executeShellCommandGetResponse(String... command) {
		final ProcessBuilder pb = new ProcessBuilder(command);

		try {
			final Process process = pb.start();

			final StringBuilder sb = new StringBuilder();

			// read the output of the command
			try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
				String line;
				while ((line = reader.readLine()) != null) {
					sb.append(line).append("\n");
				}
			}

			// wait for process to exit
			final int exitval = process.waitFor();

			// return null if exit code != 0
			if (exitval != 0)
				return null;

			return sb.toString();
		} catch (IOException | InterruptedException e) {
			return null;
		}
	}

	/**
	 * Checks whether this is an Apple Silicon system.
	 *
	 * @return true if this is an Apple Silicon system, running either natively or in x86_64 translation
	 */
	public static boolean isAppleArm64() {
		if (!isMac())
			return false;

		// parse uname system call and sysctl.proc_translated intel
		final String unameResult = executeShellCommandGetResponse("uname", "-m");

		// The sysctl value is 1 when the process runs under translation and 0 when it runs
		// natively.
		final String intelCompatibilityResult = executeShellCommandGetResponse("sysctl", "-in", "sysctl.proc_translated");

		// When either command fails, for example when sysctl does not know the key on Intel Macs,
		// the result is false.
		if (unameResult == null || intelCompatibilityResult == null)
			return false;

		// CPU is arm64, but shell is running in x86_64 compatibility
		return (unameResult.trim().equals("x86_64") && intelCompatibilityResult.trim().equals("1"))
				// or CPU is arm64 and running natively
				|| (unameResult.trim().equals("arm64") && intelCompatibilityResult.trim().equals("0"));
	}
}
